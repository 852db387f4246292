/*
 * Builds a ClockInDataHolder for one configured action. It may copy the device location into the
 * holder and may check that location against the stored fences of the configured types, then fills
 * in the action's time account and description. The fence check reads the fence table through
 * DbHelper and the current user and company from default SharedPreferences. When no fence matches,
 * it marks the holder with an error state and message. checkFence writes into the holder that
 * generateClockinData has just created, so it only runs from there.
 */
package at.bitservice.mobilezeiterfassung.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Action;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "RedundantIfStatement", "unused"})
public class EvaluateActions {
    // Inputs fixed at construction; clockInData is replaced on every generateClockinData call.
    private Location location;
    private _48100Action actionData;
    private ClockInDataHolder clockInData;
    private Context context;
    private SharedPreferences preferences;

    public EvaluateActions(Context context, Location location, _48100Action actionData) {
        this.location = location;
        this.actionData = actionData;
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Each call creates a new holder. GPS save and GPS check are independent: with the check on
    // but saving off, the fence test still uses the location, while the holder keeps 0.0
    // coordinates.
    public ClockInDataHolder generateClockinData (){
        clockInData = new ClockInDataHolder();

        //save gps position and check gps fences
        if (actionData.isGpsSave() && location != null){
            clockInData.setLatitude(location.getLatitude());
            clockInData.setLongitude(location.getLongitude());
            clockInData.setAccuracy(location.getAccuracy());
        }
        if (actionData.isGpsCheck() ){
            checkFence();
        }

        clockInData.setTimeAccountDescription(actionData.getDescription());
        clockInData.setTimeAccount(actionData.getTimeAccount());
        return clockInData;
    }

    // Adds up matching fences over all configured check types, and marks an error only when the
    // total is zero. An empty type list also gives zero.
    private void checkFence(){
        int count = 0;
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        for (int i = 0; i < actionData.getGpsCheckType().size(); i++){
            // A fence matches when the location lies inside the rectangle spanned by its corners,
            // whichever corner is larger. For example, with latitude1 48.3, latitude2 48.1 and a
            // location latitude of 48.2, the first branch holds because 48.3 > 48.1 and 48.2 lies
            // between 48.1 and 48.3. Corners with equal latitudes or equal longitudes pass neither
            // strict comparison and never match. Only fences of the current type, user and company
            // count.
            Cursor fences = database.query(DbHelper.TABLE_FENCES, new String[]{"*"},
                    DbHelper.COLUMN_FENCE_LATITUDE1+" IS NOT NULL AND "+DbHelper.COLUMN_FENCE_LATITUDE2+ " IS NOT NULL AND "+
                            DbHelper.COLUMN_FENCE_LONGITUDE1+" IS NOT NULL AND "+DbHelper.COLUMN_FENCE_LONGITUDE2+" IS NOT NULL AND "+
                            "((" +DbHelper.COLUMN_FENCE_LATITUDE1+"> "+DbHelper.COLUMN_FENCE_LATITUDE2+" AND ? BETWEEN "+
                            DbHelper.COLUMN_FENCE_LATITUDE2+" AND "+DbHelper.COLUMN_FENCE_LATITUDE1 + ") OR ("+
                            DbHelper.COLUMN_FENCE_LATITUDE2+" > "+DbHelper.COLUMN_FENCE_LATITUDE1+
                            " AND ? BETWEEN "+DbHelper.COLUMN_FENCE_LATITUDE1+" AND "+DbHelper.COLUMN_FENCE_LATITUDE2+"))"+
                            " AND ((" +DbHelper.COLUMN_FENCE_LONGITUDE1+" > "+DbHelper.COLUMN_FENCE_LONGITUDE2+" AND ? BETWEEN "+
                            DbHelper.COLUMN_FENCE_LONGITUDE2+" AND "+DbHelper.COLUMN_FENCE_LONGITUDE1 + ") OR ("+
                            DbHelper.COLUMN_FENCE_LONGITUDE2+" > "+DbHelper.COLUMN_FENCE_LONGITUDE1+
                            " AND ? BETWEEN "+DbHelper.COLUMN_FENCE_LONGITUDE1+" AND "+DbHelper.COLUMN_FENCE_LONGITUDE2+")) AND "
                            + DbHelper.COLUMN_FENCE_TYPE + "=? AND "+ DbHelper.COLUMN_FENCE_USERNAME+"=? AND "+ DbHelper.COLUMN_FENCE_COMPANY+ "=?"
                    , new String[]{String.valueOf(location.getLatitude()),String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()),String.valueOf(location.getLongitude()),
                            actionData.getGpsCheckType().get(i),
                            preferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT),
                            preferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)}, null, null,null);
            // The count is taken before closing, so each cursor is released within its own loop
            // pass.
            count += fences.getCount();
            fences.close();
        }
        database.close();
        if (count <= 0){
            clockInData.setClockinState(Const.CLOCKIN_STATE_ERROR); // No action: user not in valid fence
            // The message is a localized string resource looked up through the context.
            clockInData.setResultMessage(context.getString(R.string.error_no_valid_fence));
        }
    }
}
