/*
 * Stores one capture within a session and serializes it to XML and JSON: when it started and
 * ended, which source produced it, its position, and why it ended. The JPA provider reads the
 * mappings from the getter annotations, draws ids from Capture_sequence, and uses the version for
 * optimistic locking. The owning SessionMetaData and the separate date and time columns are mapped
 * for the database but left out of XML and JSON, so documents carry only the properties in the
 * declared order.
 */
package com.dorlatro.metadata;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.dorlatro.util.XmlUrlDateFormatAdapter;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With allocationSize=1 the provider queries the sequence for every new id instead of reserving a
 * block of ids in memory.
 */
@Entity(name="Capture")
@SequenceGenerator(name="Capture_sequence", sequenceName="Capture_sequence", allocationSize=1)
@XmlRootElement(name="capture")
@XmlType(propOrder = {"id","version","sourceId","ordinalPosition","startDateTime","endDateTime","duration","endReason"})
@JsonRootName("capture")
@JsonPropertyOrder({"id","version","sourceId","ordinalPosition","startDateTime","endDateTime","duration","endReason"})
public class Capture {
	private Long id; 
	private Long version;
	private SessionMetaData sessionMetaData;
	private String sourceId;
	private Long ordinalPosition;
	private Date startDateTime;
	// startDate and startTime hold the calendar date and the clock time as separate columns; each
	// setter here writes only its own field, so the caller must keep them in step with
	// startDateTime.
	private Date startDate;
	private Date startTime;
	private Date endDateTime;
	private Date endDate;
	private Date endTime;
	private Long duration;
	private CaptureEndReason endReason;
	
	public Capture() {
		this.id = null;
		this.version = null;
		this.sessionMetaData = null;

		this.sourceId = null;
		this.ordinalPosition = null;
		this.startDateTime = null;
		this.startDate = null;
		this.startTime = null;
		this.endDateTime = null;
		this.endDate = null;
		this.endTime = null;
		this.duration = null;
		this.endReason = null;
	}

	// Copies every field by reference, so the copy shares the same Date objects and
	// SessionMetaData and changing a Date through one instance changes the other; id and version
	// carry over, so the copy equals the source whenever the id is set.
	public Capture(Capture o) {
		this.id = o.id;
		this.version = o.version;
		this.sessionMetaData = o.sessionMetaData;
		
		this.sourceId = o.sourceId;
		this.ordinalPosition = o.ordinalPosition;
		this.startDateTime = o.startDateTime;
		this.startDate = o.startDate;
		this.startTime = o.startTime;
		this.endDateTime = o.endDateTime;
		this.endDate = o.endDate;
		this.endTime = o.endTime;
		this.duration = o.duration;
		this.endReason = o.endReason;
	}
	
	// Equality needs a non-null id and a matching version; a null version matches only a null
	// version.
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if ((o == null) || !(o instanceof Capture)) {
			return false;
		}
		
		// entity objects are not considered equal unless they have an id (else they can only be identical...)
		if (this.getId() == null) {
			return false;
		}
		
		Capture other = (Capture)o;
		
		// Example: id 7 at version 2 and id 7 at version 3 are unequal but share a hash code,
		// which the equals and hashCode contract allows.
		return this.getId().equals(other.getId()) && 
			   java.util.Objects.equals(this.getVersion(), other.getVersion());
	}
	
	@Override
	public int hashCode() {
		// Hashing the id alone, not the version, keeps the hash the same across version increments
		// of a saved capture; an unsaved capture falls back to the identity hash.
		if (this.getId() != null) {
			return getId().hashCode();
		}
		return super.hashCode();
	}
	
	// persistence channel ...	
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="Capture_sequence")
	@XmlElement
	@JsonProperty
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	// The provider increments this on each update and rejects a write whose version no longer
	// matches the stored row.
	@Version
	@XmlElement
	@JsonProperty
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}

	// Loaded lazily and excluded from XML, JSON and the API model, so serializing a capture does
	// not pull in its session.
	@ManyToOne(fetch=FetchType.LAZY)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public SessionMetaData getSessionMetaData() {
		return sessionMetaData;
	}
	public void setSessionMetaData(SessionMetaData sessionMetaData) {
		this.sessionMetaData = sessionMetaData;
	}

	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId  = sourceId;
	}

	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Long getOrdinalPosition() {
		return ordinalPosition;
	}
	public void setOrdinalPosition(Long ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	// Required; JSON writes it as a string with milliseconds and a numeric zone offset in the
	// given pattern, and XML goes through XmlUrlDateFormatAdapter.
	@Basic(optional=false)
	@Temporal(TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")
	public Date getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}
	
	@Basic(optional=false)
	@Temporal(TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Basic(optional=false)
	@Temporal(TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	// Unlike the start columns, the end columns and duration are optional, so a row can be stored
	// without an end time.
	@Basic
	@Temporal(TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")
	public Date getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}
	
	@Basic
	@Temporal(TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Basic
	@Temporal(TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	@Basic
	@XmlElement
	@JsonProperty
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}

	// Stored by constant name, so renaming a CaptureEndReason constant leaves existing rows
	// unmatched, while reordering the constants does not affect them.
	@Basic
	@Enumerated(EnumType.STRING)
	@XmlElement
	@JsonProperty
	public CaptureEndReason getEndReason() {
		return endReason;
	}
	public void setEndReason(CaptureEndReason endReason) {
		this.endReason = endReason;
	}	
}
