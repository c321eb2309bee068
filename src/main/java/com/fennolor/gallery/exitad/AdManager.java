/*
 * Keeps one process-wide ad manager whose methods stand where ad calls would go. Screens fetch it
 * through getInstance, set it up through initialize or init, and ask for interstitials and
 * banners, which here resolve at once to nothing. The only state is the initialized flag, so
 * prepare and init cost nothing after the first call.
 */
package com.fennolor.gallery.exitad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Single access point for the ads the screens ask for. This build has no ad network behind it:
 * nothing is fetched, no interstitial is ever ready and banner containers stay empty and hidden.
 * The screens keep their calls, so a network can be put back behind these methods.
 */
public class AdManager {

    private static AdManager instance;
    private boolean initialized;

    private AdManager() {
    }

    /**
     * synchronized so that two threads asking at the same moment still share the one instance
     * created on first use.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Sets the ad network up for the process. The splash screen calls it first; without a
     * network there is nothing more to set up.
     */
    public void initialize(Context context) {
        initialized = true;
    }

    /**
     * Makes sure the network is set up for a screen that may be reached without the splash screen,
     * e.g. after the process was restarted.
     */
    public void init(Activity activity) {
        // Only the first call in a process reaches initialize; later calls return at once.
        if (!initialized) {
            initialize(activity);
        }
    }

    /**
     * Would preload an interstitial for the screen. Without a network there is nothing to preload,
     * so this only makes sure the manager is set up.
     */
    public void prepare(Activity activity) {
        init(activity);
    }

    /**
     * Loads an interstitial and, when showWhenLoaded is set, shows it. No ad can be loaded here,
     * so nothing is shown and onFinished, when given, runs at once so that the caller's flow goes
     * on as it would after an ad was closed.
     */
    public void loadAd(Activity activity, boolean showWhenLoaded, Runnable onFinished) {
        // onFinished runs synchronously on the calling thread before loadAd returns, so code
        // written after the call runs after the callback. showWhenLoaded has no effect.
        if (onFinished != null) {
            onFinished.run();
        }
    }

    /**
     * Puts a banner into bannerLayout. With no banner to show, the container is emptied and hidden
     * so it takes no room in the layout.
     */
    public void showBannerAd(Activity activity, ViewGroup bannerLayout) {
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
