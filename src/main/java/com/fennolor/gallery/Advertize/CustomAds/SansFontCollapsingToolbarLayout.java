/*
 * Collapsing toolbar layout that, when built from XML, loads the bold sans typeface named by a
 * string resource and applies it to both the expanded and the collapsed title.
 */
package com.fennolor.gallery.Advertize.CustomAds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.fennolor.gallery.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.afollestad.materialdialogs.util.TypefaceHelper;

public class SansFontCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public SansFontCollapsingToolbarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        Typeface typeface = TypefaceHelper.get(context, getResources().getString(R.string.sans_bold));
        setExpandedTitleTypeface(typeface);
        setCollapsedTitleTypeface(typeface);
    }

    /**
     * Resolves the resource id to its string and passes it to the CharSequence form of setTitle.
     */
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }
}
