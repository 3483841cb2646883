// Stand-in for the crash-reporting kit (not served): handed to Fabric at start-up, it logs caught
// exceptions on the device and sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * This only writes to the device log; the real kit records the exception as a non-fatal event
     * to upload.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, "Caught exception", e);
    }

    @Override
    public String toString() {
        return "crash reporting kit";
    }
}
