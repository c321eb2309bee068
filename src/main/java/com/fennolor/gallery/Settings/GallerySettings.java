/*
 * Builds a settings screen whose rows open other screens or dialogs and store preferences through
 * AppController's static getters and setters. onCreate sets a bottom slide enter transition on
 * Lollipop and newer, configures the toolbar, starts ad loading, and then calls initViews to wire
 * each row. The grid row opens a dialog through showMediaDialog, which draws a tile icon and then
 * binds the dialog's seek bars. The chosen media and album column counts are held in mediaProgress
 * and albumProgress until the set button writes them. The fast scroll row and its switch share the
 * fastScrollEnabled flag, and onDestroy dismisses any open dialog and recycles the tile color
 * array.
 */
package com.fennolor.gallery.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.fennolor.gallery.ExcludedFoldersScreen;
import com.fennolor.gallery.R;
import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.EffectDialogHelper;
import com.fennolor.gallery.views.BubbleSeekBar.BubbleSeekBar;
import com.fennolor.gallery.views.LetterTileDrawer;
import com.google.android.material.appbar.AppBarLayout;

/*This class manage gallery settings like media thumb grid, fast scrolling, Gallery transition slide show effect and lock feature*/

public class GallerySettings extends AppCompatActivity implements View.OnClickListener {


