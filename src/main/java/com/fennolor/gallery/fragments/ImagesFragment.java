/*
 * Shows the images that MediaUtils loads for the empty bucket key in a grid, with header rows
 * added by insertDateHeaders, and lets the user select, share, copy, move or delete them.
 * Selection state lives on the items: isFavorite marks a picked image, and isSelected marks a
 * header row, which spans the full grid width and is never picked. The activity's contextual bar,
 * its listing options and the pager preview call into this fragment through listener fields. The
 * fragment reports selection changes, deletions, reloads and copy progress through static
 * listeners. After a copy completes or the listing options change, reloadMedia rebuilds the list
 * off the main thread.
 */
package com.fennolor.gallery.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import androidx.fragment.app.Fragment;

import com.fennolor.gallery.GalleryMainActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.adapter.ImagesAdapter;
import com.fennolor.gallery.dialogs.AlbumDialog;
import com.fennolor.gallery.dialogs.CopyProgressDialog;
import com.fennolor.gallery.dialogs.DeleteDialog;
import com.fennolor.gallery.fileops.FileTransfer;
import com.fennolor.gallery.fileops.PermissionChecker;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.preview.CommonPagerPreview;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.GalleryFileUtils;
import com.fennolor.gallery.utils.MediaUtils;

import e.a.a.a.g.a;

import java.io.File;
import java.util.ArrayList;

