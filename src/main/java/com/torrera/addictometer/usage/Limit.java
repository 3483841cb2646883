/*
 * An app entry describing a usage limit: allowed time, period length, mode, optional start date,
 * priority and note, with an id of -1 until one is assigned. toString picks its period wording
 * from mode, and getStartDateValue turns the stored start date text into a Date.
 */
package com.torrera.addictometer.usage;

import android.content.res.Resources;
import android.text.TextUtils;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Limit extends AppEntry {

    /**
     * Start dates are stored as year-month-day text in this pattern, and the fixed US locale keeps
     * parsing independent of the device language.
     */
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public int id = -1;
    public boolean enabled;
    /**
     * Defaults to one hour of use (3,600,000 ms) per one-day period (86,400,000 ms).
     */
    public int limitMillis = 3600000;
    public int periodMillis = 86400000;
    public int temporaryLimit;
    public String startDate;
    public String note;
    public int priority;
    /**
     * Period mode: {@code interval}, {@code fromCurrentDay}, {@code fromCurrentWeek},
     * {@code fromCurrentMonth} or {@code fromCurrentYear}.
     */
    public String mode = "fromCurrentDay";

    public Limit() {}

    public Limit(int id, boolean enabled, String appPackage, int timeLimitMillis,
            int limitPeriodMillis, int temporaryLimit, String startDate, int priority, String note) {
        super(appPackage);
        this.id = id;
        this.enabled = enabled;
        this.limitMillis = timeLimitMillis;
        this.periodMillis = limitPeriodMillis;
        this.temporaryLimit = temporaryLimit;
        this.startDate = startDate;
        this.priority = priority;
        this.note = note;
    }

    public Limit(String appPackage) {
        super(appPackage);
    }

    /**
     * Returns null when the start date is null, empty or not in the year-month-day pattern,
     * because parse errors are swallowed.
     */
    public Date getStartDateValue() {
        Date date = null;

        if (!TextUtils.isEmpty(startDate)) {
            try {
                date = DATE_FORMAT.parse(startDate);
            } catch (ParseException ex) {

            }
        }

        return date;
    }

    @Override
    public String toString() {
        Resources resources = AppDelegate.getInstance().getResources();

        // Splits both values into whole units and drops leftover seconds. For example, a limit of
        // 5,400,000 ms gives 1 hour and 30 minutes, and a period of 90,000,000 ms gives 1 day plus
        // 1 hour.
        int hours = limitMillis / 3600000;
        int minutes = (limitMillis % 3600000) / 60000;
        int days = periodMillis / 86400000;
        int remainder = periodMillis % 86400000;
        int periodHours = remainder / 3600000;

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours + " hours ");
        }
        if (minutes > 0) {
            sb.append(minutes + " minutes ");
        }

        // Only interval mode spells out the period length. The calendar modes append a lowercased
        // localized word, and any other mode string adds nothing after the time.
        if ("interval".equals(mode)) {
            sb.append(" in last ");
            if (days > 0) {
                sb.append(days + " days ");
            }

            if (periodHours > 0) {
                sb.append(periodHours + " hours ");
            }
        } else if ("fromCurrentDay".equals(mode)) {
            sb.append(resources.getString(R.string.everyday).toLowerCase());
        } else if ("fromCurrentWeek".equals(mode)) {
            sb.append(resources.getString(R.string.every_week).toLowerCase());
        } else if ("fromCurrentMonth".equals(mode)) {
            sb.append(resources.getString(R.string.every_month).toLowerCase());
        } else if ("fromCurrentYear".equals(mode)) {
            sb.append(resources.getString(R.string.every_year).toLowerCase());
        }

        return sb.toString();
    }
}
