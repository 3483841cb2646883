/*
 * Stores opening reminders, mapped to Reminder, and overuse limits, mapped to Limit, in the SQLite
 * database "Reminder". Reads use SELECT * and map columns by position, so the mapping methods
 * depend on the column order in onCreate. Saves insert with CONFLICT_REPLACE: an object with an id
 * of -1 or lower gets a new row and has the new id written back, while one with an existing id
 * replaces that row. One lazily created instance is reached through getInstance.
 */
package com.torrera.addictometer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.usage.Reminder;

import java.util.ArrayList;

import org.json.JSONException;

public class ReminderDatabase extends SQLiteOpenHelper {

    private static ReminderDatabase instance;

    Context context;

    public static ReminderDatabase getInstance() {
        if (instance == null) {
            // Created on the first call from AppDelegate's instance at version 2; later calls
            // return the same object.
            instance = new ReminderDatabase(AppDelegate.getInstance(), "Reminder", 2);
        }
        return instance;
    }

    private ReminderDatabase(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String openingReminder = "CREATE TABLE OpeningReminder (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "isEnabled INTEGER, " +
                "packageName TEXT, " +
                "notificationTimeInDay INTEGER, " +
                "notificationDaysInWeek TEXT, " +
                "notificationPriority INTEGER, " +
                "description TEXT)";
        db.execSQL(openingReminder);

        String overuseReminder = "CREATE TABLE OveruseReminder (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "isEnabled INTEGER, " +
                "packageName TEXT, " +
                "timeLimit INTEGER, " +
                "timeRange INTEGER, " +
                "mode TEXT, " +
                "temporaryLimit INTEGER, " +
                "snoozeDate TEXT, " +
                "notificationType INTEGER, " +
                "description TEXT)";
        db.execSQL(overuseReminder);
    }

    /**
     * Empty, so a change to the version in getInstance alters no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    ////////////////
    /// GET/READ ///
    ////////////////

    private static Reminder cursorToOpeningReminder(Cursor cursor) {
        // Positions follow the OpeningReminder column order in onCreate, from 0 for id to 6 for
        // description.
        int id                  = cursor.getInt (0);
        boolean isEnabled       = cursor.getInt(1) != 0;
        String packageName      = cursor.getString(2);
        int notificationTimeInDay   = cursor.getInt(3);
        String notificationDaysInWeek = cursor.getString(4);
        // Column 5 holds the value that insertOpeningReminder stores from windowMillis.
        int notificationPriority = cursor.getInt(5);
        String description      = cursor.getString(6);

        // a JSONException from the constructor leaves the reminder null
        Reminder reminder = null;
        try {
            reminder = new Reminder(id, isEnabled, packageName, notificationTimeInDay, notificationDaysInWeek, notificationPriority, description);
        }catch(JSONException e){}
        return reminder;
    }


    private static Limit cursorToOveruseReminder(Cursor cursor) {
        // Positions follow the OveruseReminder column order in onCreate, from 0 for id to 9 for
        // description.
        int id                  = cursor.getInt (0);
        boolean isEnabled       = cursor.getInt(1) != 0;
        String packageName      = cursor.getString(2);
        int timeLimit           = cursor.getInt(3);
        int timeRange           = cursor.getInt(4);
        String mode             = cursor.getString(5);
        // Column 8, notificationType, is passed on as notificationPriority.
        int temporaryLimit      = cursor.getInt(6);
        // snoozeDate holds the value that saveOveruseReminder writes from limit.startDate.
        String snoozeDate       = cursor.getString(7);
        int notificationPriority = cursor.getInt(8);
        String description      = cursor.getString(9);

        Limit limit = new Limit(id, isEnabled, packageName, timeLimit, timeRange, temporaryLimit, snoozeDate, notificationPriority, description);
        // mode is not a constructor argument, so it is set on the object afterwards.
        limit.mode = mode;
        return limit;
    }

    public ArrayList<Reminder> getOpeningReminders(boolean enabledOnly) {
        // Rows come back in SQLite's order; no sorting is applied.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM OpeningReminder", null);
        ArrayList<Reminder> reminders = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                Reminder reminder = cursorToOpeningReminder(cursor);
                // A null reminder, produced when the constructor threw, skips the enabled test and
                // is added, so the list can hold nulls even when enabledOnly is true.
                if(enabledOnly && reminder != null && !reminder.enabled) continue;
                reminders.add(reminder);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return reminders;
    }

    public ArrayList<Limit> getOveruseReminders(boolean enabledOnly) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM OveruseReminder", null);
        ArrayList<Limit> reminders = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                Limit reminder = cursorToOveruseReminder(cursor);
                // A constructor result is never null, so here enabledOnly only drops disabled
                // limits.
                if(enabledOnly && reminder != null && !reminder.enabled) continue;
                reminders.add(reminder);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return reminders;
    }

    public ArrayList<Reminder> getOpeningReminders() {
        return getOpeningReminders(false);
    }

    public Reminder getOpeningReminder(int id) {
        // Returns null when no row has the id; otherwise it returns the mapped reminder, which is
        // itself null when the constructor threw.
        String query = "SELECT * FROM OpeningReminder WHERE id = " + id;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        try {
            if(cursor.moveToFirst())
                return cursorToOpeningReminder(cursor);
            else
                return null;
        } finally {
            cursor.close();
        }
    }

    public Limit getOveruseReminder(int id) {
        String query = "SELECT * FROM OveruseReminder WHERE id = " + id;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        try {
            if(cursor.moveToFirst())
                return cursorToOveruseReminder(cursor);
            else
                return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * If several limits share the package, the first row SQLite returns is used.
     */
    public Limit getOveruseReminderByPackage(String packageName) {
        String query = "SELECT * FROM OveruseReminder WHERE packageName = ?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(packageName)});
        try {
            if(cursor.moveToFirst())
                return cursorToOveruseReminder(cursor);
            else
                return null;
        } finally {
            cursor.close();
        }
    }

