/*
 * Shows the images of one media bucket, taken from the "bucketId" extra, in a three-column grid,
 * with a pager preview and a selection mode for deleting, sharing, copying or moving images. The
 * adapter reports taps and selection changes through onPhotoSelectionChanged and the
 * selection-mode listener. Selection state is split between each GalleryImage's favorite flag and
 * the adapter's selectionMode, selectedSize and selectedCount fields, which this activity reads
 * and resets directly. After a delete, a finished transfer or a returned edited image, it sends
 * message 1001 to the ImagesFragment and AlbumsFragment static handlers when they are non-null.
 */
package com.fennolor.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.adapter.ImagesAdapter;
import com.fennolor.gallery.dialogs.AlbumDialog;
import com.fennolor.gallery.dialogs.CopyProgressDialog;
import com.fennolor.gallery.dialogs.DeleteDialog;
import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.fileops.FileTransfer;
import com.fennolor.gallery.fileops.PermissionChecker;
import com.fennolor.gallery.fragments.AlbumsFragment;
import com.fennolor.gallery.fragments.ImagesFragment;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.preview.CommonPagerPreview;
import com.fennolor.gallery.utils.GalleryFileUtils;
import com.fennolor.gallery.utils.MediaUtils;
import com.fennolor.gallery.utils.SystemBarUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumImagesActivity extends AppCompatActivity implements ImagesAdapter.OnPhotoSelectedListener{



    private RecyclerView recyclerView;
    private TextView itemCountText;
    private ImageView toolbarImage;
    private TextView selectionText;
    /**
     * Replaced in onCreate by the "bucketId" extra and passed to getMediaForBucket.
     */
    private String bucketId = "";
    private ImagesAdapter adapter;
    private MediaUtils mediaStore;
    /**
     * Loaded once in setUpImageList and handed to the adapter; every selection operation finds
     * selected items by scanning this list for isFavorite.
     */
    private ArrayList<GalleryImage> images;

    private CommonPagerPreview slideShowHelper;

    private LinearLayout operationLayout;
    private ImageView closeAction;
    private ImageView moreButton;
    public TextView selectedSizeText,selectedCountText;
    private ImageView deleteButton;
    private ImageView shareButton;

    /**
     * Flipped by the Select All menu item and reset only by the close action; clearSelection
     * leaves it unchanged.
     */
    private boolean allSelected;


    /**
     * Dispatches by comparing the clicked view with the bound delete and share buttons.
     */
    View.OnClickListener buttonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==deleteButton){
                deleteSelected();
            }else if(v==shareButton){
                shareSelected();
            }
        }
    };

    /**
     * The flag is not consulted: every call, entering or leaving selection mode, makes the
     * operation bar visible through initCab.
     */
    ImagesAdapter.OnSelectionModeListener selectionListener=new ImagesAdapter.OnSelectionModeListener(){

        @Override
        public void onSelectionModeChanged(boolean inSelectionMode) {
            initCab("Image Selection");
        }
    };

    /**
     * Walks from the end so that removing index i never shifts an index still to be visited; with
     * favorites at 1 and 3 of 5 items, 3 is removed first, then 1, each notified at its own
     * position.
     */
    private void removeSelected(){
        for(int i=images.size()-1;i>=0;i--){
            if(images.get(i).isFavorite()){
                images.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }
    /**
     * Each selected item's getBucketId is used as a file path; below API 24 it becomes a file URI,
     * otherwise a FileProvider URI with authority package name plus ".provider". Any exception
     * while building the URIs or starting the chooser ends in a toast and nothing is sent.
     */
    private void shareSelected(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");

        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (GalleryImage image : images) {
                if (image.isFavorite()) {
                    File file = new File(image.getBucketId());
                    Uri uri = (Build.VERSION.SDK_INT < 24) ?  Uri.fromFile(file):FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    uris.add(uri);
                }
            }

            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(shareIntent);
        }catch (Exception e){
            Toast.makeText(this, "Unable to share items due to some problem occurred.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Gathers the getBucketId paths of selected items; with none selected no dialog is shown. The
     * move flag is carried through to onAlbumClick.
     */
    private void copyOrMoveSelected(boolean move){
        ArrayList<String> fileList = new ArrayList<>();
        for (int i=0;i<images.size();i++) {
            if(images.get(i).isFavorite()){
                fileList.add(images.get(i).getBucketId());
            }
        }

        if(fileList.size()>0){
            AlbumDialog albumDialog = new AlbumDialog(this);
            albumDialog.setOnAlbumClickListener((position) -> {
                onAlbumClick(albumDialog,fileList, move, position);
            });
            albumDialog.show();
        }

    }
    private void showOverflowMenu(View v){

        PopupMenu popupMenu=new PopupMenu(this,v);
        popupMenu.inflate(R.menu.cab_menu);
        Menu menu=popupMenu.getMenu();
        // The menu title mirrors allSelected, so the same item toggles between selecting and
        // clearing everything.
        if(allSelected){
            menu.findItem(R.id.selectAll).setTitle("Deselect All");
        }else {
            menu.findItem(R.id.selectAll).setTitle("Select All");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.copy:
                        copyOrMoveSelected(false);
                        return true;
                    case R.id.move:
                        copyOrMoveSelected(true);
                        return true;
                    case R.id.selectAll:
                        // Totals are rebuilt from zero: each image's getDateAdded is added to
                        // selectedSize only when selecting, and the count becomes the list size,
                        // e.g. 12 images give 12 item(s); deselecting sets both to 0, leaves
                        // selection mode and hides the bar.
                        adapter.selectedSize=0;
                        adapter.selectedCount=0;
                        allSelected=!allSelected;
                        for (int i=0;i<images.size();i++) {
                            images.get(i).setFavorite(allSelected);
                            if (allSelected) {
                                adapter.selectedSize = adapter.selectedSize + images.get(i).getDateAdded();
                            }
                        }
                        adapter.selectedCount=allSelected ? images.size() : 0;
                        if(!allSelected){
                            adapter.selectionMode=false;
                            operationLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        selectedSizeText.setText(MediaUtils.formatFileSize(adapter.selectedSize));
                        selectedCountText.setText(adapter.selectedCount+" item(s)");
                        return true;

                    default:
                        return false;
                }

            }
        });
        popupMenu.show();
    }
    private void deleteSelected(){

        // Paths and adapter positions are collected in the same pass, one entry per selected
        // image.
        final ArrayList<String> fileList = new ArrayList<>();
        final ArrayList<Integer> imgPositionList = new ArrayList<>();
        for (int i=0;i<images.size();i++) {
            if(images.get(i).isFavorite()){
                fileList.add(images.get(i).getBucketId());
                imgPositionList.add(adapter.getPhotoPosition(i));
            }
        }

        DeleteDialog deleteDialog = new DeleteDialog(AlbumImagesActivity.this);
        deleteDialog.setCompleteListener(new DeleteDialog.DeleteCompleteListener() {
            @Override
            public void onComplete() {

                // removeSelected must run before clearSelection, because clearSelection resets the
                // favorite flags that removeSelected relies on to find the deleted items.
                removeSelected();
                clearSelection();

                // Ask the gallery fragments to reload their content
                Handler uiHandler = ImagesFragment.uiHandler;
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessage(1001);
                }

                Handler handler = AlbumsFragment.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(1001);
                }
                Toast.makeText(AlbumImagesActivity.this,"Files are deleted successfully.", Toast.LENGTH_LONG).show();
            }
        });
        deleteDialog.showDeleteConfirm(fileList);


    }
    /**
     * Returns the adapter and every image to the unselected state and hides the bar; allSelected
     * is not touched here.
     */
    private void clearSelection() {
        adapter.selectionMode=false;
        for (int i=0;i<images.size();i++) {
            images.get(i).setFavorite(false);
        }
        adapter.selectedSize=0;
        adapter.selectedCount=0;
        adapter.notifyDataSetChanged();
        operationLayout.setVisibility(View.GONE);
    }


    /**
     * Must run after bindViews, since it writes to the grid, count text, toolbar image and
     * selection text.
     */
    private void setUpImageList(){
        mediaStore = new MediaUtils(this);
        System.out.println(">>>> bucket id:::"+bucketId);
        images = mediaStore.getMediaForBucket(bucketId, false);
        System.out.println(">>>> bucket id images size:::"+images.size());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        itemCountText.setText(images.size()+" Items");
        adapter = new ImagesAdapter(this,this);
        // The first image supplies the toolbar picture, loaded by Glide from its getBucketId, and
        // the selection text, set to its thumbPath.
        if(images!=null && images.size()>0){
            com.bumptech.glide.Glide.with(this).load(images.get(0).getBucketId()).into(toolbarImage);
            selectionText.setText(images.get(0).thumbPath);
        }
        adapter.setItems(images);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionModeListener(selectionListener);
    }
    private void bindViews(){
        itemCountText = (TextView) findViewById(R.id.txtItemCounts);
        toolbarImage=(ImageView)findViewById(R.id.imgToolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_images);
        operationLayout = (LinearLayout)findViewById(R.id.operationLayout);
        closeAction = (ImageView)findViewById(R.id.close_action);
        moreButton= (ImageView)findViewById(R.id.btn_more);
        deleteButton = (ImageView)findViewById(R.id.btn_delete);
        shareButton = (ImageView)findViewById(R.id.btn_share);
        selectedSizeText = (TextView)findViewById(R.id.txt_select_img_size);
        selectedCountText = (TextView)findViewById(R.id.txt_select_img_count);
        deleteButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Every progress event is forwarded to ImagesFragment.progressListener when one is set; only
     * the completing event clears the selection and asks both fragments to reload.
     */
    private void onFileProgress(File file, File targetFile, int total, int progress, long totalBytes, long copiedBytes, boolean isMoved, boolean isCompleted) {
        Log.d("", "Progress: CurrentFile : " + file+"\n Targeted : "+targetFile+"\n Progress : " + progress + "/" + total+"\n Move : " + isMoved+"\n Completed : " + isCompleted);
        ImagesFragment.FileOperationListener fileOperationListener = ImagesFragment.progressListener;
        if (fileOperationListener != null) {
            fileOperationListener.onProgress(file,targetFile,total,progress,totalBytes,copiedBytes,isMoved,isCompleted);
        }
        if (isCompleted) {
            clearSelection();
            // The fragment handlers are null when their fragment does not exist.
            if (ImagesFragment.uiHandler != null) {
                ImagesFragment.uiHandler.sendEmptyMessage(1001);
            }
            if (AlbumsFragment.handler != null) {
                AlbumsFragment.handler.sendEmptyMessage(1001);
            }
        }
    }
    /**
     * The target directory is the parent of the chosen album's thumb path. A checkPermission
     * result of 2 shows a toast and leaves the album dialog open; 0 or 1 builds the transfer,
     * routes its progress to onFileProgress, shows the progress dialog and dismisses the album
     * dialog; any other value does nothing.
     */
    private void onAlbumClick(AlbumDialog albumDialog,ArrayList<String> filesList,boolean isMove,int selectPos) {

        File file = new File(albumDialog.albums.get(selectPos).getThumbPath());
        Log.d("", "onAlbumClick: "+file.getParent()+" - "+albumDialog.albums.get(selectPos).getName());
            int index = new PermissionChecker(this).checkPermission(new File(file.getParent()), this);
            if (index == 2) {
                Toast.makeText(this,"Please give a permission for file operation", Toast.LENGTH_SHORT).show();
            } else {
                if (index == 1 || index == 0) {
                    CopyProgressDialog copyProgressDialog = new CopyProgressDialog(this,"Copying");
                    FileTransfer fileTransfer=new FileTransfer(this,file.getParent(),filesList,isMove);
                    fileTransfer.setListener((sourceFile, targetFile, total, progress, totalBytes, copiedBytes, isMoved, isCompleted) -> {
                        onFileProgress(sourceFile,targetFile,total,progress,totalBytes,copiedBytes,isMoved,isCompleted);
                    });

                    copyProgressDialog.show();
                    albumDialog.dismiss();
                }
            }




    }
    @Override
    public void onPhotoSelectionChanged(int position, boolean selectionChanged) {
        // A change without selection means a plain tap, which opens the pager at the tapped
        // position; otherwise the counters are refreshed and the bar follows
        // adapter.selectionMode.
        if (!selectionChanged) {
            if(images!=null && images.size()>0){
                slideShowHelper.setImages(images,position);
                slideShowHelper.showViews();
            }

        } else {
            selectedSizeText.setText(MediaUtils.formatFileSize(adapter.selectedSize));
            selectedCountText.setText(adapter.selectedCount+" item(s)");
            if(adapter.selectionMode){
                operationLayout.setVisibility(View.VISIBLE);
            }else {
                operationLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on request code 273 with RESULT_OK. The result must carry path, height
        // and width extras.
        if (requestCode == 273 && resultCode == RESULT_OK) {
            try {
                String path = intent.getExtras().getString("path");
                int h = intent.getExtras().getInt("height");
                int w = intent.getExtras().getInt("width");
                System.out.println(">>> got image :::"+path);
                // Copy the returned image into the edits directory and register it in the media store
                File oldPath = new File(path);
                // The copy keeps the returned file's name inside the edits directory, and height
                // and width are passed on to the media store insert.
                File sdFile = new File(GalleryFileUtils.getEditsDirectory().getPath(), oldPath.getName());
                GalleryFileUtils.copyFile(oldPath,sdFile);
                GalleryFileUtils.insertIntoMediaStore(this,sdFile,h,w);
                // Reads the newest photo from the media store right after the insert and appends
                // it to the pager.
                GalleryImage galleryImage=mediaStore.getLatestPhoto();
                slideShowHelper.addItem(galleryImage);

                if (ImagesFragment.uiHandler != null) {
                    ImagesFragment.uiHandler.sendEmptyMessage(1001);
                }
                if (AlbumsFragment.handler != null) {
                    AlbumsFragment.handler.sendEmptyMessage(1001);
                }


            } catch (Exception e) {
                // Any failure here, including missing extras, a null intent or a failed copy or
                // insert, is caught and reported with a toast.
                e.printStackTrace();
                Toast.makeText(this, "Unable to save the edited image.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open pager and only finishes the activity when no pager is shown.
        if(slideShowHelper!=null && slideShowHelper.isPagerVisible()){
            slideShowHelper.hidePager();
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_images);
        AdManager.getInstance().init(this);
        // The launching intent must carry extras containing bucketId; the same extras are read
        // again below for isSlideShow.
        bucketId = getIntent().getExtras().getString("bucketId");
        selectionText = (TextView) findViewById(R.id.txtSelection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Album Photos");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: views are bound before the list is loaded, and the pager helper is
        // created after images exist so a slideshow can start from them.
        bindViews();
        setUpImageList();
        slideShowHelper = new CommonPagerPreview(this,false,false);
        SystemBarUtils.applyStatusBarPadding(slideShowHelper.toolbar,true);
        // When "isSlideShow" is true and the bucket has images, a slideshow starts at the first
        // image.
        if(getIntent().getExtras().containsKey("isSlideShow") && getIntent().getExtras().getBoolean("isSlideShow")){
            if(images!=null && images.size()>0){
                slideShowHelper.setImages(images,0);
                slideShowHelper.restartSlideShow();
            }
        }

    }
    /**
     * The title is only logged. Each call re-attaches the close and overflow listeners, replacing
     * the previous ones; closing also resets allSelected so the next Select All selects rather
     * than clears.
     */
    public void initCab(String title) {
        Log.d("", "initCAB: "+title);
        operationLayout.setVisibility(View.VISIBLE);
        closeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                operationLayout.setVisibility(View.GONE);
                allSelected = false;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu(v);
            }
        });

    }

}
