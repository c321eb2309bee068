/*
 * Shows the folders excluded from the gallery. It reads the stored excluded bucket ids from
 * AppController, resolves each through MediaUtils, and shows the resolved entries through
 * ExcludedFolderAdapter in a vertical RecyclerView. onCreate sets up the toolbar and requests an
 * ad before setupList runs. Leaving by the back key or the toolbar's up arrow takes the same path:
 * if the adapter reports a change, message 1001 goes to the ImagesFragment and AlbumsFragment
 * handlers, then the activity finishes.
 */
package com.fennolor.gallery;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.adapter.ExcludedFolderAdapter;
import com.fennolor.gallery.fragments.AlbumsFragment;
import com.fennolor.gallery.fragments.ImagesFragment;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ExcludedFoldersScreen extends AppCompatActivity {
    /**
     * Assigned only in setupList; both exit paths read its changed flag, so it must exist before
     * either can run.
     */
    private ExcludedFolderAdapter adapter;
    private TextView noDataText;
    private RecyclerView recycler;

    private void setupList() {
        this.noDataText = (TextView) findViewById(R.id.txtNoData);
        this.recycler = (RecyclerView) findViewById(R.id.excludeFolderRecycler);
        ArrayList<String> excludedFolderList = AppController.getExcludedFolders();
        ArrayList<HashMap<String, String>> excludedFoldersDataList = new ArrayList<>();
        for (int i = 0; i < excludedFolderList.size(); i++) {
            // Each stored id is looked up as a bucket id; ids that resolve to null or an empty map
            // are dropped, so three stored ids with one unresolved give two rows.
            HashMap<String, String> albumInfo = MediaUtils.getAlbumInfoByBucketId(this, excludedFolderList.get(i));
            if (albumInfo != null && albumInfo.size() > 0) {
                excludedFoldersDataList.add(albumInfo);
            }
        }
        // The empty text shows when no folder resolves.
        if (excludedFoldersDataList.size() > 0) {
            this.noDataText.setVisibility(View.GONE);
        } else {
            this.noDataText.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recycler.setLayoutManager(rvLayoutManager);
        // Besides the list, the adapter gets the screen's mainLayout root view.
        this.adapter = new ExcludedFolderAdapter(this, excludedFoldersDataList, (RelativeLayout) findViewById(R.id.mainLayout));
        this.recycler.setAdapter(this.adapter);
    }

    @Override
    public void onBackPressed() {
        // Handlers are notified only when the adapter's changed flag is set; otherwise the screen
        // just closes.
        if (this.adapter.changed) {
            ImagesFragment.uiHandler.sendEmptyMessage(1001);
            AlbumsFragment.handler.sendEmptyMessage(1001);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_folders_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Excluded Folders");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and notifications as onBackPressed, so both exits behave alike.
                if (ExcludedFoldersScreen.this.adapter.changed) {
                    ImagesFragment.uiHandler.sendEmptyMessage(1001);
                    AlbumsFragment.handler.sendEmptyMessage(1001);
                }
                ExcludedFoldersScreen.this.finish();
            }
        });
        // The ad request is made before the list is built.
        AdManager.getInstance().loadAd(this, false, null);
        setupList();
    }
}
