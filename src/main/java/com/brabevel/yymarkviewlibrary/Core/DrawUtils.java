/*
 * Builds a dialog on the given context with the given layout, shows it immediately and returns it
 * so the caller can find its views.
 */
package com.brabevel.yymarkviewlibrary.Core;

import android.app.Dialog;
import android.content.Context;

public class DrawUtils {

    public static Dialog createDailog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layoutId);
        dialog.show();
        return dialog;
    }
}
