/*
 * Shows date-grouped images as timeline rows in a RecyclerView, one row per key of the supplied
 * map. The constructor copies the keys into a list and reverses it, so rows run opposite to the
 * map's insertion order, and binding looks up each row's images by its key. Each row has six
 * thumbnail slots in two rows of three; the second row and the "more" label appear only when the
 * image count passes three or six. Tapping one of the first five slots goes to the registered
 * listener, while the sixth slot hands the whole list to RecentImageDetailActivity through a
 * static field and starts it.
 */
package com.fennolor.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.R;
import com.fennolor.gallery.RecentImageDetailActivity;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AspectImageView;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class RecentImagesAdapter extends RecyclerView.Adapter<RecentImagesAdapter.DateViewHolder> {

    private final Context context;
    /**
     * getItemCount reads this map's size while binding reads sectionKeys, so the two must hold the
     * same keys.
     */
    private LinkedHashMap<String, ArrayList<GalleryImage>> sections;
    private ArrayList<String> sectionKeys;
    private OnSectionImageClickListener listener;

    public RecentImagesAdapter(final Context context, LinkedHashMap<String, ArrayList<GalleryImage>> sections) {
        this.context = context;
        context.getResources().getDimensionPixelSize(R.dimen.section_height);
        this.sections = sections;
        sectionKeys = new ArrayList<>();
        for(String key : sections.keySet()) {
            sectionKeys.add(key);
        }
        // Newest sections first
        Collections.reverse(sectionKeys);
        // Ids are simply row positions (see getItemId), so they stay stable only while the key
        // list does not change.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = LayoutInflater.from(context)
                .inflate(R.layout.recent_images_item, parent, false);
        return new DateViewHolder(item, viewType);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(DateViewHolder dateViewHolder, int position) {
        // Keys come from the reversed list: for map keys A, B, C, position 0 shows C.
        final String date = sectionKeys.get(position);
        final ArrayList<GalleryImage> images = sections.get(date);
        dateViewHolder.dateText.setText(date + "");

        // Example: 5 images show the second row and hide the label; 7 images show both.
        if(images.size() > 3) {
            dateViewHolder.row2.setVisibility(View.VISIBLE);
        } else {
            dateViewHolder.row2.setVisibility(View.GONE);
        }

        if(images.size() > 6) {
            dateViewHolder.moreText.setVisibility(View.VISIBLE);
        } else {
            dateViewHolder.moreText.setVisibility(View.GONE);
        }

        // The loop runs to the larger of the image count and six, but only slots 0 to 5 are
        // touched; with 2 images, slots 0 and 1 are loaded and slots 2 to 5 go INVISIBLE, keeping
        // their layout space.
        for(int j = 0; j < Math.max(images.size(), dateViewHolder.imageViews.length); j++) {
            if(j < images.size() && j < dateViewHolder.imageViews.length) {
                try {
                    com.bumptech.glide.RequestBuilder<Drawable> req = com.bumptech.glide.Glide.with(context)
                            .load(images.get(j).getBucketId());
                    // centerCrop fills each square slot; results are cached on disk but kept out
                    // of the memory cache.
                    req.apply(new com.bumptech.glide.request.RequestOptions().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true));
                    req.into(dateViewHolder.imageViews[j]);
                    dateViewHolder.imageViews[j].setVisibility(View.VISIBLE);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(j < dateViewHolder.imageViews.length) {
                dateViewHolder.imageViews[j].setVisibility(View.INVISIBLE);
            }

            // Each of the six slots gets a fresh listener on every bind, including invisible ones,
            // capturing its own index.
            if(j < dateViewHolder.imageViews.length) {
                final int finalJ = j;
                dateViewHolder.imageViews[j].setOnClickListener(view -> onImageClick(images, date, finalJ, view));
            }
        }
    }

    private void onImageClick(ArrayList<GalleryImage> images, String date, int position, View view) {
        openSection(images, date, position);
    }

    private void openSection(ArrayList<GalleryImage> images, String date, int position) {
        // Indexes 0 to 4 go to the listener, and nothing happens if none is set; index 5 opens the
        // detail screen.
        if(position < 5) {
            if(listener != null) {
                listener.onSectionImageSelected(images, position);
            }
        } else {
            //Open more pictures of this section
            RecentImageDetailActivity.images = images;
            Intent i = new Intent(context, RecentImageDetailActivity.class);
            i.putExtra("title", date);
            context.startActivity(i);
        }
    }

    public void setOnImageClickListener(OnSectionImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnSectionImageClickListener {
        void onSectionImageSelected(ArrayList<GalleryImage> images, int position);
    }


    class DateViewHolder extends RecyclerView.ViewHolder {
        final AspectImageView[] imageViews;
        TextView dateText;
        TextView moreText;
        LinearLayout row2;

        public DateViewHolder(View itemView, int viewType) {
            super(itemView);
            dateText = itemView.findViewById(R.id.imagesDate);
            moreText = itemView.findViewById(R.id.txtMore);
            LinearLayout row1 = itemView.findViewById(R.id.imagesRow1);
            row2 = itemView.findViewById(R.id.imagesRow2);

            TimelineView timelineView = itemView.findViewById(R.id.time_marker);
            RelativeLayout moreLayout = itemView.findViewById(R.id.moreLayout);

            imageViews = new AspectImageView[6];
            for(int i = 0; i < imageViews.length; i++) {
                // Slot views are found by the id names aspectImage0 to aspectImage5, resolved at
                // runtime in the app's package.
                imageViews[i] = itemView.findViewById(context.getResources().getIdentifier("aspectImage" + i, "id", context.getPackageName()));
            }
        }
    }
}
