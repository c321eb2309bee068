/*
 * An AppCompatTextView with no added behaviour; only the constructor used when inflating from
 * layout XML is declared.
 */
package com.fennolor.gallery.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the copy and delete progress dialogs; it shows the text it is given.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
