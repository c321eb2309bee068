/*
 * Fills the navigation drawer with its menu rows, the media counts and an app version label. Every
 * row routes through onClick to handleClick, which first closes the drawer and then, according to
 * the row's id, shows a toast, starts an activity, opens a store page or shows a dialog. The host
 * calls setupDrawer to attach an ActionBarDrawerToggle to its DrawerLayout and Toolbar, and it
 * calls updateCounts to show totals. onCreateView must run before these, because it binds the
 * TextViews and sets the context field that several rows depend on.
 */
package com.fennolor.gallery.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.Fragment;

import com.fennolor.gallery.Advertize.CustomAds.CustomAdsActivity;
import com.fennolor.gallery.R;
import com.fennolor.gallery.RecentImageDetailActivity;
import com.fennolor.gallery.RecentItemsActivity;
import com.fennolor.gallery.Settings.GallerySettings;
import com.fennolor.gallery.dialogs.AboutUsDialog;
import com.fennolor.gallery.utils.AppController;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned from getActivity() in onCreateView and null before then. The rate, more-apps and
     * about rows use it.
     */
    Context context;
    public TextView appVersionText;
    public TextView imagesCountText;
    public TextView videoCountText;
    public TextView albumsCountText;

    /**
     * Null until setupDrawer runs. The try around closeDrawer in handleClick lets a click before
     * then go on with its action.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;

    public DrawerFragment() {
    }

    private void initViews(View view) {
        appVersionText = view.findViewById(R.id.txt_app_version);
        imagesCountText = view.findViewById(R.id.txt_images_count);
        videoCountText = view.findViewById(R.id.txt_video_count);
        albumsCountText = view.findViewById(R.id.txt_albums_count);

        // All seven rows share this fragment as their click listener, so every tap reaches
        // handleClick.
        LinearLayout home = view.findViewById(R.id.homeLinear);
        LinearLayout favourites = view.findViewById(R.id.favouritesLinear);
        LinearLayout recentItems = view.findViewById(R.id.recentLinear);
        LinearLayout settings = view.findViewById(R.id.settingsLinear);
        LinearLayout rateUs = view.findViewById(R.id.rateUsLinear);
        LinearLayout moreApps = view.findViewById(R.id.moreAppsLinear);
        LinearLayout aboutUs = view.findViewById(R.id.aboutUsLinear);


        home.setOnClickListener(this);
        favourites.setOnClickListener(this);
        recentItems.setOnClickListener(this);
        settings.setOnClickListener(this);
        rateUs.setOnClickListener(this);
        moreApps.setOnClickListener(this);
        aboutUs.setOnClickListener(this);


    }

    public void handleClick(View view) {
        try {
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
        }
        // An id that matches no case only closes the drawer.
        switch (view.getId()) {
            case R.id.homeLinear:
                Toast.makeText(getActivity(), "Home", Toast.LENGTH_SHORT).show();
                break;
            case R.id.favouritesLinear:
                // The favourite images are passed through a static field on
                // RecentImageDetailActivity, set before the activity starts, and not through the
                // intent. The extras mark the screen as coming from favourites and set its title.
                RecentImageDetailActivity.images = AppController.getFavImages();
                Intent intent = new Intent(getContext(), RecentImageDetailActivity.class);
                intent.putExtra("isFromFav", true);
                intent.putExtra("title", "Favorite Items");
                startActivity(intent);
                break;
            case R.id.recentLinear:
                startActivity(new Intent(getContext(), RecentItemsActivity.class));
                break;
            case R.id.settingsLinear:
                // Skipped when getActivity() is null or finishing. Whatever receives the result must match
                // request code 274 to react to a return from GallerySettings.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().startActivityForResult(new Intent(getContext(), GallerySettings.class), 274);
                }
                break;
            case R.id.rateUsLinear:
                try {
                    // The store link is built from this app's own package name and opened through
                    // context, which onCreateView assigns.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (Exception e) {
                }
                break;
            case R.id.moreAppsLinear:
                try {
                    PackageManager pm = context.getPackageManager();
                    // Opens the store when the "com.android.vending" package has a launch intent,
                    // else the app's own More apps screen.
                    final Intent marketIntent = pm.getLaunchIntentForPackage("com.android.vending");
                    if (marketIntent != null) {
                        marketIntent.setAction(Intent.ACTION_VIEW);
                        // The launch intent is reused with its action and data replaced, and the
                        // developer id is taken from the more_from_us string resource.
                        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.more_from_us)));
                        startActivity(marketIntent);
                    } else {
                        startActivity(new Intent(context, CustomAdsActivity.class));
                    }
                } catch (Exception e) {
                    // A failure here is only printed, and no screen opens.
                    e.printStackTrace();
                }
                break;
            case R.id.aboutUsLinear:
                new AboutUsDialog(context).show();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the layout, builds the toggle against the host activity and toolbar, routes toolbar
     * navigation clicks to toggleDrawer and registers the toggle for drawer events.
     */
    public void setupDrawer(final int fragmentId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer slides: an offset of 0 gives alpha 1, 0.5 gives
                // 0.75, and fully open (1) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu on each open and close. This needs the fragment to
                // still be attached, since getActivity() is dereferenced directly.
                DrawerFragment.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                DrawerFragment.this.getActivity().invalidateOptionsMenu();
            }
        };
        toggle.setDrawerIndicatorEnabled(true);

        // Navigation clicks call toggleDrawer, so the icon opens or closes the START drawer
        // according to its current state.
        toggle.setToolbarNavigationClickListener(view -> toggleDrawer(view));
        // Without this registration, the toggle would get no slide, open or close events, and the
        // fade and menu refresh above would not happen.
        this.drawerLayout.addDrawerListener(toggle);

        // Posted to the drawer's queue, so toggle.syncState() runs on a later loop pass, after this setup
        // has returned.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                DrawerFragment.this.toggle.syncState();
            }
        });
    }

    /**
     * Uses the START edge only. The result of drawerLayout.isDrawerOpen picks which of the two calls runs.
     */
    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);

        } else {
            drawerLayout.openDrawer(Gravity.START);

        }
    }

    /**
     * Only valid after onCreateView has bound the TextViews; before that they are null and setText throws.
     * Values are shown exactly as passed.
     */
    public void updateCounts(int imgCount, int videoCount, int albumCount) {
        imagesCountText.setText(String.valueOf(imgCount));
        videoCountText.setText(String.valueOf(videoCount));
        albumsCountText.setText(String.valueOf(albumCount));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_layout, container, false);
        // Must come before any click handling, because handleClick reads context directly.
        context = getActivity();

        ///load ids section
        initViews(view);
        try {
            // Shows "Version " followed by the package's versionName. If the lookup throws, for
            // example on setText with a missing view or a name-not-found error, the label is
            // hidden instead.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            appVersionText.setText("Version " + version);
        } catch (Exception ex) {
            appVersionText.setVisibility(View.GONE);
        }

        return view;
    }
}
