/*
 * Defines the app's local SQLite schema as table and column name constants plus CREATE and DROP
 * statements, and opens the database through Android's SQLiteOpenHelper. The four tables hold
 * fence rectangles given by two corner points, a fetch log, a log of clock-in entries, and project
 * states. Other classes build their queries from these constants, so renaming one changes both the
 * schema and every query that uses it. onCreate builds all four tables for a fresh install.
 * onUpgrade first clears the stored user password and sets an update flag in default
 * SharedPreferences, and only when the password then reads back as null does it migrate a
 * pre-version-2 database: it rebuilds the logging table and adds the project states table.
 */
package at.bitservice.mobilezeiterfassung.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import at.bitservice.mobilezeiterfassung.Const;

@SuppressWarnings("WeakerAccess")
public class DbHelper extends SQLiteOpenHelper {

    //define version number
    private static final int DATABASE_VERSION = 2;

    //define database name
    private static final String DATABASE_NAME = "database.db";

    //define type constants
    public static final String TYPE_PROJECT = "Project";
    public static final String TYPE_WORKPLACE = "Workplace";
    public static final String TYPE_COST_CENTER = "CostCenter";
    public static final String TYPE_EMPLOYEE = "Employee";

    //define table names
    public static final String TABLE_FENCES = "gpsFences";
    /**
     * Fence columns: each row is a rectangle spanned by the corner latitude1/longitude1 and the
     * corner latitude2/longitude2, in either order. Each row is scoped to one company and one
     * username, and cost center is the only nullable text column.
     */
    public static final String COLUMN_FENCE_TYPE = "type";
    public static final String COLUMN_FENCE_NUMBER = "number";
    public static final String COLUMN_FENCE_DESCRIPTION = "description";
    public static final String COLUMN_FENCE_LATITUDE1 = "latitude1";
    public static final String COLUMN_FENCE_LONGITUDE1 = "longitude1";
    public static final String COLUMN_FENCE_LATITUDE2 = "latitude2";
    public static final String COLUMN_FENCE_LONGITUDE2 = "longitude2";
    public static final String COLUMN_FENCE_COMPANY = "company";
    public static final String COLUMN_FENCE_USERNAME = "username";
    public static final String COLUMN_FENCE_COST_CENTER = "costcenter";

    /**
     * Fetch log columns; only message and datetime are NOT NULL in the CREATE statement, so result
     * and action may be left out on insert.
     */
    public static final String TABLE_FETCH_LOG = "fetchLog";
    public static final String COLUMN_FETCH_LOG_RESULT = "result";
    public static final String COLUMN_FETCH_LOG_MESSAGE = "message";
    public static final String COLUMN_FETCH_LOG_DATETIME = "datetime";
    public static final String COLUMN_FETCH_LOG_ACTION = "action";

    /**
     * Logging columns; id is the autoincrement key, and result and clockInSent default to 0 when
     * an insert leaves them out.
     */
    public static final String TABLE_LOGGING = "logging";
    public static final String COLUMN_LOGGING_ID = "id";
    public static final String COLUMN_LOGGING_DATETIME = "datetime";
    public static final String COLUMN_LOGGING_TIME_ACCOUNT = "timeAccount";
    public static final String COLUMN_LOGGING_PROJECT = "project";
    /**
     * The migration in onUpgrade copies no values into project_state, clockInData or remark, so
     * rows carried over from an older database hold null in these three columns.
     */
    public static final String COLUMN_LOGGING_PROJECT_STATE = "project_state";
    public static final String COLUMN_LOGGING_WORKPLACE = "workplace";
    public static final String COLUMN_LOGGING_COST_CENTER = "costCenter";
    public static final String COLUMN_LOGGING_LATITUDE = "latitude";
    public static final String COLUMN_LOGGING_LONGITUDE = "longitude";
    public static final String COLUMN_LOGGING_ACCURACY = "accuracy";
    public static final String COLUMN_LOGGING_RESULT = "result";
    public static final String COLUMN_LOGGING_RESULT_MESSAGE = "resultMessage";
    public static final String COLUMN_LOGGING_COMPANY = "company";
    public static final String COLUMN_LOGGING_USER = "user";
    public static final String COLUMN_LOGGING_CLOCK_IN_DATA = "clockInData";
    public static final String COLUMN_LOGGING_REMARK = "remark";
    public static final String COLUMN_LOGGING_CLOCK_IN_SENT = "clockInSent";

