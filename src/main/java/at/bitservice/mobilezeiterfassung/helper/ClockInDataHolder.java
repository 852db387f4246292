/*
 * Carries one clock-in's data between Android components as a Parcelable and into
 * SharedPreferences as JSON. That data covers the time account, project, cost center and workplace
 * codes with their descriptions, the states, the result message, the remark, the location and the
 * time flags. A Parcel holds no field names, so the Parcel constructor and writeToParcel must list
 * the fields in the same order with the same types. writeJsonObject instead lets Jackson discover
 * the data through the public getters. EvaluateActions creates and fills instances.
 */
package at.bitservice.mobilezeiterfassung.helper;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import at.bitservice.mobilezeiterfassung.Const;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

// Parcelable's own getters (such as getStability) are written too; reading skips them.
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClockInDataHolder implements Parcelable{

    private int timeAccount;
    /**
     * clockinState is set to Const.CLOCKIN_STATE_ERROR by the fence check in EvaluateActions;
     * otherwise it keeps the int default of 0.
     */
    private int clockinState;
    private int projectState;
    private int timezoneOffset;
    /**
     * Starts as undefined, so a holder that is never set reports that state.
     */
    private int manualTimeSet = Const.CLOCKIN_TIME_STATE_UNDEFINED;
    /**
     * The location fields stay 0.0 unless the action asks for the GPS position to be saved and a
     * location is available.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private String project;
    private String costCenter;
    private String workplace;
    private String freeIndex;
    private String timeAccountDescription;
    private String projectDescription;
    private String costCenterDescription;
    private String workplaceDescription;
    private String resultMessage;
    private String secondPageDescription;
    private String remark;
    private String projectStateDescription;
    /**
     * Defaults to false; in a Parcel it travels as a single byte.
     */
    private boolean clockinSent;

    /**
     * No-argument constructor, used by EvaluateActions and also needed by Jackson to create
     * instances when reading JSON.
     */
    public ClockInDataHolder() {
        super();
    }

    /**
     * Rebuilds a holder by reading fields in exactly the order writeToParcel wrote them. Adding,
     * removing or reordering a field on only one side shifts every later read and corrupts the
     * result.
     */
    protected ClockInDataHolder(Parcel in) {
        timeAccount = in.readInt();
        timeAccountDescription = in.readString();
        project = in.readString();
        projectDescription = in.readString();
        costCenter = in.readString();
        costCenterDescription = in.readString();
        workplace = in.readString();
        workplaceDescription = in.readString();
        secondPageDescription = in.readString();
        freeIndex = in.readString();
        clockinState = in.readInt();
        resultMessage = in.readString();
        remark = in.readString();
        projectState = in.readInt();
        projectStateDescription = in.readString();
        // Any nonzero byte means true, matching the 1 or 0 that writeToParcel writes.
        clockinSent = in.readByte() != 0;
        timezoneOffset = in.readInt();
        manualTimeSet = in.readInt();

        // The location is read last because writeToParcel writes it last.
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readFloat();
    }

    /**
     * Required by the Parcelable contract: Android looks up this static CREATOR field to unparcel
     * single holders and arrays of them.
     */
    public static final Creator<ClockInDataHolder> CREATOR = new Creator<ClockInDataHolder>() {
        @Override
        public ClockInDataHolder createFromParcel(Parcel in) {
            return new ClockInDataHolder(in);
        }

        @Override
        public ClockInDataHolder[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework then fills.
            return new ClockInDataHolder[size];
        }
    };

    /**
     * Returns the same int field as isManualTimeSet; both accessors read manualTimeSet.
     */
    public int getManualTimeSet() {
        return manualTimeSet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public int isManualTimeSet() {
        return manualTimeSet;
    }

    public void setManualTimeSet(int manualTimeSet) {
        this.manualTimeSet = manualTimeSet;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getProjectState() {
        return projectState;
    }

    public void setProjectState(int projectState) {
        this.projectState = projectState;
    }

    public String getProjectStateDescription() {
        return projectStateDescription;
    }

    public void setProjectStateDescription(String projectStateDescription) {
        this.projectStateDescription = projectStateDescription;
    }

    public int getTimeAccount() {
        return timeAccount;
    }

    public void setTimeAccount(int timeAccount) {
        this.timeAccount = timeAccount;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getFreeIndex() {
        return freeIndex;
    }

    public void setFreeIndex(String freeIndex) {
        this.freeIndex = freeIndex;
    }

    public int getClockinState() {
        return clockinState;
    }

    public void setClockinState(int clockinState) {
        this.clockinState = clockinState;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getTimeAccountDescription() {
        return timeAccountDescription;
    }

    public void setTimeAccountDescription(String timeAccountDescription) {
        this.timeAccountDescription = timeAccountDescription;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public String getCostCenterDescription() {
        return costCenterDescription;
    }

    public void setCostCenterDescription(String costCenterDescription) {
        this.costCenterDescription = costCenterDescription;
    }

    public String getWorkplaceDescription() {
        return workplaceDescription;
    }

    public void setWorkplaceDescription(String workplaceDescription) {
        this.workplaceDescription = workplaceDescription;
    }

    public String getSecondPageDescription() {
        return secondPageDescription;
    }

    public void setSecondPageDescription(String secondPageDescription) {
        this.secondPageDescription = secondPageDescription;
    }

    public boolean isClockinSent() {
        return clockinSent;
    }

    public void setClockinSent(boolean clockinSent) {
        this.clockinSent = clockinSent;
    }

    /**
     * Returns 0 because the holder contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Serializes the whole holder with a new Jackson ObjectMapper, through its public getters. The
     * resulting JSON string is stored under clock.in.data.json in the given preferences.
     */
    public void writeJsonObject(SharedPreferences preferences){
        SharedPreferences.Editor editor = preferences.edit();
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            editor.putString("clock.in.data.json", objectMapper.writeValueAsString(this));
        } catch (JsonProcessingException e) {
            // On a serialization error the stack trace is printed and nothing is put, so the apply
            // below leaves any earlier stored JSON unchanged.
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * The order here defines the Parcel layout that the Parcel constructor reads: ints and strings
     * first, then one byte for clockinSent, two more ints, and finally two doubles and a float for
     * the location.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeAccount);
        dest.writeString(timeAccountDescription);
        dest.writeString(project);
        dest.writeString(projectDescription);
        dest.writeString(costCenter);
        dest.writeString(costCenterDescription);
        dest.writeString(workplace);
        dest.writeString(workplaceDescription);
        dest.writeString(secondPageDescription);
        dest.writeString(freeIndex);
        dest.writeInt(clockinState);
        dest.writeString(resultMessage);
        dest.writeString(remark);
        dest.writeInt(projectState);
        dest.writeString(projectStateDescription);
        dest.writeByte((byte) (clockinSent ? 1 : 0));
        dest.writeInt(timezoneOffset);
        dest.writeInt(manualTimeSet);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
    }
}
