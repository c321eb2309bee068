/*
 * Runs the gallery's main screen. onCreate restores a pending camera Uri, creates the full-screen
 * pager preview, sets up the repository and views in initViews, then builds a two-tab pager (all
 * media, albums) with a navigation drawer and a count header. Other components register static
 * CabListener and ListingOptionsListener objects, which the selection action bar and the listing
 * options dialog call. Selection events from the images fragment arrive through listingListener
 * and drive the action bar and the preview. onActivityResult handles camera, edited-image,
 * folder-access and refresh results. pagerPreview must exist before initViews runs, and initViews
 * must run before the action bar and pager setup.
 */
package com.fennolor.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.fennolor.gallery.adapter.TabPagerAdapter;
import com.fennolor.gallery.dialogs.RatingDialog;
import com.fennolor.gallery.exitad.ExitAdDialog;
import com.fennolor.gallery.fragments.AlbumsFragment;
import com.fennolor.gallery.fragments.DrawerFragment;
import com.fennolor.gallery.fragments.ImagesFragment;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.preview.CommonPagerPreview;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.GalleryFileUtils;
import com.fennolor.gallery.utils.MediaUtils;
import com.fennolor.gallery.utils.SystemBarUtils;
import com.fennolor.gallery.views.LockView.LockScreenActivity;
import com.google.android.material.tabs.TabLayout;

import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The two listener fields are static, so one registration serves whichever instance of this
 * activity is showing, and it stays in place until it is replaced.
 */
