/*
 * Reads the status bar height from the platform's own dimension resources and adds it as extra top
 * padding to a view, optionally growing the view's layout height by the same amount.
 */
package com.fennolor.gallery.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.alexvasilkov.android.commons.ui.Views;

public class SystemBarUtils {

    private static int getDimenResource(Context context, String dim) {
        // getIdentifier returns 0 when the resource is missing, which makes the height 0.
        int id = context.getResources().getIdentifier(dim, "dimen", "android");
        if (id > 0) return context.getResources().getDimensionPixelSize(id);
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenResource(context, "status_bar_height");
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void applyStatusBarPadding(View v, boolean applyHeight) {
        if (isKitKatOrLater()) {
            int statusBarHeight = SystemBarUtils.getStatusBarHeight(v.getContext());
            // This adds to the current top padding, so a second call on the same view adds the
            // height again.
            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop() + statusBarHeight,
                    v.getPaddingRight(),
                    v.getPaddingBottom());
            if (applyHeight) {
                Views.getParams(v).height += statusBarHeight;
            }
        }
    }
}
