/*
 * Shows the device's media albums in a grid and reports photo, video and album counts to the host
 * GalleryMainActivity. onCreateView creates the PermissionHelper and casts the host, then
 * initRecycler builds the grid, installs the static handler and tries a first load, which runs
 * only when permissions are held. Later, a message with what == 1001 on the static handler either
 * runs that first load or reloads in the background, refilling the shared static albumList in
 * place. Tapping an album opens AlbumImagesActivity with that album's modified time as the
 * "bucketId" extra.
 */
package com.fennolor.gallery.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.fennolor.gallery.AlbumImagesActivity;
import com.fennolor.gallery.GalleryMainActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.adapter.AlbumAdapter;
import com.fennolor.gallery.model.AlbumInfo;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.MediaUtils;
import com.fennolor.gallery.utils.PermissionHelper;
import com.fennolor.gallery.utils.SpacingItemDecoration;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment implements AlbumAdapter.OnAlbumClickListener {

    /**
     * Static and shared: loadAlbums replaces it with a fresh list, while reloadAlbums keeps the
     * same object and only swaps its contents.
     */
    public static ArrayList<AlbumInfo> albumList;
    /**
     * Replaced by a new Handler each time initHandler runs, which happens once per onCreateView.
     */
    public static Handler handler;

    private MediaUtils albumLoader;
    private RecyclerView albumsRecyclerView;
    private AlbumAdapter adapter;
    private PermissionHelper permissionHelper;
    private GalleryMainActivity mainActivity;


    private void initRecycler(View view){
        albumsRecyclerView = view.findViewById(R.id.albumsView);
        albumsRecyclerView.setHasFixedSize(true);
        // The span count is read from AppController here and read again on each reload, so a
        // changed column setting shows after the next reload.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getAlbumGrid());
        albumsRecyclerView.setLayoutManager(layoutManager);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(8);
        albumsRecyclerView.addItemDecoration(itemDecoration);

        // The handler is installed even when permissions are missing, so a later 1001 message can
        // still start the first load.
        initHandler();
        loadAlbums();
    }

    /**
     * Without permissions, adapter stays null, albumList keeps its old value and no counts are
     * sent. With permissions, getAlbums runs on the calling thread, unlike reloadAlbums.
     */
    private void loadAlbums(){
        albumLoader = new MediaUtils(getActivity());
        if(permissionHelper.hasPermissions()){
            albumList = albumLoader.getAlbums();
            adapter = new AlbumAdapter(getActivity(), albumList);
            adapter.setOnAlbumClickListener(this);
            albumsRecyclerView.setAdapter(adapter);

            // The counts are read after getAlbums on the same MediaUtils instance.
            mainActivity.refreshCounts(albumLoader.getPhotoCount(),
                    albumLoader.getVideoCount(),
                    albumLoader.getAlbumCount(), false);
        }
    }

    private void initHandler(){
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if(msg.what == 1001){
                    // With nothing loaded yet (no permission at the start), the first load runs.
                    if(adapter == null){
                        loadAlbums();
                    }else{
                        reloadAlbums();
                    }
                }
                // Returning false lets the Handler's own handleMessage also run after this
                // callback.
                return false;
            }
        });
    }

    /**
     * Albums are fetched off the main thread. Clearing the list, refilling it, applying the stored
     * album column count, calling adapter.notifyDataSetChanged() and sending the counts all happen
     * in onPostExecute on the main thread.
     */
    private void reloadAlbums(){
        new AsyncTask<Void, Void, ArrayList<AlbumInfo>>(){

            @Override
            protected ArrayList<AlbumInfo> doInBackground(Void... voids) {
                // albumLoader is always set here, because this path is reached only once adapter
                // is non-null, and adapter is assigned only in loadAlbums just after albumLoader.
                return albumLoader.getAlbums();
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumInfo> list) {
                super.onPostExecute(list);
                // The list is refilled in place rather than reassigned, so albumList stays the
                // object the adapter was constructed with.
                albumList.clear();
                albumList.addAll(list);
                ((GridLayoutManager) albumsRecyclerView.getLayoutManager()).setSpanCount(AppController.getAlbumGrid());
                adapter.notifyDataSetChanged();

                mainActivity.refreshCounts(albumLoader.getPhotoCount(),
                        albumLoader.getVideoCount(),
                        albumLoader.getAlbumCount(), false);
            }
        }.execute();
    }

    @Override
    public void onAlbumClick(int position) {
        System.out.println(">>> position::::"+position);
        try {
            Intent intent = new Intent(getActivity(), AlbumImagesActivity.class);
            // The value is turned into a String by concatenation, so 42 becomes "42". Any
            // exception, such as a position outside albumList, is caught and no activity starts.
            intent.putExtra("bucketId", ""+albumList.get(position).getModifiedTime());
            startActivity(intent);
        }catch (Exception e){}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums,
                container,
                false);
        permissionHelper = new PermissionHelper(getActivity());
        // The host must be a GalleryMainActivity, or this cast throws. permissionHelper and
        // mainActivity must be set before initRecycler, because loadAlbums uses both.
        mainActivity = (GalleryMainActivity)getActivity();

        initRecycler(view);
        return view;
    }
}
