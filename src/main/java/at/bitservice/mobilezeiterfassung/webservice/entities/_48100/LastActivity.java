/*
 * Carries the server's answer about a user's latest activity, which both the last-activity query
 * and a new clock-in return. All six fields are strings taken from JSON as they are, including
 * time, which is not parsed here; unknown keys go to additionalProperties. Like GpsFence, it moves
 * between Android components as a Parcelable whose constructor and writeToParcel must agree on
 * field order. equals and hashCode compare every field plus the extra map.
 */
package at.bitservice.mobilezeiterfassung.webservice.entities._48100;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Null fields are written as JSON null, and keys follow this order.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
    "licenseState",
    "time",
    "timeAccountDescription",
    "detail",
    "projectState",
    "remark"
})
public class LastActivity
    implements Parcelable
{

    private static final long serialVersionUID = 2287419514239453806L;
    // Android needs this to rebuild instances from a Parcel; newArray returns an array of null
    // slots.
    public static final Parcelable.Creator<LastActivity> CREATOR = new Parcelable.Creator<LastActivity>() {
        @Override
        public LastActivity createFromParcel(Parcel in) {
            return new LastActivity(in);
        }

        @Override
        public LastActivity[] newArray(int size) {
            return new LastActivity[size];
        }
    };
    // Free text rather than an enum, so any value the server sends is kept; code reading it has to
    // compare exact strings.
    @JsonProperty("licenseState")
    private String licenseState;
    // Kept as the raw JSON string; no date format is assumed or checked.
    @JsonProperty("time")
    private String time;
    @JsonProperty("timeAccountDescription")
    private String timeAccountDescription;
    @JsonProperty("detail")
    private String detail;
    @JsonProperty("projectState")
    private String projectState;
    @JsonProperty("remark")
    private String remark;
    // Collects JSON keys that have no field of their own. It is not parceled, so a copy made
    // through a Parcel has an empty map.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Empty constructor
     */
    public LastActivity() {
    }

    /**
     * Full args constructor
     * 
     * @param licenseState
     * @param detail
     * @param projectState
     * @param timeAccountDescription
     * @param time
     * @param remark
     */
    public LastActivity(String licenseState, String time, String timeAccountDescription, String detail, String projectState, String remark) {
        // Stores the arguments as given, nulls included.
        this.licenseState = licenseState;
        this.time = time;
        this.timeAccountDescription = timeAccountDescription;
        this.detail = detail;
        this.projectState = projectState;
        this.remark = remark;
    }

    // Must read in writeToParcel's order; Parcel data has no names, so a mismatch would put values
    // in the wrong fields.
    protected LastActivity(Parcel in) {
        this.licenseState = in.readString();
        this.time = in.readString();
        this.timeAccountDescription = in.readString();
        this.detail = in.readString();
        this.projectState = in.readString();
        this.remark = in.readString();
    }

    /**
     * 
     * @return
     *     The licenseState
     */
    @JsonProperty("licenseState")
    public String getLicenseState() {
        return licenseState;
    }

    /**
     * 
     * @param licenseState
     *     The licenseState
     */
    @JsonProperty("licenseState")
    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    /**
     * 
     * @return
     *     The time
     */
    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    /**
     * 
     * @param time
     *     The time
     */
    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 
     * @return
     *     The timeAccountDescription
     */
    @JsonProperty("timeAccountDescription")
    public String getTimeAccountDescription() {
        return timeAccountDescription;
    }

    /**
     * 
     * @param timeAccountDescription
     *     The timeAccountDescription
     */
    @JsonProperty("timeAccountDescription")
    public void setTimeAccountDescription(String timeAccountDescription) {
        this.timeAccountDescription = timeAccountDescription;
    }

    /**
     * 
     * @return
     *     The detail
     */
    @JsonProperty("detail")
    public String getDetail() {
        return detail;
    }

    /**
     * 
     * @param detail
     *     The detail
     */
    @JsonProperty("detail")
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * 
     * @return
     *     The projectState
     */
    @JsonProperty("projectState")
    public String getProjectState() {
        return projectState;
    }

    /**
     * 
     * @param projectState
     *     The projectState
     */
    @JsonProperty("projectState")
    public void setProjectState(String projectState) {
        this.projectState = projectState;
    }

    /**
     * 
     * @return
     *     The remark
     */
    @JsonProperty("remark")
    public String getRemark() {
        return remark;
    }

    /**
     * 
     * @param remark
     *     The remark
     */
    @JsonProperty("remark")
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Hands out the live map, so edits made through it change equals and hashCode results.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Called by Jackson for each unknown key; a later value replaces an earlier one with the
        // same name.
        this.additionalProperties.put(name, value);
    }

    @Override
    public int hashCode() {
        // Uses the same field list as equals, which keeps equal instances at equal hash codes.
        return new HashCodeBuilder().append(licenseState).append(time).append(timeAccountDescription).append(detail).append(projectState).append(remark).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Rejects null as well, since instanceof is false for it.
        if ((other instanceof LastActivity) == false) {
            return false;
        }
        LastActivity rhs = ((LastActivity) other);
        // Strings compare with equals, and two nulls count as equal; a differing extra map alone
        // makes the objects unequal.
        return new EqualsBuilder().append(licenseState, rhs.licenseState).append(time, rhs.time).append(timeAccountDescription, rhs.timeAccountDescription).append(detail, rhs.detail).append(projectState, rhs.projectState).append(remark, rhs.remark).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    @Override
    public int describeContents() {
        // The written data holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the format the Parcel constructor reads back; null strings survive the
        // round trip.
        dest.writeString(this.licenseState);
        dest.writeString(this.time);
        dest.writeString(this.timeAccountDescription);
        dest.writeString(this.detail);
        dest.writeString(this.projectState);
        dest.writeString(this.remark);
    }
}
