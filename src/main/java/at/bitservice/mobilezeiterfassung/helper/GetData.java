/*
 * Downloads a user's terminal configuration and master data from the time-tracking web service in
 * the background, copies it into shared preferences and the local SQLite database, and then
 * uploads clock-ins recorded offline. The constructor opens one writable database that the whole
 * run shares. onPreExecute takes the credentials from the callback and shows a progress dialog.
 * doInBackground logs in and then runs each fetch step in a fixed order, and onPostExecute closes
 * the database and reports the combined result. Every step writes its outcome into the fetchLog
 * table, and a failing step clears the shared result flag while the remaining steps still run.
 */
package at.bitservice.mobilezeiterfassung.helper;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import at.bitservice.mobilezeiterfassung.Const;
import at.bitservice.mobilezeiterfassung.CredentialContainer;
import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.Util;
import at.bitservice.mobilezeiterfassung.database.DbHelper;
import at.bitservice.mobilezeiterfassung.webservice.WebService;
import at.bitservice.mobilezeiterfassung.webservice.WebServiceUtil;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ClockInData;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.GpsFence;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ProjectState;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Terminal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * One-shot background task. Its Boolean result is true unless login fails or the terminal,
 * project, project-state, cost-center, workplace, employee or offline clock-in request fails.
 * Configuration hash failures and single offline rows that cannot be read are only logged.
 */
