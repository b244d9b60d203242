/*
 * Holds a persisted recording policy: a party-id regex with a priority, flags for recording on
 * start and for allowing control, and four optional codes for start, pause, cease and discard. JPA
 * maps it through the annotated getters, draws ids from its own sequence and uses the version for
 * optimistic locking. XML and JSON output keep a fixed field order under the root name
 * recordingPolicy. Identity follows id and version, so an unsaved instance equals only itself.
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
 * allocationSize = 1 means each new row takes a single value from RecordingPolicy_sequence instead
 * of drawing ids from a reserved block.
 */
@Entity(name = "RecordingPolicy")
@SequenceGenerator(name = "RecordingPolicy_sequence", sequenceName = "RecordingPolicy_sequence", allocationSize = 1)
@XmlRootElement(name = "recordingPolicy")
@XmlType(propOrder = {"id", "version", "partyIdRegex", "priority", "recordingOnStart",
  "controlAllowed", "startCode", "pauseCode", "ceaseCode", "discardCode"})
@JsonRootName(value = "recordingPolicy")
@JsonPropertyOrder(value = {"id", "version", "partyIdRegex", "priority", "recordingOnStart",
  "controlAllowed", "startCode", "pauseCode", "ceaseCode", "discardCode"})
public class RecordingPolicy {

//------------------------------------------------------------------------------
// Properties
//------------------------------------------------------------------------------
    
    private Long id;
    // The provider advances this on every update and rejects an update from an instance holding an
    // older value.
    private Long version;
    private String partyIdRegex;
    // The regex, priority and the two flags are declared non-optional further down; the four codes
    // after them may stay null.
    private Integer priority;
    private Boolean recordingOnStart;
    private Boolean controlAllowed;
    private String startCode;
    private String pauseCode;
    private String ceaseCode;
    private String discardCode;

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

    public RecordingPolicy() {
        // JPA, JAXB and Jackson construct through this no-argument form; every field starts null,
        // so id and version are absent until the first save.
        id = null;
        version = null;
        partyIdRegex = null;
        priority = null;
        recordingOnStart = null;
        controlAllowed = null;
        startCode = null;
        pauseCode = null;
        ceaseCode = null;
        discardCode = null;
    }
    
    // Copies all ten fields, id and version included; each is an immutable wrapper or String, so
    // the copy is independent of its source and equals it once the source has an id.
    public RecordingPolicy(RecordingPolicy from) {
        id = from.id;
        version = from.version;
        partyIdRegex = from.partyIdRegex;
        priority = from.priority;
        recordingOnStart = from.recordingOnStart;
        controlAllowed = from.controlAllowed;
        startCode = from.startCode;
        pauseCode = from.pauseCode;
        ceaseCode = from.ceaseCode;
        discardCode = from.discardCode;
    }
    
//------------------------------------------------------------------------------
// equals()
//------------------------------------------------------------------------------
    
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof RecordingPolicy)) {
            return false;
        }
        // An instance without an id equals only itself, already caught by the reference check, so
        // two unsaved policies with the same fields are never equal.
        if (getId() == null) {
            return false;
        }
        RecordingPolicy other = (RecordingPolicy) object;
        // Both id and version must match, so stale copies differ; a null version matches only a
        // null version.
        return getId().equals(other.getId()) &&
            java.util.Objects.equals(getVersion(), other.getVersion());
    }

//------------------------------------------------------------------------------
// hashCode()
//------------------------------------------------------------------------------
        
    @Override
    public int hashCode() {
        // Only the id feeds the hash, which keeps equal objects on equal hashes; before an id is
        // assigned the identity hash is used, so the hash changes when the id is set.
        if (getId() != null) {
            return getId().hashCode();
        }
        return super.hashCode();
    }

//------------------------------------------------------------------------------
// Property getters
//------------------------------------------------------------------------------
    
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RecordingPolicy_sequence")
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Long getId() {
        // Annotations on the getters give JPA property access, so state flows through these
        // getters and the setters below; NON_NULL leaves the id out of JSON until it is generated.
        return id;
    }
    
    // The optimistic-lock counter; NON_NULL drops it from JSON while the instance has never been
    // saved.
    @Version
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Long getVersion() {
        return version;
    }
    
    // optional = false declares this non-null to JPA, so a generated schema makes the column NOT
    // NULL; without NON_NULL it is still written to JSON when null.
    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public String getPartyIdRegex() {
        return partyIdRegex;
    }
    
    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public Integer getPriority() {
        return priority;
    }

    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public Boolean getRecordingOnStart() {
        return recordingOnStart;
    }

    @Basic(optional = false)
    @XmlElement
    @JsonProperty
    public Boolean getControlAllowed() {
        return controlAllowed;
    }
    
    // The four codes use plain @Basic, so their columns may be null, and NON_NULL keeps each one
    // out of JSON while it is unset.
    @Basic
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getStartCode() {
        return startCode;
    }

    @Basic
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getPauseCode() {
        return pauseCode;
    }

    @Basic
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getCeaseCode() {
        return ceaseCode;
    }

    @Basic
    @XmlElement
    @JsonProperty
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getDiscardCode() {
    	return discardCode;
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
    
    // The regex is assigned as given; nothing here compiles or checks it.
    public void setPartyIdRegex(String value) {
        partyIdRegex = value;
    }
    
    public void setPriority(Integer value) {
        priority = value;
    }
    
    public void setRecordingOnStart(Boolean value) {
        recordingOnStart = value;
    }

    public void setControlAllowed(Boolean value) {
        controlAllowed = value;
    }

    public void setStartCode(String value) {
        startCode = value;
    }

    public void setPauseCode(String value) {
        pauseCode = value;
    }

    public void setCeaseCode(String value) {
        ceaseCode = value;
    }

    public void setDiscardCode(String value) {
    	discardCode = value;
    }
    
}
