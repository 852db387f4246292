/*
 * Holds one configuration record as a Jackson-bound, Serializable bean. Each setting is a field
 * with a built-in default, and annotated getters and setters bind it to the JSON key of the same
 * name. Any JSON key with no matching property goes through the any-setter into a side map, and
 * the any-getter writes it back out, so unknown keys survive a read-then-write round trip.
 * Equality and the hash code are both built from every setting, the action list and the side map,
 * so two instances match only when all of these agree.
 */
package at.bitservice.mobilezeiterfassung.webservice.entities.configuration;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Include.ALWAYS makes serialization emit every property even when its value is null, so a null
 * description still appears as a key. The order list fixes key order in the output and puts
 * description and groupId second and third, although their fields are declared last.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({ "name", "description", "groupId", "maxDaysRefresh", "maxDaysLoggedIn", "gpsEnabled",
		"gpsMinAccuracy", "gpsTimeOut", "secondPageTimeOut", "timeOutRemark", "secondPageAutoAccept",
		"dynamicDataUpdate", "lastActivityFormat", "allowOfflineClockIn", "usesKerberos", "userSpecificProjectsOnly",
		"useClientTime", "demoActive", "48100Actions" })
public class _48100Terminal implements Serializable {

	// Pinning the serial version stops Java serialization from computing one from the class shape.
	// Changing this value makes previously serialized instances fail to deserialize.
	private static final long serialVersionUID = -4085082277203159291L;

	// Field initializers act as defaults when a JSON document omits a key, because Jackson starts
	// from the no-args constructor and sets only the keys it finds. For example, a document
	// without gpsTimeOut yields 15.
	@JsonProperty("name")
	private String name = "Default";

	@JsonProperty("maxDaysRefresh")
	private int maxDaysRefresh = 7;

	@JsonProperty("maxDaysLoggedIn")
	private int maxDaysLoggedIn = 1;

	@JsonProperty("gpsEnabled")
	private boolean gpsEnabled = false;

	@JsonProperty("gpsMinAccuracy")
	private double gpsMinAccuracy = 50;

	@JsonProperty("gpsTimeOut")
	private int gpsTimeOut = 15;
	
    @JsonProperty("secondPageTimeOut")
    private int secondPageTimeOut = 60;
    
    @JsonProperty("timeOutRemark")
    private int timeOutRemark = 60;
    
    @JsonProperty("secondPageAutoAccept")
    private boolean secondPageAutoAccept = false;
    
    @JsonProperty("dynamicDataUpdate")
    private boolean dynamicDataUpdate = false;
    
    // The default is a 24-hour hours-and-minutes pattern string. This class only stores it and
    // never parses it.
    @JsonProperty("lastActivityFormat")
    private String lastActivityFormat = "HH:mm";

	@JsonProperty("allowOfflineClockIn")
	private boolean allowOfflineClockIn = false;
	
	@JsonProperty("usesKerberos")
	private boolean usesKerberos = false;

	@JsonProperty("userSpecificProjectsOnly")
	private boolean userSpecificProjectsOnly = true;
	
	@JsonProperty("useClientTime")
	private boolean useClientTime = false;
	
	@JsonProperty("demoActive")
	private boolean demoActive = false;

	// The JSON key starts with a digit, so it cannot be a Java field name. The field takes a
	// leading underscore and the annotation maps it back to the key. It starts as an empty list,
	// so a document without the key gives an empty list rather than null, unless the JSON sets the
	// key to null explicitly.
	@JsonProperty("48100Actions")
	private List<_48100Action> _48100Actions = new ArrayList<_48100Action>();

	// @JsonIgnore stops the map from being written as a property of its own. Its entries are
	// instead merged flat into the object's JSON by the any-getter below.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	// Has no initializer, so it stays null unless set. Likewise, groupId below defaults to 0.
	@JsonProperty("description")
	private String description;

	@JsonProperty("groupId")
	private int groupId;

	/**
	 * No args constructor for use in serialization
	 * 
	 */
	public _48100Terminal() {
	}

