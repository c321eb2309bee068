package com.onesignal;

import android.content.Context;

/**
 * Stands in for the OneSignal push-notification SDK, which no registry here serves. It is a plain
 * stand-in: no network and no notifications. It only keeps what the app gives it (log levels,
 * application context, app id) so that AppController.onCreate runs as written.
 */
public class OneSignal {

    /** Log levels; only the values the app passes. */
    public enum LOG_LEVEL {
        NONE,
        VERBOSE
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
    private static LOG_LEVEL visualLogLevel = LOG_LEVEL.NONE;
    private static Context appContext;
    private static String appId;

    /** Keeps the logcat level and the on-screen (visual) level. */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
        visualLogLevel = visualLevel;
    }

    /** Keeps the application context. */
    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Sets the app id. Kept only; nothing is registered. */
    public static void setAppId(String id) {
        // The SDK registers the device for push once it has the app id; here the id is only
        // stored.
        appId = id;
    }
}