    /**
     * Project state rows have no primary key, so the schema itself does not reject two rows with
     * the same state_id, project, company and username.
     */
    public static final String TABLE_PROJECT_STATES = "project_states";
    public static final String COLUMN_PROJECT_STATE_STATE_ID = "state_id";
    public static final String COLUMN_PROJECT_STATE_DESCRIPTION = "description";
    public static final String COLUMN_PROJECT_STATE_PROJECT = "project";
    public static final String COLUMN_PROJECT_STATE_STATE = "state";
    public static final String COLUMN_PROJECT_STATE_COMPANY = "company";
    public static final String COLUMN_PROJECT_STATE_USERNAME = "username";

    //create table "fences" with columns
    private static final String CREATE_TABLE_FENCES =
            "CREATE TABLE `"+TABLE_FENCES+"` (" +
                    "`"+COLUMN_FENCE_TYPE+"`                TEXT NOT NULL, " +
                    "`"+COLUMN_FENCE_NUMBER+"`              TEXT NOT NULL, " +
                    "`"+COLUMN_FENCE_DESCRIPTION+"`         TEXT NOT NULL, " +
                    "`"+COLUMN_FENCE_COST_CENTER+"`         TEXT, " +
                    "`"+COLUMN_FENCE_LATITUDE1+"`           REAL, " +
                    "`"+COLUMN_FENCE_LONGITUDE1+"`          REAL, " +
                    "`"+COLUMN_FENCE_LATITUDE2+"`           REAL, " +
                    "`"+COLUMN_FENCE_LONGITUDE2+"`          REAL, " +
                    "`"+COLUMN_FENCE_COMPANY+"`             TEXT NOT NULL, " +
                    "`"+COLUMN_FENCE_USERNAME+"`            TEXT NOT NULL " +
                    ");";
    //drop table "fences"
    private static final String DROP_TABLE_FENCES =
            "DROP TABLE `"+TABLE_FENCES+"`;";

    //create table "fetchLog" with columns
    private static final String CREATE_TABLE_FETCH_LOG =
            "CREATE TABLE `"+TABLE_FETCH_LOG+"` (" +
                    "`"+COLUMN_FETCH_LOG_RESULT+"`          INTEGER," +
                    "`"+COLUMN_FETCH_LOG_MESSAGE+"`         TEXT NOT NULL," +
                    "`"+COLUMN_FETCH_LOG_DATETIME+"`        TEXT NOT NULL," +
                    "`"+COLUMN_FETCH_LOG_ACTION+"`          TEXT" +
                    ");";
    //drop table "fetchLog"
    private static final String DROP_TABLE_FETCH_LOG =
            "DROP TABLE `"+TABLE_FETCH_LOG+"`;";

    //create table "logging" with columns
    private static final String CREATE_TABLE_LOGGING =
            "CREATE TABLE `"+TABLE_LOGGING+"` ( " +
                    "`"+COLUMN_LOGGING_ID+"`                INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                    "`"+COLUMN_LOGGING_DATETIME+"`          TEXT NOT NULL, " +
                    "`"+COLUMN_LOGGING_TIME_ACCOUNT+"`      TEXT NOT NULL, " +
                    "`"+COLUMN_LOGGING_PROJECT+"`           TEXT, " +
                    "`"+COLUMN_LOGGING_PROJECT_STATE+"`     TEXT, " +
                    "`"+COLUMN_LOGGING_WORKPLACE+"`         TEXT, " +
                    "`"+COLUMN_LOGGING_COST_CENTER+"`       TEXT, " +
                    "`"+COLUMN_LOGGING_LATITUDE+"`          REAL, " +
                    "`"+COLUMN_LOGGING_LONGITUDE+"`         REAL, " +
                    "`"+COLUMN_LOGGING_ACCURACY+"`          REAL, " +
                    "`"+COLUMN_LOGGING_RESULT+"`            INTEGER NOT NULL DEFAULT 0, " +
                    "`"+COLUMN_LOGGING_RESULT_MESSAGE+"`    TEXT, " +
                    "`"+COLUMN_LOGGING_COMPANY+"`           TEXT NOT NULL, " +
                    "`"+COLUMN_LOGGING_USER+"`              TEXT NOT NULL, " +
                    "`"+COLUMN_LOGGING_CLOCK_IN_DATA+"`     TEXT, " +
                    "`"+COLUMN_LOGGING_REMARK+"`            TEXT, " +
                    "`"+COLUMN_LOGGING_CLOCK_IN_SENT+"`     INTEGER NOT NULL DEFAULT 0);";
    //drop table "logging"
    private static final String DROP_TABLE_LOGGING =
            "DROP TABLE `"+TABLE_LOGGING+"`;";