    ///////////////////////////////
    /// INSERT/DELETE/OTHER SQL ///
    ///////////////////////////////

    public long insertOpeningReminder(int id,
                                      boolean enabled,
                                      String packageName,
                                      int timeOfDayMillis,
                                      String daysJson,
                                      int windowMillis,
                                      String name) {

        ContentValues values = new ContentValues(7);
        // The id is written only when it is 0 or more. With -1, SQLite assigns a new AUTOINCREMENT
        // id. With an existing id, CONFLICT_REPLACE removes that row and inserts this one.
        if(id>-1) values.put("id", id);
        values.put("isEnabled", enabled?1:0);
        values.put("packageName", packageName);
        values.put("notificationTimeInDay", timeOfDayMillis);
        values.put("notificationDaysInWeek", daysJson);
        // windowMillis goes into the notificationPriority column and is read back from it as
        // column 5.
        values.put("notificationPriority", windowMillis);
        values.put("description", name);

        // Returns the row id, or -1 if the insert fails.
        return getWritableDatabase().insertWithOnConflict("OpeningReminder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertOveruseReminder(int id,
                                         boolean enabled,
                                         String packageName,
                                         int limitMillis,
                                         int periodMillis,
                                         String mode,
                                         int temporaryLimit,
                                         String temporaryLimitDate,
                                         int priority,
                                         String note) {

        ContentValues values = new ContentValues(10);
        if(id>-1) values.put("id", id);
        values.put("isEnabled", enabled);
        values.put("packageName", packageName);
        values.put("timeLimit", limitMillis);
        values.put("timeRange", periodMillis);
        values.put("mode", mode);
        values.put("temporaryLimit", temporaryLimit);
        values.put("snoozeDate", temporaryLimitDate);
        // priority goes into notificationType, which cursorToOveruseReminder reads as column 8.
        values.put("notificationType", priority);
        values.put("description", note);

        return getWritableDatabase().insertWithOnConflict("OveruseReminder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long saveOpeningReminder(Reminder rem) {
        long id = insertOpeningReminder(rem.id, rem.enabled, rem.packageName, rem.timeOfDayMillis, rem.getDaysJson(), rem.windowMillis, rem.name);
        // The returned id is written back, so the next save replaces this row instead of adding
        // another; a failed insert stores -1, and the next save then inserts a fresh row.
        rem.id = (int)id;
        return id;
    }

    public long saveOveruseReminder(Limit limit) {
        long id = insertOveruseReminder(
                limit.id,
                limit.enabled,
                limit.packageName,
                limit.limitMillis,
                limit.periodMillis,
                limit.mode,
                limit.temporaryLimit,
                limit.startDate,
                limit.priority,
                limit.note
        );
        // Same write-back as saveOpeningReminder, so a new limit learns its assigned id.
        limit.id = (int)id;
        return id;
    }

    public int deleteOpeningReminder(int id) {
        // An id below 0 returns 0 without opening the database; otherwise it returns the count of
        // rows deleted, 0 or 1 because id is the primary key.
        return id>-1?getWritableDatabase().delete("OpeningReminder", "id = ?", new String[]{String.valueOf(id)}):0;
    }

    public int deleteOveruseReminder(int id) {
        return id>-1? getWritableDatabase().delete("OveruseReminder", "id = ?", new String[]{String.valueOf(id)}):0;
    }

    public int deleteOpeningReminder(Reminder reminder) {
        return deleteOpeningReminder(reminder.id);
    }

    public int deleteOveruseReminder(Limit limit) {
        return deleteOveruseReminder(limit.id);
    }
}
