// Stand-in for the maker's view library: a popup menu and a text-input dialog.
package com.brabevel.yyviewsdklibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnInputConfirmListener;
import com.brabevel.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;

public class YYSDK {

    public static YYSDK getInstance() {
        return new YYSDK();
    }

    public void showPopup(Context context, String[] texts, int[] icons, View anchor, final OnSelectListener listener) {
        PopupMenu popup = new PopupMenu(context, anchor);
        for (int i = 0; i < texts.length; i++) {
            popup.getMenu().add(0, i, i, texts[i]).setIcon(icons[i]);
        }
        popup.setOnMenuItemClickListener(item -> {
            listener.onSelect(item.getItemId(), item.getTitle().toString());
            return true;
        });
        popup.show();
    }

    public void showEdit(Context context, String title, String hint, String content, final OnInputConfirmListener listener) {
        final EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setText(content);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm(edit.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
