/*
 * Shows a cancelable three-column grid of albums in a dialog and forwards album taps to a listener
 * set by the caller. The constructor builds the dialog and calls initViews, which starts
 * AlbumLoadTask at once, so loading begins before show is called. The task reads the album list
 * already held statically by AlbumsFragment and stores it in the albums field. It then builds the
 * adapter on the UI thread and hides the loader. Taps pass through a wrapper that reads the
 * listener field at tap time, so setOnAlbumClickListener works whether it is called before or
 * after loading ends.
 */
package com.fennolor.gallery.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.R;
import com.fennolor.gallery.adapter.AlbumAdapter;
import com.fennolor.gallery.fragments.AlbumsFragment;
import com.fennolor.gallery.model.AlbumInfo;
import com.fennolor.gallery.utils.SpacingItemDecoration;

import java.util.ArrayList;

public class AlbumDialog {

    /**
     * Public so callers can reach the underlying dialog directly.
     */
    public Dialog dialog;
    private final Activity activity;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Becomes the same list object as AlbumsFragment.albumList once the task has run, so changes
     * made through either are seen by both; it is null until then.
     */
    public ArrayList<AlbumInfo> albums;
    private Button cancelButton;
    private ImageView addAlbumButton;
    private ProgressBar progressBar;
    private AlbumAdapter.OnAlbumClickListener listener;

    public AlbumDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.album_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;

        initViews();
    }


    private void loadAlbums() {
        new AlbumLoadTask().execute();
    }

    private void initViews() {

        addAlbumButton=dialog.findViewById(R.id.img_add_newalbum);
        cancelButton=dialog.findViewById(R.id.dialog_btn_cancel);
        progressBar=dialog.findViewById(R.id.loader);
        recyclerView = dialog.findViewById(R.id.album_recyclerView);
        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);

        int spacingInPixels = 8;
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

        loadAlbums();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Does no I/O in the background, only copying the static reference; the adapter and views are
     * touched only in the UI-thread callbacks.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<AlbumInfo>> {

        @Override
        protected ArrayList<AlbumInfo> doInBackground(Void... voids) {

            return albums = AlbumsFragment.albumList;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumInfo> loaded) {
            super.onPostExecute(loaded);
            // Uses the albums field, which is the same reference as loaded.
            adapter = new AlbumAdapter(activity, albums);
            adapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
                @Override
                public void onAlbumClick(int pos) {
                    // Taps are ignored while no listener is set, and the check happens on every
                    // tap.
                    if (listener != null) {
                        listener.onAlbumClick(pos);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnAlbumClickListener(AlbumAdapter.OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
