/*
 * Pager adapter that shows one full-screen GestureImageView page per GalleryImage. Each page is
 * loaded through Glide, and its progress view is hidden once the image is ready. A tap on a video
 * page opens the video in an external player through a view intent; a tap on any other page goes
 * to OnPhotoTapListener. Each instantiateItem builds a new page and tracks it by position in
 * viewHolders until destroyItem drops it. getItemPosition answers POSITION_NONE for every page, so
 * after setPhotos and notifyDataSetChanged the pager rebuilds every page instead of keeping any.
 */
package com.fennolor.gallery.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.gallery.R;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.MediaUtils;
import com.fennolor.gallery.views.GestureImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.alexvasilkov.android.commons.ui.Views;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private final Context context;
    private OnPhotoTapListener listener;
    /**
     * Must be set through setPhotos before the pager asks for a count, because getCount reads it
     * without a null check.
     */
    private List<GalleryImage> photos;
    /**
     * Holders of the pages currently instantiated, keyed by position.
     */
    private final SparseArray<PageViewHolder> viewHolders = new SparseArray();

    public interface OnPhotoTapListener {
        void onPhotoTap();
    }

    /**
     * Holds one page's inflated views. The root must be a FrameLayout, because isViewFromObject
     * and destroyItem cast the page object to one.
     */
    public class PageViewHolder {
        boolean loaded;
        final GestureImageView photoView;
        final View progressView;
        ImageView playIcon;
        View view;

        PageViewHolder(ViewGroup container) {
            this.view = Views.inflate(container, R.layout.demo_item_photo_full);
            this.photoView = (GestureImageView) this.view.findViewById(R.id.photo_full_image);
            this.progressView = this.view.findViewById(R.id.photo_full_progress);
            this.playIcon = (ImageView) this.view.findViewById(R.id.icnPlayVideo);
        }
    }

    public PhotoPagerAdapter(final ViewPager pager, Context context) {
        this.context = context;
    }

    /**
     * Every tap goes to playVideo, which chooses between video playback and the tap listener.
     */
    private void onPhotoClick(final GalleryImage image, View view) {
        playVideo(image);
    }

    /**
     * getBucketId() is treated as the file path. On API 24 and later, the file is shared through a
     * FileProvider content uri with the authority packageName + ".provider", which must match a
     * provider declared in the manifest; earlier versions use a plain file uri.
     */
    private void playVideo(GalleryImage image) {
        try {
            if (MediaUtils.isVideoFile(image.getBucketId())) {
                Uri uri;
                File file = new File(image.getBucketId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "video/*");
                intent.putExtra("mimeType", image.getDisplayName());
                // The player needs these to open the content uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "There are no applications found to play video.", Toast.LENGTH_SHORT).show();
                }
            } else if (this.listener != null) {
                this.listener.onPhotoTap();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Unable to play this video.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return this.photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        try {
            if (view == ((FrameLayout) object)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new holder is inflated on each call, so this adapter never reuses a page.
        final PageViewHolder holder = new PageViewHolder(container);
        PageViewHolder oldHolder = (PageViewHolder) this.viewHolders.get(position, null);
        final GalleryImage image = (GalleryImage) this.photos.get(position);
        try {
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PhotoPagerAdapter.this.onPhotoClick(image, v);
                }
            });
        } catch (Exception e) {
        }
        // Replaces any holder already stored at this position.
        this.viewHolders.put(position, holder);
        if (!holder.loaded) {
            holder.loaded = true;
        }
        try {
            com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(context).load(image.getBucketId());
            request.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    holder.progressView.animate().cancel();
                    holder.progressView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide's own handling, and the progress
                    // view stays visible.
                    return false;
                }
            });
            request.into(holder.photoView);

            // The play icon marks video pages, using the same check that playVideo makes on a tap.
            if (MediaUtils.isVideoFile(image.getBucketId())) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            if (holder.loaded) {
                holder.loaded = false;
            }
        } catch (Exception e) {
            Log.e("PhotoPagerAdapter", "instantiateItem: imageload");
            e.printStackTrace();
        }

        // The page is added to the container before it is returned, as PagerAdapter requires.
        container.addView(holder.view, null);
        return holder.view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the holder keeps viewHolders limited to the pages the pager still holds.
        this.viewHolders.remove(position);
        container.removeView((FrameLayout) object);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    /**
     * This does not notify the pager; callers call notifyDataSetChanged after replacing the list.
     */
    public void setPhotos(List<GalleryImage> photos) {
        this.photos = photos;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