	// Assigns every declared setting from the arguments and leaves additionalProperties as the
	// fresh empty map from its initializer. The action list reference is stored as passed, so the
	// caller and this object share the same list instance.
	public _48100Terminal(String name, String description, int groupId, int maxDaysRefresh, int maxDaysLoggedIn, boolean gpsEnabled,
			double gpsMinAccuracy, int gpsTimeOut, int secondPageTimeOut, int timeOutRemark,
			boolean secondPageAutoAccept, boolean dynamicDataUpdate, String lastActivityFormat,
			boolean allowOfflineClockIn, boolean usesKerberos, boolean userSpecificProjectsOnly, boolean useClientTime, boolean demoActive, List<_48100Action> _48100Actions) {
		super();
		this.name = name;
		this.description = description;
		this.groupId = groupId;
		this.maxDaysRefresh = maxDaysRefresh;
		this.maxDaysLoggedIn = maxDaysLoggedIn;
		this.gpsEnabled = gpsEnabled;
		this.gpsMinAccuracy = gpsMinAccuracy;
		this.gpsTimeOut = gpsTimeOut;
		this.secondPageTimeOut = secondPageTimeOut;
		this.timeOutRemark = timeOutRemark;
		this.secondPageAutoAccept = secondPageAutoAccept;
		this.dynamicDataUpdate = dynamicDataUpdate;
		this.lastActivityFormat = lastActivityFormat;
		this.allowOfflineClockIn = allowOfflineClockIn;
		this.usesKerberos = usesKerberos;
		this.userSpecificProjectsOnly = userSpecificProjectsOnly;
		this.useClientTime = useClientTime;
		this.demoActive = demoActive;
		this._48100Actions = _48100Actions;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("description")
	public String getDescription() {
		return description;
	}

	@JsonProperty("description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JsonProperty("groupId")
	public int getGroupId() {
		return groupId;
	}

	@JsonProperty("groupId")
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@JsonProperty("maxDaysRefresh")
	public int getMaxDaysRefresh() {
		return maxDaysRefresh;
	}

	@JsonProperty("maxDaysRefresh")
	public void setMaxDaysRefresh(int maxDaysRefresh) {
		this.maxDaysRefresh = maxDaysRefresh;
	}

	@JsonProperty("maxDaysLoggedIn")
	public int getMaxDaysLoggedIn() {
		return maxDaysLoggedIn;
	}

	@JsonProperty("maxDaysLoggedIn")
	public void setMaxDaysLoggedIn(int maxDaysLoggedIn) {
		this.maxDaysLoggedIn = maxDaysLoggedIn;
	}

	@JsonProperty("gpsEnabled")
	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	@JsonProperty("gpsEnabled")
	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	@JsonProperty("gpsMinAccuracy")
	public double getGpsMinAccuracy() {
		return gpsMinAccuracy;
	}

	@JsonProperty("gpsMinAccuracy")
	public void setGpsMinAccuracy(double gpsMinAccuracy) {
		this.gpsMinAccuracy = gpsMinAccuracy;
	}

	@JsonProperty("gpsTimeOut")
	public int getGpsTimeOut() {
		return gpsTimeOut;
	}

	@JsonProperty("gpsTimeOut")
	public void setGpsTimeOut(int gpsTimeOut) {
		this.gpsTimeOut = gpsTimeOut;
	}

	@JsonProperty("secondPageTimeOut")
	public int getSecondPageTimeOut() {
		return secondPageTimeOut;
	}

	@JsonProperty("secondPageTimeOut")
	public void setSecondPageTimeOut(int secondPageTimeOut) {
		this.secondPageTimeOut = secondPageTimeOut;
	}

	@JsonProperty("timeOutRemark")
	public int getTimeOutRemark() {
		return timeOutRemark;
	}

	@JsonProperty("timeOutRemark")
	public void setTimeOutRemark(int timeOutRemark) {
		this.timeOutRemark = timeOutRemark;
	}

	@JsonProperty("secondPageAutoAccept")
	public boolean isSecondPageAutoAccept() {
		return secondPageAutoAccept;
	}

	@JsonProperty("secondPageAutoAccept")
	public void setSecondPageAutoAccept(boolean secondPageAutoAccept) {
		this.secondPageAutoAccept = secondPageAutoAccept;
	}

	@JsonProperty("dynamicDataUpdate")
	public boolean isDynamicDataUpdate() {
		return dynamicDataUpdate;
	}

	@JsonProperty("dynamicDataUpdate")
	public void setDynamicDataUpdate(boolean dynamicDataUpdate) {
		this.dynamicDataUpdate = dynamicDataUpdate;
	}

	@JsonProperty("lastActivityFormat")
	public String getLastActivityFormat() {
		return lastActivityFormat;
	}

	@JsonProperty("lastActivityFormat")
	public void setLastActivityFormat(String lastActivityFormat) {
		this.lastActivityFormat = lastActivityFormat;
	}

	@JsonProperty("allowOfflineClockIn")
	public boolean isAllowOfflineClockIn() {
		return allowOfflineClockIn;
	}

	@JsonProperty("allowOfflineClockIn")
	public void setAllowOfflineClockIn(boolean allowOfflineClockIn) {
		this.allowOfflineClockIn = allowOfflineClockIn;
	}
	
	@JsonProperty("usesKerberos")
	public boolean isUsesKerberos() {
		return usesKerberos;
	}

	@JsonProperty("usesKerberos")
	public void setUsesKerberos(boolean usesKerberos) {
		this.usesKerberos = usesKerberos;
	}

	@JsonProperty("userSpecificProjectsOnly")
	public boolean isUserSpecificProjectsOnly() {
		return userSpecificProjectsOnly;
	}

	@JsonProperty("userSpecificProjectsOnly")
	public void setUserSpecificProjectsOnly(boolean userSpecificProjectsOnly) {
		this.userSpecificProjectsOnly = userSpecificProjectsOnly;
	}

	@JsonProperty("useClientTime")
	public boolean isUseClientTime() {
		return useClientTime;
	}

	@JsonProperty("useClientTime")
	public void setUseClientTime(boolean useClientTime) {
		this.useClientTime = useClientTime;
	}

	@JsonProperty("demoActive")
	public boolean isDemoActive() {
		return demoActive;
	}

	@JsonProperty("demoActive")
	public void setDemoActive(boolean demoActive) {
		this.demoActive = demoActive;
	}

	// The annotation pins the JSON key explicitly rather than relying on the property name Jackson
	// would derive from this method name.
	@JsonProperty("48100Actions")
	public List<_48100Action> get48100Actions() {
		return _48100Actions;
	}

	@JsonProperty("48100Actions")
	public void set48100Actions(List<_48100Action> _48100Actions) {
		this._48100Actions = _48100Actions;
	}

	// Returns the live map, not a copy. Entries a caller adds here show up in serialized output
	// and also affect equals and hashCode.
	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	// Jackson calls this once for each incoming key that matches no declared property. Because it
	// uses a plain put, a repeated key keeps only its last value. For example, {"foo":1} leaves
	// the map as {foo=1}.
	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	// Appends the same values in the same order that equals compares, so equal instances give
	// equal codes. The list and the map contribute through their own hashCode, so mutating either
	// changes this object's code while it sits in a hash-based collection.
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(name).append(description).append(groupId).append(maxDaysRefresh)
				.append(maxDaysLoggedIn).append(gpsEnabled).append(gpsMinAccuracy).append(gpsTimeOut)
				.append(secondPageTimeOut).append(timeOutRemark).append(secondPageAutoAccept)
				.append(dynamicDataUpdate).append(lastActivityFormat).append(allowOfflineClockIn)
				.append(usesKerberos).append(userSpecificProjectsOnly).append(useClientTime).append(demoActive).append(_48100Actions)
				.append(additionalProperties).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false here. A subclass instance
		// passes this check.
		if ((other instanceof _48100Terminal) == false) {
			return false;
		}
		_48100Terminal rhs = ((_48100Terminal) other);
		// EqualsBuilder compares doubles by their bit pattern, so two NaN accuracies count as
		// equal while 0.0 and -0.0 do not. Object fields are compared null-safely with equals,
		// which makes the action lists equal only when they hold equal elements in the same order.
		return new EqualsBuilder().append(name, rhs.name).append(description, rhs.description).append(groupId, rhs.groupId)
				.append(maxDaysRefresh, rhs.maxDaysRefresh)
				.append(maxDaysLoggedIn, rhs.maxDaysLoggedIn).append(gpsEnabled, rhs.gpsEnabled)
				.append(gpsMinAccuracy, rhs.gpsMinAccuracy).append(gpsTimeOut, rhs.gpsTimeOut)
				.append(secondPageTimeOut, rhs.secondPageTimeOut).append(timeOutRemark, rhs.timeOutRemark)
				.append(secondPageAutoAccept, rhs.secondPageAutoAccept).append(dynamicDataUpdate, rhs.dynamicDataUpdate)
				.append(lastActivityFormat, rhs.lastActivityFormat).append(allowOfflineClockIn, rhs.allowOfflineClockIn)
				.append(usesKerberos, rhs.usesKerberos).append(userSpecificProjectsOnly, rhs.userSpecificProjectsOnly)
				.append(useClientTime, rhs.useClientTime).append(demoActive, rhs.demoActive).append(_48100Actions, rhs._48100Actions)
				.append(additionalProperties, rhs.additionalProperties).isEquals();
	}

}
