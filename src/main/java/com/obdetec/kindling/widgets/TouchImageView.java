/*
 * Image view that keeps its own transform in a single Matrix. fitImage resets it so the drawable
 * is centred and fully visible, and records that scale as mBaseScale. Pinch and double-tap go
 * through zoom, which keeps the scale between mBaseScale and four times it, and drags translate
 * the matrix. After each change fixBounds moves the image so a side smaller than the view is
 * centred and a larger side leaves no empty margin. canScrollHorizontally reports whether there is
 * room left to pan, so a parent ViewPager turns the page only once an edge is reached.
 */
package com.obdetec.kindling.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动，单击触发点击事件
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();

    /**
     * Scratch array reused by getScale, so no new array is made on each gesture event.
     */
    private final float[] mValues = new float[9];

    private float mBaseScale = 1f;//适应控件时的缩放

    private ScaleGestureDetector mScaleDetector;

    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above the base scale, with 1% slack for float error, factor 0 clamps back to the
                // base scale; otherwise the image doubles, up to four times the base.
                zoom(getScale() > mBaseScale * 1.01f ? 0f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always returning true keeps the rest of the gesture coming here; clicks come only from
        // the confirmed single tap.
        return true;
    }

    /**
     * 放大后还能拖动时，不让ViewPager翻页
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        // Half-pixel slack stops float rounding from reporting room to scroll when an edge sits
        // exactly at the view border.
        return rect != null && (direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable makes the old base scale meaningless, so any zoom is dropped and the
        // image is fitted again.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 图片居中完整显示
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Waits until layout and skips drawables with no intrinsic size, such as plain colours,
        // leaving the matrix as it was.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mBaseScale = getScale();
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only the X scale is read, since every scaling here is uniform and X and Y stay equal.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 以(x,y)为中心缩放，缩放范围为 [适应控件, 4倍]
     */
    private void zoom(float factor, float x, float y) {
        float scale = getScale();
        // Example: base 0.5, current 1.5 and factor 2 give 3.0, which is capped at 2.0, so the
        // matrix is scaled by 2.0/1.5 around the focus point.
        float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_SCALE));
        mMatrix.postScale(target / scale, target / scale, x, y);
        fixBounds();
    }

    /**
     * 图片比控件小的方向居中，大的方向不留空白
     */
    private void fixBounds() {
        RectF rect = getImageRect();
        if (rect != null) {
            mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
            setImageMatrix(mMatrix);
        }
    }

    private float offset(float start, float end, int size) {
        if (end - start <= size) {
            // Centres a smaller side: with a 1000-pixel view and an image spanning 100 to 700, the
            // shift is (1000-600)/2-100 = 100, moving it to 200..800.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        // A larger side shifts only to close a gap at one edge, or not at all when it covers the
        // view.
        return end < size ? size - end : 0;
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }
}
