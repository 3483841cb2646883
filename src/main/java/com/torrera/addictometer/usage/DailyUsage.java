/*
 * An app entry carrying one day's launch count and usage time in milliseconds, plus a selection
 * flag; the duration text is formatted on first request and then cached.
 */
package com.torrera.addictometer.usage;

import com.torrera.addictometer.helpers.DateUtils;

public class DailyUsage extends AppEntry {
    public int launchCount;
    public long dayMillis;
    public boolean selected;
    String formattedDuration;

    public DailyUsage(String appPackage, int launchCount, long millis) {
        super(appPackage);
        this.launchCount = launchCount;
        this.dayMillis = millis;
    }

    public String getFormattedDuration() {
        if (formattedDuration == null) {
            formattedDuration = DateUtils.formatDuration(dayMillis);
        }
        return formattedDuration;
    }
}
