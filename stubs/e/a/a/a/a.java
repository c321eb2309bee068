package e.a.a.a;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.a.a.a.g.c_2;

/**
 * Stands in for the fast scroller of an outside library that no registry serves, written from its
 * caller (fragments/ImagesFragment.setupSelection). Once attached to a RecyclerView (f) it draws a
 * thumb on the list's right edge; dragging the thumb scrolls the list in proportion, and while it
 * is dragged a bubble beside it shows the provider's text v(position) for the first item shown.
 * The thumb is shown only while the provider's l() is true, the bubble only while its n() is true.
 * Item heights and spans come from the calculator given to the provider (c_2.J), so the rows of a
 * grid with full-width header rows map exactly to scroll offsets. The listener hears b(1) when a
 * drag starts, b(0) when it ends, and a(fraction) with the scroll position (0 = top, 1 = bottom)
 * while dragging.
 */
public class a {

    /** Listener of the scroller: b(state) 1 dragging / 0 idle, a(offset) the dragged position 0..1. */
    public interface e_2 {
        void b(int state);

        void a(float offset);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;

    private final c_2 provider;
    private e_2 listener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> observedAdapter;

    private int[] rowTops = new int[0];
    private int itemCount;
    private int contentHeight;
    private boolean stale = true;

    private boolean thumbShown;
    private boolean dragging;
    private float grabOffset;
    private float fraction;
    private int bubblePosition;

