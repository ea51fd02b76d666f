/*
 * Pinch zoom for the first child, the page. Each two-finger event compares the fingers' distance
 * and midpoint with those of the previous event. It scales the page about a zero pivot, clamped to
 * 0.5..5, and translates it so the content point under the old midpoint moves under the new one.
 */
package com.brabevel.yymarkviewlibrary.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MyZoomLayout extends FrameLayout {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    private float mSpan;
    private float mFocusX;
    private float mFocusY;

    public MyZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View page = getChildAt(0);
        // Fewer than two fingers, or a finger lifting, resets `mSpan`. The next pinch then only
        // sets a new baseline instead of jumping.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            mSpan = 0;
            return true;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (mSpan > 0) {
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, page.getScaleX() * span / mSpan));
            float factor = scale / page.getScaleX();
            page.setPivotX(0);
            page.setPivotY(0);
            // Example: with left 0, translation 0 and scale 1, the fingers spread from span 100 to
            // span 200 about midpoint 100. That gives factor 2 and translation 100-2*100=-100, so
            // content point 100 stays at 100.
            page.setTranslationX(x - page.getLeft() - factor * (mFocusX - page.getLeft() - page.getTranslationX()));
            page.setTranslationY(y - page.getTop() - factor * (mFocusY - page.getTop() - page.getTranslationY()));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
        mSpan = span;
        mFocusX = x;
        mFocusY = y;
        return true;
    }
}
