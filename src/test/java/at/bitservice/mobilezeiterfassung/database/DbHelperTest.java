/*
 * Builds a version-1 database by hand, with two logging rows for P100 and P101 and a stored
 * password preference, then opens it through DbHelper so the upgrade runs. The assertions check
 * four things: the schema version becomes 2, both existing rows end up with clockInSent set to 1,
 * project_states holds no rows, and the password preference is gone.
 */
package at.bitservice.mobilezeiterfassung.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import at.bitservice.mobilezeiterfassung.AppTestBase;

import java.io.File;

import org.junit.Test;

public class DbHelperTest extends AppTestBase {

    @Test
    public void version1DatabaseIsUpgradedAndStoredPasswordRemoved() {
        File file = app.getDatabasePath("database.db");
        // Creates the databases directory first, so the file can be opened at the app's path for
        // database.db.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // gpsFences and fetchLog are created beside logging, so the old file holds a full set of
        // version-1 tables before DbHelper opens it.
        old.execSQL("CREATE TABLE gpsFences (type TEXT NOT NULL, number TEXT NOT NULL, description TEXT NOT NULL, costcenter TEXT, "
                + "latitude1 REAL, longitude1 REAL, latitude2 REAL, longitude2 REAL, company TEXT NOT NULL, username TEXT NOT NULL)");
        old.execSQL("CREATE TABLE fetchLog (result INTEGER, message TEXT NOT NULL, datetime TEXT NOT NULL, action TEXT)");
        // version 1: no project_state and no clockInSent
        old.execSQL("CREATE TABLE logging (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, datetime TEXT NOT NULL, "
                + "timeAccount TEXT NOT NULL, project TEXT, workplace TEXT, costCenter TEXT, latitude REAL, longitude REAL, accuracy REAL, "
                + "result INTEGER NOT NULL DEFAULT 0, resultMessage TEXT, company TEXT NOT NULL, user TEXT NOT NULL, clockInData TEXT, remark TEXT)");
        for (String project : new String[]{"P100", "P101"}) {
            ContentValues row = new ContentValues();
            row.put("datetime", "2020-01-02T08:00:00.000+01:00");
            row.put("timeAccount", "3");
            row.put("project", project);
            row.put("company", "BIT");
            row.put("user", "max");
            old.insert("logging", null, row);
        }
        // Marking the file as version 1 makes the open helper run its upgrade to version 2 instead
        // of creating the schema afresh.
        old.setVersion(1);
        old.close();
        // The password is stored before the upgrade so the test can see the upgrade remove it.
        // commit writes synchronously, so the value is in place when DbHelper runs.
        prefs().edit().putString("current.user.password", "verschluesselt").commit();

        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        assertEquals(2, db.getVersion());
        db.close();
        // The column added by the upgrade is filled for the rows that already existed, rather than
        // left at 0 or null.
        assertEquals(2, count("logging", "clockInSent=? AND project IN (?,?)", "1", "P100", "P101"));
        assertEquals(0, count("project_states", null));
        assertNull(prefs().getString("current.user.password", null));
    }
}
