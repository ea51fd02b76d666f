/*
 * A drawing surface the size of a page. Touches build a `Path`, and when the finger lifts the
 * current mode turns it into a `Mark` appended to `mMarks`: a stroke, text at the lift point, or a
 * bitmap centred there. Every edit first pushes a copy of the mark list onto the undo stack and
 * clears redo, so undo and redo swap whole list snapshots. `onDraw` paints the background bitmap,
 * then each mark in order, then the unfinished path, and `getBitmap` reuses `onDraw` to export the
 * page. A touch with more than one finger drops the path and is passed on to the `MyZoomLayout`
 * given by `setZoomLayout`.
 */
package com.brabevel.yymarkviewlibrary.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brabevel.yymarkviewlibrary.Core.Enum.DrawEnum;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class MyDrawViewPlus extends View {
    /**
     * Distance in pixels that a copy is shifted right and down. Example: a copy of a stroke at
     * y=100 lands at y=140.
     */
    private static final float COPY_OFFSET = 40;

    /**
     * The pen. Its colour and width are loaded from preferences by the getters or set by the
     * setters. Each finished mark draws with its own copy of the pen, so later pen changes leave
     * it as drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Mark> mMarks = new ArrayList<>();
    /**
     * Snapshots of `mMarks`. Each change pushes a copy of the list as it was before the edit, and
     * undo or redo pop a snapshot from one stack and push the current list onto the other.
     */
    private final Deque<List<Mark>> mUndo = new ArrayDeque<>();
    private final Deque<List<Mark>> mRedo = new ArrayDeque<>();
    /**
     * Page size in pixels. It stays zero until `setPageSize` or `setBgBitmap` is called, and it
     * drives both measuring and `getBitmap`.
     */
    private int mWidth;
    private int mHeight;
    private Bitmap mBgBitmap;
    private DrawEnum mModel = DrawEnum.Path;
    private String mText;
    private Bitmap mStamp;
    /**
     * The stroke in progress. It is set on finger-down and is null between gestures or once a
     * second finger lands.
     */
    private Path mPath;
    private MyZoomLayout mZoomLayout;

    public MyDrawViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setTextSize(48);
    }

    /**
     * Calls `requestLayout` so that `onMeasure` reports the new size.
     */
    public void setPageSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    /**
     * A non-null bitmap also resizes the page to match it. Null only removes the background and
     * keeps the current size.
     */
    public void setBgBitmap(Bitmap bitmap) {
        mBgBitmap = bitmap;
        if (bitmap != null) {
            setPageSize(bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public void setModel(DrawEnum model) {
        mModel = model;
    }

    /**
     * `mText` is kept until it is replaced, so `setModel(model)` alone reuses the last text in
     * Text mode.
     */
    public void setModel(DrawEnum model, String text) {
        mModel = model;
        mText = text;
    }

    public void setModel(DrawEnum model, Bitmap bitmap) {
        mModel = model;
        mStamp = bitmap;
    }

    public void setZoomLayout(MyZoomLayout zoomLayout) {
        mZoomLayout = zoomLayout;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("yy_mark_view", Context.MODE_PRIVATE);
    }

    /**
     * Reads the saved colour, red if none was saved, and loads it into the pen. This is how a new
     * screen picks up the colour set on an earlier one.
     */
    public int getColor(Context context) {
        mPaint.setColor(prefs(context).getInt("color", Color.RED));
        return mPaint.getColor();
    }

    public void setColor(Context context, int color) {
        prefs(context).edit().putInt("color", color).apply();
        mPaint.setColor(color);
    }

    /**
     * Reads the saved width, 10 if none was saved, and applies it to the pen as well as returning
     * it.
     */
    public int getStrokeWidth(Context context) {
        int width = prefs(context).getInt("width", 10);
        mPaint.setStrokeWidth(width);
        return width;
    }

    public void setStrokeWidth(Context context, int width) {
        prefs(context).edit().putInt("width", width).apply();
        mPaint.setStrokeWidth(width);
    }

    public void undo() {
        move(mUndo, mRedo);
    }

    public void redo() {
        move(mRedo, mUndo);
    }

    /**
     * Pushes the current list onto the other stack and replaces it with the popped snapshot; an
     * empty source stack does nothing. Example: after one stroke the undo stack holds `[]`, so
     * undo moves `[stroke]` to redo and leaves the page empty.
     */
    private void move(Deque<List<Mark>> from, Deque<List<Mark>> to) {
        if (!from.isEmpty()) {
            to.push(new ArrayList<>(mMarks));
            mMarks.clear();
            mMarks.addAll(from.pop());
            invalidate();
        }
    }

    /**
     * Must run before `mMarks` is edited, because it snapshots the list as it is. Clearing redo
     * drops any undone branch once a new edit is made.
     */
    private void change() {
        mUndo.push(new ArrayList<>(mMarks));
        mRedo.clear();
        invalidate();
    }

    private void add(Mark mark) {
        change();
        mMarks.add(mark);
    }

    /**
     * The copy redraws the last mark through a translated canvas, so it shares that mark's path
     * and paint. Copying a copy shifts it a further 40.
     */
    public void copy() {
        if (!mMarks.isEmpty()) {
            Mark mark = mMarks.get(mMarks.size() - 1);
            add(canvas -> {
                canvas.save();
                canvas.translate(COPY_OFFSET, COPY_OFFSET);
                mark.draw(canvas);
                canvas.restore();
            });
        }
    }

    public void remove() {
        if (!mMarks.isEmpty()) {
            change();
            mMarks.remove(mMarks.size() - 1);
        }
    }

    public void clear() {
        if (!mMarks.isEmpty()) {
            change();
            mMarks.clear();
        }
    }

    /**
     * The view background, if one is set, is stretched to the page before `onDraw`. The page size
     * must be non-zero, because `Bitmap.createBitmap` rejects a zero width or height.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(0, 0, mWidth, mHeight);
            background.draw(canvas);
        }
        onDraw(canvas);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the page size. Zoom changes the
        // view's scale and translation, not its measured size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBgBitmap != null) {
            canvas.drawBitmap(mBgBitmap, 0, 0, null);
        }
        for (Mark mark : mMarks) {
            mark.draw(canvas);
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A second finger discards the stroke in progress. The event copy is mapped into the
        // parent's coordinates, first by the view's scale/translation matrix and then by its
        // layout offset, before the zoom layout sees it.
        if (event.getPointerCount() > 1) {
            mPath = null;
            if (mZoomLayout != null) {
                MotionEvent zoomEvent = MotionEvent.obtain(event);
                zoomEvent.transform(getMatrix());
                zoomEvent.offsetLocation(getLeft(), getTop());
                mZoomLayout.onTouchEvent(zoomEvent);
                zoomEvent.recycle();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPath = new Path();
            mPath.moveTo(x, y);
        } else if (mPath != null && event.getActionMasked() == MotionEvent.ACTION_MOVE && mModel == DrawEnum.Path) {
            mPath.lineTo(x, y);
        } else if (mPath != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The paint, text and stamp are captured in locals so that later changes to the view's
            // fields do not alter this mark. Text mode with no text, or Bitmap mode with no stamp,
            // adds no mark.
            Paint paint = new Paint(mPaint);
            Path path = mPath;
            String text = mText;
            Bitmap stamp = mStamp;
            if (mModel == DrawEnum.Path) {
                add(canvas -> canvas.drawPath(path, paint));
            } else if (mModel == DrawEnum.Text && text != null) {
                paint.setStyle(Paint.Style.FILL);
                add(canvas -> canvas.drawText(text, x, y, paint));
            } else if (mModel == DrawEnum.Bitmap && stamp != null) {
                // Centres the stamp on the lift point. Example: a 20x20 stamp lifted at (100,100)
                // covers 90..110 on both axes.
                add(canvas -> canvas.drawBitmap(stamp, x - stamp.getWidth() / 2f, y - stamp.getHeight() / 2f, null));
            }
            mPath = null;
        }
        invalidate();
        // Returns true for every event so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * A drawn item. Each one is a lambda that closes over exactly what it draws, so the list holds
     * nothing except drawing code.
     */
    private interface Mark {
        void draw(Canvas canvas);
    }
}
