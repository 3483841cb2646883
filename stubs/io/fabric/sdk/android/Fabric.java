// Stand-in for the remote crash-reporting service's entry point (not served).
// It only logs on the device and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static final String TAG = "Fabric";
    private static final Logger LOGGER = new Logger();
    private static Fabric instance;

    private Fabric() {
    }

    /** Starts once with the given kits; later calls return the running instance. */
    public static synchronized Fabric with(Context context, Object... kits) {
        // The context is ignored and the kits are only logged; the real Fabric starts each kit
        // here.
        if (instance == null) {
            instance = new Fabric();
            Log.d(TAG, "Started with kits " + Arrays.toString(kits));
        }
        return instance;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /** Writes messages to the device log. */
    public static class Logger {
        public void d(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
