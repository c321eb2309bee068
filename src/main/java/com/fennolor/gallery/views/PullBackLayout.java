/*
 * Lets the user drag a child of this layout straight down, then either springs it back to where it
 * started or reports the pull as complete. Both touch entry points feed a ViewDragHelper, which
 * calls DragCallback. The callback records the start position when a drag is first captured,
 * updates pullOffset on every move, and chooses complete or cancel on release. computeScroll
 * drives the spring-back animation. onLayout re-applies pullOffset so that a layout pass during a
 * drag or a spring-back does not snap the child back to its layout position.
 */
package com.fennolor.gallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds the full-screen pager and lets the user drag it down to close it. The callback hears when
 * a drag starts, how far it has gone (progress: the child's downward offset as a share of this
 * layout's height, 0 to 1), and on release whether the pull completed (dragged past a quarter of
 * the height, or flung down) or was cancelled, in which case the child springs back to the top,
 * reporting progress on the way down to 0.
 */
public class PullBackLayout extends FrameLayout {

    /**
     * Calls arrive in this order: start, any number of pull updates, then cancel or complete.
     * After a cancel, more pull updates may follow while the child springs back.
     */
    public interface PullCallback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    /**
     * Share of the height past which a release completes the pull.
     */
    private static final float COMPLETE_SHARE = 0.25f;
    private final ViewDragHelper dragHelper;
    /**
     * Fling threshold in pixels per second, compared with the helper's release velocity. It is
     * 1000 dp/s scaled by density, so it becomes 2000 px/s at density 2.
     */
    private final float flingVelocity;
    /**
     * May stay null; every callback call checks for null first.
     */
    private PullCallback callback;
    /**
     * Where the dragged child sits when not pulled, and how far down it is now.
     */
    private int startLeft, startTop, pullOffset;

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        flingVelocity = 1000 * getResources().getDisplayMetrics().density;
    }

    public void setCallback(PullCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether the gesture has become a drag. Once it returns true, the rest
        // of the gesture comes to onTouchEvent instead of to the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consumes the event, so this layout keeps receiving the later events of a gesture
        // even when no child took the down event.
        return true;
    }

    /**
     * A layout pass while a pull or its spring-back is running keeps the child where the finger
     * or the animation has put it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = dragHelper.getCapturedView();
        // Only while dragging or settling. For example, if startTop is 0, pullOffset is 300 and
        // super.onLayout put the child back at 0, the child is shifted down by 300. When idle, the
        // normal layout position stands.
        if (child != null && !isIdle()) {
            child.offsetTopAndBottom(startTop + pullOffset - child.getTop());
        }
    }

    @Override
    public void computeScroll() {
        // Each call moves the child one step toward the settle target; that move reaches
        // onViewPositionChanged, so onPull reports progress falling toward 0. A new frame is
        // requested only while the helper says more steps remain.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isIdle() {
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured, not just one particular view.
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range above zero lets the helper treat vertical movement as a drag.
            return getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Pins the horizontal position: before capture it keeps the child's own left, and
            // afterwards it keeps the recorded startLeft. This makes every drag purely vertical.
            return isIdle() ? child.getLeft() : startLeft;
        }

        /**
         * Only downward: an upward drag leaves the child where it is, so it is not captured. Before
         * a capture the child is still at its own place, which is the start.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int start = isIdle() ? child.getTop() : startTop;
            // Clamps the top between start and start plus the height. For example, with start 100
            // and height 1000, a proposed 50 becomes 100 and a proposed 1500 becomes 1100.
            return Math.max(start, Math.min(top, start + getHeight()));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // The helper is still idle here only for a fresh capture. If the child is caught again
            // in the middle of a spring-back, the state is settling, so the original start is kept
            // rather than the midway position.
            if (isIdle()) {
                startLeft = capturedChild.getLeft();
                startTop = capturedChild.getTop();
            }
            if (callback != null) {
                callback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Progress is the offset divided by the height. For example, an offset of 500 in a
            // 2000-pixel layout gives 0.25. The height check avoids dividing by zero before the
            // first layout.
            pullOffset = top - startTop;
            if (callback != null && getHeight() > 0) {
                callback.onPull((float) pullOffset / getHeight());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // With a height of 2000, the threshold is 500, so an offset of 501 completes the pull.
            // A positive yvel is downward, so a fast downward fling also completes it. On
            // completion nothing moves the child back; it stays where it was released.
            if (pullOffset > getHeight() * COMPLETE_SHARE || yvel > flingVelocity) {
                if (callback != null) {
                    callback.onPullComplete();
                }
            } else {
                if (callback != null) {
                    callback.onPullCancel();
                }
                // The call returns true when the child is away from its start. The invalidation
                // then starts the computeScroll loop that animates it home.
                if (dragHelper.settleCapturedViewAt(startLeft, startTop)) {
                    ViewCompat.postInvalidateOnAnimation(PullBackLayout.this);
                }
            }
        }
    }
}
