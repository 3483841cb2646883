/*
 * Starts the app under Robolectric with native graphics. It resolves the package's launcher
 * intent, takes MainActivity through its start-up lifecycle and lets posted work run. It then
 * draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.torrera.addictometer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrera.addictometer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): AppDelegate, then MainActivity from its launcher intent, and a
 * picture of its window in target/main-activity.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Passing the launcher intent gives MainActivity the same intent a home-screen tap would.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs posted layout and other queued work, so the window is drawn in its settled state.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it throws if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
