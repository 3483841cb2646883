/*
 * Stores per-app usage sessions and screen-on sessions in SQLite and answers aggregate and range
 * queries over them. Each session is recorded in two steps: a start call inserts a row with only a
 * begin time, and a later end call writes the duration into the row with the highest id. For usage
 * this matches by package, while screen sessions match globally, so starts and ends must
 * alternate. A row with no duration yet counts as still open. The per-app total and the
 * screen-time total add live elapsed time for such a final row when the app is in the foreground
 * or the screen is on. One lazily built instance is shared through getInstance.
 */
package com.torrera.addictometer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.background.AppLaunchDetectorService;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.DailyUsage;
import com.torrera.addictometer.usage.SortOrder;
import com.torrera.addictometer.usage.UsageSession;

import java.util.ArrayList;
import java.util.Collections;

public class AppStatsDatabase extends SQLiteOpenHelper {

    Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Begin times are epoch milliseconds. duration stays NULL on insert and is set later by
        // the matching end call.
        String usageStats = "CREATE TABLE UsageStat (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "beginTimestamp INTEGER, " +
                "duration INTEGER, " +
                "packageName TEXT " +
                ");";
        db.execSQL(usageStats);

        String screenSessions = "CREATE TABLE ScreenSession (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "beginTimestamp INTEGER, " +
                "duration INTEGER " +
                ");";
        db.execSQL(screenSessions);