public class ImagesFragment extends Fragment implements ImagesAdapter.OnPhotoSelectedListener {
    /**
     * Static, so it is shared by every instance of this fragment; onCopyProgress forwards each
     * transfer update to it.
     */
    public static FileOperationListener progressListener;
    /**
     * Static and set from outside through setSelectionListener; most uses check it for null before
     * calling it.
     */
    private static SelectionListener selectionListener;
    /**
     * Static handler created in createUiHandler; any code holding it can post a message with what
     * 1001 to make this fragment reload its media.
     */
    public static Handler uiHandler;
    private Context context;
    private MediaUtils mediaRepository;
    private e.a.a.a.g.c_2 selectionTracker;
    private e.a.a.a.g.c_2.b_2 keyProvider;
    private e.a.a.a.a selectionHelper;
    private GalleryMainActivity activity;
    private ImagesAdapter adapter;
    private a itemDetailsLookup;
    private RecyclerView recyclerView;
    private ArrayList<GalleryImage> items;
    /**
     * Tracks whether the last contextual-bar action was a select-all, so the menu title and the
     * next onSelectAll call can toggle it.
     */
    private boolean allSelected = false;
    GalleryMainActivity.CabListener actionModeCallback = new GalleryMainActivity.CabListener() {
        @Override
        public void onCloseCab() {
            clearSelection();
        }

        @Override
        public void onImageAdded(GalleryImage item) {
            // In ascending order the new image goes at the end, with or without labels. In
            // descending order it goes first: index 1 with labels, below the header at index 0, or
            // index 0 without them.
            int position = 1;
            if (AppController.getSortPhotosAscDesc().equalsIgnoreCase("asc")) {
                if (AppController.isShowLabelPhotos()) {
                    items.add(items.size(), item);
                    position = items.size() - 1;
                } else {
                    items.add(item);
                    position = items.size() - 1;
                }
            } else {
                if (AppController.isShowLabelPhotos()) {
                    position = 1;
                    items.add(1, item);
                } else {
                    position = 0;
                    items.add(0, item);
                }
            }
            adapter.notifyItemInserted(position);
        }

        @Override
        public void onShare() {
            try {
                shareSelectedImages();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unable to share items due to some problem occurred.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCopy() {
            showAlbumPicker(false);
        }

        @Override
        public void onCabMenuReady(Menu menu) {
            MenuItem selectAll = menu.findItem(R.id.selectAll);
            if (allSelected) {
                selectAll.setTitle("Deselect All");
            } else {
                selectAll.setTitle("Select All");
            }
        }

        @Override
        public void onMove() {
            showAlbumPicker(true);
        }

        @Override
        public void onSelectAll() {
            adapter.selectedSize = 0;
            adapter.selectedCount = 0;
            // Toggles, so a second call deselects everything. Label rows are never picked. Size and
            // count are summed only on the selecting pass, so after deselecting they stay 0.
            allSelected = !allSelected;
            for (int i = 0; i < items.size(); i++) {
                // Example: a header followed by two photos gives false, true, true on a selecting
                // pass, so selectedCount ends at 2. getDateAdded of each picked item is what gets
                // summed into selectedSize.
                items.get(i).setFavorite(allSelected && !items.get(i).isSelected());
                if (items.get(i).isFavorite()) {
                    adapter.selectedSize += items.get(i).getDateAdded();
                    adapter.selectedCount++;
                }
            }
            // Deselecting also leaves selection mode and tells the listener so. This call has no
            // null check.
            if (!allSelected) {
                adapter.selectionMode = false;
                selectionListener.onSelectionModeChanged(false);
            }

            adapter.notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onSelectionUpdated(MediaUtils.formatFileSize(adapter.selectedSize), adapter.selectedCount);
            }
        }

        @Override
        public void onDelete() {
            deleteSelectedFiles();
        }
    };
    private String selectionKey = "";
    /**
     * Whenever the adapter reports a selection-mode change, the activity's contextual bar is
     * opened with a fixed title.
     */
    ImagesAdapter.OnSelectionModeListener onSelectionChange = selectionEnabled -> updateActionBarTitle(selectionEnabled);
    GalleryMainActivity.ListingOptionsListener listingOptionsListener = new GalleryMainActivity.ListingOptionsListener() {
        @Override
        public void onListingOptionsApplied() {
            setupLayoutManager();
            reloadMedia();
        }
    };
    CommonPagerPreview.PreviewListener previewListener = new CommonPagerPreview.PreviewListener() {


        @Override
        public void onFileRenamed(int position, File newFile) {
            // The preview works in photo positions, which exclude header rows, so the adapter maps
            // the position back to an index in items; -1 means no match, and the item is left
            // alone.
            int photoItemIndex = adapter.getItemIndexForPhoto(position);
            if (photoItemIndex != -1) {
                items.get(photoItemIndex).setBucketId(newFile.getPath());
                items.get(photoItemIndex).setBucketName(newFile.getName() != null ? newFile.getName() : "");
            }
        }

        @Override
        public void onFileDeleted(int position) {
            int photoItemIndex = adapter.getItemIndexForPhoto(position);
            if (photoItemIndex != -1) {
                // Marks the previewed item as picked and reuses the normal delete flow. Any other
                // items that were already picked are included in the same delete confirmation.
                items.get(photoItemIndex).setFavorite(true);
                deleteSelectedFiles();
            }

        }
    };

    /**
     * Gathers the paths and adapter photo positions of every picked item before anything is
     * removed, because removal shifts indices. The actual removal only happens in the dialog's
     * completion callback.
     */
    private void deleteSelectedFiles() {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isFavorite()) {
                paths.add(items.get(i).getBucketId());
                positions.add(adapter.getPhotoPosition(i));
            }
        }
        DeleteDialog deleteDialog = new DeleteDialog(getActivity());
        deleteDialog.setCompleteListener(() -> {
                if (selectionListener != null) {
                    selectionListener.onItemsDeleted(positions);
                }
            // The order matters: picked items are removed first, and only then can headers left
            // with nothing below them be detected. Clearing the selection has to come last,
            // because removeSelectedItems relies on the isFavorite flags.
            removeSelectedItems();
            if (AppController.isShowLabelPhotos())
                removeEmptyHeaders();
            clearSelection();
            Toast.makeText(getActivity(), "Files are deleted successfully.", Toast.LENGTH_LONG).show();
        });
        deleteDialog.showDeleteConfirm(paths);
    }

    /**
     * Resets every item flag, the adapter's running size and count, and selection mode, then tells
     * the listener that selection mode ended.
     */
    private void clearSelection() {
        adapter.selectionMode = false;
        allSelected = false;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setFavorite(false);
        }
        adapter.selectedSize = 0;
        adapter.selectedCount = 0;
        adapter.notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionModeChanged(false);
        }

    }

    /**
     * items is assigned before setupLayoutManager because the span lookup reads it. The first load
     * runs on the calling thread; later loads go through reloadMedia.
     */
    private void setupRecyclerView() {
        items = new ArrayList<>();
        setupLayoutManager();
        adapter = new ImagesAdapter(this, getContext());
        mediaRepository = new MediaUtils(getContext());
        ArrayList<GalleryImage> tempItems = mediaRepository.getMediaForBucket("", true);
        mediaRepository.insertDateHeaders(tempItems);
        items = tempItems;
        updateItems(items);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionModeListener(onSelectionChange);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void createUiHandler() {
        // The callback returns false for every message, including 1001, so the message is not
        // reported as handled.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        reloadMedia();
                        break;
                }
                return false;
            }
        });
    }

    private void updateActionBarTitle(boolean enable) {
        activity.initCab("Image Selection");
    }

    /**
     * Forwards each transfer update to the static listener. Only the final update, with completed
     * set, clears the selection and reloads the grid.
     */
    private void onCopyProgress(File source, File target, int itemCount, int index, long totalBytes, long copiedBytes, boolean moved, boolean completed) {
        Log.d("ImagesFragment", "Progress: CurrentFile : " + source + "\n Targeted : " + target + "\n Progress : " + index + "/" + itemCount + "\n Move : " + moved + "\n Completed : " + completed);
        if (progressListener != null) {
            progressListener.onProgress(source, target, itemCount, index, totalBytes, copiedBytes, moved, completed);
        }
        if (completed) {
            clearSelection();
            reloadMedia();

        }

    }

    /**
     * pos indexes dialogRef.albums. The permission check and the transfer both use the parent of
     * the album's cover file (thumbPath), a file inside the album.
     */
    private void copySelectedToAlbum(AlbumDialog dialogRef, final ArrayList<String> paths, boolean move, int pos) {
        // The destination folder is the parent of the album's cover file, so an album whose cover
        // path has no parent yields a null folder.
        File dst = new File(dialogRef.albums.get(pos).getThumbPath());
        Log.d("ImagesFragment", "onAlbumClick: " + dst.getParent() + " - " + dialogRef.albums.get(pos).getName());
        PermissionChecker permissionChecker = new PermissionChecker(context);
        int granted = permissionChecker.checkPermission(new File(dst.getParent()), context);
        // A result of 2 only shows a toast, 1 or 0 starts the transfer dialog, and any other value
        // does nothing.
        if (granted == 2) {
            Toast.makeText(context, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
        } else if (granted == 1 || granted == 0) {
            final CopyProgressDialog copyProgressDialog = new CopyProgressDialog(getActivity(), "Copying");
            FileTransfer fileTransfer = new FileTransfer(context, dst.getParent(), paths, move);
            fileTransfer.setListener((source, target, itemCount, index, totalBytes, copiedBytes, moved, completed) -> onCopyProgress(source, target, itemCount, index, totalBytes, copiedBytes, moved, completed));
            copyProgressDialog.show();
            dialogRef.dismiss();
        }
    }

    /**
     * Queries on a background thread, then rebuilds the list in onPostExecute on the main thread.
     * The listener receives the list before headers are inserted into it.
     */
    private void reloadMedia() {
        new AsyncTask<Void, Void, ArrayList<GalleryImage>>() {

            @Override
            protected ArrayList<GalleryImage> doInBackground(Void... voids) {
                return mediaRepository.getMediaForBucket("", true);
            }

            @Override
            protected void onPostExecute(ArrayList<GalleryImage> tempItems) {
                super.onPostExecute(tempItems);
                if (selectionListener != null) {
                    selectionListener.onItemsReloaded(tempItems);
                }
                // items is cleared and refilled rather than replaced, so the same list object that
                // was handed to the adapter stays in use.
                items.clear();
                mediaRepository.insertDateHeaders(tempItems);
                items.addAll(tempItems);
                updateItems(items);
                adapter.notifyDataSetChanged();
                activity.updateHeader(mediaRepository.getPhotoCount(), mediaRepository.getVideoCount(), mediaRepository.getAlbumCount(), true);
            }
        }.execute();
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be checked.
     */
    private void removeSelectedItems() {
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            if (items.get(i).isFavorite()) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }

    }

    // Removes headers that have no items left below them
    private void removeEmptyHeaders() {
        // lastIndexOfHeader holds the index of the nearest header seen so far below i, starting
        // one past the end. A header at i is dropped when the next row is that header or the end.
        // Example: for [H, P, H], i=2 is dropped because 3 equals size, and the header at i=0 is
        // kept because index 1 holds a photo.
        int lastIndexOfHeader = items.size();
        int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            if (items.get(i).isSelected()) {
                if (lastIndexOfHeader == i + 1) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
                // After a removal the rows below shift up one place, so setting this to i still
                // points at the row that now follows the next header above.
                lastIndexOfHeader = i;
            }
        }
    }

    public static void setProgressListener(FileOperationListener progressListenerRef) {
        progressListener = progressListenerRef;
    }

    /**
     * Runs only when the fast scroller is enabled. The overrides below supply the adapter's item
     * height, the grid column count and span sizes, and a text label for each position.
     */
    private void setupSelection() {
        itemDetailsLookup = new a(recyclerView) {
            @Override
            public int a(int position) {
                return adapter.getItemHeight(position);
            }

            @Override
            public int g() {
                return AppController.getMediaGrid();
            }

            @Override
            public int i(int position) {
                // Positions past the end of items get a span of 1 instead of querying the adapter.
                if (position < items.size()) {
                    return adapter.getSpanSize(position);
                }
                return 1;
            }
        };
        selectionTracker = new e.a.a.a.g.c_2() {

            @Override
            public boolean l() {
                return AppController.isFastScrollerEnabled();
            }

            @Override
            public boolean n() {
                return AppController.isFastScrollerEnabled();
            }

            @Override
            public String v(int position) {
                // The label is the item's edited path when that path is non-empty and labels are
                // shown; otherwise it is the long-format date of getDateTaken. The result is also
                // kept in selectionKey.
                if (items.get(position).getEditedPath() != null && items.get(position).getEditedPath().length() > 0 && AppController.isShowLabelPhotos()) {
                    selectionKey = items.get(position).getEditedPath();
                } else {
                    String showDate = GalleryFileUtils.formatDateLong(items.get(position).getDateTaken());
                    selectionKey = showDate;
                }

                return selectionKey;

            }
        };
        selectionHelper = new e.a.a.a.a(selectionTracker);
        selectionHelper.e(new e.a.a.a.a.e_2() {

            @Override
            public void b(int state) {
                Log.d("ImagesFragment", "onStateChange state=" + state);
                // A state value of 0 triggers forceGarbageCollection, as does the scroll listener
                // below when scrolling goes idle.
                if (state == 0) {
                    forceGarbageCollection();
                }
            }

            @Override
            public void a(float offset) {

            }
        });
        keyProvider = itemDetailsLookup;
        selectionTracker.J(itemDetailsLookup);
        selectionHelper.f(recyclerView);
        selectionHelper.o();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                          int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    forceGarbageCollection();
                }
            }
        });
        selectionHelper.o();
    }

    private void setupLayoutManager() {
        // Runs again from onListingOptionsApplied and onResume, so a changed grid column count takes
        // effect.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), AppController.getMediaGrid());
        // Header rows, those with isSelected true, take the whole row width; every other row and
        // any failed lookup take one column.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                try {
                    if (position < items.size() && items.get(position).isSelected()) {
                        return AppController.getMediaGrid();
                    }
                } catch (Exception ex) {
                }

                return 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setSelectionListener(SelectionListener selectionListenerObj) {
        selectionListener = selectionListenerObj;
    }

    /**
     * Builds one multi-send intent from the picked items. From Android N onward the file paths are
     * wrapped as content URIs under the package name plus ".provider"; older versions use file
     * URIs.
     */
    private void shareSelectedImages() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("image/*");
        ArrayList<Uri> selectedImages = new ArrayList<>();
        for (GalleryImage image : items) {

            if (image.isFavorite()) {
                File src = new File(image.getBucketId());
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getPackageName() + ".provider",
                        src)
                        : Uri.fromFile(src);
                selectedImages.add(uri);
            }
        }
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedImages);
        startActivity(sendIntent);
    }

    /**
     * Does nothing when no item is picked. Otherwise the chosen album receives a copy, or a move
     * when move is true.
     */
    private void showAlbumPicker(boolean move) {
        final ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isFavorite()) {
                paths.add(items.get(i).getBucketId());
            }
        }

        if (paths.size() > 0) {
            final AlbumDialog dialogRef = new AlbumDialog(getActivity());
            dialogRef.setOnAlbumClickListener(pos -> copySelectedToAlbum(dialogRef, paths, move, pos));
            dialogRef.show();
        }
    }

    /**
     * If the last adapter position currently has a laid-out view holder, scrolling is stopped
     * before the new list is set.
     */
    public void updateItems(ArrayList<GalleryImage> items) {
        boolean isLastItemVisible = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null;
        if (isLastItemVisible) {
            recyclerView.stopScroll();
        }
        adapter.setItems(items);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupLayoutManager();
    }

    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // With retain set to false, the fragment is recreated with the activity rather than kept
        // across configuration changes.
        setRetainInstance(false);
    }

    /**
     * Called by the adapter after each tap selection; it passes on the adapter's current size,
     * count and mode together with the tapped photo position.
     */
    @Override
    public void onPhotoSelectionChanged(int photoPosition, boolean isChecked) {

        if (selectionListener != null) {

            selectionListener.onPhotoSelected(MediaUtils.formatFileSize(adapter.selectedSize), adapter.selectedCount, photoPosition, isChecked, adapter.selectionMode);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout parameters from the container are not
        // applied.
        View view = inflater.inflate(R.layout.images_fragment, null);
        context = getContext();
        activity = (GalleryMainActivity) getActivity();
        GalleryMainActivity.setCabListener(actionModeCallback);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_images);
        // Needs recyclerView, found just above. setupSelection must run after it, because it uses
        // the adapter and items that setupRecyclerView creates.
        setupRecyclerView();
        createUiHandler();
        GalleryMainActivity.setListingOptionsListener(listingOptionsListener);
        if (AppController.isFastScrollerEnabled()) {
            setupSelection();
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change re-registers the preview listener, so rename and delete callbacks
        // from the preview reach this instance.
        CommonPagerPreview.setListener(previewListener);
    }

    /**
     * Implemented outside this fragment. Sizes arrive already formatted by
     * MediaUtils.formatFileSize, and positions are adapter photo positions.
     */
    public interface SelectionListener {

        void onSelectionUpdated(String selectedSize, int selectedCount);

        void onItemsDeleted(ArrayList<Integer> removedPositions);

        void onPhotoSelected(String selectedSize, int selectedCount, int position, boolean isChecked, boolean selectionMode);

        void onItemsReloaded(ArrayList<GalleryImage> reloadItems);

        void onSelectionModeChanged(boolean selectionMode);
    }

    /**
     * Receives each transfer update unchanged; completed is true on the final call for a transfer.
     */
    public interface FileOperationListener {
        void onProgress(File source, File target, int itemCount, int index, long totalBytes, long copiedBytes, boolean moved, boolean completed);
    }
}
