/*
 * Tests the app-usage database: launches added with insertStat and closed with endStat are summed
 * per app. Summaries come back through queryAppStats in each SortOrder and from a since time. A
 * launch or screen session that is still open counts only while its app is in front or the screen
 * is on. Old files at schema versions 3 and 5 are upgraded, and rows from version 3 are dropped.
 */
package com.torrera.addictometer.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.background.AppLaunchDetectorService;
import com.torrera.addictometer.usage.DailyUsage;
import com.torrera.addictometer.usage.SortOrder;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStatsDatabaseTest extends AppSandbox {

    /**
     * Formats each app as label:launches:milliseconds, such as "Cat:3:30 ", so whole orderings
     * compare as one string.
     */
    static String stats(SortOrder order, long since) {
        StringBuilder s = new StringBuilder();
        for (DailyUsage u : AppStatsDatabase.getInstance().queryAppStats(order, since)) {
            s.append(u.getLabel()).append(':').append(u.launchCount).append(':').append(u.dayMillis).append(' ');
        }
        return s.toString();
    }

    @Test
    public void statsGroupPerAppInEachOrder() {
        installApp("com.a", "Cat");
        installApp("com.b", "Ant");
        installApp("com.c", "Bee");
        AppStatsDatabase db = AppStatsDatabase.getInstance();
        db.insertStat("com.b", 1000);
        db.endStat("com.b", 9000);
        // endStat closes only the latest open launch of the package: of com.a's three launches
        // only the one at 2200 gets the 30 ms, and the other two add none, so Cat totals 30 ms
        // over 3 launches.
        db.insertStat("com.a", 2000);
        db.insertStat("com.a", 2100);
        db.insertStat("com.a", 2200);
        db.endStat("com.a", 30);
        // The two com.c launches of 100 ms each sum to 200.
        db.insertStat("com.c", 3000);
        db.endStat("com.c", 100);
        db.insertStat("com.c", 3100);
        db.endStat("com.c", 100);

        assertEquals(30, db.queryAppSessions("com.a", 2200, 2200).get(0).duration);
        // Launch count sorts 3, 2, 1 and usage time 9000, 200, 30, both descending; recent use
        // goes by latest start (3100, 2200, 1000); name sorts Ant, Bee, Cat.
        assertEquals("Cat:3:30 Bee:2:200 Ant:1:9000 ", stats(SortOrder.BY_LAUNCH_COUNT, 0));
        assertEquals("Ant:1:9000 Bee:2:200 Cat:3:30 ", stats(SortOrder.BY_USAGE_TIME, 0));
        assertEquals("Bee:2:200 Cat:3:30 Ant:1:9000 ", stats(SortOrder.BY_RECENT_USE, 0));
        assertEquals("Ant:1:9000 Bee:2:200 Cat:3:30 ", stats(SortOrder.BY_NAME, 0));
        // Since is exclusive: com.a's launch at exactly 2000 is left out, giving Cat 2 launches,
        // and Ant's at 1000 drops out.
        assertEquals("Bee:2:200 Cat:2:30 ", stats(SortOrder.BY_NAME, 2000));
    }

    @Test
    public void openLastSessionsCountOnlyWhileForegroundOrScreenOn() {
        AppStatsDatabase db = AppStatsDatabase.getInstance();
        long now = System.currentTimeMillis();
        db.insertStat("com.a", now - 60000);
        db.endStat("com.a", 1000);
        // This launch stays open: it counts as a launch but adds no time until com.a is the
        // foreground package.
        db.insertStat("com.a", now - 10000);
        DailyUsage usage = db.queryAppUsage("com.a", now - 3600000, now);
        assertEquals(2, usage.launchCount);
        assertEquals(1000, usage.dayMillis);
        AppLaunchDetectorService.foregroundPackage = "com.a";
        // Once com.a is in front, the open launch counts from its start: 1000 + 10000 = 11000 plus
        // the time elapsed since now.
        long open = db.queryAppUsage("com.a", now - 3600000, now).dayMillis - 11000;
        assertTrue(open >= 0 && open <= System.currentTimeMillis() - now);

        // The first session starts two hours back, outside the one-hour window, so only the last
        // two are counted.
        db.insertScreenSession(now - 7200000);
        db.endScreenSession(100000);
        db.insertScreenSession(now - 60000);
        db.endScreenSession(2000);
        db.insertScreenSession(now - 5000);
        assertEquals(2, db.querySessions(now - 3600000, now).size());
        // The closed 2000 ms plus the open session's 5000 ms gives 7000 plus elapsed time; with
        // the screen off, the open session no longer counts and 2000 remains.
        open = db.totalScreenTime(now - 3600000, now) - 7000;
        assertTrue(open >= 0 && open <= System.currentTimeMillis() - now);
        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        assertEquals(2000, db.totalScreenTime(now - 3600000, now));
    }

    @Test
    public void upgradesFromVersions3And5() {
        File file = app().getDatabasePath("AppStats");
        file.getParentFile().mkdirs();
        // Each pass writes an old-format file by hand at version 3 or 5, then lets
        // AppStatsDatabase upgrade it.
        for (int version = 3; version <= 5; version += 2) {
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("CREATE TABLE UsageStat (id INTEGER PRIMARY KEY AUTOINCREMENT, beginTimestamp INTEGER, duration INTEGER, packageName TEXT)");
            if (version == 5) {
                old.execSQL("CREATE INDEX index_packageName ON UsageStat(packageName)");
                old.execSQL("CREATE UNIQUE INDEX index_beginTimestamp ON UsageStat(beginTimestamp)");
            }
            old.execSQL("INSERT INTO UsageStat (beginTimestamp, duration, packageName) VALUES (500, 7, 'com.a')");
            old.setVersion(version);
            old.close();

            AppStatsDatabase db = AppStatsDatabase.getInstance();
            db.insertStat("com.a", 1000);
            db.endStat("com.a", 3);
            // A screen session is added after the upgrade to show the screen-session table works
            // on the upgraded file.
            db.insertScreenSession(1000);
            db.endScreenSession(4);
            // Below version 4 the old launches are dropped.
            assertEquals(version == 5 ? "com.a:2:10 " : "com.a:1:3 ", stats(SortOrder.BY_NAME, 0));
            assertEquals(4, db.totalScreenTime(0, 2000));
            db.close();
            // The singleton is cleared and the file deleted so the next pass opens a fresh copy of
            // the old-format file.
            ReflectionHelpers.setStaticField(AppStatsDatabase.class, "_instance", null);
            assertTrue(app().deleteDatabase("AppStats"));
        }
    }
}