public class GetData extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Shown in onPreExecute and dismissed in onPostExecute, so it stays up for the whole
     * background run.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private Callback callback;
    /**
     * Filled from the callback on the UI thread before doInBackground runs. login sends it, and
     * getTerminal stores its username and company.
     */
    private AuthCredentials authCredentials;
    private DbHelper dbHelper;
    /**
     * Opened once in the constructor and shared by every step and by the log writer. It is closed
     * in onPostExecute, after all writes of the run.
     */
    private SQLiteDatabase db;
    private SharedPreferences sharedPreferences;

    /**
     * Record counts set by storeGpsFences and getProjectStates. A count stays 0 when its step
     * failed or was skipped, and all of them feed the summary log entry written at the end of
     * doInBackground.
     */
    private int projectsCount = 0;
    private int projectStatesCount = 0;
    private int costCentersCount = 0;
    private int workplacesCount = 0;
    private int employeeCount = 0;

    /**
     * Overall outcome shared by all steps. It starts true and is only ever set to false, so one
     * failing step makes the whole run report failure.
     */
    private Boolean result = true;

    /**
     * Status codes written to the result column of fetchLog entries. success and error are also
     * written to logging rows after an offline upload.
     */
    private int success = 0;
    private int warning = 1;
    private int error = 2;
    private int unknown = 3;

    /**
     * Runs on the caller's thread and opens the database right away, before execute is called.
     */
    public GetData(Context context, Callback callback)
    {
        this.context = context;
        this.callback = callback;
        this.dbHelper = new DbHelper(context);
        this.db = dbHelper.getWritableDatabase();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onPreExecute()
    {
        // Credentials are taken here, on the UI thread as the task starts, rather than in the
        // constructor.
        this.authCredentials = callback.preExecutionCallback();

        this.progressDialog = ProgressDialog.show(context, "", context.getString(R.string.get_data_progress_dialog_message));
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // The server address comes from preferences and falls back to the default constant when
        // none is stored.
        WebService webService = WebServiceUtil.createBitWebservice(sharedPreferences.getString("webservice.address", Const.PREFERENCE_SERVER_ADDRESS_DEFAULT));

        try
        {
            // An IOException from login jumps to the outer catch. That skips every other request
            // and logs the login as an error.
            String token = login(webService);
            // offline.login is removed whenever the login request returned a response, even one
            // that carried no token.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("offline.login");
            editor.apply();

            // A null token means login failed and has already set result to false. No further
            // request is made, but the summary entry below is still logged.
            if(token != null)
            {
                // Each step sits in its own try block, so a connection failure in one is logged
                // and the following steps still run.
                try {
                    // Terminal settings come first because they set offline.clockin, which
                    // sendOfflineClockIn reads at the end of the same run.
                    getTerminal(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_terminal), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    // Unlike the other steps, a connection failure here is logged with the unknown
                    // status and leaves result untouched.
                    getConfigurationHash(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    logDataFetching(db, unknown, context.getString(R.string.get_data_action_configuration_hash), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    getProjects(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_projects), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    getProjectStates(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_project_states), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    getCostCenters(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_cost_center), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    getWorkplaces(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_workplaces), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    getEmployee(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_employee), context.getString(R.string.get_data_message_connection_error));
                }

                try {
                    // Runs last, after the master data is refreshed. It only sends anything when
                    // the terminal allows offline clock-in and unsent rows exist.
                    sendOfflineClockIn(webService, token);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_offline_clock_in), context.getString(R.string.get_data_message_connection_error));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            logDataFetching(db, error, context.getString(R.string.get_data_action_login), context.getString(R.string.get_data_message_connection_error));
        }

        // also log when datafetching finished in any case but with summary
        logDataFetching(db, success, context.getString(R.string.get_data_action_get_data), context.getString(R.string.get_data_message_summary, projectsCount, projectStatesCount, costCentersCount, workplacesCount, employeeCount));

        // The summary entry is written whether or not login worked, with zero counts for steps
        // that stored no data.
        return result;
    }

    /**
     * Reads the terminal configuration and replaces the cached terminal settings in shared
     * preferences, including the list of terminal actions serialized to JSON.
     */
    private void getTerminal(WebService webService, String token) throws IOException {
        // execute blocks this background thread until the response arrives. Connection failures
        // surface as IOException to the catch in doInBackground.
        Response<_48100Terminal> terminalResponse = webService.getTerminal(token).execute();

        if(terminalResponse.isSuccessful())
        {
            // All removes and puts go through one editor and take effect together at apply.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("max.loggedin");
            editor.remove("max.refresh");
            editor.remove("gps.enabled");
            editor.remove("gps.accuracy");
            editor.remove("gps.timeout");
            editor.remove("secondPage.timeout");
            editor.remove("secondPage.autoAccept");
            editor.remove("terminal.actions");
            editor.remove("remarkPage.timeout");
            editor.remove("dynmaicDataUpdate");
            editor.remove("last.activity.time.format");
            editor.remove("offline.clockin");
            editor.remove("terminal.user");
            editor.remove("terminal.company");
            editor.remove("kerberos.used");
            editor.remove("demoActive");

            editor.putInt("max.loggedin", terminalResponse.body().getMaxDaysLoggedIn());
            editor.putInt("max.refresh", terminalResponse.body().getMaxDaysRefresh());
            editor.putBoolean("gps.enabled", terminalResponse.body().isGpsEnabled());
            // SharedPreferences has no double type, so the accuracy is stored as a float.
            editor.putFloat("gps.accuracy", (float) terminalResponse.body().getGpsMinAccuracy());
            editor.putInt("gps.timeout", terminalResponse.body().getGpsTimeOut());
            editor.putInt("secondPage.timeout", terminalResponse.body().getSecondPageTimeOut());
            editor.putBoolean("secondPage.autoAccept", terminalResponse.body().isSecondPageAutoAccept());
            editor.putBoolean("demoActive", terminalResponse.body().isDemoActive());
            editor.putInt("remarkPage.timeout", terminalResponse.body().getTimeOutRemark());
            editor.putBoolean("offline.clockin", terminalResponse.body().isAllowOfflineClockIn());
            editor.putBoolean("dynmaicDataUpdate", terminalResponse.body().isDynamicDataUpdate());
            editor.putString("last.activity.time.format", terminalResponse.body().getLastActivityFormat());
            // User and company come from the credentials used for login, not from the server
            // response.
            editor.putString("terminal.user", authCredentials.getUsername());
            editor.putString("terminal.company", authCredentials.getCompany());
            editor.putBoolean("kerberos.used", terminalResponse.body().isUsesKerberos());

            // do not encrypt if kerberos is used, so only non Kerberos Passwords should be encrypted
            if(!terminalResponse.body().isUsesKerberos())
                editor.putString("current.user.password", Util.encryptPassword(CredentialContainer.getInstance().getPassword()));

            // serialize actions
            ObjectMapper objectMapper = new ObjectMapper();
            // A serialization failure marks the run failed and is logged, but the other terminal
            // settings are still applied. terminal.actions stays removed in that case.
            try
            {
                String actionsJson = objectMapper.writeValueAsString(terminalResponse.body().get48100Actions());
                editor.putString("terminal.actions", actionsJson);
            }
            catch (JsonProcessingException e)
            {
                e.printStackTrace();
                result = false;
                logDataFetching(db, warning, context.getString(R.string.get_data_action_terminal), context.getString(R.string.get_data_message_terminal_actions_serialization_error));
            }

            // apply changes the in-memory preferences at once and writes to disk later, so later
            // steps in this run, such as sendOfflineClockIn, already see the new values.
            editor.apply();

            // Login is the only earlier step and it succeeded, so result can only be false here
            // through the serialization catch. The success entry is therefore skipped exactly when
            // the actions could not be stored.
            if(result)
                logDataFetching(db, success, context.getString(R.string.get_data_action_terminal), context.getString(R.string.get_data_message_terminal_success));
        }
        else
        {
            // 401 and 400 are logged as warnings. Any other code, e.g. 500, is logged as an error
            // that carries the code. In every case the run is marked failed.
            switch(terminalResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_terminal), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_terminal), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_terminal), context.getString(R.string.get_data_message_unknown_error, terminalResponse.code()));
                    break;
            }

            result = false;
        }
    }

    /**
     * Stores the server's configuration hash as an int. Neither failure path changes result, so a
     * missing hash never fails the refresh.
     */
    private void getConfigurationHash(WebService webService, String token) throws IOException {
        Response<Integer> configHashResponse = webService.getConfigHash(token).execute();

        if(configHashResponse.isSuccessful())
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("configurationHash");
            editor.putInt("configurationHash", configHashResponse.body());
            editor.apply();

            logDataFetching(db, success, context.getString(R.string.get_data_action_configuration_hash), context.getString(R.string.get_data_message_configuration_hash_success, configHashResponse.body()));
        }
        else
        {
            switch(configHashResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_configuration_hash), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_configuration_hash), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_configuration_hash), context.getString(R.string.get_data_message_unknown_error, configHashResponse.code()));
            }
        }
    }

    /**
     * Projects arrive as GPS fences and are stored under the Project type, replacing the current
     * user's previous project fences.
     */
    private void getProjects(WebService webService, String token) throws IOException {
        Response<List<GpsFence>> projectsResponse = webService.getProjects(token).execute();

        if(projectsResponse.isSuccessful())
        {
            storeGpsFences(projectsResponse.body(), "Project");
            logDataFetching(db, success, context.getString(R.string.get_data_action_projects), context.getString(R.string.get_data_message_projects_success));
        }
        else
        {
            switch(projectsResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_projects), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_projects), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_projects), context.getString(R.string.get_data_message_unknown_error, projectsResponse.code()));
            }

            result = false;
        }
    }

    /**
     * Replaces the current user's project states with the server list. On a non-success response
     * the stored states are kept and the run is marked failed.
     */
    private void getProjectStates(WebService webService, String token) throws IOException {
        Response<List<ProjectState>> projectStatesResponse = webService.getProjectStates(token).execute();

        if(projectStatesResponse.isSuccessful())
        {
            // first delete the saved project states of the current user
            db.delete("project_states",  "username=? AND company=?", new String[] {
                    sharedPreferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT),
                    sharedPreferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)});

            // The count is taken from the response list itself, e.g. 12 states gives 12 in the
            // summary, whatever the individual inserts return.
            projectStatesCount = projectStatesResponse.body().size();

            // then store them
            for(ProjectState projectState : projectStatesResponse.body())
            {
                ContentValues projectStatesValues = new ContentValues();

                projectStatesValues.put("state_id", projectState.getId());
                projectStatesValues.put("description", projectState.getDescription());
                projectStatesValues.put("project", projectState.getProject());
                projectStatesValues.put("state", projectState.getState());
                // Rows are inserted with the username and company of each server record, while the
                // delete above matched the values held in preferences.
                projectStatesValues.put("username", projectState.getUsername());
                projectStatesValues.put("company", projectState.getCompany());
                db.insert("project_states", null, projectStatesValues);
            }

            logDataFetching(db, success, context.getString(R.string.get_data_action_project_states), context.getString(R.string.get_data_message_project_states_success));
        }
        else
        {
            switch(projectStatesResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_project_states), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_project_states), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_project_states), context.getString(R.string.get_data_message_unknown_error, projectStatesResponse.code()));
            }

            result = false;
        }
    }

    /**
     * Cost centers are stored as GPS fences of type CostCenter. A non-success response keeps the
     * old rows and marks the run failed.
     */
    private void getCostCenters(WebService webService, String token) throws IOException {
        Response<List<GpsFence>> costcentersResponse = webService.getCostcenters(token).execute();

        if(costcentersResponse.isSuccessful())
        {
            storeGpsFences(costcentersResponse.body(), "CostCenter");
            logDataFetching(db, success, context.getString(R.string.get_data_action_cost_center), context.getString(R.string.get_data_message_cost_centers_success));
        }
        else
        {
            switch(costcentersResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_cost_center), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_cost_center), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_cost_center), context.getString(R.string.get_data_message_unknown_error, costcentersResponse.code()));
            }

            result = false;
        }
    }

    /**
     * Workplaces are stored as GPS fences of type Workplace. A non-success response keeps the old
     * rows and marks the run failed.
     */
    private void getWorkplaces(WebService webService, String token) throws IOException {
        Response<List<GpsFence>> workplacesResponse = webService.getWorkplaces(token).execute();

        if(workplacesResponse.isSuccessful())
        {
            storeGpsFences(workplacesResponse.body(), "Workplace");
            logDataFetching(db, success, context.getString(R.string.get_data_action_workplaces), context.getString(R.string.get_data_message_workplaces_success));
        }
        else
        {
            switch(workplacesResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_workplaces), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_workplaces), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_workplaces), context.getString(R.string.get_data_message_unknown_error, workplacesResponse.code()));
            }

            result = false;
        }
    }

    /**
     * Employee data is also delivered as a list of GPS fences and stored under the Employee type.
     */
    private void getEmployee(WebService webService, String token) throws IOException {
        Response<List<GpsFence>> employeeResponse = webService.getEmployee(token).execute();

        if(employeeResponse.isSuccessful())
        {
            storeGpsFences(employeeResponse.body(), "Employee");
            logDataFetching(db, success, context.getString(R.string.get_data_action_employee), context.getString(R.string.get_data_message_employee_success));
        }
        else
        {
            switch(employeeResponse.code())
            {
                case 401:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_employee), context.getString(R.string.get_data_message_user_not_authorized));
                    break;
                case 400:
                    logDataFetching(db, warning, context.getString(R.string.get_data_action_employee), context.getString(R.string.get_data_message_bad_request_no_token));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_employee), context.getString(R.string.get_data_message_unknown_error, employeeResponse.code()));
            }

            result = false;
        }
    }

    /**
     * Uploads clock-ins recorded while offline for the current user and company, then marks each
     * one the server answers for as sent.
     */
    private void sendOfflineClockIn(WebService webService, String token) throws IOException {
        // The flag defaults to false, so nothing is sent until a stored terminal configuration
        // allows offline clock-in.
        if(sharedPreferences.getBoolean("offline.clockin", false)) {
            // Selects only rows with clockInSent 0 for the user and company held in preferences.
            // Of the listed columns, only clockInData and datetime are read below.
            Cursor cursor = db.query(
                    "logging",
                    new String[]{"clockInData", "id", "timeAccount", "project", "workplace", "costCenter", "datetime"},
                    "clockInSent=? AND company=? AND user=?",
                    new String[]{"0", sharedPreferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT), sharedPreferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT)},
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    List<ClockInData> clockInList = new ArrayList<>();
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Disabled so deserialized date values are not shifted to the mapper's time
                    // zone.
                    objectMapper.disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE);

                    while (cursor.moveToNext()) {
                        try {
                            String clockInDataJson = cursor.getString(cursor.getColumnIndex("clockInData"));
                            // Each row's JSON is read into ClockInDataHolder and copied field by
                            // field into a ClockInData for the request.
                            ClockInDataHolder clockInDataHolder = objectMapper.readValue(clockInDataJson, ClockInDataHolder.class);

                            ClockInData clockInData = new ClockInData();
                            clockInData.setTimezoneOffset(clockInDataHolder.getTimezoneOffset());
                            clockInData.setManualTimeSet(clockInDataHolder.isManualTimeSet());
                            clockInData.setTimeAccount(clockInDataHolder.getTimeAccount());
                            clockInData.setTimeAccountDescription(clockInDataHolder.getTimeAccountDescription());
                            clockInData.setProject(clockInDataHolder.getProject());

                            // The project state is copied only when its description is present. A
                            // holder with a state but no description is sent without either.
                            if(clockInDataHolder.getProjectStateDescription() != null) {
                                clockInData.setProjectState(clockInDataHolder.getProjectState());
                                clockInData.setProjectStateDescription(clockInDataHolder.getProjectStateDescription());
                            }

                            clockInData.setRemark(clockInDataHolder.getRemark());

                            // Coordinates count as absent when either one is exactly 0.0. For
                            // example, latitude 48.2 with longitude 0.0 sends no position at all.
                            if (clockInDataHolder.getLatitude() != 0.0d && clockInDataHolder.getLongitude() != 0.0d) {
                                clockInData.setLatitude(clockInDataHolder.getLatitude());
                                clockInData.setLongitude(clockInDataHolder.getLongitude());
                            }

                            clockInData.setCostCenter(clockInDataHolder.getCostCenter());
                            clockInData.setWorkplace(clockInDataHolder.getWorkplace());

                            // The timestamp comes from the row's datetime column, not from the
                            // JSON. It is the same text the status update below matches against.
                            DateTime dateTime = DateTime.parse(cursor.getString(cursor.getColumnIndex("datetime")));
                            clockInData.setDateTime(dateTime.toDate());

                            clockInData.setType("OFFLINE");

                            clockInList.add(clockInData);
                        } catch (IOException e) {
                            // A row that cannot be read is logged and left out of the batch. It
                            // keeps clockInSent 0 and is selected again on the next run.
                            e.printStackTrace();
                            logDataFetching(db, error, context.getString(R.string.get_data_action_offline_clock_in), context.getString(R.string.get_data_message_offline_clock_in_deserialization_error));
                        }
                    }

                    // The server expects the list under the data key. Unreadable rows are missing
                    // from it, so the list can be empty even though rows were found.
                    Map<String, List<ClockInData>> clockInDataMap = new HashMap<>();
                    clockInDataMap.put("data", clockInList);

                    Response<Map<String, List<Date>>> offlineClockInResponse = webService.postClockInOffline(token, clockInDataMap).execute();

                    if (offlineClockInResponse.isSuccessful()) {
                        // The response lists the dates of accepted and rejected entries. Each date
                        // is turned back into a DateTime string and matched against
                        // logging.datetime as exact text, so only rows whose stored string has
                        // that same form are updated.
                        for (Date date : offlineClockInResponse.body().get("success")) {
                            ContentValues values = new ContentValues();
                            values.put("clockInSent", 1);
                            values.put("result", success);
                            DateTime dateTime = new DateTime(date);
                            db.update("logging", values, "datetime=?", new String[]{dateTime.toString()});
                        }

                        // Times the server reports as failed are marked as sent as well, which
                        // takes them out of the next offline batch, but with the error result.
                        for (Date date : offlineClockInResponse.body().get("failed")) {
                            ContentValues values = new ContentValues();
                            values.put("clockInSent", 1);
                            values.put("result", error);
                            DateTime dateTime = new DateTime(date);
                            db.update("logging", values, "datetime=?", new String[]{dateTime.toString()});
                        }

                        // The summary counts are the sizes of the two response lists, e.g. 3
                        // accepted and 1 rejected.
                        logDataFetching(db, success, context.getString(R.string.get_data_action_offline_clock_in),
                                context.getString(R.string.get_data_message_offline_clock_in_summary,
                                        offlineClockInResponse.body().get("success").size(),
                                        offlineClockInResponse.body().get("failed").size()));
                    } else {
                        switch (offlineClockInResponse.code()) {
                            case 401:
                                logDataFetching(db, warning, context.getString(R.string.get_data_action_offline_clock_in), context.getString(R.string.get_data_message_user_not_authorized));
                                break;
                            case 400:
                                logDataFetching(db, warning, context.getString(R.string.get_data_action_offline_clock_in), context.getString(R.string.get_data_message_bad_request_no_token));
                                break;
                            default:
                                logDataFetching(db, error, context.getString(R.string.get_data_action_offline_clock_in), context.getString(R.string.get_data_message_unknown_error, offlineClockInResponse.code()));
                        }

                        // On a non-success status no row is updated, so the whole batch stays
                        // unsent and is selected again on the next run.
                        result = false;
                    }
                }

                // Reached whether or not any rows were found.
                cursor.close();
            }
        }
    }

    /**
     * Posts the credentials and returns the token, or returns null after logging why login failed.
     * Every path other than the token return sets result to false.
     */
    private String login(WebService webService) throws IOException {
        Response<AuthToken> loginResponse = webService.login(authCredentials).execute();

        if(loginResponse.isSuccessful())
        {
            AuthToken authToken = loginResponse.body();

            if(authToken != null)
            {
                logDataFetching(db, success, context.getString(R.string.get_data_action_login), context.getString(R.string.get_data_message_login_success));
                return authToken.getToken();
            }
            else
            {
                logDataFetching(db, error, context.getString(R.string.get_data_action_login), context.getString(R.string.get_data_message_login_no_token_received_error));
            }
        }
        else
        {
            // 403 is logged as rejected credentials; any other code is logged with its number.
            switch(loginResponse.code())
            {
                case 403:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_login), context.getString(R.string.get_data_message_login_wrong_credentials_error));
                    break;
                default:
                    logDataFetching(db, error, context.getString(R.string.get_data_action_login), context.getString(R.string.get_data_message_unknown_error, loginResponse.code()));
            }
        }

        // Reached when the body held no token or the status was not successful.
        this.result = false;

        return null;
    }

    /**
     * Replaces the current user's fences of one type. It deletes the stored rows with that type,
     * inserts every fence from the response, and records the list size for the summary.
     */
    private void storeGpsFences(List<GpsFence> gpsFenceData, String type) {
        // first delete the stored GPS fences of this type for the current user
        db.delete(
                "gpsFences",
                "type=? AND username=? AND company=?",
                new String[] {
                        type,
                        sharedPreferences.getString("current.user", Const.PREFERENCE_USERNAME_DEFAULT),
                        sharedPreferences.getString("current.user.company", Const.PREFERENCE_COMPANY_DEFAULT)
                }
        );

        // The type argument picks which summary counter gets the list size. A type not listed here
        // leaves all counters unchanged.
        switch(type)
        {
            case "Project":
                projectsCount = gpsFenceData.size();
                break;
            case "CostCenter":
                costCentersCount = gpsFenceData.size();
                break;
            case "Employee":
                employeeCount = gpsFenceData.size();
                break;
            case "Workplace":
                workplacesCount = gpsFenceData.size();
                break;
        }

        for (GpsFence gpsFence : gpsFenceData) {
            ContentValues gpsFenceValues = new ContentValues();
            // Inserted rows take type, username and company from each fence. The delete above
            // matches them on the next run only if these equal the type argument and the
            // preference values.
            gpsFenceValues.put("type", gpsFence.getType());
            gpsFenceValues.put("number", gpsFence.getNumber());
            gpsFenceValues.put("description", gpsFence.getDescription());
            gpsFenceValues.put("costcenter", gpsFence.getCostCenter());
            gpsFenceValues.put("latitude1", gpsFence.getLatitude1());
            gpsFenceValues.put("longitude1", gpsFence.getLongitude1());
            gpsFenceValues.put("latitude2", gpsFence.getLatitude2());
            gpsFenceValues.put("longitude2", gpsFence.getLongitude2());
            gpsFenceValues.put("company", gpsFence.getCompany());
            gpsFenceValues.put("username", gpsFence.getUsername());
            db.insert("gpsFences", null, gpsFenceValues);
        }
    }

    /**
     * Runs on the UI thread after doInBackground. The parameter is the value doInBackground
     * returned, i.e. the result field.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        this.progressDialog.dismiss();

        // refresh.datetime records the last fully successful refresh. A failed run leaves the
        // previous time in place.
        if(result) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.remove("refresh.datetime");
            editor.putString("refresh.datetime", DateTime.now().toString());
            editor.apply();

            // the refresh was successful, so reset the update flag
            if(sharedPreferences.getBoolean("updateOccured", true)) {
                // updateOccured is read with a default of true, so a missing key is also written
                // as false.
                SharedPreferences.Editor updatePreferencesEditor = sharedPreferences.edit();
                updatePreferencesEditor.putBoolean("updateOccured", false);
                updatePreferencesEditor.apply();
            }
        }

        // The database is closed after the preference work and before the callback, and the
        // callback only runs once the dialog is gone.
        this.db.close();

        callback.postExecutionCallBack(result);
    }

    /**
     * Appends one fetchLog row with the current time as Joda's ISO string, the action label, the
     * message and the status code. It is static and writes to whichever database it is given.
     */
    private static void logDataFetching(SQLiteDatabase db, int result, String action, String message)
    {
        ContentValues logValues = new ContentValues();
        logValues.put("datetime", DateTime.now().toString());
        logValues.put("action", action);
        logValues.put("message", message);
        logValues.put("result", result);
        db.insert("fetchLog", null, logValues);
    }

    /**
     * Hooks for the task's owner. preExecutionCallback supplies the login credentials on the UI
     * thread before the run, and postExecutionCallBack receives the overall result after the
     * database is closed.
     */
    public interface Callback
    {
        AuthCredentials preExecutionCallback();
        void postExecutionCallBack(Boolean result);
    }
}
