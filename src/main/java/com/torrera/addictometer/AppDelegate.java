/*
 * Application subclass that, on start, sets up Crashlytics through Fabric, stores itself as a
 * static instance, registers the dynamic receiver and reschedules all reminder alarms.
 */
package com.torrera.addictometer;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.torrera.addictometer.background.DynamicReceiver;
import com.torrera.addictometer.helpers.ReminderAlarms;

import io.fabric.sdk.android.Fabric;

public class AppDelegate extends Application {
    static AppDelegate instance;

    public static AppDelegate getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // getInstance() returns null until onCreate reaches this assignment.
        instance = this;
        registerReceiver(DynamicReceiver.getReceiver(), DynamicReceiver.getIntentFilter());
        ReminderAlarms.rescheduleAll(this);
    }
}
