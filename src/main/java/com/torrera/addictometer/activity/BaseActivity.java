/*
 * Base activity that locks the screen to portrait on creation. It then rewrites the shared
 * Resources configuration and display metrics so that a system font scale above 1.0 and a reported
 * density well above the physical one are both ignored. The font fix runs before the density fix,
 * and both finish inside onCreate, so they affect views that a subclass inflates after it calls
 * super.onCreate.
 */
package com.torrera.addictometer.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Fix system font-size
        fixFontScale();

        // Fix forced HDPI mode
        fixDpi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("BaseActivity", "onDestroy: " + this);

        finish();
    }

    // Fix forced HDPI mode
    private void fixDpi() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Physical dpi is the mean of the horizontal and vertical dpi. Example: xdpi 300 and ydpi
        // 310 give 305; with densityDpi 480 the gap of 175 exceeds 20, so ceil(305 / 20) * 20 =
        // 320 becomes the new density.
        float realDpi = (metrics.xdpi + metrics.ydpi) / 2;
        float systemDpi = metrics.densityDpi;
        int dpiDifference = 20;
        if (systemDpi - realDpi > dpiDifference) {
            //set 20 for each step
            int correctDpi = (int) (Math.ceil(realDpi / dpiDifference) * dpiDifference);
            Log.w("BaseActivity", "Changing DPI from " + systemDpi + " to " + correctDpi);
            Configuration configuration = getResources().getConfiguration();
            metrics.densityDpi = correctDpi;
            configuration.densityDpi = correctDpi;
            metrics.setTo(metrics);
            configuration.setTo(configuration);
            getResources().updateConfiguration(configuration, metrics);
        }
    }

    // Fix system font-size
    private void fixFontScale() {
        float fixedMaxFontScale = 1.0f;
        Configuration configuration = getResources().getConfiguration();
        // Only scales above 1.0 are lowered; a user scale of 0.85 is left as it is.
        if (configuration.fontScale > fixedMaxFontScale) {
            Log.w("BaseActivity", String.format("Changing font scale from %.2f to %.2f", configuration.fontScale, fixedMaxFontScale));
            configuration.fontScale = fixedMaxFontScale;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // scaledDensity drives sp text sizes, so it is recomputed from the capped scale; a
            // scale of 1.3 cut to 1.0 makes scaledDensity equal to density.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }
}
