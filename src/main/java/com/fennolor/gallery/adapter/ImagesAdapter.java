/*
 * Shows a sectioned grid of GalleryImage entries: entries whose isSelected() is true are date
 * headers that span the row, and the rest are image cells. Outside selection mode, a tap reports
 * the image's position, counted among images only, to OnPhotoSelectedListener. A long press enters
 * selection mode. After that, taps toggle each image's isFavorite() mark, while selectedCount and
 * selectedSize (a sum of getDateAdded() values) track the marks. Clearing the last mark ends
 * selection mode and tells OnSelectionModeListener. getSpanSize and getItemHeight give layout code
 * each row's width in cells and its height in pixels.
 */
package com.fennolor.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.R;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AdapterDiffHelper;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.AspectImageView;
import com.fennolor.gallery.utils.MediaUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Static, so every instance shares it. It holds the height of whichever image view was laid
     * out last, and stays 0 until one has been.
     */
    private static int imageHeight = 0;
    private final OnPhotoSelectedListener callback;
    private final Context context;
    private List<GalleryImage> items;
    /**
     * Public and written by the click handlers; while it is true, taps toggle marks instead of
     * being reported as plain taps.
     */
    public boolean selectionMode = false;
    private OnSelectionModeListener albumListener;
    /**
     * The sum of getDateAdded() over marked images; a long press resets it to one image, and each
     * toggle then adjusts it.
     */
    public long selectedSize = 0;
    public int selectedCount = 0;
    /**
     * Header height in pixels, read once from R.dimen.section_height.
     */
    private int sectionHeight = 0;


    public interface OnSelectionModeListener {
        void onSelectionModeChanged(boolean selectionMode);
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;

        DateViewHolder(View view) {
            super(view);
            this.dateText = (TextView) view.findViewById(R.id.imagesDate);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        final AspectImageView photo;
        LinearLayout videoLayout;
        TextView duration;
        ImageView selectedIcon;

        ImageViewHolder(View view) {
            super(view);
            this.photo = (AspectImageView) view.findViewById(R.id.aspectImage);
            this.videoLayout = (LinearLayout) view.findViewById(R.id.videoLinear);
            this.duration = (TextView) view.findViewById(R.id.txtDuration);
            this.selectedIcon = (ImageView) view.findViewById(R.id.imgSelected);
            // Held by the photo view itself, so it goes with the holder instead of staying in the
            // window's observer.
            this.photo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateImageHeight();
                }
            });
        }

        private void updateImageHeight() {
            ImagesAdapter.imageHeight = ImageViewHolder.this.photo.getHeight();
        }
    }

    public interface OnPhotoSelectedListener {
        void onPhotoSelectionChanged(int photoPosition, boolean selectionChanged);
    }

    public ImagesAdapter(OnPhotoSelectedListener callback, Context context) {
        this.callback = callback;
        this.context = context;
        this.sectionHeight = context.getResources().getDimensionPixelSize(R.dimen.section_height);
    }

    public int getSpanSize(int position) {
        // Headers span the full row of getMediaGrid() cells; images take one cell.
        if (getItemViewType(position) == 1) {
            return AppController.getMediaGrid();
        }
        return 1;
    }

    /**
     * Image rows use the shared static height, so this returns 0 for them until an image view has
     * been laid out.
     */
    public int getItemHeight(int position) {
        if (getItemViewType(position) == 0) {
            System.out.println(">>>>> image height::::" + imageHeight);
            return imageHeight;
        }
        return this.sectionHeight;
    }

    /**
     * Inverse of getPhotoPosition: it walks the list, skipping headers, until it reaches the given
     * image-only position. With [header, img, img, header, img], position 1 gives index 2 and
     * position 2 gives index 4; a position past the last image gives -1.
     */
    public int getItemIndexForPhoto(int position) {
        int photoPosition = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).isSelected()) {
                if (photoPosition == position) {
                    return i;
                }
                photoPosition++;
            }
        }
        return -1;
    }

    /**
     * Scans every entry and stops at the first one still marked through isFavorite().
     */
    private boolean hasSelection() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isFavorite()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field is replaced before the helper runs, so counts and binds during the update already
     * read the new list; oldItems is null on the first call.
     */
    public void setItems(List<GalleryImage> images) {
        List<GalleryImage> oldItems = this.items;
        this.items = images;
        AdapterDiffHelper.updateAdapter(this, oldItems, images);
    }

    public void setSelectionModeListener(OnSelectionModeListener listener) {
        this.albumListener = listener;
    }

    @Override
    public int getItemCount() {
        // items is null until the first setItems call, which counts as an empty grid.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, or a failed lookup such as a position out of range, gives the image type
        // 0.
        try {
            if (this.items.get(position) != null) {
                if (this.items.get(position).isSelected()) {
                    return 1;
                }
                return 0;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Turns a list index into the image's position among images only. It counts the non-header
     * entries up to and including index, then subtracts one: in [header, img, img, header, img],
     * index 4 counts three images and returns 2, and index 1 returns 0.
     */
    public int getPhotoPosition(int index) {
        int pos = 0;
        int i = 0;
        try {
            while (i < this.items.size()) {
                if (!this.items.get(i).isSelected()) {
                    pos++;
                    if (i == index) {
                        break;
                    }
                }
                i++;
            }
        } catch (Exception e) {

        }
        // pos is 0 only when no image was counted, and then it is returned as is instead of going
        // negative.
        return pos > 0 ? pos - 1 : pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 is the header row, matching getItemViewType.
        if (viewType == 1) {
            return new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.images_date_header, viewGroup, false));
        }
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.demo_item_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Header rows show the entry's getEditedPath() value as their text and get no listeners.
        if (holder instanceof DateViewHolder) {
            ((DateViewHolder) holder).dateText.setText("" + this.items.get(index).getEditedPath());
            return;
        }
        try {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            final int position = index;

            final GalleryImage image = this.items.get(position);
            // The listeners read the row's position when tapped: rows inserted or removed above
            // move this one without binding it again.
            imageViewHolder.photo.setTag(R.id.tag_item, image);
            imageViewHolder.photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int position = imageViewHolder.getAdapterPosition();
                    if (ImagesAdapter.this.selectionMode) {
                        System.out.println(">>>> onClick adapter item::::" + position);
                        // The mark is toggled first, and then the counters are adjusted by its new
                        // state.
                        image.setFavorite(!image.isFavorite());
                        if (image.isFavorite()) {
                            ImagesAdapter.this.selectedSize = ImagesAdapter.this.selectedSize + image.getDateAdded();
                            ImagesAdapter.this.selectedCount = ImagesAdapter.this.selectedCount + 1;
                        } else if (ImagesAdapter.this.hasSelection()) {
                            ImagesAdapter.this.selectedSize = ImagesAdapter.this.selectedSize - image.getDateAdded();
                            ImagesAdapter.this.selectedCount = ImagesAdapter.this.selectedCount - 1;
                        } else {
                            ImagesAdapter.this.selectionMode = false;
                            if (ImagesAdapter.this.albumListener != null) {
                                ImagesAdapter.this.albumListener.onSelectionModeChanged(false);
                            }
                            ImagesAdapter.this.selectedSize = 0;
                            ImagesAdapter.this.selectedCount = 0;
                        }
                        // The row is bound again so that the check icon and the shrink match the
                        // new mark.
                        ImagesAdapter.this.notifyItemChanged(position);
                        int photoPosition = ImagesAdapter.this.getPhotoPosition(position);
                        // The listener gets image-only positions, with true meaning the selection
                        // changed rather than a plain tap.
                        ImagesAdapter.this.callback.onPhotoSelectionChanged(photoPosition, true);
                        return;
                    }
                    // Outside selection mode a tap is reported with false, which leaves the
                    // response to the listener.
                    int photoPosition = ImagesAdapter.this.getPhotoPosition(position);
                    ImagesAdapter.this.callback.onPhotoSelectionChanged(photoPosition, false);
                }
            });
            try {
                // getBucketId() is the model Glide loads, and isVideoFile checks the same value.
                com.bumptech.glide.RequestBuilder<Drawable> request =
                Glide.with(context).load(image.getBucketId());
                request.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
                request.into(imageViewHolder.photo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (MediaUtils.isVideoFile(image.getBucketId())) {
                imageViewHolder.videoLayout.setVisibility(View.VISIBLE);
                // The duration label is built from getFilePath(), not from the loaded path.
                imageViewHolder.duration
                        .setText(MediaUtils.formatDuration(context, image.getFilePath()));

            } else {
                imageViewHolder.videoLayout.setVisibility(View.GONE);
            }
            // Marked images show the check icon and shrink to 90%. The else branch must reset
            // both, because a recycled holder may still carry the previous row's state.
            if (image.isFavorite()) {
                imageViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                imageViewHolder.photo.setScaleX(0.9f);
                imageViewHolder.photo.setScaleY(0.9f);

            } else {
                imageViewHolder.selectedIcon.setVisibility(View.GONE);
                imageViewHolder.photo.setScaleX(1.0f);
                imageViewHolder.photo.setScaleY(1.0f);
            }
            // A long press acts only outside selection mode, and it sets the counters to this one
            // image instead of adding to them. Returning true consumes the press, so no click
            // follows it.
            imageViewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    int position = imageViewHolder.getAdapterPosition();
                    try {
                        if (!ImagesAdapter.this.selectionMode) {
                            System.out.println(">>>> onLongClick adapter item::::" + position);
                            if (ImagesAdapter.this.albumListener != null) {
                                ImagesAdapter.this.albumListener.onSelectionModeChanged(true);
                            }
                            ImagesAdapter.this.selectionMode = true;
                            image.setFavorite(true);
                            ImagesAdapter.this.selectedSize = image.getDateAdded();
                            ImagesAdapter.this.selectedCount = 1;
                            int photoPosition = ImagesAdapter.this.getPhotoPosition(position);
                            ImagesAdapter.this.callback.onPhotoSelectionChanged(photoPosition, true);
                            ImagesAdapter.this.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The pending Glide load is cleared so a recycled image view does not receive an earlier
        // row's image.
        super.onViewRecycled(holder);
        if ((holder instanceof ImageViewHolder)) {
            try {
                System.out.println(">>>> onViewRecycled.......");
                Glide.with(context).clear(((ImageViewHolder) holder).photo);
            } catch (Exception e) {
            }
        }
    }
}
