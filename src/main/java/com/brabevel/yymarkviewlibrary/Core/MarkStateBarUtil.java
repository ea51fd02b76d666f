/*
 * These helpers let a screen draw under the status bar. `immersive` makes the window lay out
 * behind a transparent status bar, and `setPadding` then moves a view's content below the bar so
 * it is not covered.
 */
package com.brabevel.yymarkviewlibrary.Core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MarkStateBarUtil {

    public static void immersive(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setPadding(Context context, View view) {
        // Reads the platform's `status_bar_height` dimension and adds it to the existing top
        // padding, so each call pads the view again.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = context.getResources().getDimensionPixelSize(id);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
