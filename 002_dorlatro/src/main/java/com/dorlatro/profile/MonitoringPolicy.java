/*
 * Holds a persisted monitoring policy: a party-id regex with a priority, flags for monitoring on
 * start and for allowing control, and optional allow and disallow codes. JPA maps it through the
 * annotated getters, takes ids from its own sequence and uses the version for optimistic locking.
 * XML and JSON output keep a fixed field order under the root name monitoringPolicy. Equality
 * follows id and version, so unsaved instances equal only themselves.
 */
package com.dorlatro.profile;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With allocationSize = 1 each inserted row takes one value from MonitoringPolicy_sequence, with
 * no block of ids reserved ahead.
 */
@Entity(name = "MonitoringPolicy")
@SequenceGenerator(name = "MonitoringPolicy_sequence", sequenceName = "MonitoringPolicy_sequence", allocationSize = 1)
@XmlRootElement(name = "monitoringPolicy")
@XmlType(propOrder = {"id", "version", "partyIdRegex", "priority", "monitoringOnStart",
  "controlAllowed", "allowCode", "disallowCode"})
@JsonRootName(value = "monitoringPolicy")
@JsonPropertyOrder(value = {"id", "version", "partyIdRegex", "priority", "monitoringOnStart",
  "controlAllowed", "allowCode", "disallowCode"})
public class MonitoringPolicy {

//------------------------------------------------------------------------------
// Properties
//------------------------------------------------------------------------------
    
    private Long id;
    // Optimistic-lock counter, advanced by the provider on each update; an update from an instance
    // holding an older value is rejected.
    private Long version;
    private String partyIdRegex;
    // Boxed types let every field start null, which is how an unsaved or partly filled instance
    // looks; the regex, priority and both flags are declared non-optional further down.
    private Integer priority;
    private Boolean monitoringOnStart;
    private Boolean controlAllowed;
    private String allowCode;
    private String disallowCode;

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------
    
    public MonitoringPolicy() {
        // The no-argument form that JPA, JAXB and Jackson construct through; everything starts
        // null.
        id = null;
        version = null;
        partyIdRegex = null;
        priority = null;
        monitoringOnStart = null;
        controlAllowed = null;
        allowCode = null;
        disallowCode = null;
    }
    
    // Field-by-field copy, id and version included, of immutable values only, so the result is
    // independent of its source and equals it whenever the source has an id.
    public MonitoringPolicy(MonitoringPolicy from) {
        id = from.id;
        version = from.version;
        partyIdRegex = from.partyIdRegex;
        priority = from.priority;
        monitoringOnStart = from.monitoringOnStart;
        controlAllowed = from.controlAllowed;
        allowCode = from.allowCode;
        disallowCode = from.disallowCode;
    }
    
//------------------------------------------------------------------------------
// equals()
//------------------------------------------------------------------------------
    
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof MonitoringPolicy)) {
            return false;
        }
        // Without an id the object is unsaved and matches nothing but itself, not even an unsaved
        // copy with identical fields.
        if (getId() == null) {
            return false;
        }
        MonitoringPolicy other = (MonitoringPolicy) object;
        // Both id and version must match; a null version matches only a null version.
        return getId().equals(other.getId()) &&
            java.util.Objects.equals(getVersion(), other.getVersion());
    }

//------------------------------------------------------------------------------
// hashCode()
//------------------------------------------------------------------------------
        
    @Override
    public int hashCode() {
        // Hashing on id alone keeps equal objects on equal hashes; an unsaved instance falls back
        // to the identity hash, which differs from the id-based hash it gets once saved.
        if (getId() != null) {
            return getId().hashCode();
        }
        return super.hashCode();
    }

//------------------------------------------------------------------------------
// Property getters
//------------------------------------------------------------------------------
    
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "MonitoringPolicy_sequence")
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Long getId() {
        // Property access: JPA reads and writes through these annotated getters and the setters
        // below; NON_NULL hides the id in JSON until it is generated.
        return id;
    }
    
    // NON_NULL also hides the version until the provider first sets it.
    @Version
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Long getVersion() {
        return version;
    }
    
    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public String getPartyIdRegex() {
        return partyIdRegex;
    }
    
    // Nothing in this class compares or orders priorities; the value is stored as given.
    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public Integer getPriority() {
        return priority;
    }

    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public Boolean getMonitoringOnStart() {
        return monitoringOnStart;
    }

    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public Boolean getControlAllowed() {
        return controlAllowed;
    }
    
    // Plain @Basic with no optional flag, so this column and the disallow code may hold null; both
    // are left out of JSON when unset.
    @Basic
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getAllowCode() {
        return allowCode;
    }

    @Basic
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getDisallowCode() {
        return disallowCode;
    }

//------------------------------------------------------------------------------
// Property setters
//------------------------------------------------------------------------------
    
    public void setId(Long value) {
        // Setting id or version by hand gives the instance that row's identity for equals and
        // hashCode.
        id = value;
    }

    public void setVersion(Long value) {
        version = value;
    }
    
    // The regex is assigned without being compiled or checked.
    public void setPartyIdRegex(String value) {
        partyIdRegex = value;
    }
    
    public void setPriority(Integer value) {
        priority = value;
    }
    
    public void setMonitoringOnStart(Boolean value) {
        monitoringOnStart = value;
    }

    public void setControlAllowed(Boolean value) {
        controlAllowed = value;
    }

    public void setAllowCode(String value) {
        allowCode = value;
    }

    public void setDisallowCode(String value) {
    	disallowCode = value;
    }
    
}
