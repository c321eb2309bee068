/*
 * Subclass of the gesture-views image view whose only change is the exit switch, set once in the
 * constructor through the controller's settings. Every other touch rule comes from the library.
 */
package com.fennolor.gallery.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-screen page's image: pinch to zoom, double tap, pan and fling come from gesture-views.
 * While the picture is zoomed it keeps the touch to itself, so the pager and the PullBackLayout
 * around it act only on an unzoomed picture. The library's own drag-to-exit gesture is turned off,
 * because closing by a downward drag is PullBackLayout's job.
 */
public class GestureImageView extends com.alexvasilkov.gestures.views.GestureImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getController().getSettings().setExitEnabled(false);
    }
}
