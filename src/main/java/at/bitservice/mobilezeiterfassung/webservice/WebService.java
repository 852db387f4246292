/*
 * Declares the HTTP endpoints of the time-recording webservice as a Retrofit interface, which
 * WebServiceUtil.createBitWebservice turns into a working client. Each method returns a Call that
 * does nothing until it is run with execute or enqueue. The flow starts with login, which trades
 * AuthCredentials for an AuthToken. Every call other than the version query and login passes that
 * token in the X-Auth-Token header, and logout ends the session. With the converters that client
 * registers, String, Integer and Boolean values go through the scalar converter and the entity
 * types go through Jackson.
 */
package at.bitservice.mobilezeiterfassung.webservice;

import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthCredentials;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.AuthToken;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ClockInData;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.GpsFence;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.LastActivity;
import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ProjectState;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration.LicenseInformation;
import at.bitservice.mobilezeiterfassung.webservice.entities.configuration._48100Terminal;

import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface WebService {

    /**
     * Needs no token, so it can run before login to check the server version.
     */
    @GET("api/v1/util/version")
    Call<String> getWebserviceVersion();
    @POST("api/v1/48100/auth/login")
    Call<AuthToken> login(@Body AuthCredentials authCredentials);
    @DELETE("api/v1/48100/auth/logout")
    Call<Void> logout(@Header("X-Auth-Token") String authToken);
    /**
     * Returns a plain integer that can be sent back to getVerifyConfigHash.
     */
    @GET("api/v1/48100/data/data_hash")
    Call<Integer> getConfigHash(@Header("X-Auth-Token") String authToken);
    /**
     * Employee, projects, workplaces and cost centers all come back as lists of GpsFence.
     */
    @GET("api/v1/48100/data/employee")
    Call<List<GpsFence>> getEmployee(@Header("X-Auth-Token") String authToken);
    @GET("api/v1/48100/data/projects")
    Call<List<GpsFence>> getProjects(@Header("X-Auth-Token") String authToken);
    @GET("api/v1/48100/data/workplaces")
    Call<List<GpsFence>> getWorkplaces(@Header("X-Auth-Token") String authToken);
    @GET("api/v1/48100/data/costcenters")
    Call<List<GpsFence>> getCostcenters(@Header("X-Auth-Token") String authToken);
    @GET("api/v1/48100/data/project_states")
    Call<List<ProjectState>> getProjectStates(@Header("X-Auth-Token") String authToken);
    @GET("api/v1/48100/data/terminal")
    Call<_48100Terminal> getTerminal(@Header("X-Auth-Token") String authToken);
    /**
     * The explicit Content-Type labels the Integer body as JSON, although the scalar converter
     * writes it as bare digits.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/48100/data/verify_data_hash")
    Call<Boolean> getVerifyConfigHash(@Header("X-Auth-Token") String authToken, @Body Integer configHash);
    @GET("api/v1/48100/activity/last")
    Call<LastActivity> getLastActivity(@Header("X-Auth-Token") String authToken);
    @POST("api/v1/48100/activity/new_clockin")
    Call<LastActivity> postClockIn(@Header("X-Auth-Token") String authToken, @Body ClockInData clockInData);
    /**
     * Sends several stored clock-ins in one request as lists keyed by a string, and gets string
     * keys mapped to lists of dates back.
     */
    @POST("api/v1/48100/activity/new_clockinoffline")
    Call<Map<String,List<Date>>> postClockInOffline(@Header("X-Auth-Token") String authToken, @Body Map<String, List<ClockInData>> offlineClockIns);
    @GET("api/v1/48100/util/license")
    Call<LicenseInformation> getLicense(@Header("X-Auth-Token") String authToken);
    @GET("api/v1/48100/util/license/usage")
    Call<Integer> getLicenseUsage(@Header("X-Auth-Token") String authToken);
    /**
     * The String body goes through the scalar converter, so the admin code is sent as raw text
     * rather than as a quoted JSON string.
     */
    @POST("api/v1/48100/util/terminal/unlock")
    Call<Boolean> postUnlockTerminal(@Header("X-Auth-Token") String authToken, @Body String adminCode);
}
