// Stand-in for the maker's view library: the text confirmed in an input dialog.
package com.brabevel.yyviewsdklibrary.Dialog.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
