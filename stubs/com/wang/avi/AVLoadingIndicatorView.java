package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the AVLoadingIndicatorView widget of an outside library that no registry serves,
 * written from its caller (fragments/EditPhotoFragment): a loading indicator drawn as a spinning
 * arc. smoothToShow() shows it, smoothToHide() hides it (GONE).
 */
public class AVLoadingIndicatorView extends View {

    private static final long TURN_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Only the theme's accent colour is read and one arc is always drawn; the library's view picks
     * its indicator and colour from its own attributes.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            paint.setColor(a.getColor(0, 0xFF3F51B5));
        } finally {
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * density);
    }

    public void smoothToShow() {
        // Becomes visible at once; the library's view fades in here, and fades out in
        // smoothToHide.
        setVisibility(VISIBLE);
        postInvalidateOnAnimation();
    }

    public void smoothToHide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h) - 2 * inset;
        float left = getPaddingLeft() + (w - side) / 2;
        float top = getPaddingTop() + (h - side) / 2;
        oval.set(left, top, left + side, top + side);
        float start = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(oval, start, 270f, false, paint);
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            // Next frame of the spin; drawing stops while hidden or detached.
            postInvalidateOnAnimation();
        }
    }
}
