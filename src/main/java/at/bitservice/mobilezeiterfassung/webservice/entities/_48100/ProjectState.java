/*
 * Carries one project state as a value: fields are filled either by the full constructor or, when
 * Jackson reads JSON, straight into the annotated private fields, since the class has no setters.
 * Getters expose each value, and the same names are used when the object is written back to JSON.
 * Equality and hash code include every field and the extra map.
 */
package at.bitservice.mobilezeiterfassung.webservice.entities._48100;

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
 * State of a project as listed by the project_states call, also built from the local
 * project_states table. Undeclared JSON fields go to additionalProperties.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({
    "id",
    "description",
    "project",
    "state",
    "username",
    "company"
})
public class ProjectState {

    // Primitive, so a JSON object without an id leaves it at 0, which equals then compares like
    // any other id.
    @JsonProperty("id")
    private int id;
    @JsonProperty("description")
    private String description;
    @JsonProperty("project")
    private String project;
    // Primitive too: a missing state reads as 0.
    @JsonProperty("state")
    private int state;
    @JsonProperty("username")
    private String username;
    @JsonProperty("company")
    private String company;
    // Fields the class does not declare, kept for JSON round trips.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Empty constructor
     */
    public ProjectState() {
    }

    /**
     * Full args constructor
     *
     * @param id
     * @param description
     * @param project
     * @param state
     * @param username
     * @param company
     */
    public ProjectState(int id, String description, String project, int state, String username, String company) {
        // Stores the values as given, without checks; null strings are kept as null.
        this.id = id;
        this.description = description;
        this.project = project;
        this.state = state;
        this.username = username;
        this.company = company;
    }

    /**
     *
     * @return
     *     The id
     */
    @JsonProperty("id")
    public int getId() {
        return id;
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
     * @return
     *     The project
     */
    @JsonProperty("project")
    public String getProject() {
        return project;
    }

    /**
     *
     * @return
     *     The state
     */
    @JsonProperty("state")
    public int getState() {
        return state;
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
     * @return
     *     The company
     */
    @JsonProperty("company")
    public String getCompany() {
        return company;
    }

    // The map is the only part that can change after construction, through setAdditionalProperty
    // or the map this getter returns.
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
        // Same fields as equals, so equal states hash alike.
        return new HashCodeBuilder().append(id).append(description).append(project).append(state).append(username).append(company).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Null and other types answer false; subclasses pass.
        if ((other instanceof ProjectState) == false) {
            return false;
        }
        ProjectState rhs = ((ProjectState) other);
        // Because username and company take part, the same project state read for two users or
        // companies is not equal.
        return new EqualsBuilder().append(id, rhs.id).append(description, rhs.description).append(project, rhs.project).append(state, rhs.state).append(username, rhs.username).append(company, rhs.company).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

}
