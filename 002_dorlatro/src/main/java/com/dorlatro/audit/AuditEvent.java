package com.dorlatro.audit;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.dorlatro.util.XmlUrlDateFormatAdapter;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Persisted audit event with its ordered detail rows. It takes ids from its own sequence, one
 * value per insert, and uses the same field order for XML and JSON.
 */
@Entity(name="AuditEvent")
@SequenceGenerator(name="AuditEvent_sequence", sequenceName="AuditEvent_sequence", allocationSize=1)
@XmlRootElement(name="auditEvent")
@XmlType(propOrder={"id", "version", "eventCategory", "eventPriority", "eventDateTime", "eventSource", "eventActor", "eventAction", "actionSubject", "actionDataSet" })
@JsonRootName("auditEvent")
@JsonPropertyOrder({"id", "version", "eventCategory", "eventPriority", "eventDateTime", "eventSource", "eventActor", "eventAction", "actionSubject", "actionDataSet" })
public class AuditEvent {
	
	// The detail list starts empty instead of null, so callers can add to it and iterate over it
	// without a null check.
	public AuditEvent() {
		super();
		id = null;
		version = null;
		eventCategory = null;
		eventPriority = null;
		eventSource = null;
		eventActor = null;
		eventAction = null;
		actionSubject = null;
		actionDataSet = new ArrayList<AuditActionData>();
		eventDateTime = null;
	}
	
	// Copies the scalar fields and gives each detail row its own copy. The copied rows still point
	// at the source event, so the caller must re-link them, as getForCreate does. A null detail
	// list in the source throws NullPointerException.
	public AuditEvent(AuditEvent o) {
		super();
		this.id = o.id;
		this.version = o.version;
		this.eventCategory = o.eventCategory;
		this.eventPriority = o.eventPriority;
		this.eventSource = o.eventSource;
		this.eventActor = o.eventActor;
		this.eventAction = o.eventAction;
		this.actionSubject = o.actionSubject;
		this.actionDataSet = new ArrayList<AuditActionData>();
		for (AuditActionData od : o.actionDataSet) {
			AuditActionData d = new AuditActionData(od);
			this.actionDataSet.add(d);
		}		
		this.eventDateTime = o.eventDateTime;
	}
	
	@Override
	public boolean equals(Object o) {
      if (this == o)
            return true;
      if (o == null || !(o instanceof AuditEvent))
            return false;
      // An unsaved event (null id) is equal only to itself.
      if (getId() == null)
            return false;
      AuditEvent other = (AuditEvent)o;
      // Both id and version must match; a null version matches only a null version.
      return getId().equals(other.getId()) && java.util.Objects.equals(getVersion(), other.getVersion());
	}
	
	@Override
	public int hashCode() {
		// Hashing uses the id only, so the hash changes when the entity is first persisted.
		if (getId() != null) 
			return getId().hashCode();
		return super.hashCode();
	} 

	private Long id;
	private Long version;

	/**
	 * gets the id assigned to this object for persistence
	 * @return
	 */
    @Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="AuditEvent_sequence")
    @XmlElement
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
	public Long getId() {
		return id;
	}

	/**
	 * sets the id for this object when persisted
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * gets the version assigned to this object for persistence
	 * @return
	 */
	@Version
	@XmlElement
	@JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
	public Long getVersion() {
		return version;
	}

	/**
	 * sets the version for this object when persisted
	 * @param version
	 */
	public void setVersion(Long version) {
		this.version = version;
	}
	
	private AuditEventCategory eventCategory;

	/**
	 * gets category classifying the event for easier grouping and filtering
	 * @return
	 */
	@Basic(optional=false)
	@Enumerated(EnumType.STRING)
	@XmlElement
	@JsonProperty
	public AuditEventCategory getEventCategory() {
		return eventCategory;
	}

	/**
	 * sets the category classifying the event for easier grouping and filtering
	 * @see getEventCategory
	 * @param eventCategory
	 */
	public void setEventCategory(AuditEventCategory eventCategory) {
		this.eventCategory = eventCategory;
	}
	
	private AuditEventPriority eventPriority;
	
	/**
	 * gets the priority of the event to make them easy to communicate the importance of events
	 * @return
	 */
	@Basic(optional=false)
	@Enumerated(EnumType.STRING)
	@XmlElement
	@JsonProperty
	public AuditEventPriority getEventPriority() {
		return eventPriority;
	}

	/**
	 * sets the priority of the event to make them easy to communicate the importance of events
	 * @see getEventPriority
	 * @param eventPriority
	 */
	public void setEventPriority(AuditEventPriority eventPriority) {
		this.eventPriority = eventPriority;
	}
	
	private String eventSource;
	
	/**
	 * gets the source or origin of the event for information sharing and helping find relevant events
	 * @return
	 */
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getEventSource() {
		return eventSource;
	}

	/**
	 * sets the source or origin of the event for information sharing and helping find relevant events
	 * @see getEventSource
	 * @param eventSource
	 */
	public void setEventSource(String eventSource) {
		this.eventSource = eventSource;
	}

	
	private String eventActor;
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getEventActor() {
		return eventActor;
	}

	public void setEventActor(String eventActor) {
		this.eventActor = eventActor;
	}
	
	private String eventAction;
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getEventAction() {
		return eventAction;
	}

	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}
	
	private String actionSubject;
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getActionSubject() {
		return actionSubject;
	}

	public void setActionSubject(String actionSubject) {
		this.actionSubject = actionSubject;
	}
	
	// The detail rows depend on this event: they are loaded eagerly, every entity operation
	// cascades to them, and a row removed from the list is deleted.
	private List<AuditActionData> actionDataSet;
	
	/**
	 * gets the set of details of the event
	 * @return
	 */
	@OneToMany(mappedBy="auditEvent", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	@XmlElementWrapper(name="actionDataSet")
	@XmlElement(name="actionData")
	@JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty(hidden=true)
	public List<AuditActionData> getActionDataSet() {
		return actionDataSet;
	}

	public void setActionDataSet(List<AuditActionData> actionDataSet) {
		this.actionDataSet = actionDataSet;
	}

	// The timestamp is written to JSON with a numeric offset, for example
	// 20240102T030405.678+0000, and to XML through XmlUrlDateFormatAdapter.
	private Date eventDateTime;
	
	/**
	 * gets the date and time the event occurred
	 * @return
	 */
	@Basic(optional=false)
	@Temporal(TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty 
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")
	public Date getEventDateTime() {
		return eventDateTime;
	}

	public void setEventDateTime(Date eventDateTime) {
		this.eventDateTime = eventDateTime;
	}
	
	

}
