/*
 * Holds the values of one clock-in for Jackson to write as a JSON object: the caller fills it
 * through the setters, and the serializer emits the declared properties in the listed order along
 * with any entries of additionalProperties. At class level every property is written even when
 * null, so unset strings and dateTime appear as null and unset ints as 0. Only latitude and
 * longitude override this and are dropped while null. Equality and hash code cover all fourteen
 * declared fields and the extra map, so two instances are equal only when every value, including
 * each coordinate's null state, matches.
 */
package at.bitservice.mobilezeiterfassung.webservice.entities._48100;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Request body of new_clockin, and one entry of the list sent to new_clockinoffline. It is only
 * written, so it has setters and no getters. Latitude and longitude stay null unless set and are
 * then left out of the JSON instead of being sent as 0.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
    "timeAccount",
    "timeAccountDescription",
    "dateTime",
    "timezoneOffset",
    "manualTimeSet",
    "latitude",
    "longitude",
    "project",
    "projectState",
    "projectStateDescription",
    "remark",
    "workplace",
    "costCenter",
    "type"
})
public class ClockInData {

    // Primitive, so an unset account is sent as 0 rather than left out.
    @JsonProperty("timeAccount")
    private int timeAccount;
    @JsonProperty("timeAccountDescription")
    private String timeAccountDescription;
    // With Jackson's default settings a java.util.Date is written as epoch milliseconds; the
    // mapper configuration decides the actual format.
    @JsonProperty("dateTime")
    private Date dateTime;
    @JsonProperty("timezoneOffset")
    private int timezoneOffset;
    @JsonProperty("manualTimeSet")
    private int manualTimeSet;
    // Property-level NON_NULL overrides the class-level ALWAYS; the boxed Double is what makes the
    // null state possible, since a primitive double would always hold a value.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("latitude")
    private Double latitude;
    // Same rule as latitude: left out of the JSON until setLongitude is called.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("longitude")
    private Double longitude;
    @JsonProperty("project")
    private String project;
    // Like the other ints, 0 when unset and always written.
    @JsonProperty("projectState")
    private int projectState;
    @JsonProperty("projectStateDescription")
    private String projectStateDescription;
    @JsonProperty("remark")
    private String remark;
    @JsonProperty("workplace")
    private String workplace;
    @JsonProperty("costCenter")
    private String costCenter;
    @JsonProperty("type")
    private String type;
    // Fields the class does not declare, written out on serialization.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Empty constructor
     */
    public ClockInData() {
    }

    /**
     *
     * @param timeAccount
     *     The timeAccount
     */
    @JsonProperty("timeAccount")
    public void setTimeAccount(int timeAccount) {
        this.timeAccount = timeAccount;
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
     * @param dateTime
     *     The dateTime
     */
    @JsonProperty("dateTime")
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     *
     * @param timezoneOffset
     *     The timezoneOffset
     */
    @JsonProperty("timezoneOffset")
    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    /**
     *
     * @param manualTimeSet
     *     The manualTimeSet
     */
    @JsonProperty("manualTimeSet")
    public void setManualTimeSet(int manualTimeSet) {
        this.manualTimeSet = manualTimeSet;
    }

    /**
     *
     * @param latitude
     *     The latitude
     */
    @JsonProperty("latitude")
    public void setLatitude(double latitude) {
        // Takes a primitive and boxes it, so once a coordinate is set it cannot be reset to null
        // through this setter.
        this.latitude = latitude;
    }

    /**
     *
     * @param longitude
     *     The longitude
     */
    @JsonProperty("longitude")
    public void setLongitude(double longitude) {
        // Same as setLatitude: no way back to null.
        this.longitude = longitude;
    }

    /**
     *
     * @param project
     *     The project
     */
    @JsonProperty("project")
    public void setProject(String project) {
        this.project = project;
    }

    /**
     *
     * @param projectState
     *     The projectState
     */
    @JsonProperty("projectState")
    public void setProjectState(int projectState) {
        this.projectState = projectState;
    }

    /**
     *
     * @param projectStateDescription
     *     The projectStateDescription
     */
    @JsonProperty("projectStateDescription")
    public void setProjectStateDescription(String projectStateDescription) {
        this.projectStateDescription = projectStateDescription;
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

    /**
     *
     * @param workplace
     *     The workplace
     */
    @JsonProperty("workplace")
    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    /**
     *
     * @param costCenter
     *     The costCenter
     */
    @JsonProperty("costCenter")
    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    /**
     *
     * @param type
     *     The type
     */
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    // Jackson writes each map entry as an extra top-level property beside the declared ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated name replaces the earlier value.
        this.additionalProperties.put(name, value);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects get equal hash codes; changing any
        // field after putting the object in a hash set or map changes its hash.
        return new HashCodeBuilder().append(timeAccount).append(timeAccountDescription).append(dateTime).append(timezoneOffset).append(manualTimeSet).append(latitude).append(longitude).append(project).append(projectState).append(projectStateDescription).append(remark).append(workplace).append(costCenter).append(type).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) answers false; subclasses also pass this
        // check.
        if ((other instanceof ClockInData) == false) {
            return false;
        }
        ClockInData rhs = ((ClockInData) other);
        // Doubles and the Date are compared with their equals, so a null coordinate differs from
        // any set one, and dateTime must match to the millisecond.
        return new EqualsBuilder().append(timeAccount, rhs.timeAccount).append(timeAccountDescription, rhs.timeAccountDescription).append(dateTime, rhs.dateTime).append(timezoneOffset, rhs.timezoneOffset).append(manualTimeSet, rhs.manualTimeSet).append(latitude, rhs.latitude).append(longitude, rhs.longitude).append(project, rhs.project).append(projectState, rhs.projectState).append(projectStateDescription, rhs.projectStateDescription).append(remark, rhs.remark).append(workplace, rhs.workplace).append(costCenter, rhs.costCenter).append(type, rhs.type).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

}