        String indexPkg = "CREATE INDEX index_packageName ON UsageStat(packageName)";
        db.execSQL(indexPkg);
        // The unique index means no two usage rows can share a millisecond begin time; a second
        // insert at the same instant fails, and insert then returns -1.
        String indexTim = "CREATE UNIQUE INDEX index_beginTimestamp ON UsageStat(beginTimestamp)";
        db.execSQL(indexTim);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs for every older version, so upgrades chain. From version 3, all three
        // blocks run; from version 5, only the ScreenSession table is added. This step drops
        // UsageStat, and its rows are lost.
        if(oldVersion < 4) {
            db.execSQL("DROP TABLE UsageStat");
            String status = "CREATE TABLE UsageStat (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "beginTimestamp INTEGER, " +
                    "duration INTEGER, " +
                    "packageName TEXT " +
                    ");";
            db.execSQL(status);
        }
        if(oldVersion < 5) {
            String indexPkg = "CREATE INDEX index_packageName ON UsageStat(packageName)";
            db.execSQL(indexPkg);
            String indexTim = "CREATE UNIQUE INDEX index_beginTimestamp ON UsageStat(beginTimestamp)";
            db.execSQL(indexTim);
        }
        if(oldVersion < 6) {
            String screenSessions = "CREATE TABLE ScreenSession (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "beginTimestamp INTEGER, " +
                    "duration INTEGER " +
                    ");";
            db.execSQL(screenSessions);
        }
    }


    private static AppStatsDatabase _instance = null;

    /**
     * Built on the first call from AppDelegate's instance; every later call returns that same
     * helper.
     */
    public static AppStatsDatabase getInstance() {
        if (_instance == null) {
            _instance = new AppStatsDatabase(AppDelegate.getInstance());
        }
        return _instance;
    }

    private AppStatsDatabase(Context context) {
        // Database file "AppStats" at schema version 6; raising this number makes SQLiteOpenHelper
        // call onUpgrade with the stored old version.
        super(context, "AppStats", null, 6);
        this.context = context;
    }

    /** Add a new usage **/

    long insertStat(String packageName, long beginTimestamp) {
        Log.d("AppItemModelStore", "addStat for " + packageName);

        ContentValues values = new ContentValues();
        values.put("beginTimestamp", beginTimestamp);
        values.put("packageName", packageName);

        // Returns the new row id, or -1 when the insert fails, for example on a duplicate begin
        // time.
        return getWritableDatabase().insert("UsageStat", null, values);
    }

    public long startStat(String packageName) {
        // Opens a session stamped with the current time; endStat must follow to record its length.
        return insertStat(packageName, System.currentTimeMillis());
    }


    public void endStat(String packageName, long usageDuration) {
        Cursor cursor = null;
        try {
            // AUTOINCREMENT keeps ids increasing, so max(id) picks the row most recently inserted
            // for this package, which is the session the last startStat opened.
            String query = "SELECT max(id) FROM UsageStat WHERE packageName = ?";
            // String.valueOf binds a null package name as the text "null".
            cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(packageName)});

            if(cursor.moveToFirst()){
                long max = cursor.getLong(0);
                ContentValues values = new ContentValues();
                values.put("duration", usageDuration);
                // Any duration already present is overwritten, so calling endStat twice keeps only
                // the second value.
                getWritableDatabase().update("UsageStat", values, "id = ?", new String[]{String.valueOf(max)});
            }else{
                Log.e("AppItemModelStore", "endStat: Required id not found!");
            }
            cursor.close();

            Log.d("AppItemModelStore", "endStat for " + packageName);
        }finally{
            AppHelper.closeQuietly(cursor);
        }
    }


    /**
     * Returns one DailyUsage per package. The launch count is the number of rows, and the total is
     * the sum of recorded durations, so open sessions add launches but no time.
     */
    public ArrayList<DailyUsage> queryAppStats(SortOrder sort, long sinceTimestamp) {
        Cursor cursor = null;
        ArrayList<DailyUsage> stats;
        try {
            String query =
                    "SELECT packageName, count(id) as \"launchCount\", sum(duration) as \"totalUsageTime\" FROM UsageStat ";
            // A sinceTimestamp of 0 or less means no time filter; otherwise the bound is
            // exclusive.
            if(sinceTimestamp > 0) {
                String where = "WHERE beginTimestamp > " + sinceTimestamp + " ";
                query =
                        "SELECT packageName, count(id) as \"launchCount\", sum(duration) as \"totalUsageTime\" FROM UsageStat " + where;
            }
            query += "GROUP BY packageName ";
            // BY_NAME has no SQL ordering and is sorted in Java after reading; any value not
            // listed here leaves the order to SQLite.
            if (sort == SortOrder.BY_RECENT_USE) {
                query += "ORDER BY beginTimestamp DESC ";
            } else if (sort == SortOrder.BY_LAUNCH_COUNT) {
                query += "ORDER BY launchCount DESC ";
            } else if (sort == SortOrder.BY_USAGE_TIME) {
                query += "ORDER BY totalUsageTime DESC ";
            }

            cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                stats = new ArrayList<>(cursor.getCount());
                do {
                    String packageName = cursor.getString(0);
                    int launchCount = cursor.getInt(1);
                    long totalUsageTime = cursor.getLong(2);
                    DailyUsage item = new DailyUsage(packageName, launchCount, totalUsageTime);
                    stats.add(item);
                } while (cursor.moveToNext());

                // The name comparator is applied to the DailyUsage items after all rows are
                // collected.
                if (sort == SortOrder.BY_NAME) Collections.sort(stats, AppEntry.AppNameComparator.getInstance());

            } else {
                // An empty result gives an empty list, never null.
                stats = new ArrayList<>(0);
            }
            cursor.close();
        }finally {
            AppHelper.closeQuietly(cursor);
        }
        return stats;
    }

    /**
     * Counts one package's sessions whose begin time lies in [from, to], with both ends inclusive
     * under BETWEEN, and sums their durations.
     */
    public DailyUsage queryAppUsage(String packageName, long from, long to) {

        Cursor cursor = null;
        try {
            int timesOpened = 0;
            long usageToday = 0;
            String query =
                    "SELECT beginTimestamp, duration FROM UsageStat WHERE packageName = ? " +
                            "AND beginTimestamp BETWEEN " + from + " AND " + to + " " +
                            "ORDER BY beginTimestamp";

            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(packageName)});

            if (cursor.moveToFirst()) {
                do {
                    long open = cursor.getLong(0);
                    int usage = cursor.getInt(1);

                    timesOpened++;
                    usageToday += usage;

                    // Rows are ordered by begin time, so the last row is the newest session and
                    // the only one treated as possibly still running.
                    if(cursor.isLast()) {
                        // check if usage was not yet finished and the app is in foreground
                        if(usage <= 0) {
                            String currentApp = AppLaunchDetectorService.foregroundPackage;
                            if(packageName.equals(currentApp)) {
                                long openDuration = System.currentTimeMillis() - open;
                                // Example: a session opened 30 minutes ago and still in the
                                // foreground adds 1,800,000 ms; one open for 12 h (43,200,000 ms)
                                // or more adds nothing.
                                if(openDuration < 12*60*60*1000)
                                    usageToday += openDuration; // ignore sessions >12h
                            }
                        }
                        // The break leaves the loop on the last row, so the extra time is added at
                        // most once.
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return new DailyUsage(packageName, timesOpened, usageToday);
        }finally {
            AppHelper.closeQuietly(cursor);
        }
    }


    /**
     * Returns every usage row of the package whose begin time is in [fromTime, toTime] inclusive,
     * in SQLite's order, without adding the live time of an open session.
     */
    public ArrayList<UsageSession> queryAppSessions(String packageName, long fromTime, long toTime){
        Cursor cursor = null;
        ArrayList<UsageSession> sessions;

        try {
            String sql =
                    "SELECT * FROM UsageStat WHERE packageName = ? AND beginTimestamp BETWEEN " + fromTime + " AND " + toTime;
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(packageName)});
            int count = cursor.getCount();
            sessions = new ArrayList<>(count);
            if (cursor.moveToFirst()) {

                // SELECT * is used, so column positions are looked up by name once, before the
                // loop.
                int id = cursor.getColumnIndex("id");
                int beginTimestamp = cursor.getColumnIndex("beginTimestamp");
                int duration = cursor.getColumnIndex("duration");

                do {
                    UsageSession session = new UsageSession();
                    session.id = cursor.getLong(id);
                    session.startTime = cursor.getLong(beginTimestamp);
                    session.duration = cursor.getLong(duration);
                    sessions.add(session);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            AppHelper.closeQuietly(cursor);
        }
        return sessions;
    }


    /**
     * Opens a screen-on session at the current time; endScreenSession later writes the duration of
     * the newest row.
     */
    public long startScreenSession() {
        return insertScreenSession(System.currentTimeMillis());
    }

    long insertScreenSession(long beginTimestamp) {
        Log.d("AppItemModelStore", "addScreenSession: ");

        ContentValues values = new ContentValues();
        values.put("beginTimestamp", beginTimestamp);

        return getWritableDatabase().insert("ScreenSession", null, values);
    }

    public void endScreenSession(long duration) {
        Cursor cursor = null;
        try {
            // Screen sessions have no key, so the newest row overall gets the duration; two starts
            // before one end leave the earlier row without a duration.
            String query = "SELECT max(id) FROM ScreenSession";
            cursor = getWritableDatabase().rawQuery(query, null);
            if(cursor.moveToFirst()){
                long max = cursor.getLong(0);
                ContentValues values = new ContentValues();
                values.put("duration", duration);
                getWritableDatabase().update("ScreenSession", values, "id = ?", new String[]{String.valueOf(max)});
            }else{
                Log.d("AppItemModelStore", "endScreenSession: not found!");
            }
            cursor.close();
            Log.d("AppItemModelStore", "endScreenSession: ");
        }finally{
            AppHelper.closeQuietly(cursor);
        }
    }


    /**
     * Same shape as queryAppSessions but over ScreenSession, with no package filter.
     */
    public ArrayList<UsageSession> querySessions(long fromTime, long toTime){
        Cursor cursor = null;
        ArrayList<UsageSession> sessions;

        try {
            String sql =
                    "SELECT * FROM ScreenSession WHERE beginTimestamp BETWEEN " + fromTime + " AND " + toTime;
            cursor = getReadableDatabase().rawQuery(sql, null);
            int count = cursor.getCount();
            sessions = new ArrayList<>(count);
            if (cursor.moveToFirst()) {

                int id = cursor.getColumnIndex("id");
                int beginTimestamp = cursor.getColumnIndex("beginTimestamp");
                int duration = cursor.getColumnIndex("duration");

                do {
                    UsageSession session = new UsageSession();
                    session.id = cursor.getLong(id);
                    session.startTime = cursor.getLong(beginTimestamp);
                    session.duration = cursor.getLong(duration);
                    sessions.add(session);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            AppHelper.closeQuietly(cursor);
        }
        return sessions;
    }


    /**
     * Sums durations of screen sessions that begin within [fromTime, toTime]; sessions that began
     * before fromTime are not counted, even if they run into the range.
     */
    public long totalScreenTime(long fromTime, long toTime) {
        Cursor cursor = null;
        try {
            String sql =
                    "SELECT * FROM ScreenSession WHERE beginTimestamp BETWEEN " + fromTime + " AND " + toTime;
            cursor = getReadableDatabase().rawQuery(sql, null);
            long screenTime = 0;

            if (cursor.moveToFirst()) {
                int beginTimestamp = cursor.getColumnIndex("beginTimestamp");
                int duration = cursor.getColumnIndex("duration");

                do {
                    long begin = cursor.getLong(beginTimestamp);
                    long sessionDuration = cursor.getLong(duration);
                    screenTime += sessionDuration;

                    // Only for the final row returned: a duration of zero or less while the screen
                    // is on is taken as a running session. Example: a session that began 10
                    // minutes ago adds 600,000 ms.
                    if(cursor.isLast() && sessionDuration <= 0) {
                        boolean screenOn = AppHelper.getInstance().isScreenOn();
                        if(screenOn){
                            sessionDuration = System.currentTimeMillis() - begin;
                            screenTime += sessionDuration;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return screenTime;
        } finally {
            AppHelper.closeQuietly(cursor);
        }
    }

}
