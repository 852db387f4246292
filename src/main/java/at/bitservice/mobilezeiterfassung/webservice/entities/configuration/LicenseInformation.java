/*
 * Holds license details from the web service configuration and moves them between JSON, through
 * Jackson annotations, and Android Parcels. Jackson builds an instance with the no-args
 * constructor and then calls the annotated setters. JSON keys that match no field go into a side
 * map, which Jackson writes back out and which equals and hashCode also compare. On the Parcel
 * path, writeToParcel writes seven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package at.bitservice.mobilezeiterfassung.webservice.entities.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonFormat;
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
 * ALWAYS means a null field, such as an unset licensee or serverId, is still written as a JSON
 * null, and the order list fixes the key order of the output.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
        "productName",
        "productNumber",
        "licensee",
        "licensedUsers",
        "licenseExpiryDate",
        "licenseRevoked",
        "serverId"
})
public class LicenseInformation implements Parcelable {

    private static final long serialVersionUID = -8167624731707535223L;

    @JsonProperty("productName")
    private String productName;
    @JsonProperty("productNumber")
    private String productNumber;
    @JsonProperty("licensee")
    private String licensee;
    @JsonProperty("licensedUsers")
    private int licensedUsers;
    // Travels as text in UTC with millisecond precision and no zone suffix; for example, a Date at
    // epoch zero becomes 1970-01-01T00:00:00.000.
    @JsonProperty("licenseExpiryDate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS", timezone = "UTC")
    private Date licenseExpiryDate;
    @JsonProperty("licenseRevoked")
    private boolean licenseRevoked;
    @JsonProperty("serverId")
    private String serverId;
    // Collects JSON keys that match none of the fields above. It is created with the object so the
    // any-setter can put into it at once, and it is never written to a Parcel.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     */
    public LicenseInformation() {
    }

    // Reads each field in exactly the order writeToParcel writes it, so changing one side without
    // the other shifts every later value. The additional-properties map is not carried, so a
    // rebuilt object starts with an empty one.
    protected LicenseInformation(Parcel in) {
        productName = in.readString();
        productNumber = in.readString();
        licensee = in.readString();
        licensedUsers = in.readInt();
        long tmpLicenseExpiryDate = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so a Date whose getTime is
        // exactly -1 also comes back as null.
        licenseExpiryDate = tmpLicenseExpiryDate == -1 ? null : new Date(tmpLicenseExpiryDate);
        // A byte of 0 reads as false and any other byte as true.
        licenseRevoked = in.readByte() != 0;
        serverId = in.readString();
    }

    public LicenseInformation(String productName, String productNumber, String licensee, int licensedUsers, Date licenseExpiryDate, boolean licenseRevoked, String serverId) {
        this.productName = productName;
        this.productNumber = productNumber;
        this.licensee = licensee;
        this.licensedUsers = licensedUsers;
        this.licenseExpiryDate = licenseExpiryDate;
        this.licenseRevoked = licenseRevoked;
        this.serverId = serverId;
    }

    @JsonProperty("productName")
    public String getProductName() {
        return productName;
    }

    @JsonProperty("productName")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @JsonProperty("productNumber")
    public String getProductNumber() {
        return productNumber;
    }

    @JsonProperty("productNumber")
    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    @JsonProperty("licensee")
    public String getLicensee() {
        return licensee;
    }

    @JsonProperty("licensee")
    public void setLicensee(String licensee) {
        this.licensee = licensee;
    }

    @JsonProperty("licensedUsers")
    public int getLicensedUsers() {
        return licensedUsers;
    }

    @JsonProperty("licensedUsers")
    public void setLicensedUsers(int licensedUsers) {
        this.licensedUsers = licensedUsers;
    }

    @JsonProperty("licenseExpiryDate")
    public Date getLicenseExpiryDate() {
        return licenseExpiryDate;
    }

    @JsonProperty("licenseExpiryDate")
    public void setLicenseExpiryDate(Date licenseExpiryDate) {
        this.licenseExpiryDate = licenseExpiryDate;
    }

    @JsonProperty("licenseRevoked")
    public boolean isLicenseRevoked() {
        return licenseRevoked;
    }

    @JsonProperty("licenseRevoked")
    public void setLicenseRevoked(boolean licenseRevoked) {
        this.licenseRevoked = licenseRevoked;
    }

    @JsonProperty("serverId")
    public String getServerId() {
        return serverId;
    }

    @JsonProperty("serverId")
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    // Returns the live map, not a copy, so a caller that changes it also changes what Jackson
    // writes and what equals compares; its entries are written as top-level keys beside the named
    // ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unknown key; a repeated key replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Mixes the same eight values that equals compares, the map included, so objects that are
    // equal also get equal hashes.
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(productName).append(productNumber).append(licensee).append(licensedUsers).append(licenseExpiryDate).append(licenseRevoked).append(serverId).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LicenseInformation)) {
            return false;
        }
        LicenseInformation rhs = ((LicenseInformation) other);
        // Dates compare by their millisecond value, and the two maps compare entry by entry.
        return new EqualsBuilder().append(productName, rhs.productName).append(productNumber, rhs.productNumber).append(licensee, rhs.licensee).append(licensedUsers, rhs.licensedUsers).append(licenseExpiryDate, rhs.licenseExpiryDate).append(licenseRevoked, rhs.licenseRevoked).append(serverId, rhs.serverId).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    // Zero tells Android that the parcel holds no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productNumber);
        dest.writeString(licensee);
        dest.writeInt(licensedUsers);
        // Stores a null date as -1, which the Parcel constructor turns back into null.
        dest.writeLong(licenseExpiryDate != null ? licenseExpiryDate.getTime() : -1);
        dest.writeByte((byte) (licenseRevoked ? 1 : 0));
        dest.writeString(serverId);
    }

    // Android calls this to rebuild instances from a Parcel; newArray only allocates an array of
    // nulls of the requested size.
    public static final Creator<LicenseInformation> CREATOR = new Creator<LicenseInformation>() {
        @Override
        public LicenseInformation createFromParcel(Parcel in) {
            return new LicenseInformation(in);
        }

        @Override
        public LicenseInformation[] newArray(int size) {
            return new LicenseInformation[size];
        }
    };
}
