package com.alexvasilkov.android.commons.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the Views helper of the outside android-commons library, which no registry serves, written from
 * its callers (utils/SystemBarUtils, adapter/PhotoPagerAdapter).
 */
public class Views {

    /** The view's layout params. */
    public static ViewGroup.LayoutParams getParams(View view) {
        return view.getLayoutParams();
    }

    /** Inflates layoutId with parent's layout params, without attaching it to parent. */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
