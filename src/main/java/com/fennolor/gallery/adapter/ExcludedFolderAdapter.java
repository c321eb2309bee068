/*
 * Lists excluded folders, each a map with "name", "path" and "bid" keys, and lets the user take
 * one off the exclusion list with its cancel icon. A removal drops the "bid" from AppController's
 * excluded folders and removes the row from the shared list. It then shows a snackbar whose UNDO
 * adds the exclusion again and puts the row back at the top. The public changed flag turns true on
 * the first removal, and this class never resets it.
 */
package com.fennolor.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.R;
import com.fennolor.gallery.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

public class ExcludedFolderAdapter extends RecyclerView.Adapter<ExcludedFolderAdapter.ExcludedViewHolder> {
    public boolean changed = false;
    private Context context;
    /**
     * The anchor view for both snackbars.
     */
    private RelativeLayout parent;


    private ArrayList<HashMap<String, String>> items;

    class ExcludedViewHolder extends RecyclerView.ViewHolder {
        ImageView cancel;
        TextView name;
        TextView path;

        public ExcludedViewHolder(View itemView) {
            super(itemView);
            this.cancel = (ImageView) itemView.findViewById(R.id.imgCancel);
            this.name = (TextView) itemView.findViewById(R.id.txtName);
            this.path = (TextView) itemView.findViewById(R.id.txtPath);
        }
    }

    /**
     * Undo puts the row at index 0, not at its old place, so the order can change: removing C from
     * [A, B, C] and then undoing gives [C, A, B].
     */
    private void showUndoSnackbar(final HashMap<String, String> item, int position) {
        Snackbar snackbar = Snackbar.make(this.parent, "Folder removed from excluded list.", Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", new View.OnClickListener() {
            public void onClick(View v) {
                // The exclusion is stored again before the row is reinserted, in the same order as
                // the removal.
                AppController.addExcludedFolder(item.get("bid"));
                ExcludedFolderAdapter.this.items.add(0, item);
                ExcludedFolderAdapter.this.notifyItemInserted(0);
                Snackbar.make(ExcludedFolderAdapter.this.parent, "Folder restored to excluded list.", Snackbar.LENGTH_SHORT).show();
            }
        });
        snackbar.show();
    }

    public ExcludedFolderAdapter(Context context, ArrayList<HashMap<String, String>> items, RelativeLayout parent) {
        this.items = items;
        this.context = context;
        this.parent = parent;
    }

    @Override
    public ExcludedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExcludedViewHolder(LayoutInflater.from(this.context).inflate(R.layout.excluded_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ExcludedViewHolder holder, int position) {
        // The map is captured for the listener; its "bid" value is the key passed to
        // AppController.
        final HashMap<String, String> item = this.items.get(position);
        holder.name.setText(item.get("name"));
        holder.path.setText(item.get("path"));
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stored exclusion is dropped first, then the row. The position is read at
                // click time because earlier removals and undo inserts at index 0 shift rows; a
                // row already removed (a second tap during its animation) has none.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                AppController.removeExcludedFolder(item.get("bid"));
                System.out.println(">>> clicked position ::::" + at + "::::" + position);
                ExcludedFolderAdapter.this.items.remove(at);
                ExcludedFolderAdapter.this.notifyItemRemoved(at);
                ExcludedFolderAdapter.this.showUndoSnackbar(item, at);
                // This stays set even if the removal is later undone.
                ExcludedFolderAdapter.this.changed = true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