    private float density;
    private final RectF thumbRect = new RectF();
    private final RectF bubbleRect = new RectF();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            stale = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int count) {
            stale = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int count) {
            stale = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int count) {
            stale = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int count) {
            stale = true;
        }
    };

    private final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            draw(canvas);
        }
    };

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN && hitsThumb(e.getX(), e.getY())) {
                startDrag(e.getY());
                return true;
            }
            return dragging;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    dragTo(e.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endDrag();
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public a(c_2 provider) {
        this.provider = provider;
    }

    /** Sets the listener. */
    public void e(e_2 listener) {
        this.listener = listener;
    }

    /** Attaches the scroller to recyclerView. */
    public void f(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        density = recyclerView.getResources().getDisplayMetrics().density;
        TypedArray a = recyclerView.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent;
        try {
            accent = a.getColor(0, 0xFF3F51B5);
        } finally {
            a.recycle();
        }
        thumbPaint.setColor(accent);
        bubblePaint.setColor(accent);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(14 * recyclerView.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnItemTouchListener(touchListener);
        // Item heights can change with any layout (e.g. once the first picture is laid out).
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> stale = true);
        o();
    }

    /** Re-reads the item sizes and redraws the thumb. */
    public void o() {
        stale = true;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    private void refresh() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            if (adapter != null) {
                adapter.registerAdapterDataObserver(dataObserver);
            }
            observedAdapter = adapter;
            stale = true;
        }
        if (stale) {
            measureRows(adapter);
        }
    }

    /** Lays the items out in rows as the grid does and keeps each item's row top. */
    private void measureRows(RecyclerView.Adapter<?> adapter) {
        c_2.b_2 calculator = provider.calculator();
        int count = (adapter == null || calculator == null) ? 0 : adapter.getItemCount();
        if (rowTops.length < count) {
            rowTops = new int[count];
        }
        int y = 0;
        if (count > 0) {
            int spans = Math.max(1, calculator.g());
            int column = 0;
            int rowHeight = 0;
            for (int p = 0; p < count; p++) {
                int span = Math.max(1, Math.min(spans, calculator.i(p)));
                if (column + span > spans) {
                    y += rowHeight;
                    column = 0;
                    rowHeight = 0;
                }
                rowTops[p] = y;
                rowHeight = Math.max(rowHeight, calculator.a(p));
                column += span;
            }
            y += rowHeight;
        }
        itemCount = count;
        contentHeight = y;
        stale = false;
    }

    private int trackHeight() {
        return recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
    }

    private int scrollRange() {
        return contentHeight - trackHeight();
    }

    /** The scrolled distance: the row top of the first item shown less how far it is scrolled in. */
    private int currentOffset() {
        int first = -1;
        View firstChild = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int p = recyclerView.getChildAdapterPosition(child);
            if (p >= 0 && p < itemCount && (first < 0 || p < first)) {
                first = p;
                firstChild = child;
            }
        }
        if (firstChild == null) {
            return 0;
        }
        int top = recyclerView.getLayoutManager().getDecoratedTop(firstChild) - recyclerView.getPaddingTop();
        return rowTops[first] - top;
    }

    private void draw(Canvas canvas) {
        refresh();
        int range = scrollRange();
        thumbShown = provider.l() && itemCount > 0 && range > 0;
        if (!thumbShown) {
            return;
        }
        float f = dragging ? fraction : clamp(currentOffset() / (float) range);
        float thumbWidth = 6 * density;
        float thumbHeight = 48 * density;
        float right = recyclerView.getWidth() - 2 * density;
        float top = recyclerView.getPaddingTop() + f * (trackHeight() - thumbHeight);
        thumbRect.set(right - thumbWidth, top, right, top + thumbHeight);
        canvas.drawRoundRect(thumbRect, thumbWidth / 2, thumbWidth / 2, thumbPaint);

        if (dragging && provider.n() && bubblePosition < itemCount) {
            String text = provider.v(bubblePosition);
            if (text != null && text.length() > 0) {
                float width = textPaint.measureText(text) + 24 * density;
                float height = 40 * density;
                float bubbleRight = thumbRect.left - 8 * density;
                float bubbleTop = Math.max(recyclerView.getPaddingTop(),
                        Math.min(thumbRect.centerY() - height / 2, recyclerView.getHeight() - recyclerView.getPaddingBottom() - height));
                bubbleRect.set(bubbleRight - width, bubbleTop, bubbleRight, bubbleTop + height);
                canvas.drawRoundRect(bubbleRect, height / 2, height / 2, bubblePaint);
                float baseline = bubbleRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text, bubbleRect.centerX(), baseline, textPaint);
            }
        }
    }

    private boolean hitsThumb(float x, float y) {
        if (recyclerView == null || !thumbShown || !provider.l()) {
            return false;
        }
        float slop = 16 * density;
        return x >= recyclerView.getWidth() - 40 * density
                && y >= thumbRect.top - slop && y <= thumbRect.bottom + slop;
    }

    private void startDrag(float y) {
        dragging = true;
        recyclerView.stopScroll();
        ViewParent parent = recyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        refresh();
        grabOffset = Math.max(0, Math.min(thumbRect.height(), y - thumbRect.top));
        if (listener != null) {
            listener.b(STATE_DRAGGING);
        }
        dragTo(y);
    }

    private void dragTo(float y) {
        if (!dragging) {
            return;
        }
        float travel = trackHeight() - thumbRect.height();
        fraction = travel > 0 ? clamp((y - grabOffset - recyclerView.getPaddingTop()) / travel) : 0;
        scrollToOffset(Math.round(fraction * Math.max(0, scrollRange())));
        if (listener != null) {
            listener.a(fraction);
        }
        recyclerView.invalidate();
    }

    private void endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        ViewParent parent = recyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (listener != null) {
            listener.b(STATE_IDLE);
        }
        recyclerView.invalidate();
    }

    /** Scrolls so that the content offset y is at the top: to the first item of its row, shifted in. */
    private void scrollToOffset(int y) {
        if (itemCount == 0) {
            return;
        }
        int low = 0;
        int high = itemCount - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (rowTops[mid] <= y) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        int p = low;
        while (p > 0 && rowTops[p - 1] == rowTops[p]) {
            p--;
        }
        bubblePosition = p;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(p, -(y - rowTops[p]));
        } else {
            recyclerView.scrollToPosition(p);
        }
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
