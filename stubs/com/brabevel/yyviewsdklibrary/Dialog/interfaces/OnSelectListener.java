// Stand-in for the maker's view library: the pick in a popup.
package com.brabevel.yyviewsdklibrary.Dialog.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