    private LinearLayout mediaGridLayout, lockLayout, slideshowLayout, excludeFolderLayout;
    private RelativeLayout fastScrollLayout;
    /**
     * Pixel size of the square tile drawn in loadTileIcon; it is used for both width and height.
     */
    private int letterTileSize;
    private SwitchCompat fastScrollSwitch;
    /**
     * Mirrors the fast scroll switch. A row tap flips it, and the switch listener writes it to
     * AppController.
     */
    private boolean fastScrollEnabled;
    private LetterTileDrawer letterTileDrawer;
    /**
     * Obtained in initViews and recycled in onDestroy, so it must not be read after onDestroy.
     */
    private TypedArray letterTileColors;
    /**
     * Assigned in setupToolbar and used as the shared element when the lock settings screen is
     * opened.
     */
    private AppBarLayout appBarLayout;
    /**
     * The most recently created grid dialog. bindDialogControls reads its buttons from this field,
     * and onDestroy dismisses it.
     */
    private Dialog dialog;
    /**
     * Column counts being edited in the grid dialog. They are reloaded from AppController each
     * time the dialog is bound and are saved only when set is pressed.
     */
    int mediaProgress = 0, albumProgress = 0;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_settings);
        // Slide is available from Lollipop. Excluding the status and navigation bar backgrounds
        // keeps those bars from sliding in with the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);

            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);

        }
        setupToolbar();
        // The ad manager is initialised with this activity before the load request is made.
        AdManager.getInstance().init(this);
        AdManager.getInstance().loadAd(this, false, null);

        // Runs after setupToolbar, so appBarLayout is already assigned when the lock row's
        // transition uses it.
        initViews();
    }

    @Override
    public void onClick(View view) {

    }

    private void setupToolbar() {

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("Settings");

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, so the up arrow appears on it.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case android.R.id.home:
                // Finishing through supportFinishAfterTransition lets an entering shared element
                // transition play in reverse. The break then falls through to the super call.
                supportFinishAfterTransition();
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the stored grid counts into the dialog and picks which seek bar pair is shown by API
     * level. It then wires listeners so moving a bar updates mediaProgress or albumProgress. Every
     * view is looked up in the dialog, so this must run after its content view is set. Nothing is
     * persisted until set is pressed.
     */
    private void bindDialogControls(Dialog dialog) {

        LinearLayout mediaDefaultLayout = (LinearLayout) dialog.findViewById(R.id.media_main_layout);
        LinearLayout albumDefaultLayout = (LinearLayout) dialog.findViewById(R.id.album_main_layout);
        final TextView txtMediaProgressBar = (TextView) dialog.findViewById(R.id.media_current_progress);
        final TextView txtAlbumProgressBar = (TextView) dialog.findViewById(R.id.album_current_progress);
        final BubbleSeekBar mediaBubbleSeekBar = (BubbleSeekBar) dialog.findViewById(R.id.material_media_seekbar);
        final SeekBar mediaSeekBar = (SeekBar) dialog.findViewById(R.id.media_seekbar);
        final BubbleSeekBar albumBubbleSeekBar = (BubbleSeekBar) dialog.findViewById(R.id.material_album_seekbar);
        final SeekBar albumSeekBar = (SeekBar) dialog.findViewById(R.id.album_seekbar);
        mediaProgress = AppController.getMediaGrid();
        albumProgress = AppController.getAlbumGrid();
        txtMediaProgressBar.setText(String.valueOf(mediaProgress));
        txtAlbumProgressBar.setText(String.valueOf(albumProgress));
        // On ICE_CREAM_SANDWICH and newer, the bubble bar is shown and the plain layouts are
        // hidden. The bubble bars take the stored count as is.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            mediaBubbleSeekBar.setVisibility(View.VISIBLE);
            mediaDefaultLayout.setVisibility(View.GONE);
            albumDefaultLayout.setVisibility(View.GONE);

            mediaBubbleSeekBar.setProgress(mediaProgress);
            albumBubbleSeekBar.setProgress(albumProgress);


        } else {
            mediaBubbleSeekBar.setVisibility(View.GONE);
            mediaDefaultLayout.setVisibility(View.VISIBLE);
            albumDefaultLayout.setVisibility(View.VISIBLE);

            // A plain SeekBar starts at 0 while a column count starts at 1, so the bar position is
            // the count minus one. For example, a stored count of 3 sets progress 2, and the
            // listener below adds the one back.
            mediaSeekBar.setProgress(mediaProgress - 1);
            albumSeekBar.setProgress(albumProgress - 1);


        }
        mediaBubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedAdapter() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);

                // The bubble bar reports the count directly, so no offset is applied, and the text
                // label is not touched here.
                mediaProgress = progress;
            }
        });

        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                // Dragging to position 4 gives a count of 5, which the label shows at once.
                mediaProgress = progressValue + 1;
                txtMediaProgressBar.setText(String.valueOf(mediaProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        albumBubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedAdapter() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);

                albumProgress = progress;
            }
        });

        albumSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                albumProgress = progressValue + 1;
                txtAlbumProgressBar.setText(String.valueOf(albumProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // These buttons are found through the dialog field, which showMediaDialog assigns before
        // calling this method.
        TextView txtCancel = (TextView) this.dialog.findViewById(R.id.btn_cancel);
        TextView txtSet = (TextView) this.dialog.findViewById(R.id.btn_set);


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GallerySettings.this.dialog.dismiss();
            }
        });

        txtSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both counts are saved together even if only one bar moved, since each was
                // preloaded from AppController.
                AppController.setMediaGrid(mediaProgress);
                AppController.setAlbumGrid(albumProgress);
                // The main screen reloads its lists on this result (request code 274).
                setResult(RESULT_OK);
                // Cancel dismisses without saving. The edited values stay in the fields only until
                // the next bind reloads them.
                GallerySettings.this.dialog.dismiss();
            }
        });

    }


    /**
     * Creates a fresh untitled dialog for the grid settings, gives it a transparent background and
     * an animation style, and shows it. bindDialogControls is called after show; the views already
     * exist because setContentView came first.
     */
    private void showMediaDialog() {


        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mediagrid_dialog);

        // A transparent window background lets the dialog layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        final ImageView imageView = (ImageView) dialog.findViewById(R.id.imgAction);
        loadTileIcon(imageView, "mediagrid");

        dialog.show();
        bindDialogControls(dialog);
    }


    private void initViews() {

        final EffectDialogHelper mEffectDialogHelper = new EffectDialogHelper(this);
        letterTileDrawer = new LetterTileDrawer(this);
        // Tile size and colors are read once here and reused for every tile icon this screen
        // draws.
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        lockLayout = (LinearLayout) findViewById(R.id.lock_media);
        mediaGridLayout = (LinearLayout) findViewById(R.id.media_grid);
        slideshowLayout = (LinearLayout) findViewById(R.id.slideshow_animation);
        fastScrollLayout = (RelativeLayout) findViewById(R.id.fastscroll_layout);
        fastScrollSwitch = (SwitchCompat) findViewById(R.id.fastscroller_switch);
        fastScrollEnabled = AppController.isFastScrollerEnabled();
        fastScrollSwitch.setChecked(fastScrollEnabled);
        excludeFolderLayout = (LinearLayout) findViewById(R.id.excludefolder);


        // The lock row is hidden on Honeycomb and older and shown on newer levels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            lockLayout.setVisibility(View.GONE);

        } else {
            lockLayout.setVisibility(View.VISIBLE);
        }


        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(GallerySettings.this, LockSettings.class);
                // The options are built before the version check, but the bundle is only passed
                // from Jelly Bean, the first level whose startActivity accepts an options bundle.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GallerySettings.this, appBarLayout, "appBarLayout");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
        mediaGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMediaDialog();

            }
        });

        fastScrollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the row flips the flag and puts it on the switch, whose listener below
                // stores it.
                if (!fastScrollEnabled) {
                    fastScrollEnabled = true;

                } else {
                    fastScrollEnabled = false;
                }
                // setChecked fires the switch's checked listener when the state changes, so the
                // value is stored there rather than here.
                fastScrollSwitch.setChecked(fastScrollEnabled);

            }
        });

        // Handles both direct switch taps and changes pushed from the row click. Each change is
        // written to AppController at once.
        fastScrollSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                fastScrollEnabled = isChecked;
                AppController.setFastScrollerEnabled(fastScrollEnabled);
            }
        });
        slideshowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The helper was created once at the top of initViews and is shared by every tap
                // on this row.
                mEffectDialogHelper.showEffectDialog();
            }
        });
        excludeFolderLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent(GallerySettings.this, ExcludedFoldersScreen.class);
                startActivity(i);
            }
        });

    }

    /**
     * Decodes a drawable chosen by key and draws it on a square tile filled with the first color
     * of letterTileColors, or light grey if that entry has no color. The result is set on the
     * view. Any exception falls back to showing user_thumb directly.
     */
    private void loadTileIcon(ImageView imageView, String iconKey) {
        try {
            Bitmap bitmap = null;
            Resources res = getResources();
            switch (iconKey) {
                // default sits above "lock" with no break, so any key other than "mediagrid" takes
                // the lock branch and uses user_thumb.
                default:
                case "lock":
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
                case "mediagrid":
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_menu_grid_white);
                    break;
            }
            //Letter tile
            Bitmap tileLetter = letterTileDrawer.createTileBitmap(letterTileSize, letterTileSize, letterTileColors.getColor(0, getResources().getColor(R.color.lightgrey)), bitmap);
            imageView.setImageBitmap(tileLetter);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.user_thumb);
        }
    }

    @Override
    protected void onDestroy() {
        // An open grid dialog is dismissed so that its window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Releases the typed array obtained in initViews.
        letterTileColors.recycle();
        super.onDestroy();
    }

}
