/*
 * Generic RecyclerView adapter base that holds a growing item list and the activity's inflater for
 * subclasses; addItem appends one item, runs the onDataChanged hook, then announces the insert.
 */
package com.fennolor.gallery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Activity activity;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseMediaAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList();
        this.inflater = activity.getLayoutInflater();
    }

    public synchronized void addItem(T item) {
        this.items.add(item);
        onDataChanged();
        // If an equal item is already in the list, indexOf finds the earlier one, so the insert is
        // reported at that index instead of at the end.
        notifyItemInserted(this.items.indexOf(item));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * An empty hook run under the adapter lock after each append; subclasses in the package may
     * override it.
     */
    synchronized void onDataChanged() {
    }
}