    //create table "project_states" with columns
    private static final String CREATE_TABLE_PROJECT_STATES =
            "CREATE TABLE `"+TABLE_PROJECT_STATES+"` (" +
                    "`"+COLUMN_PROJECT_STATE_STATE_ID+"`    INTEGER NOT NULL," +
                    "`"+COLUMN_PROJECT_STATE_DESCRIPTION+"` TEXT NOT NULL," +
                    "`"+COLUMN_PROJECT_STATE_PROJECT+"`     TEXT NOT NULL," +
                    "`"+COLUMN_PROJECT_STATE_STATE+"`       INTEGER NOT NULL," +
                    "`"+COLUMN_PROJECT_STATE_COMPANY+"`     TEXT NOT NULL," +
                    "`"+COLUMN_PROJECT_STATE_USERNAME+"`    TEXT NOT NULL);";
    //drop table "project_states"
    private static final String DROP_TABLE_PROJECT_STATE =
            "DROP TABLE `"+TABLE_PROJECT_STATES+"`;";

    /**
     * Kept so that onUpgrade can reach the default SharedPreferences, which it edits before
     * migrating.
     */
    private Context context;

    /**
     * Registers the file name and version with SQLiteOpenHelper. The database is opened later, on
     * the first getReadableDatabase or getWritableDatabase call, and that call runs onCreate or
     * onUpgrade as needed.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet and creates all four tables in the current
        // layout, so a fresh install never passes through onUpgrade.
        db.execSQL(CREATE_TABLE_FENCES);
        db.execSQL(CREATE_TABLE_LOGGING);
        db.execSQL(CREATE_TABLE_FETCH_LOG);
        db.execSQL(CREATE_TABLE_PROJECT_STATES);
    }

    /**
     * Called by SQLiteOpenHelper when the stored version is below DATABASE_VERSION, for example
     * with oldVersion 1 and newVersion 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            // The password is removed before any schema change, and updateOccured records for
            // other code that an upgrade ran. apply updates the in-memory preferences at once and
            // writes to disk in the background, so the reads below already see the removal.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("current.user.password");   // clear current user password
            editor.putBoolean("updateOccured", true);
            editor.apply();
        }catch(Throwable t){
            // If editing threw, the error is rethrown while the password still reads as non-null;
            // otherwise the upgrade stops without touching the tables. The test is against null,
            // so whether a missing key passes depends on PREFERENCE_PASSWORD_DEFAULT, which
            // getString returns when the key is absent.
            if (preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT) != null){
                throw t;
            }else{
                System.out.println("Password deletion failed! Please reinstall app!");
                return;
            }
        }

        // This is the same check after a normal apply: while the password still reads as non-null,
        // the schema migration is skipped. Returning normally still lets SQLiteOpenHelper store
        // the new version, so the migration is not tried again on a later open.
        if (preferences.getString("current.user.password", Const.PREFERENCE_PASSWORD_DEFAULT) != null){
            System.out.println("Password deletion failed! Please reinstall app!");
            return;
        }
        // A database already at version 2 or above skips this block entirely.
        if (oldVersion < 2){
            //upgrade to version 2
            db.beginTransaction();
            // All steps run in one transaction. If any statement throws, endTransaction runs
            // without setTransactionSuccessful and rolls everything back, leaving the original
            // logging table and no project_states table.
            try {
                //archive logging table and create new one
                db.execSQL(CREATE_TABLE_PROJECT_STATES);
                // For oldVersion 1 this yields logging_v1.
                String archivedTableName = TABLE_LOGGING + "_v" + oldVersion;
                // Renaming first frees the name logging, so CREATE_TABLE_LOGGING can build the new
                // layout while the old rows stay readable under the archive name.
                db.execSQL("ALTER TABLE "+TABLE_LOGGING+" RENAME TO "+ archivedTableName);    // rename table to archive it

                db.execSQL(CREATE_TABLE_LOGGING);   // create logging table with new columns

                // read logging data from the archived table
                Cursor data = db.query(archivedTableName, null, null, null, null, null, null);
                if (data != null) {
                    // An empty archive copies nothing but is still dropped below. Rows are copied
                    // one at a time by column name, and id is left out so the new table assigns
                    // fresh ids.
                    if (data.getCount() > 0) {
                        while (data.moveToNext()) {
                            // copy data to new table
                            ContentValues values = new ContentValues();
                            values.put(COLUMN_LOGGING_DATETIME, data.getString(data.getColumnIndex(COLUMN_LOGGING_DATETIME)));
                            values.put(COLUMN_LOGGING_TIME_ACCOUNT, data.getString(data.getColumnIndex(COLUMN_LOGGING_TIME_ACCOUNT)));
                            values.put(COLUMN_LOGGING_PROJECT, data.getString(data.getColumnIndex(COLUMN_LOGGING_PROJECT)));
                            values.put(COLUMN_LOGGING_WORKPLACE, data.getString(data.getColumnIndex(COLUMN_LOGGING_WORKPLACE)));
                            values.put(COLUMN_LOGGING_COST_CENTER, data.getString(data.getColumnIndex(COLUMN_LOGGING_COST_CENTER)));
                            // Coordinates are read as double, so values stored as REAL keep
                            // their precision during the copy.
                            values.put(COLUMN_LOGGING_LATITUDE, data.getDouble(data.getColumnIndex(COLUMN_LOGGING_LATITUDE)));
                            values.put(COLUMN_LOGGING_LONGITUDE, data.getDouble(data.getColumnIndex(COLUMN_LOGGING_LONGITUDE)));
                            // Accuracy is read as float, so each value is rounded to float
                            // precision before it is stored back in the REAL column.
                            values.put(COLUMN_LOGGING_ACCURACY, data.getFloat(data.getColumnIndex(COLUMN_LOGGING_ACCURACY)));
                            values.put(COLUMN_LOGGING_RESULT, data.getInt(data.getColumnIndex(COLUMN_LOGGING_RESULT)));
                            values.put(COLUMN_LOGGING_RESULT_MESSAGE, data.getString(data.getColumnIndex(COLUMN_LOGGING_RESULT_MESSAGE)));
                            values.put(COLUMN_LOGGING_COMPANY, data.getString(data.getColumnIndex(COLUMN_LOGGING_COMPANY)));
                            values.put(COLUMN_LOGGING_USER, data.getString(data.getColumnIndex(COLUMN_LOGGING_USER)));
                            // Every carried-over row is marked as sent, stored as 1, whatever its
                            // earlier state.
                            values.put(COLUMN_LOGGING_CLOCK_IN_SENT, true);

                            // insert signals a rejected row, such as one with a null company, by
                            // returning -1 rather than throwing, so the loop goes on with the next
                            // row.
                            db.insert(TABLE_LOGGING, null, values); //add row to new table
                        }
                    }
                    // Closed before the archived table that it reads from is dropped.
                    data.close();
                }
                // replace turns DROP TABLE `logging`; into DROP TABLE `logging_v1`; when
                // oldVersion is 1.
                db.execSQL(DROP_TABLE_LOGGING.replace(TABLE_LOGGING, archivedTableName)); //delete archived table
                // Marks the transaction for commit; without this call, endTransaction below rolls
                // back every step.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