public class GalleryMainActivity extends AppCompatActivity {
    /**
     * Receives every action from the selection bar: delete and share through actionClickListener,
     * and copy, move and select all through the popup menu. Delete, share, close and the popup
     * items call it without a null check, so it must be registered before the bar is shown.
     */
    private static CabListener cabListener;
    /**
     * Shows the title passed with selection updates, and "0" after a full deselect.
     */
    public  TextView sizeText;
    /**
     * Shows the selected count as "N item(s)", or "0 items" after a deselect.
     */
    public  TextView countText;
    public android.widget.TextView itemCountText, selectionText;
    public CommonPagerPreview pagerPreview;
    View demoAppBar;
    androidx.appcompat.widget.Toolbar toolbar;
    private static ListingOptionsListener listingOptionsListener;
    /**
     * Set by launchCamera before the capture intent starts, saved and restored across re-creation,
     * and read again when request code 1 returns.
     */
    Uri cameraImageUri = null;
    private android.widget.ImageView toolbarImage, blackBackground;
    private android.widget.LinearLayout countLayout;
    private Menu optionsMenu;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DrawerFragment drawerFragment;
    private MediaUtils galleryRepository;

private LinearLayout operationLayout;
private android.widget.ImageView  deleteButton, shareButton, closeActionButton, moreButton;
    private ExitAdDialog backPressHandler;
    /**
     * One listener serves both bar buttons and tells them apart by view identity. initViews
     * attaches it to deleteButton and shareButton only.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                cabListener.onDelete();

            } else if (v == shareButton) {
                cabListener.onShare();
            }
        }

    };
    /**
     * Creates a new file in the edits directory and asks a camera app to write the photo there.
     * The result comes back to onActivityResult with request code 1. Any exception on the way,
     * such as no camera app being found, ends in a short toast instead of a crash.
     */
    private void launchCamera() {
        try {
            final File file = new File(GalleryFileUtils.getEditsDirectory(),
                    GalleryFileUtils.generateFileName());

            int sdk = Build.VERSION.SDK_INT;
            if (sdk>=Build.VERSION_CODES.N) {
                cameraImageUri = FileProvider.getUriForFile(GalleryMainActivity.this, getPackageName() + ".provider",file);

            } else {
                cameraImageUri = Uri.fromFile(file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            // From Lollipop on, the platform carries the grant flag on the capture intent to the
            // camera app. On older versions each activity that can handle the intent is granted
            // read and write access to the Uri explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            else
            {
                List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;
                    grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // Request code 1 is the value onActivityResult checks for camera results.
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            Toast.makeText(this, "Unable to open the camera.", Toast.LENGTH_SHORT).show();
        }
	}


    /**
     * Sets the receiver of the contextual action bar callbacks.
     * @param listener full implementation of interface CabListener
     */
    public static void setCabListener(CabListener listener){
        cabListener = listener;
    }
    /**
     * The registered listener is notified only after Apply in the listing options dialog has saved
     * all settings. Cancel does not notify it.
     */
    public static void setListingOptionsListener(ListingOptionsListener listener){
        listingOptionsListener = listener;
    }

    /**
     * toolbar is found in initViews, so this must run after it. The up arrow is routed to
     * onBackPressed in onOptionsItemSelected.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    /**
     * Shows a dialog that edits the filter, sort field, sort order, grid size and label switch
     * held by AppController. Controls start from the stored values, each change only recolours
     * buttons, and nothing is saved until Apply is pressed.
     */
    private void showListingOptions() {
        final Dialog dialogOptions = new Dialog(GalleryMainActivity.this);
        dialogOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOptions.setContentView(R.layout.listing_options_layout);
        // The transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialogOptions.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialogOptions.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;

        dialogOptions.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This Cancel button only dismisses, so any radio changes made in the dialog are dropped.
        Button btnOk = dialogOptions.findViewById(R.id.btnCancel);
        Button btnApply = dialogOptions.findViewById(R.id.btnApply);

        RadioGroup rdoGrpMediaType=dialogOptions.findViewById(R.id.rdoGrpFilter);

        RadioGroup rdoGrpOrder=dialogOptions.findViewById(R.id.rdoAscDsc);
        RadioGroup rdoGrpSortBy=dialogOptions.findViewById(R.id.rdoNameDate);
        RadioGroup rdoGridSize=dialogOptions.findViewById(R.id.rdoGrid);


        RadioButton rdoAll=dialogOptions.findViewById(R.id.rdoAll);
        RadioButton rdoPhotos=dialogOptions.findViewById(R.id.rdoPhotos);
        RadioButton rdoVideos=dialogOptions.findViewById(R.id.rdoVideos);

        RadioButton rdoName=dialogOptions.findViewById(R.id.rdoName);
        RadioButton rdoDate=dialogOptions.findViewById(R.id.rdoDate);

        RadioButton rdoAsc=dialogOptions.findViewById(R.id.rdoAscending);
        RadioButton rdoDsc=dialogOptions.findViewById(R.id.rdoDescending);

        RadioButton rdo1=dialogOptions.findViewById(R.id.rdo1);
        RadioButton rdo2=dialogOptions.findViewById(R.id.rdo2);
        RadioButton rdo3=dialogOptions.findViewById(R.id.rdo3);
        RadioButton rdo4=dialogOptions.findViewById(R.id.rdo4);
        SwitchCompat switchLabel=dialogOptions.findViewById(R.id.switchLabeling);

        String mediaFilter= AppController.getFilterPhotos();
        // A stored filter other than "all", "photos" or "videos" leaves the whole filter group
        // unchecked.
        if(mediaFilter.equals("all")){
            rdoAll.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoAll.setChecked(true);
        }else if(mediaFilter.equals("photos")){
            rdoPhotos.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoPhotos.setChecked(true);
        }else if(mediaFilter.equals("videos")){
            rdoVideos.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoVideos.setChecked(true);
        }

        String sortBy= AppController.getSortPhotos();
        // Any stored sort value other than "name" is shown as date.
        if(sortBy.equals("name")){
            rdoName.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoName.setChecked(true);
        }else{
            rdoDate.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoDate.setChecked(true);
        }
        String order= AppController.getSortPhotosAscDesc();
        // Any stored order value other than "asc" is shown as descending.
        if(order.equals("asc")){
            rdoAsc.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoAsc.setChecked(true);
        }else{
            rdoDsc.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoDsc.setChecked(true);
        }
        int grid=AppController.getMediaGrid();
        // The grid button is looked up by resource name. For example, a stored grid of 3 gives the
        // name "rdo3", which resolves to R.id.rdo3.
        RadioButton rdo = dialogOptions.findViewById(getResources().getIdentifier("rdo"+grid,"id", getPackageName()));
        rdo.setTextColor(getResources().getColor(R.color.list_selected_text));
        rdo.setChecked(true);
        switchLabel.setChecked(AppController.isShowLabelPhotos());

        // These listeners only recolour the buttons as the user changes them. Settings are written
        // solely in the Apply handler below.
        rdoGrpMediaType.setOnCheckedChangeListener((group, checkedId) -> {
            updateFilterColors(rdoAll,rdoPhotos,rdoVideos, dialogOptions, group, checkedId);
        });
        rdoGrpSortBy.setOnCheckedChangeListener((group, checkedId) -> {
                updateSortColors(rdoName,rdoDate, dialogOptions, group, checkedId);
        });
        rdoGrpOrder.setOnCheckedChangeListener((group, checkedId) -> {
            updateOrderColors(rdoAsc,rdoDsc, dialogOptions, group, checkedId);
        });
        rdoGridSize.setOnCheckedChangeListener((group, checkedId) -> {
            updateGridColors(rdo1,rdo2,rdo3,rdo4, dialogOptions, group, checkedId);
        });

        btnApply.setOnClickListener(v -> {
            // The checks fall through in order, so when no filter button is checked the filter is
            // saved as "all". In the same way, sorting falls back to "date", order to "desc" and
            // grid to 4.
            if(rdoVideos.isChecked()){
                AppController.setFilterPhotos("videos");
            }else if(rdoPhotos.isChecked()){
                AppController.setFilterPhotos("photos");
            }else{
                AppController.setFilterPhotos("all");

            }
            if(rdoName.isChecked()){
                AppController.setSortPhotos("name");
            }else{
                AppController.setSortPhotos("date");
            }
            if(rdoAsc.isChecked()){
                AppController.setSortPhotosAscDesc("asc");
            }else{
                AppController.setSortPhotosAscDesc("desc");
            }
            if(rdo1.isChecked()){
                AppController.setMediaGrid(1);
            }else if(rdo2.isChecked()){
                AppController.setMediaGrid(2);

            }else if(rdo3.isChecked()){
                AppController.setMediaGrid(3);
            }else{
                AppController.setMediaGrid(4);
            }

            AppController.setShowLabelPhotos(switchLabel.isChecked());
            // The listener is notified only after every setting has been written, so it can reload
            // using the new values.
            if(listingOptionsListener!=null) {
                listingOptionsListener.onListingOptionsApplied();
            }
            dialogOptions.dismiss();
        });

        btnOk.setOnClickListener(view -> dialogOptions.dismiss());

        dialogOptions.show();
    }



    /**
     * Lets the registered listener adjust the inflated menu, for example hiding items, before the
     * popup is shown. Copy, move and select all are forwarded to it. Any other item returns false
     * and is left to default handling.
     */
    private void showCabMenu(View btnMoreView){
        PopupMenu popupMenu = new PopupMenu(this, btnMoreView);

        popupMenu.inflate(R.menu.cab_menu);

        if(cabListener!=null) {
            cabListener.onCabMenuReady(popupMenu.getMenu());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.copy:
                        cabListener.onCopy();
                        return true;
                    case R.id.move:
                        cabListener.onMove();
                        return true;



                    case R.id.selectAll:
                        cabListener.onSelectAll();
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();

    }


    /**
     * Shows the selection bar and attaches its close and more handlers. Each call replaces the
     * earlier handlers. Closing notifies the listener first, then hides the bar. cabTitle is only
     * logged.
     */
    public void initCab(String cabTitle){
        Log.d("GalleryActivity","initCAB: "+cabTitle);
        operationLayout.setVisibility(View.VISIBLE);
        closeActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cabListener.onCloseCab();
                operationLayout.setVisibility(View.GONE);

            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCabMenu(v);
            }
        });
    }

    private void applyStartupSettings() {
        // Pads the preview's toolbar so it clears the status bar.
        SystemBarUtils.applyStatusBarPadding(pagerPreview.toolbar,true);
    }
    /**
     * Resets all three filter buttons to the plain colour and then highlights the one the group
     * reports as checked. The checkedId argument is not used for this lookup.
     */
    private void updateFilterColors(RadioButton rdoAll,RadioButton rdoPhotos,RadioButton rdoVideos, Dialog dialogOptions, RadioGroup group, int checkedId) {
        rdoAll.setTextColor(getResources().getColor(R.color.list_text));
        rdoPhotos.setTextColor(getResources().getColor(R.color.list_text));
        rdoVideos.setTextColor(getResources().getColor(R.color.list_text));
        RadioButton selectedRadioButton = dialogOptions.findViewById(group.getCheckedRadioButtonId());

        selectedRadioButton.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Same reset-then-highlight pattern for the name and date buttons.
     */
    private void updateSortColors( RadioButton rdoName,RadioButton rdoDate, Dialog dialogOptions, RadioGroup group, int checkedId) {

        rdoName.setTextColor(getResources().getColor(R.color.list_text));
        rdoDate.setTextColor(getResources().getColor(R.color.list_text));
        RadioButton selectedRadioButton = dialogOptions.findViewById(group.getCheckedRadioButtonId());
        selectedRadioButton.setTextColor(getResources().getColor(R.color.list_selected_text));
    }

    /**
     * Same reset-then-highlight pattern for the ascending and descending buttons.
     */
    private void updateOrderColors( RadioButton rdoAsc,RadioButton rdoDsc, Dialog dialogOptions, RadioGroup group, int checkedId) {

        rdoAsc.setTextColor(getResources().getColor(R.color.list_text));
        rdoDsc.setTextColor(getResources().getColor(R.color.list_text));
        System.out.println(">>>> set checked :::"+checkedId);
        RadioButton selectedRadioButton = dialogOptions.findViewById(group.getCheckedRadioButtonId());
        selectedRadioButton.setTextColor(getResources().getColor(R.color.list_selected_text));
    }
    /**
     * Same reset-then-highlight pattern for the four grid-size buttons.
     */
    private void updateGridColors( RadioButton rdo1,RadioButton rdo2,RadioButton rdo3,RadioButton rdo4, Dialog dialogOptions, RadioGroup group, int checkedId) {

        rdo1.setTextColor(getResources().getColor(R.color.list_text));
        rdo2.setTextColor(getResources().getColor(R.color.list_text));
        rdo3.setTextColor(getResources().getColor(R.color.list_text));
        rdo4.setTextColor(getResources().getColor(R.color.list_text));
        RadioButton selectedRadioButton = dialogOptions.findViewById(group.getCheckedRadioButtonId());
        selectedRadioButton.setTextColor(getResources().getColor(R.color.list_selected_text));
    }



    /**
     * Requires initViews to have run, since it uses toolbar, galleryRepository, countLayout and
     * the header texts. It sizes and attaches the drawer, connects the tabs to the pager, and
     * fills the header and drawer counts for the first tab.
     */
    public void setupViewPager() {
        tabLayout = (TabLayout) this.findViewById(R.id.storageTabLayout);
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        drawerFragment = (DrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerFragment.getView().getLayoutParams();
        // The drawer width is 600 units scaled to the screen by AppController, and its gravity
        // makes it open from the start edge.
        layoutParams.width = AppController.scaleToScreen(600);
        layoutParams.gravity = Gravity.START;
        drawerFragment.getView().setLayoutParams(layoutParams);
        // Set up the drawer.
        DrawerLayout drawerLayout=findViewById(R.id.drawer_layout);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer,drawerLayout, toolbar);
        TabPagerAdapter adapter = new TabPagerAdapter(this.getSupportFragmentManager(), drawerFragment, this);
        // With two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Each tab gets the adapter's custom view. The selection handler below scales these
            // views, so it needs them to be present.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(adapter.getTabView(i));
            }
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting a tab fades the count header in from half opacity over 500 ms, scales the
        // chosen tab's view to 1.1 and resets its neighbour to 1. Position 0 resets tab 1 and
        // position 1 resets tab 0, so this handler expects exactly two tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f);
                fadeIn.setDuration(500);
                fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleX(1.1f);
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleY(1.1f);
                        tabLayout.getTabAt(tab.getPosition() + 1).getCustomView().setScaleX(1f);
                        tabLayout.getTabAt(tab.getPosition() + 1).getCustomView().setScaleY(1f);
                        countLayout.startAnimation(fadeIn);
                        selectionText.setText("All");
                        itemCountText.setText(galleryRepository.getPhotoCount() + " Photos | " +
                                galleryRepository.getVideoCount() +" Videos");
                        // optionsMenu is null until onCreateOptionsMenu has run, so the list
                        // settings item is toggled only once the menu exists. The item is shown
                        // only on the first tab.
                        if(optionsMenu!=null)optionsMenu.findItem(R.id.listSettings).setVisible(true);
                        break;
                    case 1:
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleX(1.1f);
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleY(1.1f);
                        tabLayout.getTabAt(tab.getPosition() - 1).getCustomView().setScaleX(1f);
                        tabLayout.getTabAt(tab.getPosition() - 1).getCustomView().setScaleY(1f);
                        countLayout.startAnimation(fadeIn);
                        selectionText.setText("Albums");
                        itemCountText.setText(galleryRepository.getAlbumCount()+" Albums");
                        if(optionsMenu!=null)optionsMenu.findItem(R.id.listSettings).setVisible(false);
                        break;

                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        System.out.println(">>>> album size 00::::"+galleryRepository.getAlbumCount());
        // Fills the header and drawer for the first tab right after setup.
        updateHeader(galleryRepository.getPhotoCount(),
                galleryRepository.getVideoCount(),
                galleryRepository.getAlbumCount(),
                true);

    }
    /**
     * For the photos tab the header uses the photo and video counts passed in. For the albums tab
     * it asks the repository for the album count instead of using albums. The drawer always gets
     * all three passed values.
     */
    public void updateHeader(int photos, int videos, int albums, boolean showPhotosTab) {
        if (showPhotosTab) {
            selectionText.setText("All");
            itemCountText.setText(photos + " Photos | " +
                    videos +" Videos");
        } else {
            selectionText.setText("Albums");
            itemCountText.setText(galleryRepository.getAlbumCount()+" Albums");
        }

        drawerFragment.updateCounts(photos, videos, albums);
    }

    /**
     * Updates only the drawer counts. The header text keeps whatever it showed before.
     */
    public void refreshCounts(int photos, int videos, int albums, boolean showPhotosTab) {
        drawerFragment.updateCounts(photos, videos, albums);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println(">>> onActivityResult........"+requestCode+"::"+resultCode);
        // Request code 3 handles a folder picked through the Storage Access Framework. On success
        // the tree Uri is stored in AppController and its read and write grants are made
        // persistable, so access survives restarts.
        if (requestCode == 3) {
            String storedUri=AppController.getDocumentUri();
            Uri path=null;
            if(storedUri!=null)path=Uri.parse(storedUri);
            Uri treeUri = null;
            if (resultCode == RESULT_OK) {
                // Get Uri from Storage Access Framework.
                treeUri = intent.getData();

                // Persist URI in shared preference so that you can use it later.
                if(treeUri!=null)AppController.setDocumentUri(treeUri.toString());


            }
            if(resultCode==RESULT_OK){
                // Only the read and write bits taken from the returned intent's flags are passed
                // on. takePersistableUriPermission accepts no other flags.
                final int takeFlags = intent.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                }
            }else{
                if(treeUri!=null)AppController.setDocumentUri(path.toString());
            }
        }else if(requestCode==273 && resultCode == RESULT_OK){
            try{
                String imagePath=intent.getExtras().getString("path");
                int height=intent.getExtras().getInt("height");
                int width=intent.getExtras().getInt("width");

                System.out.println(">>> got image :::"+imagePath);
                final File file=new File(imagePath);
                File newImage=new File(GalleryFileUtils.getEditsDirectory().getPath(),file.getName());
                GalleryFileUtils.copyFile(file,newImage);
                GalleryFileUtils.insertIntoMediaStore(this,newImage,height,width);
                GalleryImage latestImg=galleryRepository.getLatestPhoto();
                pagerPreview.addItem(latestImg);
                if(cabListener!=null)cabListener.onImageAdded(latestImg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(requestCode == 1 && resultCode == RESULT_OK){
            System.out.println(">>> got camera result....");
            if(cameraImageUri!=null)
            {
                String imagePath = cameraImageUri.getPath();
                try {
                    final File file = new File(imagePath);
                    GalleryFileUtils.insertIntoMediaStore(this,new File(GalleryFileUtils.getEditsDirectory().getPath(),file.getName()),0,0);
                    GalleryImage latestImg=galleryRepository.getLatestPhoto();
                    pagerPreview.addItem(latestImg);
                    if(cabListener!=null)cabListener.onImageAdded(latestImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                System.out.println(">>> got camera result null....");
            }


        }else if(requestCode == 274 && resultCode == RESULT_OK){
            // refresh the album and image list
            ImagesFragment.uiHandler.sendEmptyMessage(1001);
            AlbumsFragment.handler.sendEmptyMessage(1001);
        }
    }

    @Override
    public void onBackPressed() {

        // An open full-screen preview is closed first. Only otherwise is the exit dialog shown.
        // super is never called, so the activity does not finish here.
        if(pagerPreview!=null&&pagerPreview.isPagerVisible()){
            pagerPreview.hidePager();
        }else {
            backPressHandler.show();
        }



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's result can reach a re-created activity.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes, so a camera result that arrives
            // after re-creation still finds its target file.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_gallery);
        backPressHandler = new ExitAdDialog(this);
        ButterKnife.bind(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size is kept in AppController's shared fields for sizing elsewhere, for example
        // by scaleToScreen in setupViewPager.
        AppController.screenHeight=metrics.heightPixels;
        AppController.screenWidth=metrics.widthPixels;
        // When the lock is enabled, the lock screen is started on top with type "Unlock", while
        // this activity keeps building its views underneath.
        if(AppController.isLockEnabled()) {
            Intent i = new Intent(this, LockScreenActivity.class);
            i.putExtra("Type","Unlock");
            startActivity(i);
        }
        // The preview must be created before initViews, which fills it with images, and before
        // applyStartupSettings, which pads its toolbar.
        this.pagerPreview = new CommonPagerPreview(this, true, false);
        RatingDialog ratingDialog = new RatingDialog(this);
        ratingDialog.showRandomly(3);
        initViews();
        setupActionBar();


        applyStartupSettings();

        setupViewPager();
        // Listen for selection changes from the images fragment
        ImagesFragment.setSelectionListener(listingListener);
    }


    /**
     * Registered in onCreate to receive selection events from the images fragment. It keeps the
     * selection bar text, the bar's visibility and the preview's item list in step with that
     * fragment.
     */
    ImagesFragment.SelectionListener listingListener=new ImagesFragment.SelectionListener() {
        @Override
        public void onSelectionUpdated(String title, int count) {
            sizeText.setText(title);
            countText.setText(count + " item(s)");
        }

        @Override
        public void onItemsDeleted(ArrayList<Integer> selectedIndexes) {
            // Removes the deleted positions from the preview so its indexes keep matching the
            // list.
            pagerPreview.removeDeletedItems(selectedIndexes);
        }

        @Override
        public void onPhotoSelected(String title, int count,int pos,boolean dataLoaded,boolean showOp) {
            // When dataLoaded is false, the tap opens the preview at pos. Otherwise it counts as a
            // selection change: the counters are updated and showOp decides whether the bar is
            // visible.
            if(!dataLoaded){
                pagerPreview.showPagerAt(pos);
            }else {

                sizeText.setText(title);
                countText.setText(count + " item(s)");
                if(showOp){
                    operationLayout.setVisibility(View.VISIBLE);
                }else{
                    operationLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItemsReloaded(ArrayList<GalleryImage> images) {
            // The preview's items are replaced wholesale with the reloaded list.
            if(pagerPreview!=null)
            pagerPreview.replaceItems(images);
        }

        @Override
        public void onSelectionModeChanged(boolean isAllSelected) {
            // Deselecting resets the counters and hides the bar. Selecting all leaves the text to
            // onSelectionUpdated.
            if(!isAllSelected){
                sizeText.setText("0");
                countText.setText("0 items");
                operationLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list settings item is shown only while the first tab is selected. The menu is kept
        // so that the tab handler can toggle the item later.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if(tabLayout.getSelectedTabPosition()==0)
            menu.findItem(R.id.listSettings).setVisible(true);
        else menu.findItem(R.id.listSettings).setVisible(false);
        optionsMenu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home case returns directly. Camera and list settings break out, so their result
        // comes from super. Errors from the listing dialog are caught and printed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();        // Handle home button click
                return true;
            case R.id.camera:
                launchCamera();
                break;
            case R.id.listSettings:
                try{
                    showListingOptions();
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates the repository first, because the toolbar image and the preview fill both read from
     * it. Each of those two loads is wrapped on its own, so a failure in one does not stop the
     * other or the view lookups after it.
     */
    public void initViews() {
        toolbarImage = (android.widget.ImageView) this.findViewById(R.id.imgToolbar);
        // Initialize repository first
        galleryRepository = new MediaUtils(this);
        
        // Load toolbar image with latest photo
        try {
            GalleryImage latestImage = galleryRepository.getLatestPhoto();
            // Glide loads the latest photo's bucket id with a blur transformation into the toolbar
            // image. If getLatestPhoto or the load throws, the image is left unchanged.
            RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(this)
                    .load(latestImage.getBucketId());
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
            requestOptions = requestOptions.transform(new jp.wasabeef.glide.transformations.BlurTransformation());
            requestBuilder.apply(requestOptions);
            requestBuilder.into(toolbarImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Initialize adapter with all images
        try {
            ArrayList<GalleryImage> allImages = galleryRepository.getMediaForBucket("", true);
            // The preview is filled only when the list is non-empty, starting at index 0.
            if (allImages != null && allImages.size() > 0) {
                pagerPreview.setImages(allImages, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        countLayout = (LinearLayout) this.findViewById(R.id.count_layout);
        itemCountText = (android.widget.TextView) this.findViewById(R.id.txtItemCounts);
        selectionText = (android.widget.TextView) this.findViewById(R.id.txtSelection);
        toolbarImage = (android.widget.ImageView) this.findViewById(R.id.imgToolbar);
        blackBackground = (android.widget.ImageView) this.findViewById(R.id.imgBlackBg);
        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        demoAppBar = (View) findViewById(R.id.demo_app_bar);
        RelativeLayout demoPages = (RelativeLayout) this.findViewById(R.id.demo_pages);
        // Operation layout for CAB mode
        operationLayout = (LinearLayout) this.findViewById(R.id.operationLayout);
        deleteButton = (ImageView) this.findViewById(R.id.btn_delete);
        shareButton = (ImageView) this.findViewById(R.id.btn_share);
        closeActionButton = (ImageView) this.findViewById(R.id.close_action);
        moreButton = (ImageView) this.findViewById(R.id.btn_more);
        sizeText = (TextView) this.findViewById(R.id.txt_select_img_size);
        countText = (TextView) this.findViewById(R.id.txt_select_img_count);

        // Delete and share share one listener. The close and more buttons are wired later, in
        // initCab.
        deleteButton.setOnClickListener(actionClickListener);
        shareButton.setOnClickListener(actionClickListener);

    }


    /**
     * Callbacks of the contextual action bar.
     */
    public interface CabListener{

        void onDelete();
        void onShare();
        void onCloseCab();
        void onSelectAll();
        void onCabMenuReady(Menu menu);
        void onCopy();
        void onMove();
        void onImageAdded(GalleryImage galleryImage);

    }

    /**
     * Implemented by whichever screen shows the media list, so that it can reload after the
     * dialog's settings have been saved.
     */
    public interface ListingOptionsListener{
        void onListingOptionsApplied();
    }

}
