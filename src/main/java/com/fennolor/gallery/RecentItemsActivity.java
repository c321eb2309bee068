/*
 * Shows recently viewed images grouped into date sections, and opens a full-screen pager over one
 * section when an image is tapped. onCreate sets up the toolbar, loads an ad and builds the list
 * from stored history. It then creates the pager preview, which back presses hide before the
 * screen finishes. After confirmation, the clear menu empties the grouped map and the stored
 * recent images.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.adapter.RecentImagesAdapter;
import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.preview.CommonPagerPreview;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.MediaUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class RecentItemsActivity extends AppCompatActivity {
    private RecentImagesAdapter adapter;
    /**
     * Maps each date group to its images; the linked map keeps the groups in the order groupByDate
     * inserts them.
     */
    private LinkedHashMap<String, ArrayList<GalleryImage>> historyByDate;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private CommonPagerPreview pagerPreview;
    /**
     * Passes only the tapped section's images, so swiping in the pager stays within that date
     * group.
     */
    RecentImagesAdapter.OnSectionImageClickListener itemListener = new RecentImagesAdapter.OnSectionImageClickListener() {
        @Override
        public void onSectionImageSelected(ArrayList<GalleryImage> sectionImages, int position) {
            RecentItemsActivity.this.pagerPreview.setImages(sectionImages, position);
            RecentItemsActivity.this.pagerPreview.showViews();
        }
    };

    /**
     * Empties the map given to the adapter and refreshes the list, then clears stored history.
     */
    private void clearHistory() {
        this.historyByDate.clear();
        this.adapter.notifyDataSetChanged();
        this.emptyView.setVisibility(View.VISIBLE);
        AppController.clearRecentImages();
    }

    private void setupHistory() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recentRecycler);
        this.emptyView = (TextView) findViewById(R.id.txtNoData);
        MediaUtils mediaUtils = new MediaUtils(this);
        try {
            // keeps the JSONException handler below legal
            if (false) {
                throw (JSONException) null;
            }
            // Reads the stored recent images from AppController and groups them with
            // MediaUtils.groupByDate before any view uses the map.
            this.historyByDate = mediaUtils.groupByDate(AppController.getRecentImages());
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter is built from the grouped map, so one row set covers every date section.
            this.adapter = new RecentImagesAdapter(this, this.historyByDate);
            this.recyclerView.setAdapter(this.adapter);
            // Taps on section images reach itemListener, which hands that section to the pager
            // preview.
            this.adapter.setOnImageClickListener(this.itemListener);
            // With no date groups the empty message shows, and otherwise this
            // hides it.
            if (this.historyByDate.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear History");
        builder.setMessage("Are you sure you want to clear history?");
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecentItemsActivity.this.clearHistory();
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
        setContentView(R.layout.activity_recent_items);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The title is fixed text rather than taken from the intent.
        getSupportActionBar().setTitle("Recent Files");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation button finishes directly, even while the pager is
                // showing.
                RecentItemsActivity.this.finish();
            }
        });
        // Requests an ad before the history list is built.
        AdManager.getInstance().loadAd(this, false, null);
        setupHistory();
        // pagerPreview is created last, so until then back presses just finish.
        this.pagerPreview = new CommonPagerPreview(this, false, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The clear dialog opens only when there is at least one date group.
        if (menuItem.getItemId() == R.id.clear && this.historyByDate.size() > 0) {
            showClearDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
