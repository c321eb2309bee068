/*
 * Image view that keeps a fixed width-to-height ratio, read from the aspect attribute with 16:9 as
 * the default. onMeasure takes the side the parent bounds, derives the other through
 * measureDimension and passes both on as exact sizes.
 */
package com.fennolor.gallery.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.fennolor.gallery.R;

public class AspectImageView extends AppCompatImageView {

    private float aspectRatio = 16 / 9f;

    public AspectImageView(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray a = context.obtainStyledAttributes(attr, new int[]{R.attr.aspect});
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();
    }

    /**
     * Strips padding before applying the ratio and adds it back afterwards. With 16/9 and no
     * padding, width 1600 gives height 900, and height 900 gives width 1600.
     */
    private int measureDimension(int size, float aspectRatio, int orientation) {
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        if (orientation == LinearLayout.HORIZONTAL) {
            return Math.round(((size - hPadding) / aspectRatio)) + vPadding;
        } else {
            return Math.round(((size - vPadding) * aspectRatio)) + hPadding;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A bounded width wins over the height. A bounded height drives the width only when the
        // width is unspecified, and with both unspecified any non-zero hint is used.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            height = measureDimension(width, aspectRatio, LinearLayout.HORIZONTAL);
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            width = measureDimension(height, aspectRatio, LinearLayout.VERTICAL);
        } else {
            if (width != 0) {
                height = measureDimension(width, aspectRatio, LinearLayout.HORIZONTAL);
            } else if (height != 0) {
                width = measureDimension(height, aspectRatio, LinearLayout.VERTICAL);
            } else {
                Log.e(AspectImageView.class.getSimpleName(),
                        "Either width or height should have exact value");
            }
        }
        // Forcing both sides to EXACTLY makes the superclass keep the computed ratio; when both
        // hints were zero, the view measures 0 by 0.
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
