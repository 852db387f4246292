/*
 * Holds one _48100Action record of integer, text, flag and string-list settings and moves it
 * between JSON, through Jackson annotations, and Android Parcels. Every constructor first sets the
 * same block of defaults. Jackson starts from the no-args constructor, so any key missing from the
 * JSON keeps its default. Unknown JSON keys go into a side map that Jackson writes back out and
 * that equals and hashCode include, but the Parcel path does not carry it. writeToParcel and the
 * Parcel constructor must handle the fifteen fields in the same order.
 */
package at.bitservice.mobilezeiterfassung.webservice.entities.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * ALWAYS writes null fields as JSON nulls. description and secondPageType get no default, so they
 * appear as null unless they are set.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
        "timeAccount",
        "sorting",
        "description",
        "icon",
        "iconColor",
        "gpsCheck",
        "gpsCheckType",
        "gpsSave",
        "gpsFilter",
        "secondPage",
        "secondPageType",
        "secondPageIcon",
        "secondPageIconColor",
        "projectState",
        "remark"
})
public class _48100Action implements Parcelable {

    private static final long serialVersionUID = -2949774859870317855L;

    @JsonProperty("timeAccount")
    private int timeAccount;
    @JsonProperty("sorting")
    private int sorting;
    @JsonProperty("description")
    private String description;
    @JsonProperty("icon")
    private String icon;
    @JsonProperty("iconColor")
    private String iconColor;
    @JsonProperty("gpsCheck")
    private boolean gpsCheck;
    // Starts as an empty list in every constructor. The setter, the full constructor and the
    // Parcel constructor can still leave it null.
    @JsonProperty("gpsCheckType")
    private List<String> gpsCheckType;
    @JsonProperty("gpsSave")
    private boolean gpsSave;
    @JsonProperty("gpsFilter")
    private boolean gpsFilter;
    @JsonProperty("secondPage")
    private boolean secondPage;
    @JsonProperty("secondPageType")
    private String secondPageType;
    @JsonProperty("secondPageIcon")
    private String secondPageIcon;
    @JsonProperty("secondPageIconColor")
    private String secondPageIconColor;
    @JsonProperty("projectState")
    private int projectState;
    @JsonProperty("remark")
    private int remark;
    // Has no initializer here; each constructor creates the map, and any new constructor must do
    // the same, or setAdditionalProperty will throw a NullPointerException.
    @JsonIgnore
    private Map<String, Object> additionalProperties;

    /**
     * No args constructor for use in serialization
     */
    public _48100Action() {
        // Jackson leaves these defaults in place for absent keys. For example, JSON holding only
        // timeAccount and description gives sorting 0, all flags false and an empty gpsCheckType,
        // while secondPageType stays null.
        sorting = 0;
        icon = "ic_026";
        iconColor = "#808080";
        gpsCheck = false;
        gpsCheckType = new ArrayList<>();
        gpsSave = false;
        gpsFilter = false;
        secondPage = false;
        secondPageIcon = "ic_26";
        secondPageIconColor = "#808080";
        projectState = 0;
        remark = 0;
        additionalProperties = new HashMap<>();
    }

    // Runs the same default block first, then overwrites every defaulted field from the arguments,
    // so only the additional-properties map keeps its default; passing null for gpsCheckType
    // stores null rather than an empty list.
    public _48100Action(int timeAccount, int sorting, String description, String icon, String iconColor, boolean gpsCheck, List<String> gpsCheckType, boolean gpsSave, boolean gpsFilter, boolean secondPage, String secondPageType, String secondPageIcon, String secondPageIconColor, int projectState, int remark) {
        this.sorting = 0;
        this.icon = "ic_026";
        this.iconColor = "#808080";
        this.gpsCheck = false;
        this.gpsCheckType = new ArrayList<>();
        this.gpsSave = false;
        this.gpsFilter = false;
        this.secondPage = false;
        this.secondPageIcon = "ic_26";
        this.secondPageIconColor = "#808080";
        this.projectState = 0;
        this.remark = 0;
        this.additionalProperties = new HashMap<>();

        // From here each argument is stored as given, with no checks; for example, an icon of null
        // stays null.
        this.timeAccount = timeAccount;
        this.sorting = sorting;
        this.description = description;
        this.icon = icon;
        this.iconColor = iconColor;
        this.gpsCheck = gpsCheck;
        this.gpsCheckType = gpsCheckType;
        this.gpsSave = gpsSave;
        this.gpsFilter = gpsFilter;
        this.secondPage = secondPage;
        this.secondPageType = secondPageType;
        this.secondPageIcon = secondPageIcon;
        this.secondPageIconColor = secondPageIconColor;
        this.projectState = projectState;
        this.remark = remark;
    }

