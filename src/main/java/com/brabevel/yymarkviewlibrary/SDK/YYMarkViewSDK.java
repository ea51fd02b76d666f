/*
 * Opens the marking screen and passes its input through static fields. These are the picture (null
 * for a sized or default blank page) and the listener that later receives the result. Width and
 * height travel as intent extras under the keys shown.
 */
package com.brabevel.yymarkviewlibrary.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class YYMarkViewSDK {
    /**
     * Every `start` overwrites both fields, so only the most recent call's picture and listener
     * are kept.
     */
    public static Bitmap mBitmap;
    public static OnMarkListener mOnMarkListener;

    public interface OnMarkListener {
        void result(boolean state, Bitmap bitmap);
    }

    public static void start(Context context, Bitmap bitmap, OnMarkListener listener) {
        open(context, new Intent(context, YYActivityMark.class), bitmap, listener);
    }

    public static void start(Context context, int width, int height, OnMarkListener listener) {
        open(context, new Intent(context, YYActivityMark.class).putExtra("widht", width).putExtra("height", height), null, listener);
    }

    public static void start(Context context, OnMarkListener listener) {
        open(context, new Intent(context, YYActivityMark.class), null, listener);
    }

    private static void open(Context context, Intent intent, Bitmap bitmap, OnMarkListener listener) {
        mBitmap = bitmap;
        mOnMarkListener = listener;
        // A context that is not an Activity needs `FLAG_ACTIVITY_NEW_TASK` to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
