package com.google.firebase;

import android.content.Context;

/**
 * Stands in for com.google.firebase.FirebaseApp of firebase-common. That library is not served by
 * the Maven registry available to this build (com.google.firebase:firebase-common:20.4.3 is missing
 * from Maven Central; Firebase is published only on Google's Maven repository), so this is a plain
 * stand-in: no network, no Firebase services. It keeps the one default app the app initialises.
 */
public class FirebaseApp {

    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * initializeApp(context): creates the default app on the first call and returns it; later calls
     * return the same app.
     */
    public static FirebaseApp m(Context context) {
        synchronized (LOCK) {
            if (defaultApp == null) {
                Context app = context.getApplicationContext();
                defaultApp = new FirebaseApp(app != null ? app : context);
            }
            return defaultApp;
        }
    }
}