    // Applies the defaults and then reads each field over them in the order writeToParcel wrote
    // it. Because every defaulted field is read back, only the empty additional-properties map
    // survives from the defaults.
    protected _48100Action(Parcel in) {
        sorting = 0;
        icon = "ic_026";
        iconColor = "#808080";
        gpsCheck = false;
        gpsCheckType = new ArrayList<>();
        gpsSave = false;
        gpsFilter = false;
        secondPage = false;
        secondPageIcon = "ic_26";
        secondPageIconColor = "#808080";
        projectState = 0;
        remark = 0;
        additionalProperties = new HashMap<>();

        // The first int read must be the first value written; reading out of order would put later
        // values into the wrong fields.
        timeAccount = in.readInt();
        sorting = in.readInt();
        description = in.readString();
        icon = in.readString();
        iconColor = in.readString();
        // A byte of 0 reads as false and any other byte as true, matching the 1 or 0 written for
        // each flag.
        gpsCheck = in.readByte() != 0;
        // Gives null when the list was written as null; otherwise it gives a new list holding the
        // strings in their written order.
        gpsCheckType = in.createStringArrayList();
        gpsSave = in.readByte() != 0;
        gpsFilter = in.readByte() != 0;
        secondPage = in.readByte() != 0;
        secondPageType = in.readString();
        secondPageIcon = in.readString();
        secondPageIconColor = in.readString();
        projectState = in.readInt();
        remark = in.readInt();
    }

    @JsonProperty("timeAccount")
    public int getTimeAccount() {
        return timeAccount;
    }

    @JsonProperty("timeAccount")
    public void setTimeAccount(int timeAccount) {
        this.timeAccount = timeAccount;
    }

    @JsonProperty("sorting")
    public int getSorting() {
        return sorting;
    }

    @JsonProperty("sorting")
    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("icon")
    public String getIcon() {
        return icon;
    }

    @JsonProperty("icon")
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @JsonProperty("iconColor")
    public String getIconColor() {
        return iconColor;
    }

    @JsonProperty("iconColor")
    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    @JsonProperty("gpsCheck")
    public boolean isGpsCheck() {
        return gpsCheck;
    }

    @JsonProperty("gpsCheck")
    public void setGpsCheck(boolean gpsCheck) {
        this.gpsCheck = gpsCheck;
    }

    // Returns the stored list itself, so a caller that changes it also changes this object's JSON
    // and its equality.
    @JsonProperty("gpsCheckType")
    public List<String> getGpsCheckType() {
        return gpsCheckType;
    }

    // Stores the list given, null included, replacing the default empty list.
    @JsonProperty("gpsCheckType")
    public void setGpsCheckType(List<String> gpsCheckType) {
        this.gpsCheckType = gpsCheckType;
    }

    @JsonProperty("gpsSave")
    public boolean isGpsSave() {
        return gpsSave;
    }

    @JsonProperty("gpsSave")
    public void setGpsSave(boolean gpsSave) {
        this.gpsSave = gpsSave;
    }

    @JsonProperty("gpsFilter")
    public boolean isGpsFilter() {
        return gpsFilter;
    }

    @JsonProperty("gpsFilter")
    public void setGpsFilter(boolean gpsFilter) {
        this.gpsFilter = gpsFilter;
    }

    @JsonProperty("secondPage")
    public boolean isSecondPage() {
        return secondPage;
    }

