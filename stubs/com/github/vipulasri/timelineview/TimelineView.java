package com.github.vipulasri.timelineview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the TimelineView widget of an outside library that no registry serves, written
 * from its use in layout recent_images_item (adapter/RecentImagesAdapter looks it up as
 * R.id.time_marker). It draws the timeline marker of a row: a vertical line through the middle of
 * the view and a dot near its top, beside the row's date.
 */
public class TimelineView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public TimelineView(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes reach only View; the colours, line width and dot size are fixed here,
     * while the library's view reads its marker and line styling from attributes.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        int accent = themeColor(context, android.R.attr.colorAccent, 0xFF3F51B5);
        linePaint.setColor(0xFFBDBDBD);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setColor(accent);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float radius = Math.min(6 * density, (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f);
        float cy = getPaddingTop() + 12 * density;
        canvas.drawLine(cx, 0, cx, getHeight(), linePaint);
        canvas.drawCircle(cx, cy, radius, dotPaint);
    }
}
