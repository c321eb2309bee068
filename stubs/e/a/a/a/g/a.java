package e.a.a.a.g;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for the grid item-size calculator of a fast-scroller library that no registry serves,
 * written from its caller (fragments/ImagesFragment.setupSelection), which subclasses it for its
 * RecyclerView and gives each item's height, the span count and each item's span size.
 */
public abstract class a implements c_2.b_2 {

    protected final RecyclerView recyclerView;

    public a(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
