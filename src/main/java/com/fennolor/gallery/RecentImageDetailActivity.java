/*
 * Shows the images in the static list in a three-column grid, and opens a full-screen pager over
 * the whole list when a photo is tapped. onCreate loads an ad, reads the title and the favorites
 * flag from the intent, builds the grid, then creates the pager preview. Back hides a visible
 * pager before it finishes the screen. When opened from favorites, the toolbar menu offers a
 * confirmed clear that empties the shown list and the stored favorites.
 */
package com.fennolor.gallery;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.adapter.ImagesAdapter;
import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.preview.CommonPagerPreview;
import com.fennolor.gallery.utils.AppController;

import java.util.ArrayList;

public class RecentImageDetailActivity extends AppCompatActivity implements ImagesAdapter.OnPhotoSelectedListener {
    /**
     * This class never fills the list itself. It only clears it or resets it to null in onDestroy
     * (but not on a rotation), so it must be set before the activity starts.
     */
    public static ArrayList<GalleryImage> images;
    private RecyclerView recyclerView;
    private ImagesAdapter adapter;
    private TextView emptyView;
    /**
     * Set from the intent's isFromFav extra; it decides whether the clear menu item is shown.
     */
    private boolean isFromFav = false;
    private Toolbar toolbar;
    private CommonPagerPreview pagerPreview;

    /**
     * Empties the list the adapter shows, then the stored favorites, and the
     * empty message appears.
     */
    private void clearFavorites() {
        images.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
        AppController.clearFavImages();
    }

    private void setupRecycler() {
        // With no list, no layout manager or adapter is set and the grid stays blank.
        if (images == null) {
            return;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A selected image spans all three columns and takes a whole row; any other image
                // takes one cell, so three fit per row.
                return RecentImageDetailActivity.images.get(position).isSelected() ? 3 : 1;
            }
        });
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The activity is passed as both the context and the photo selection listener.
        this.adapter = new ImagesAdapter(this, this);
        this.adapter.setItems(images);
        if (images.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        this.recyclerView.setAdapter(this.adapter);
    }

    private void setupViews() {
        // The launching intent must carry extras, and its title extra becomes the toolbar title.
        String title = getIntent().getExtras().getString("title");
        // isFromFav is true only when the key is present and set to true; a missing key counts as
        // false.
        if (!getIntent().getExtras().containsKey("isFromFav") || !getIntent().getExtras().getBoolean("isFromFav")) {
            this.isFromFav = false;
        } else {
            this.isFromFav = true;
        }
        this.emptyView = (TextView) findViewById(R.id.txtNoData);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentImageDetailActivity.this.finish();
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview_images);
    }

    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear Favorites");
        builder.setMessage("Are you sure you want to clear all favorites?");
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecentImageDetailActivity.this.clearFavorites();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPhotoSelectionChanged(int position, boolean selected) {
        // The pager gets the whole list and starts at the tapped position; the selected flag is
        // not used here.
        this.pagerPreview.setImages(images, position);
        this.pagerPreview.showViews();
    }

    @Override
    public void onBackPressed() {
        // A null preview or a hidden pager finishes the activity; a visible pager is only hidden.
        if (this.pagerPreview == null || !this.pagerPreview.isPagerVisible()) {
            finish();
        } else {
            this.pagerPreview.hidePager();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recent_image_detail);
        // Prepares the shared ad manager with this activity before asking it to load an ad.
        AdManager.getInstance().prepare(this);
        AdManager.getInstance().loadAd(this, false, null);
        setupViews();
        setupRecycler();
        this.pagerPreview = new CommonPagerPreview(this, false, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation re-creates the screen, which needs the list again.
        if (!isChangingConfigurations()) {
            images = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The clear dialog opens only when the list has items, so an empty list never asks for
        // confirmation.
        if (menuItem.getItemId() == R.id.clear && images.size() > 0) {
            showClearDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Outside favorites the clear item is hidden, so the clear dialog cannot be reached.
        if (!this.isFromFav) {
            menu.findItem(R.id.clear).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
