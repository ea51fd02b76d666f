// Stand-in for the maker's permission library: the answer of a permission check.
package com.brabevel.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean state, String error);
}