    @JsonProperty("secondPage")
    public void setSecondPage(boolean secondPage) {
        this.secondPage = secondPage;
    }

    @JsonProperty("secondPageType")
    public String getSecondPageType() {
        return secondPageType;
    }

    @JsonProperty("secondPageType")
    public void setSecondPageType(String secondPageType) {
        this.secondPageType = secondPageType;
    }

    @JsonProperty("secondPageIcon")
    public String getSecondPageIcon() {
        return secondPageIcon;
    }

    @JsonProperty("secondPageIcon")
    public void setSecondPageIcon(String secondPageIcon) {
        this.secondPageIcon = secondPageIcon;
    }

    @JsonProperty("secondPageIconColor")
    public String getSecondPageIconColor() {
        return secondPageIconColor;
    }

    @JsonProperty("secondPageIconColor")
    public void setSecondPageIconColor(String secondPageIconColor) {
        this.secondPageIconColor = secondPageIconColor;
    }

    @JsonProperty("projectState")
    public int getProjectState() {
        return projectState;
    }

    @JsonProperty("projectState")
    public void setProjectState(int projectState) {
        this.projectState = projectState;
    }

    @JsonProperty("remark")
    public int getRemark() {
        return remark;
    }

    @JsonProperty("remark")
    public void setRemark(int remark) {
        this.remark = remark;
    }

    // Returns the live map, not a copy; Jackson writes its entries as top-level keys beside the
    // named ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unknown key; a repeated key replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Combines all fifteen mapped fields and the additional-properties map, the same values equals
    // compares. The list and the map add their own hash codes, so changing either one after the
    // object is used as a hash key changes its hash.
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(timeAccount).append(sorting).append(description).append(icon).append(iconColor).append(gpsCheck).append(gpsCheckType).append(gpsSave).append(gpsFilter).append(secondPage).append(secondPageType).append(secondPageIcon).append(secondPageIconColor).append(projectState).append(remark).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof _48100Action)) {
            return false;
        }
        _48100Action rhs = ((_48100Action) other);
        // Lists are equal when they hold equal strings in the same order, so a null gpsCheckType
        // on one side and an empty list on the other are not equal.
        return new EqualsBuilder().append(timeAccount, rhs.timeAccount).append(sorting, rhs.sorting).append(description, rhs.description).append(icon, rhs.icon).append(iconColor, rhs.iconColor).append(gpsCheck, rhs.gpsCheck).append(gpsCheckType, rhs.gpsCheckType).append(gpsSave, rhs.gpsSave).append(gpsFilter, rhs.gpsFilter).append(secondPage, rhs.secondPage).append(secondPageType, rhs.secondPageType).append(secondPageIcon, rhs.secondPageIcon).append(secondPageIconColor, rhs.secondPageIconColor).append(projectState, rhs.projectState).append(remark, rhs.remark).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    // Zero tells Android that the parcel holds no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    // Writes the fifteen mapped fields and leaves out the additional-properties map. Each boolean
    // becomes a 1 or 0 byte, and writeStringList marks a null list so that it reads back as null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeAccount);
        dest.writeInt(sorting);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(iconColor);
        dest.writeByte((byte) (gpsCheck ? 1 : 0));
        dest.writeStringList(gpsCheckType);
        dest.writeByte((byte) (gpsSave ? 1 : 0));
        dest.writeByte((byte) (gpsFilter ? 1 : 0));
        dest.writeByte((byte) (secondPage ? 1 : 0));
        dest.writeString(secondPageType);
        dest.writeString(secondPageIcon);
        dest.writeString(secondPageIconColor);
        dest.writeInt(projectState);
        dest.writeInt(remark);
    }

    // Android calls this to rebuild instances from a Parcel; newArray only allocates an array of
    // nulls of the requested size.
    public static final Creator<_48100Action> CREATOR = new Creator<_48100Action>() {
        @Override
        public _48100Action createFromParcel(Parcel in) {
            return new _48100Action(in);
        }

        @Override
        public _48100Action[] newArray(int size) {
            return new _48100Action[size];
        }
    };
}
