/*
 * A custom View that holds progress as a float between min and max. Touch moves it continuously
 * through moveTo, drawing maps it to a thumb position on a track inset by the bubble's radius, and
 * release rounds it to a whole step. The listener receives the rounded step and the raw float on
 * every change and once more on release, while setProgress moves the thumb without calling it. All
 * sizes come from dp values fixed in the constructor.
 */
package com.fennolor.gallery.views.BubbleSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.gallery.R;

/**
 * A seek bar over whole steps from android:min to android:max (1 to 4 when not set, the grid
 * dialog's column counts). It draws a track with a mark per step, a thumb, and above the thumb a
 * bubble with the current value. Dragging moves the thumb and reports the value; on release the
 * thumb settles on the nearest step, which is reported once more.
 */
public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);
    }

    /**
     * Lets a listener override only what it needs.
     */
    public static class OnProgressChangedAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(int progress, float progressFloat) {
        }
    }

    private int min = 1;
    private int max = 4;
    /**
     * Kept as a float so the thumb follows the finger between steps; step() rounds it for the
     * bubble text and the listener.
     */
    private float progress = 1f;
    private OnProgressChangedListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    private final float thumbRadius;
    private final float bubbleRadius;
    private final float gap;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute ids in ascending order, as obtainStyledAttributes needs: max is 0x01010136,
        // min 0x01010588.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        max = a.getInt(0, max);
        min = a.getInt(1, min);
        a.recycle();
        // max - min is a divisor in thumbX, moveTo and onDraw, so it is kept at least 1. For
        // example, min 5 with max left at 4 gives max 6.
        if (max <= min) {
            max = min + 1;
        }
        progress = min;

        TypedValue accent = new TypedValue();
        // Falls back to a fixed colour when the theme defines no colorAccent.
        int accentColor = context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true) ? accent.data : Color.parseColor("#FF4081");
        float density = getResources().getDisplayMetrics().density;
        trackHeight = 3 * density;
        thumbRadius = 9 * density;
        bubbleRadius = 14 * density;
        gap = 6 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(accentColor);
        activePaint.setStrokeWidth(trackHeight);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the bubble text follow the user's font size setting, while the other
        // sizes use plain density.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setFakeBoldText(true);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to progress, kept between min and max. The listener is not called.
     */
    public void setProgress(int progress) {
        // An integer lands exactly on a step, so no rounding is needed afterwards.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    private int step() {
        // Math.round rounds halves up, so progress 2.5 shows as 3.
        return Math.round(progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves room for the bubble's diameter, the gap and the thumb's diameter stacked
        // vertically: 28 + 6 + 18 = 52 dp plus padding. The desired width is 12 bubble radii,
        // which is 168 dp.
        int desiredHeight = (int) Math.ceil(2 * bubbleRadius + gap + 2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) Math.ceil(12 * bubbleRadius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float trackLeft() {
        // The track is inset by bubbleRadius at both ends so the bubble stays inside the view at
        // min and at max.
        return getPaddingLeft() + bubbleRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - bubbleRadius;
    }

    private float thumbX() {
        // For example, min 1, max 4 and progress 3 put the thumb two thirds of the way along the
        // track.
        return trackLeft() + (trackRight() - trackLeft()) * (progress - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track runs through the thumb's centre, one thumb radius above the bottom padding,
        // while the bubble sits at the top.
        float trackY = getHeight() - getPaddingBottom() - thumbRadius;
        float x = thumbX();
        canvas.drawLine(trackLeft(), trackY, trackRight(), trackY, trackPaint);
        canvas.drawLine(trackLeft(), trackY, x, trackY, activePaint);
        for (int step = min; step <= max; step++) {
            float stepX = trackLeft() + (trackRight() - trackLeft()) * (step - min) / (max - min);
            // Marks up to the current value use the accent colour; the rest stay grey.
            canvas.drawCircle(stepX, trackY, trackHeight * 1.2f, step <= progress ? activePaint : trackPaint);
        }
        canvas.drawCircle(x, trackY, thumbRadius, activePaint);

        float bubbleY = getPaddingTop() + bubbleRadius;
        canvas.drawCircle(x, bubbleY, bubbleRadius, activePaint);
        // Moving the baseline by half of descent plus ascent centres the text vertically on
        // bubbleY.
        float textY = bubbleY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(step()), x, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag; this is released again on up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                // The snap happens after the last moveTo. The listener is then called even if the
                // value did not change, so it always hears the final step.
                progress = Math.round(progress);
                invalidate();
                notifyListener();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        // A zero-width track, as before layout, maps every touch to min.
        float fraction = width > 0 ? (x - trackLeft()) / width : 0f;
        // For example, min 1, max 4 and a touch halfway along give 2.5, which is reported as step
        // 3. Touches beyond either end are clamped.
        float newProgress = min + Math.max(0f, Math.min(1f, fraction)) * (max - min);
        // Repeated move events at the same value neither redraw nor notify.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onProgressChanged(step(), progress);
        }
    }
}
