/*
 * Holds one entry of the lists the webservice returns for employee, projects, workplaces and cost
 * centers: text fields, two latitude/longitude pairs, company and user name. Jackson fills it from
 * JSON through the annotated setters, and keys without a matching field land in
 * additionalProperties, which the any-getter writes back on serialization. The object travels
 * between Android components as a Parcelable, so writeToParcel and the Parcel constructor must
 * handle the ten named fields in the same order. equals and hashCode cover all fields plus the
 * extra map.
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
 * ALWAYS writes null strings as JSON null instead of omitting them; the order list fixes the key
 * order in serialized output.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
    "type",
    "number",
    "description",
    "costCenter",
    "latitude1",
    "longitude1",
    "latitude2",
    "longitude2",
    "company",
    "username"
})
public class GpsFence
    implements Parcelable
{

    private static final long serialVersionUID = 2798844627259330778L;
    // Android looks up this public static CREATOR when unparceling; newArray only allocates an
    // array with null slots.
    public static final Parcelable.Creator<GpsFence> CREATOR = new Parcelable.Creator<GpsFence>() {
        @Override
        public GpsFence createFromParcel(Parcel in) {
            return new GpsFence(in);
        }

        @Override
        public GpsFence[] newArray(int size) {
            return new GpsFence[size];
        }
    };
    @JsonProperty("type")
    private String type;
    @JsonProperty("number")
    private String number;
    @JsonProperty("description")
    private String description;
    @JsonProperty("costCenter")
    private String costCenter;
    // Coordinates are primitives, so a key missing from the JSON leaves 0.0 rather than null. The
    // class checks neither ranges nor how the two pairs relate.
    @JsonProperty("latitude1")
    private double latitude1;
    @JsonProperty("longitude1")
    private double longitude1;
    @JsonProperty("latitude2")
    private double latitude2;
    @JsonProperty("longitude2")
    private double longitude2;
    @JsonProperty("company")
    private String company;
    @JsonProperty("username")
    private String username;
    // Excluded as a property itself; the any-setter and any-getter below fill it and flatten it
    // into the JSON. writeToParcel leaves it out, so an unparceled copy has an empty map and
    // differs from its source under equals whenever the map held entries.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Empty constructor
     */
    public GpsFence() {
    }

    // Reads the fields in exactly the order writeToParcel writes them. Parcel data carries no
    // field names, so adding or moving a field means changing both methods the same way.
    protected GpsFence(Parcel in) {
        this.type = in.readString();
        this.number = in.readString();
        this.description = in.readString();
        this.costCenter = in.readString();
        this.latitude1 = in.readDouble();
        this.longitude1 = in.readDouble();
        this.latitude2 = in.readDouble();
        this.longitude2 = in.readDouble();
        this.company = in.readString();
        this.username = in.readString();
    }

    /**
     * Full args constructor
     * 
     * @param longitude2
     * @param type
     * @param latitude1
     * @param longitude1
     * @param description
     * @param number
     * @param latitude2
     * @param company
     * @param costCenter
     * @param username
     */
    public GpsFence(String type, String number, String description, String costCenter, double latitude1, double longitude1, double latitude2, double longitude2, String company, String username) {
        // Stores the values unchanged; additionalProperties starts empty.
        this.type = type;
        this.number = number;
        this.description = description;
        this.costCenter = costCenter;
        this.latitude1 = latitude1;
        this.longitude1 = longitude1;
        this.latitude2 = latitude2;
        this.longitude2 = longitude2;
        this.company = company;
        this.username = username;
    }

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("type")
    public String getType() {
        return type;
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

    /**
     * 
     * @return
     *     The number
     */
    @JsonProperty("number")
    public String getNumber() {
        return number;
    }

    /**
     * 
     * @param number
     *     The number
     */
    @JsonProperty("number")
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * 
     * @return
     *     The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description
     *     The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return
     *     The costCenter
     */
    @JsonProperty("costCenter")
    public String getCostCenter() {
        return costCenter;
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
     * @return
     *     The latitude1
     */
    @JsonProperty("latitude1")
    public double getLatitude1() {
        return latitude1;
    }

    /**
     * 
     * @param latitude1
     *     The latitude1
     */
    @JsonProperty("latitude1")
    public void setLatitude1(double latitude1) {
        this.latitude1 = latitude1;
    }

    /**
     * 
     * @return
     *     The longitude1
     */
    @JsonProperty("longitude1")
    public double getLongitude1() {
        return longitude1;
    }

    /**
     * 
     * @param longitude1
     *     The longitude1
     */
    @JsonProperty("longitude1")
    public void setLongitude1(double longitude1) {
        this.longitude1 = longitude1;
    }

    /**
     * 
     * @return
     *     The latitude2
     */
    @JsonProperty("latitude2")
    public double getLatitude2() {
        return latitude2;
    }

    /**
     * 
     * @param latitude2
     *     The latitude2
     */
    @JsonProperty("latitude2")
    public void setLatitude2(double latitude2) {
        this.latitude2 = latitude2;
    }

    /**
     * 
     * @return
     *     The longitude2
     */
    @JsonProperty("longitude2")
    public double getLongitude2() {
        return longitude2;
    }

    /**
     * 
     * @param longitude2
     *     The longitude2
     */
    @JsonProperty("longitude2")
    public void setLongitude2(double longitude2) {
        this.longitude2 = longitude2;
    }

    /**
     * 
     * @return
     *     The company
     */
    @JsonProperty("company")
    public String getCompany() {
        return company;
    }

    /**
     * 
     * @param company
     *     The company
     */
    @JsonProperty("company")
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * 
     * @return
     *     The username
     */
    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    /**
     * 
     * @param username
     *     The username
     */
    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    // Returns the live map, not a copy, so changes made through it change this object's equals and
    // hashCode results.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Called by Jackson for each unknown JSON key; a repeated name overwrites the earlier
        // value.
        this.additionalProperties.put(name, value);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, in the same order, which keeps equal objects at equal
        // hash codes; a change to one list needs the same change to the other.
        return new HashCodeBuilder().append(type).append(number).append(description).append(costCenter).append(latitude1).append(longitude1).append(latitude2).append(longitude2).append(company).append(username).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Also rejects null, since instanceof is false for it; subclass instances pass this test.
        if ((other instanceof GpsFence) == false) {
            return false;
        }
        GpsFence rhs = ((GpsFence) other);
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
        // -0.0 differ. Strings and the map compare with equals, and two nulls count as equal.
        return new EqualsBuilder().append(type, rhs.type).append(number, rhs.number).append(description, rhs.description).append(costCenter, rhs.costCenter).append(latitude1, rhs.latitude1).append(longitude1, rhs.longitude1).append(latitude2, rhs.latitude2).append(longitude2, rhs.longitude2).append(company, rhs.company).append(username, rhs.username).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor reads back; writeString accepts
        // null, and the reader gets null back.
        dest.writeString(this.type);
        dest.writeString(this.number);
        dest.writeString(this.description);
        dest.writeString(this.costCenter);
        dest.writeDouble(this.latitude1);
        dest.writeDouble(this.longitude1);
        dest.writeDouble(this.latitude2);
        dest.writeDouble(this.longitude2);
        dest.writeString(this.company);
        dest.writeString(this.username);
    }

    @Override
    public int describeContents() {
        // The written data holds no file descriptors, so the content flags are 0.
        return 0;
    }

}
