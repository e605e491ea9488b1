package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Mint crash and event reporting service, which no registry here serves: it only
 * writes what would be reported to the log.
 */
public class Mint {

    private static final String TAG = "Mint";

    public static void initAndStartSession(Application application, String apiKey) {
        Log.d(TAG, "session started for " + application.getPackageName());
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event: " + event);
    }

    public static void transactionStart(String name) {
        Log.d(TAG, "transaction start: " + name);
    }

    public static void transactionStop(String name) {
        Log.d(TAG, "transaction stop: " + name);
    }
}
