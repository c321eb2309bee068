/*
 * Pushes the difference between two lists to a RecyclerView adapter as individual insert, remove,
 * move and change notifications, using DiffUtil. A null list counts as empty.
 */
package com.fennolor.gallery.utils;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdapterDiffHelper {

    public static <T> void updateAdapter(RecyclerView.Adapter<?> adapter, List<T> oldList, List<T> newList) {
        DiffUtil.Callback diffCallback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList == null ? 0 : oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList == null ? 0 : newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity uses the same equals test as contents. An item whose fields change is
                // therefore reported as a removal plus an insertion, not as an in-place change.
                return areContentsTheSame(oldItemPosition, newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Elements of oldList must be non-null because equals is called on them. A null
                // list reports size zero, so get is never reached for it.
                return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
            }
        };

        // calculateDiff runs on the calling thread, with move detection on by default.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(adapter);
    }
}
