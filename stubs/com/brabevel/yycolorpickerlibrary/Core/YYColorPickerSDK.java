// Stand-in for the maker's colour picker: a dialog with the colour's hex in a text field.
package com.brabevel.yycolorpickerlibrary.Core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

public class YYColorPickerSDK {

    public interface OnColorListener {
        void result(int color, String hex);
    }

    public static YYColorPickerSDK getInstance() {
        return new YYColorPickerSDK();
    }

    public void choseColor(Context context, int color, boolean showAlpha, final OnColorListener listener) {
        final EditText edit = new EditText(context);
        edit.setText(String.format("#%08X", color));
        new AlertDialog.Builder(context)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int chosen = Color.parseColor(edit.getText().toString());
                    listener.result(chosen, String.format("#%08X", chosen));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
