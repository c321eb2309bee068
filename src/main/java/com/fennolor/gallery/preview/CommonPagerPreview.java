/*
 * Drives a full-screen image pager laid over an activity's own views. It finds those views by id,
 * fills a PhotoPagerAdapter with a list of GalleryImage items, and serves a toolbar menu for slide
 * show, set-as, details, favourite, delete, edit, timeout, rename and share. Most actions read the
 * same shared state: the items list, the pager's current page and a cached favourites list, with
 * getBucketId used as the image's file path. setImages must run before any action touches items;
 * then showViews or showPagerAt reveals the pager, and hidePager, a completed pull-back or the
 * back icon hides it. A java.util.Timer runs the slide show off the UI thread, so its page changes
 * and its stop are posted back through runOnUiThread.
 */
package com.fennolor.gallery.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.gallery.EditPhotoActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.adapter.PhotoPagerAdapter;
import com.fennolor.gallery.fileops.FileHelper;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.GalleryFileUtils;
import com.fennolor.gallery.utils.MediaUtils;
import com.fennolor.gallery.views.PullBackLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CommonPagerPreview {
    public TextView fileNameText, dateTakenText, dateModifiedText, sizeText, fileTypeText, widthText, heightText, orientationText, pathText;
    public Toolbar toolbar;
    private Activity activity;
    private ViewPager pager;
    private PhotoPagerAdapter adapter;
    private View background;
    private TextView titleText;
    private ArrayList<GalleryImage> items;
    private PullBackLayout pullBackLayout;
    private SlidingUpPanelLayout slidingPanel;
    private ArrayList<GalleryImage> favorites;
    private Timer slideShowTimer;
    private ProgressBar slideShowProgress;
    /**
     * Slide show delays in milliseconds, from 3 s to 3 min. Index i pairs with the radio button
     * named rdo plus i in the timeout dialog, and the setting is stored as the millisecond value,
     * not the index.
     */
    private final int[] SLIDE_TIMEOUTS = {3000, 5000, 10000, 15000, 20000, 30000, 60000, 120000, 180000};
    /**
     * Page transformers of the slide show effects, in the order of R.array.imageside_effects:
     * Default (none), Fade, Zoom and Slide (the new page slides over the old one). Each leaves a
     * page at rest, at position 0 or a page or more away, as it is without an effect.
     */
    private static final ViewPager.PageTransformer[] SLIDE_EFFECTS = {null,
            (page, position) -> page.setAlpha(Math.abs(position) < 1 ? 1 - Math.abs(position) : 1),
            (page, position) -> {
                // Zoom shrinks a page as it moves away from the centre: at position 0.5 the scale
                // is 1 - 0.25 = 0.75, and at 0 it is full size.
                float scale = Math.abs(position) < 1 ? 1 - Math.abs(position) / 2 : 1;
                page.setScaleX(scale);
                page.setScaleY(scale);
            },
            (page, position) -> page.setTranslationX(position > -1 && position < 0 ? -position * page.getWidth() : 0)};
    /**
     * Characters rejected in a new base name by containsInvalidChar. '.' is among them because
     * rename adds the kept extension after a single dot itself.
     */
    private final char[] INVALID_FILE_CHARS = {'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':', '.'};
    /**
     * Milliseconds counted since the last page turn. tapListener also reads it and treats a value
     * above 0 as a running slide show.
     */
    private int slideShowElapsed = 0;
    /**
     * Static, so one listener serves every instance and each setListener call replaces the
     * previous one. Delete and rename check it for null before they use it.
     */
    private static PreviewListener listener;
    /**
     * Set once by the constructor. canDelete shows or hides the delete menu item; trackViews, when
     * true, keeps viewed images out of the recent list.
     */
    private boolean canDelete = false;
    private boolean trackViews = false;

    /**
     * bindViews has to run first, because every init step after it reads the view fields it fills.
     */
    public CommonPagerPreview(Activity activity, boolean canDelete, boolean trackViews) {
        this.activity = activity;
        this.canDelete = canDelete;
        this.trackViews = trackViews;
        bindViews();
        initToolbar();
        initPullBackLayout();
        initSlidingPanel();
        initMenuListener();
    }

    /**
     * Maps a stored timeout to its radio button index; for example, 10000 gives 2. A value not in
     * SLIDE_TIMEOUTS falls back to 0, so the 3000 ms button ends up checked.
     */
    private int findTimeoutIndex(int time) {
        for (int i = 0; i < SLIDE_TIMEOUTS.length; i++) {
            if (SLIDE_TIMEOUTS[i] == time) {
                return i;
            }
        }
        return 0;
    }

    /**
     * favorites is loaded here once. isFavorite reads this cached copy until a favourite toggle
     * reloads it from AppController.
     */
    private void initToolbar() {
        /*get fav images list*/
        favorites = AppController.getFavImages();
        // Keeps one page on each side of the current one built, so neighbours are ready when the
        // user swipes or a slide show turns the page.
        pager.setOffscreenPageLimit(1);
        toolbar.setNavigationIcon(R.drawable.md_nav_back);
        toolbar.setNavigationOnClickListener(view -> onBackClick(view));
        toolbar.inflateMenu(R.menu.preview_menu);
        // The delete item is hidden unless the constructor was given canDelete.
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.delete);
        if (canDelete) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
    }

    private void initMenuListener() {
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
    }

    /**
     * The details panel starts hidden and gone, and the details menu item expands it. Any collapse
     * hides it again, including the one caused by tapping the faded area, so it never rests in the
     * collapsed state.
     */
    private void initSlidingPanel() {
        RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.mainLayout);
        main.setClickable(true);
        slidingPanel = activity.findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setVisibility(View.GONE);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                System.out.println(">>> aaaaa::::" + newState);
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    slidingPanel.setVisibility(View.GONE);
                }
            }
        });

        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * The back icon closes the preview the same way a completed pull-back does, but without the
     * shrink animation.
     */
    private void onBackClick(View view) {
        hidePager();
    }

    /**
     * Each case acts on items at pager.getCurrentItem(), so setImages must already have filled
     * items and the adapter.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.slideShow:
                startSlideShow();
                break;

            case R.id.setAs:
                setAs();
                break;

            case R.id.details:
                // The panel text is filled before the panel is shown. The pager listener set in
                // setImages refreshes the same fields on each page change.
                showFileInfo(items.get(pager.getCurrentItem()));
                slidingPanel.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;

            case R.id.favorite:
                /*Depends on favorite status*/
                GalleryImage image = items.get(pager.getCurrentItem());
                // The favourite check uses the cached list. Adding reloads the stored list first,
                // so the image is appended to what AppController holds and not to an older copy.
                boolean isFav = isFavorite(image.getBucketId());
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.favorite);
                if (isFav) {
                    removeFavorite(image.getBucketId());
                    menuItem.setIcon(R.drawable.icn_fav_outline);
                    Toast.makeText(activity, "Removed successfully from favorite list.", Toast.LENGTH_LONG).show();
                } else {
                    favorites = AppController.getFavImages();
                    favorites.add(image);
                    AppController.setFavImages(favorites);
                    menuItem.setIcon(R.drawable.icn_fav_selected);
                    Toast.makeText(activity, "Item added to favorite list.", Toast.LENGTH_LONG).show();
                }
                break;

            // Delete only passes the current position to the listener. Removing the item is left
            // to the listener's owner, which can call removeDeletedItems.
            case R.id.delete:
                if (listener != null) {
                    listener.onFileDeleted(pager.getCurrentItem());
                }
                break;

            case R.id.edit:
                GalleryImage imageEdit = items.get(pager.getCurrentItem());
                // The editor is given a copy in the app cache, named after the display name, so
                // the original file is not the one opened for editing. 0x111 is the request code
                // the activity sees with the result.
                File srcFile = new File(imageEdit.getBucketId());
                File cacheCopy = GalleryFileUtils.getCacheFile(activity, imageEdit.getDisplayName());
                try {
                    GalleryFileUtils.copyFile(srcFile, cacheCopy);
                    System.out.println(">> dest image:::" + cacheCopy.getPath());
                    EditPhotoActivity.start(activity, cacheCopy.getPath(), 0x111);
                } catch (IOException e) {
                    // When the copy fails, the editor is not opened and only a toast is shown.
                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to edit this file.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.slideShowTimeOut:
                showTimeoutDialog();
                break;

            case R.id.rename:
                showRenameDialog();
                break;

            case R.id.share:
                shareImage();
                break;
        }
        return false;
    }

    /**
     * Called from the dialog's show listener, because AlertDialog creates its buttons only when
     * the dialog is shown, and getButton would find none earlier.
     */
    private void tintDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Reloads the stored favourites, removes the first entry whose path matches ignoring case, and
     * saves the list back. When nothing matches it returns false and saves nothing.
     */
    private boolean removeFavorite(String path) {
        favorites = AppController.getFavImages();
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getBucketId().equalsIgnoreCase(path)) {
                favorites.remove(i);
                AppController.setFavImages(favorites);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the favourite icon for items[position] from the cached favourites. setImages, the page
     * listener and removeDeletedItems call it so the icon follows the page shown.
     */
    private void updateFavoriteIcon(int position) {
        boolean isFav = isFavorite(items.get(position).getBucketId());
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.favorite);
        if (isFav) {
            menuItem.setIcon(R.drawable.icn_fav_selected);
        } else {
            menuItem.setIcon(R.drawable.icn_fav_outline);
        }
    }

    public static void setListener(PreviewListener previewListener) {
        listener = previewListener;
    }

    /**
     * Builds each detail line as a bold HTML label followed by a value and renders it with
     * Html.fromHtml. The date-taken and orientation rows are hidden on every call. An exception
     * while the strings are built leaves every row's text unchanged.
     */
    private void showFileInfo(GalleryImage image) {
        try {
            String fileMsg = "<b>File Name :</b> ";
            fileMsg += image.getBucketName();
            String dateLastModifiedMsg = "<b>Last Modified :</b> ";
            dateLastModifiedMsg += GalleryFileUtils.formatDateWithPattern(image.getDateTaken(), "MMM dd yyyy hh:mm:s a");
            String sizeMsg = "<b>Size :</b> ";
            sizeMsg += MediaUtils.formatFileSize(image.getDateAdded());
            String fileTypeMsg = "";
            try {
                // The type is guessed from the name's extension alone. The catch only covers
                // exceptions that are thrown.
                String mimeType = URLConnection.guessContentTypeFromName(image.getBucketId());
                fileTypeMsg += "<b>File Type :</b> ";
                fileTypeMsg += mimeType;
            } catch (Exception e) {
                e.printStackTrace();
                fileTypeMsg += "<b>File Type :</b> ";
                fileTypeMsg += "Unknown";
            }
            String pathMsg = "<b>File Path :</b> ";
            pathMsg += image.getBucketId();
            String resolutionMsg = "<b>Resolution :</b> ";
            resolutionMsg += image.getMimeType();
            String albumMsg = "<b>Album Name :</b> ";
            albumMsg += image.getThumbPath();

            dateTakenText.setVisibility(View.GONE);
            orientationText.setVisibility(View.GONE);
            fileNameText.setText(Html.fromHtml(fileMsg));
            dateModifiedText.setText(Html.fromHtml(dateLastModifiedMsg));
            sizeText.setText(Html.fromHtml(sizeMsg));
            fileTypeText.setText(Html.fromHtml(fileTypeMsg));
            pathText.setText(Html.fromHtml(pathMsg));
            widthText.setText(Html.fromHtml(resolutionMsg));
            heightText.setText(Html.fromHtml(albumMsg));
        } catch (Exception e) {

        }
    }

    /**
     * The pull-back layout starts gone, and showViews makes it visible with the pager.
     */
    private void initPullBackLayout() {
        pullBackLayout.setVisibility(View.GONE);
        pullBackLayout.setCallback(new PullBackLayout.PullCallback() {
            @Override
            public void onPullStart() {
                System.out.println(">>>> pull Start:::");
                background.setVisibility(View.VISIBLE);
                background.setAlpha(1.0f);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1.0f);
                titleText.setVisibility(View.VISIBLE);
                titleText.setAlpha(1.0f);
            }

            @Override
            public void onPull(float progress) {
                System.out.println(">>>> pull progress:::" + progress);
                // progress grows as the user drags. At 0.3 the pager is scaled to 0.7 and the
                // background and toolbar alpha drop to 0.5. At 0, as after a drag back to the
                // start, every overlay is restored to full opacity.
                pager.setScaleX(1.0f - progress);
                pager.setScaleY(1.0f - progress);
                background.setAlpha(0.8f - progress);
                toolbar.setAlpha(0.8f - progress);
                if (progress == 0f) {
                    background.setVisibility(View.VISIBLE);
                    background.setAlpha(1.0f);
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setAlpha(1.0f);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setAlpha(1.0f);
                }
            }

            @Override
            public void onPullCancel() {
                System.out.println(">>>> pull Cancel:::");
                background.setVisibility(View.VISIBLE);
                background.setAlpha(1.0f);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1.0f);
                titleText.setVisibility(View.VISIBLE);
                titleText.setAlpha(1.0f);
            }

            @Override
            public void onPullComplete() {
                System.out.println(">>>> pull Completed:::");
                // Shrinks the pager from its current drag scale to nothing over 300 ms, pivoting
                // on the parent's horizontal centre and 20% down. The overlays are hidden at once,
                // and scaleAnimationListener finishes the close when the animation ends.
                ScaleAnimation scaleAnimation = new ScaleAnimation(pager.getScaleX(), 0f
                        , pager.getScaleY(), 0f
                        , Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.2f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setAnimationListener(scaleAnimationListener);
                pager.startAnimation(scaleAnimation);
                background.setVisibility(View.GONE);
                background.setAlpha(0.0f);
                toolbar.setVisibility(View.GONE);
                toolbar.setAlpha(0.0f);
                titleText.setVisibility(View.GONE);
                titleText.setAlpha(0.0f);
            }
        });
    }

    private void shareImage() {
        /*share image*/
        Intent share = new Intent(Intent.ACTION_SEND);
        File file = new File(items.get(pager.getCurrentItem()).getBucketId());
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            contentUri = Uri.fromFile(file);
        }
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        activity.startActivity(Intent.createChooser(share, "Share image using..."));
    }

    /**
     * The scale is reset to 1 before hiding because a View keeps the scale the drag set. Without
     * the reset, the next showViews would reveal a shrunken pager.
     */
    Animation.AnimationListener scaleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            pager.setScaleY(1.0f);
            pager.setScaleX(1.0f);
            pullBackLayout.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            hidePager();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Only the part before the last dot can be edited. Done builds the new name in the same folder
     * as that text, then ".", then the old extension.
     */
    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("Rename");
        EditText input = new EditText(this.activity);
        builder.setView(input);
        // Splitting at the last dot gives "my.photo.jpg" -> ["my.photo", "jpg"]. The first part is
        // offered for editing and the second is kept as the extension. A name with no dot gives
        // one part and ends in the toast below.
        String[] nameParts = items.get(pager.getCurrentItem()).getBucketName().split("\\.(?=[^.]*$)");
        if (nameParts != null && nameParts.length >= 2) {
            System.out.println(">>> extension:::" + nameParts[0] + "::" + nameParts[1]);
            input.setText(nameParts[0]);
            input.selectAll();
            input.requestFocus();
            GalleryImage image = items.get(pager.getCurrentItem());
            System.out.println(">>> extension:::" + nameParts[1]);
            DialogInterface.OnClickListener onDone = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty name, or one holding any INVALID_FILE_CHARS character, shows an
                    // error and keeps the dialog open. Any other name is tried, and the dialog
                    // closes whether or not the rename succeeds.
                    if (input.getText().toString().length() == 0 || containsInvalidChar(input.getText().toString())) {
                        input.setError("Please enter valid file name.");
                    } else {
                        File srcFile = new File(image.getBucketId());
                        System.out.println(">>>> srcParent:::" + srcFile.getParent());
                        File destFile = new File(srcFile.getParent(), input.getText().toString() + "." + nameParts[1]);
                        System.out.println(">>>> srcParent:::" + destFile.getPath());
                        // On success the in-memory item takes the new name and path, the title
                        // follows, and the listener gets the current position and the new file. On
                        // failure the item keeps its old values.
                        boolean isRenamed = FileHelper.renameFile(srcFile, destFile, image.getMimeType(), activity);
                        if (isRenamed) {
                            System.out.println(">>> renamed successfully......");
                            image.setBucketName((destFile.getName() != null) ? destFile.getName() : "");
                            image.setBucketId(destFile.getPath());
                            titleText.setText(destFile.getName());
                            if (CommonPagerPreview.listener != null) {
                                CommonPagerPreview.listener.onFileRenamed(pager.getCurrentItem(), destFile);
                            }
                        } else {
                            System.out.println(">>> renamed failed.....");
                        }
                        dialog.dismiss();
                    }
                }
            };
            builder.setPositiveButton("Done", onDone);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // No dialog is shown once the activity is finishing, since it would have no live
            // window to attach to.
            if (!this.activity.isFinishing()) {
                AlertDialog dialog = builder.create();
                dialog.show();
                // The builder's button always dismisses the dialog; Done runs from here instead,
                // so a rejected name leaves the dialog open with its error.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onDone.onClick(dialog, AlertDialog.BUTTON_POSITIVE));
            }
        } else {
            Toast.makeText(this.activity, "Unable to rename this file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The layout must hold one radio button per SLIDE_TIMEOUTS entry, with ids rdo0, rdo1 and so
     * on in the same order. The buttons are found by building those names at run time.
     */
    private void showTimeoutDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("SlideShow Timeout");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.slide_show_time_layout, null, false);
        dialogBuilder.setView(view);
        RadioGroup radioGroup = view.findViewById(R.id.rdoGroup);
        RadioButton radioButtons[] = new RadioButton[SLIDE_TIMEOUTS.length];
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = view.findViewById(view.getResources().getIdentifier("rdo" + i, "id", activity.getPackageName()));
        }

        System.out.println(">>> index:::" + findTimeoutIndex(AppController.getSlideShowTime()));
        // The stored timeout preselects its button; findTimeoutIndex handles values that are not
        // in the table.
        radioButtons[findTimeoutIndex(AppController.getSlideShowTime())].setChecked(true);
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the timeout of the checked button; with no button checked, nothing is
                // saved. A running show picks up a new value on its next tick, since every tick
                // reads the setting again.
                for (int i = 0; i < radioButtons.length; i++) {
                    if (radioGroup.getCheckedRadioButtonId() == radioButtons[i].getId()) {
                        AppController.setSlideShowTime(SLIDE_TIMEOUTS[i]);
                    }
                }
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        if (!activity.isFinishing()) {
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(dialog -> tintDialogButtons(alertDialog, dialog));
            alertDialog.show();
        }
    }

    /**
     * Cancels any running timer first so only one show ticks at a time, then hides the toolbar and
     * title and applies the effect chosen in settings. That setting must be a valid index into
     * SLIDE_EFFECTS.
     */
    private void startSlideShow() {
        if (slideShowTimer != null) {
            slideShowTimer.cancel();
        }
        slideShowElapsed = 0;
        slideShowTimer = new Timer();
        slideShowProgress.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        pager.setPageTransformer(false, SLIDE_EFFECTS[AppController.getSlideshowEffect()]);
        // The task runs every 10 ms on the timer's thread and adds 10 to slideShowElapsed. With a
        // 5000 ms timeout, progress after 2500 ms is 2500 * 100 / 5000 = 50. When the timeout is
        // reached, the counter resets and the pager moves one page, or the show stops if it is on
        // the last page.
        slideShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                slideShowElapsed += 10;
                int progress = (int) (slideShowElapsed * 100 / AppController.getSlideShowTime());
                System.out.println(">>> progress:::" + progress);
                slideShowProgress.setProgress(progress);
                if (slideShowElapsed >= AppController.getSlideShowTime()) {
                    int position = pager.getCurrentItem() + 1;
                    slideShowElapsed = 0;
                    if (position < items.size()) {
                        // ViewPager may only be changed on the UI thread, so the page change is
                        // posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(position);
                            }
                        });
                    } else {
                        stopSlideShow();
                    }
                }
            }
        }, 0, 10);
    }

    /**
     * Can be called from the timer thread when the last page is reached, which is why the view
     * changes go through runOnUiThread. Cancelling the timer and zeroing slideShowElapsed happen
     * at once on the calling thread.
     */
    private void stopSlideShow() {
        if (slideShowTimer != null) {
            slideShowTimer.cancel();
        }
        slideShowElapsed = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideShowProgress.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                clearSlideEffect();
            }
        });
    }

    /**
     * Removes the slide show effect and puts back the pages it may have left mid-turn, as when the
     * show stops or the preview closes while a page turns.
     */
    private void clearSlideEffect() {
        // Passing null removes the transformer, but pages keep the alpha, scale and translation it
        // last set, which is why the loop over the children is needed.
        pager.setPageTransformer(false, null);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            page.setAlpha(1);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setTranslationX(0);
        }
    }

    /**
     * Checks each listed character with contains. For example, "beach/2" is rejected for '/' and
     * "beach 2" passes.
     */
    private boolean containsInvalidChar(String displayName) {
        for (int i = 0; i < INVALID_FILE_CHARS.length; i++) {
            if (displayName.contains(String.valueOf(INVALID_FILE_CHARS[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares paths, ignoring case, against the cached favourites field and not the stored list.
     */
    private boolean isFavorite(String path) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getBucketId().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The preview has no layout of its own: every view is found by id in the activity, so the
     * activity's layout must contain all of them.
     */
    private void bindViews() {
        background = activity.findViewById(R.id.demo_full_background);
        toolbar = activity.findViewById(R.id.demo_pager_toolbar);
        titleText = activity.findViewById(R.id.demo_pager_title);
        pager = (ViewPager) activity.findViewById(R.id.demo_pager);
        slideShowProgress = activity.findViewById(R.id.slideShowProgress);
        pullBackLayout = activity.findViewById(R.id.pullBackLayout);
        /*Image details views*/
        fileNameText = activity.findViewById(R.id.txtFileName);
        dateTakenText = activity.findViewById(R.id.txtDateTaken);
        dateModifiedText = activity.findViewById(R.id.txtDateLastModified);
        sizeText = activity.findViewById(R.id.txtSize);
        fileTypeText = activity.findViewById(R.id.txtFileType);
        widthText = activity.findViewById(R.id.txtWidth);
        heightText = activity.findViewById(R.id.txtHeight);
        orientationText = activity.findViewById(R.id.txtOrientattion);
        pathText = activity.findViewById(R.id.txtPath);
    }

    /**
     * Asks another app to use the current image, for example as a wallpaper, through
     * ACTION_ATTACH_DATA, choosing the URI the same way as shareImage. The read and write grants
     * let the receiver open a content URI, and 1001 is the request code returned to the activity.
     */
    private void setAs() {
        GalleryImage item = items.get(pager.getCurrentItem());
        File file = new File(item.getBucketId());
        Uri path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            path = Uri.fromFile(file);
        }
        System.out.println(">>> path::::" + path.getPath());
        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        setAsIntent.setDataAndType(path, "image/*");
        setAsIntent.putExtra("mimeType", item.getDisplayName());
        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(setAsIntent, "Set As"), 1001);

    }

    /**
     * True while the pager is shown; showViews and hidePager switch it, as does the end of a
     * pull-back.
     */
    public boolean isPagerVisible() {
        return pager.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps photos itself rather than a copy, so addItem and removeDeletedItems change the
     * caller's list in place. The adapter is built on the first call only; later calls hand it the
     * new list.
     */
    public void setImages(ArrayList<GalleryImage> photos, int position) {
        currentIndex = position;
        Log.d("CommonPagerPreview", "onPageScrolled: >>>>> Default" + position);
        System.out.println(">>>> pager images size :::" + photos.size());
        items = photos;
        /*initiate the adapter if not instantiated*/
        if (adapter == null) {
            this.adapter = new PhotoPagerAdapter(pager, activity);
            adapter.setPhotos(items);
            pager.setAdapter(adapter);
            adapter.setOnPhotoTapListener(tapListener);
        } else {
            adapter.setPhotos(photos);
        }
        adapter.notifyDataSetChanged();
        try {
            /*update title text*/
            if (titleText != null) {
                // A bad position is caught here and leaves the title unchanged.
                titleText.setText("" + items.get(position).getBucketName());
            }
        } catch (Exception e) {

        }
        updateFavoriteIcon(position);
        // Replaces the listener of an earlier call, so each page change runs once.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int selectedPosition) {
                Log.d("CommonPagerPreview", "onPageScrolled: >>>>> " + selectedPosition + " - " + currentIndex);
                if (currentIndex == selectedPosition) {
                    Log.d("CommonPagerPreview", "onPageScrolled: >>>>> inside" + selectedPosition + " - " + currentIndex);
                    currentIndex += 5;
                }
                updateFavoriteIcon(selectedPosition);
                showFileInfo(items.get(selectedPosition));
                titleText.setText("" + items.get(selectedPosition).getBucketName());
                // The recent list is updated only when trackViews is false, and each time an image
                // is recorded its size field is set to now, the viewing time groupByDate reads.
                if (!trackViews) {
                    items.get(selectedPosition).setSize(System.currentTimeMillis());
                    AppController.addImageToRecent(items.get(selectedPosition));
                }
            }
        });
        // setCurrentItem reports no page change when the pager is already at position, so the
        // first image shown is recorded here. In every other case the listener records it.
        if (pager.getCurrentItem() == position && !trackViews) {
            items.get(position).setSize(System.currentTimeMillis());
            AppController.addImageToRecent(items.get(position));
        }
        pager.setCurrentItem(position, false);
    }

    /**
     * A tap toggles only the toolbar, not the title, and stops a slide show that is running.
     */
    PhotoPagerAdapter.OnPhotoTapListener tapListener = new PhotoPagerAdapter.OnPhotoTapListener() {
        @Override
        public void onPhotoTap() {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (slideShowElapsed > 0) {
                stopSlideShow();
            }
        }
    };

    /**
     * Reveals the pager and its overlays at full opacity. hidePager and the pull-back callbacks
     * hide the same views.
     */
    public void showViews() {
        pullBackLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        background.setVisibility(View.VISIBLE);
        background.setAlpha(1.0f);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setAlpha(1.0f);
        titleText.setVisibility(View.VISIBLE);
        titleText.setAlpha(1.0f);
    }

    /**
     * Jumps without animation; setImages must already have filled the pager for position to be
     * valid.
     */
    public void showPagerAt(int position) {
        Log.d("CommonPagerPreview", "showPager: " + position);
        currentIndex = position;
        pager.setCurrentItem(position, false);
        showViews();
    }

    /**
     * Only currentIndex is reset; the show starts from whichever page is already shown.
     */
    public void restartSlideShow() {
        currentIndex = 0;
        showViews();
        startSlideShow();
    }

    /**
     * In ascending order the new image goes at the end and the page shown does not move.
     */
    public void addItem(GalleryImage image) {
        if (AppController.getSortPhotosAscDesc().equalsIgnoreCase("asc")) {
            items.add(image);
            adapter.notifyDataSetChanged();
        } else {
            items.add(0, image);
            // The pager learns of the new item before it moves; the title follows the picture
            // shown even when the pager was already on 0 and no page change is reported.
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0);
            titleText.setText("" + image.getBucketName());
        }
    }

    /**
     * Keeps the same list object and refills it. Exceptions are swallowed, so a call made before
     * setImages creates the adapter refills items but leaves the pager unchanged.
     */
    public void replaceItems(ArrayList<GalleryImage> newListItem) {
        try {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(newListItem);
            adapter.setPhotos(items);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public void removeDeletedItems(ArrayList<Integer> removedPositions) {
        try {
            System.out.println(">>> onFilesDeleted 000...." + removedPositions + "::" + items.size());
            // Removes from the last position backwards so each removal leaves the positions still
            // to go unshifted; with [1, 3], index 3 goes first, then 1. This works when the
            // positions are in ascending order.
            for (int i = removedPositions.size() - 1; i >= 0; i--) {
                items.remove(removedPositions.get(i).intValue());
            }
            System.out.println(">>> onFilesDeleted 111...." + items.size());
            adapter.setPhotos(items);
            adapter.notifyDataSetChanged();
            // The pager may stay on the same index, reporting no page change, so the title and
            // favourite icon follow the picture now shown here.
            titleText.setText("" + items.get(pager.getCurrentItem()).getBucketName());
            updateFavoriteIcon(pager.getCurrentItem());
        } catch (Exception e) {

        }
    }

    /**
     * Hides every overlay, clears the pull-back scale and the slide effect, closes the details
     * panel and cancels the slide show timer. Views are only hidden, so showViews can bring the
     * same pages back.
     */
    public void hidePager() {
        background.setVisibility(View.GONE);
        background.setAlpha(0.0f);
        toolbar.setVisibility(View.GONE);
        toolbar.setAlpha(0.0f);
        titleText.setVisibility(View.GONE);
        titleText.setAlpha(0.0f);
        pager.setScaleY(1.0f);
        pager.setScaleX(1.0f);
        pullBackLayout.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        slideShowProgress.setVisibility(View.GONE);
        clearSlideEffect();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setVisibility(View.GONE);
        try {
            if (slideShowTimer != null) {
                slideShowTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setImages, showPagerAt and restartSlideShow, and compared with each newly selected
     * page in the pager listener.
     */
    int currentIndex = 0;

    /**
     * Implemented by the owner of the preview and installed through setListener. Each position is
     * the pager index the action applied to.
     */
    public interface PreviewListener {
        void onFileRenamed(int position, File newFile);

        void onFileDeleted(int position);
    }
}
