/*
 * Runs one save, edit, resave and delete sequence over both reminder kinds kept by the
 * ReminderDatabase singleton, opening reminders (Reminder) and overuse reminders (Limit). Each
 * object starts with id -1, and the read-back lists check that saving wrote a real id back into
 * the object and kept every column.
 */
package com.torrera.addictometer.database;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.usage.Reminder;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ReminderDatabaseTest extends AppSandbox {

    @Test
    public void savesReplacesFiltersAndDeletesReminders() throws Exception {
        ReminderDatabase db = ReminderDatabase.getInstance();
        Reminder opening = new Reminder(-1, true, "com.a", 28800000, "[1,3]", 600000, "Read");
        db.saveOpeningReminder(opening);
        db.saveOpeningReminder(new Reminder(-1, false, "com.b", 0, "[]", 0, "Off"));
        opening.name = "Read more";
        db.saveOpeningReminder(opening);
        // Three saves but two rows: the rename was saved onto the row that the first save created,
        // not added as a new one.
        assertEquals(2, db.getOpeningReminders(false).size());
        // Passing true keeps only enabled reminders, which leaves out the com.b one.
        Reminder r = db.getOpeningReminders(true).get(0);
        assertEquals(1, db.getOpeningReminders(true).size());
        assertEquals(Arrays.asList(opening.id, true, "com.a", 28800000, "[1,3]", 600000, "Read more"),
                Arrays.asList(r.id, r.enabled, r.packageName, r.timeOfDayMillis, r.getDaysJson(), r.windowMillis, r.name));

        Limit limit = new Limit(-1, true, "com.a", 1800000, 86400000, 5, "2024-01-02", 2, "Note");
        db.saveOveruseReminder(limit);
        db.saveOveruseReminder(new Limit(-1, false, "com.b", 1, 1, 0, null, 0, null));
        // Mode is not a constructor argument, so it is set here to check that the resave stores it
        // along with the new limit.
        limit.limitMillis = 900000;
        limit.mode = "interval";
        db.saveOveruseReminder(limit);
        assertEquals(2, db.getOveruseReminders(false).size());
        assertEquals(1, db.getOveruseReminders(true).size());
        Limit l = db.getOveruseReminderByPackage("com.a");
        assertEquals(Arrays.asList(limit.id, true, "com.a", 900000, 86400000, "interval", 5, "2024-01-02", 2, "Note"),
                Arrays.asList(l.id, l.enabled, l.packageName, l.limitMillis, l.periodMillis, l.mode, l.temporaryLimit, l.startDate, l.priority, l.note));

        assertEquals(1, db.deleteOveruseReminder(limit));
        assertNull(db.getOveruseReminder(limit.id));
        assertEquals(1, db.deleteOpeningReminder(opening));
        assertNull(db.getOpeningReminder(opening.id));
        // A default Reminder matches no stored row, so it deletes nothing and the com.b reminder
        // remains.
        assertEquals(0, db.deleteOpeningReminder(new Reminder()));
        assertEquals(1, db.getOpeningReminders(false).size());
    }
}
