// Stand-in for the remote crash reporter (not served): it logs caught exceptions on the device
// and sends nothing.
package com.crash.reporting;

import android.util.Log;

public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void logException(Throwable e) {
        Log.e(TAG, "Caught exception", e);
    }
}
