/*
 * Shows albums in a RecyclerView, binding each AlbumInfo's thumbnail (through Glide), name and
 * item count to a row. A thumbnail tap reports the row's current adapter position to an optional
 * OnAlbumClickListener. A tap on the menu label opens a popup: its slideshow entry starts
 * AlbumImagesActivity, and its exclude entry asks for confirmation in a dialog. Confirming stores
 * the album's key through AppController and removes the row from the albums list in place, so the
 * list given to the constructor is changed by the adapter.
 */
package com.fennolor.gallery.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.AlbumImagesActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.model.AlbumInfo;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.AspectImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * Hosts the dialog, the popup and the started activity, and scopes the Glide loads and row
     * inflation.
     */
    private Activity activity;
    /**
     * The caller's list itself, not a copy, because the constructor keeps the reference;
     * exclusions remove entries from it directly.
     */
    private ArrayList<AlbumInfo> albums;
    /**
     * Optional; thumbnail taps do nothing while it is null.
     */
    private OnAlbumClickListener listener;

    public AlbumAdapter(Activity activity, ArrayList<AlbumInfo> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    /**
     * position is the row index read when the menu was opened, and it is used again when Exclude
     * is pressed, so the key and the removed row both come from that index.
     */
    private void showExcludeDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Exclude Folder");
        builder.setIcon(R.drawable.ic_nav_header);
        builder.setMessage(Html.fromHtml("<font color='#FFFFFF'>" + "Folder will not appear in Albums list after excluding it." + "<br><br>" + "You will be able to recover it from settings." + "</font>"));
        builder.setPositiveButton("Exclude", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The exclusion key is the album's getModifiedTime() value as a string, the same
                // value the slideshow passes as bucketId. It is read before the removal, which
                // drops the adapter's only reference to the album.
                AppController.addExcludedFolder("" + ((AlbumInfo) albums.get(position)).getModifiedTime());
                albums.remove(position);
                // Only this removal is announced, so the rows below shift up without a full
                // rebind.
                notifyItemRemoved(position);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The popup is anchored to the tapped menu label, and its item ids come from
     * R.menu.album_menu.
     */
    private void showAlbumMenu(final View view, final int position) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.album_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Any id other than excludeFolder or slideShow falls through and does nothing.
                if (id != R.id.excludeFolder) {
                    if (id == R.id.slideShow) {
                        Intent intent = new Intent(activity, AlbumImagesActivity.class);
                        intent.putExtra("bucketId", "" + ((AlbumInfo) albums.get(position)).getModifiedTime());
                        intent.putExtra("isSlideShow", true);
                        activity.startActivity(intent);
                    }
                } else {
                    showExcludeDialog(position);
                }
                // false is returned for every item, whether it was handled or not.
                return false;
            }
        });
        popup.show();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        Glide.with(activity).load(((AlbumInfo) this.albums.get(position)).getThumbPath()).into(holder.thumb);
        holder.title.setText("" + ((AlbumInfo) this.albums.get(position)).getName());
        // Only a count of exactly one gets the singular label; for example 0 items, 1 item, 5
        // items.
        if (((AlbumInfo) this.albums.get(position)).getImageCount() == 1) {
            holder.count.setText(((AlbumInfo) this.albums.get(position)).getImageCount() + " item");
        } else {
            holder.count.setText(((AlbumInfo) this.albums.get(position)).getImageCount() + " items");
        }
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AlbumAdapter.this.listener != null) {
                    // The position is read at tap time rather than taken from the bind, because
                    // removals shift rows without binding them again.
                    AlbumAdapter.this.listener.onAlbumClick(holder.getAdapterPosition());
                }
            }
        });
        holder.menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlbumAdapter.this.showAlbumMenu(holder.menu, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (this.albums == null || this.albums.size() <= 0) {
            return 0;
        }
        return this.albums.size();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(int position);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        AspectImageView thumb;
        TextView title;
        TextView count;
        TextView menu;

        public AlbumViewHolder(View view) {
            super(view);
            this.thumb = (AspectImageView) view.findViewById(R.id.imgAlbum);
            this.title = (TextView) view.findViewById(R.id.txtTitle);
            this.count = (TextView) view.findViewById(R.id.txtCount);
            this.menu = (TextView) view.findViewById(R.id.txtMenu);
            // Long titles and counts stay on one line instead of wrapping.
            this.title.setSingleLine();
            this.count.setSingleLine();
        }
    }
}
