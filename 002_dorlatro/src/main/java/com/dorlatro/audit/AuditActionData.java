package com.dorlatro.audit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Persisted audit detail row: a tag/value pair owned by one AuditEvent. Each row takes its id from
 * its own database sequence, one value per insert.
 */
@Entity(name="AuditActionData")
@SequenceGenerator(name="AuditActionData_sequence", sequenceName="AuditActionData_sequence", allocationSize=1)
@XmlRootElement(name="actionData")
@XmlType(propOrder={"id", "version", "tag", "value" })
@JsonRootName("actionData")
@JsonPropertyOrder({"id", "version", "tag", "value" })
public class AuditActionData {
	
	// All fields start null, so id and version stay unset until the entity is persisted.
	public AuditActionData() {
		super();
		id = null;
		version = null;
		auditEvent = null;
		tag = null;
		value = null;
	}
	
	// Shallow copy: the same AuditEvent reference is kept, and id and version are copied, so the
	// copy counts as equal to the source.
	public AuditActionData(AuditActionData o) {
		super();
		this.id = o.id;
		this.version = o.version;
		this.auditEvent = o.auditEvent;
		this.tag = o.tag;
		this.value = o.value;
	}
	
	@Override
	public boolean equals(Object o) {
      if (this == o)
            return true;
      if (o == null || !(o instanceof AuditActionData))
            return false;
      // An unsaved instance (null id) is equal only to itself, so two transient copies with
      // identical content never compare equal.
      if (getId() == null)
            return false;
      AuditActionData other = (AuditActionData)o;
      // Both id and version must match, so the same row loaded before and after an update is not
      // equal. A null version matches only a null version.
      return getId().equals(other.getId()) && java.util.Objects.equals(getVersion(), other.getVersion());
	}
	
	@Override
	public int hashCode() {
		// Hashing uses the id only, so it stays consistent with equals, which also requires an
		// equal id. The identity hash is used until an id is assigned, so the value changes once
		// the entity is persisted while held in a hash set.
		if (getId() != null) 
			return getId().hashCode();
		return super.hashCode();
	} 

	// Id and version are managed through the property getters below, since that is where the
	// mapping annotations sit.
	private Long id;
	private Long version;
	// Owning side of the relation with AuditEvent.actionDataSet. It is left out of XML and JSON,
	// which keeps serialization from looping back into the parent.
	private AuditEvent auditEvent;

	/**
	 * gets the id assigned to this object for persistence
	 * @return
	 */
    @Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="AuditActionData_sequence")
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
	
	/**
	 * gets the AuditEvent associated with this AuditActionData, which typically communicated the priority, severity and category
	 * @return
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public AuditEvent getAuditEvent() {
		return auditEvent;
	}

	/**
	 * sets the AuditEvent associated with this AuditActionData, which typically communicated the priority, severity and category
	 * @param auditEvent
	 */
	public void setAuditEvent(AuditEvent auditEvent) {
		this.auditEvent = auditEvent;
	}
	
	// Required column. It is left at null by default, so the caller must set it before persisting.
	private String tag;
	
	/**
	 * gets the 'tag', typically a string constant known to the calling code and the processor of events, which identifies how the value attribute should be interpreted
	 * The knowledge identified by the tag is used to communicate and repeat the circumstances within the system that should be audited
	 * @return
	 */
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getTag() {
		return tag;
	}

	/**
	 * sets the 'tag' ...
	 * @see getTag for an overview of what it is
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	// The column holds up to 4096 characters. Longer values are rejected or truncated by the
	// database.
	private String value;
	
	/**
	 * gets the value of this event action data, which typically provides additional information about an aspect of the event
	 * and how this was processed within the system
	 * @return
	 */
	@Basic(optional=false)
	@Column(length=4096)
	@XmlElement
	@JsonProperty
	public String getValue() {
		return value;
	}

	/**
	 * sets the 'value' by which the audit event action is communicated
	 * @see getValue for details
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
