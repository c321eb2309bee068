/*
 * Lists EditTool entries held in the base adapter's items, showing each tool's icon through Glide
 * and its name() text. A tap on a row's container sends that row's tool to the
 * OnEditClickListener.
 */
package com.fennolor.gallery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.R;
import com.fennolor.gallery.model.EditTool;

import com.bumptech.glide.Glide;

public class EditAdapter extends BaseMediaAdapter<EditTool> {
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private com.fennolor.gallery.adapter.EditAdapter.OnEditClickListener listener;

    public interface OnEditClickListener {
        void onEditClick(EditTool editTool);
    }

    static class EditViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        LinearLayout container;

        EditViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv);
            this.name = (TextView) view.findViewById(R.id.tv);
            this.container = (LinearLayout) view.findViewById(R.id.item);
        }
    }

    public EditAdapter(Activity context) {
        super(context);
    }

    public void setOnEditClickListener(com.fennolor.gallery.adapter.EditAdapter.OnEditClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditViewHolder(this.inflater.inflate(R.layout.item_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditViewHolder viewHolder = (EditViewHolder) holder;
        // Entries arrive through the base class's addItem; this adapter only reads them.
        final EditTool tool = (EditTool) this.items.get(position);
        Glide.with(this.activity).load(tool.icon).into(viewHolder.image);
        viewHolder.name.setText(tool.name());
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tool captured at bind time is sent, not the row's current position.
                EditAdapter.this.listener.onEditClick(tool);
            }
        });
    }
}
