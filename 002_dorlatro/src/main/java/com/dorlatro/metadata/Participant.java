/*
 * Participant is a JPA entity for one party in a session, also bound to XML through JAXB and to
 * JSON through Jackson with a fixed element order. Join and leave moments are each stored three
 * times, as a timestamp, a date column and a time column, but only the timestamps are serialized.
 * The setters never derive one of these from another. Identity rests on the database id and
 * version, and each participant belongs to one SessionMetaData through a lazy many-to-one link
 * that this side owns.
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
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

// JPA Entity definition for a Participant
@Entity(name="Participant")
@SequenceGenerator(
		name = "Participant_sequence", 
		sequenceName = "Participant_sequence",
		allocationSize = 1
)
@XmlRootElement(name="participant")
@XmlType(propOrder={"id", "version", "joinDateTime", "leaveDateTime", "duration", "address", "displayName", "originator", "asserted"})
@JsonRootName("participant")
@JsonPropertyOrder({"id", "version", "joinDateTime", "leaveDateTime", "duration", "address", "displayName", "originator", "asserted"})
public class Participant {

	// Because @Id sits on getId, JPA uses property access: the annotations on the getters, not
	// these fields, define the columns, so new mappings belong on getters.
	private Long id;
	
	private Long version;
	
	private SessionMetaData sessionMetaData;

	private Date joinDateTime;
	
	// Join date and join time are separate non-optional columns filled only through their own
	// setters, so a caller that sets joinDateTime must set these two as well before persisting.
	private Date joinDate;
	
	private Date joinTime;

	private Date leaveDateTime;
	
	private Date leaveDate;
	
	private Date leaveTime;

	private Long duration;
	
	private String address;
	
	private String displayName;
	
	private Boolean originator;
	
	private Boolean asserted;
	
	public Participant()
	{
		super();
		
		id = null;
		version = null;
		sessionMetaData = null;
		joinDateTime = null;
		joinDate = null;
		joinTime = null;
		leaveDateTime = null;
		leaveDate = null;
		leaveTime = null;
		duration = null;
		address = null;
		displayName = null;
		originator = null;
		asserted = null;	
	}
	
	// Copy constructor
	public Participant( Participant o )
	{
		// The copy is shallow: the Date objects and the sessionMetaData reference are shared with
		// o, so mutating a Date through one instance changes both. Copying id and version makes
		// the copy equal to o whenever o has an id.
		id = o.id;
		version = o.version;
		sessionMetaData = o.sessionMetaData;
		joinDateTime = o.joinDateTime;
		joinDate = o.joinDate;
		joinTime = o.joinTime;
		leaveDateTime = o.leaveDateTime;
		leaveDate = o.leaveDate;
		leaveTime = o.leaveTime;
		duration = o.duration;
		address = o.address;
		displayName = o.displayName;
		originator = o.originator;
		asserted = o.asserted;	
	}

	@Override
	public boolean equals(Object o) 
	{
		if( this == o )
			return true;
		
		if( (o == null) || !(o instanceof Participant) )
			return false;

		// An unsaved entity with a null id equals only itself, which matches the identity hash
		// used in hashCode. Saved entities match on id and version, so id 5 version 2 equals id 5
		// version 2 but not id 5 version 3.
		if( this.getId() == null )
			return false;

		Participant other = (Participant) o;
		
		// A null version matches only a null version.
		return this.getId().equals(other.getId()) && java.util.Objects.equals(this.getVersion(), other.getVersion());
	}

	@Override
	public int hashCode() 
	{
		// The hash changes when an id is assigned, so an instance should not be held in a
		// hash-based set or map across persisting. Version is left out of the hash, which stays
		// consistent with equals because equal objects always share an id.
		if( this.getId() != null )
			return this.getId().hashCode();
		
		return super.hashCode();
	}
	
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Participant_sequence")
	@XmlElement
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)	
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	// The provider increments this optimistic-lock counter on each update, and an update carrying
	// a stale value fails.
	@Version
	@XmlElement
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public Long getVersion()
	{
		return version;
	}
	
	public void setVersion(Long version)
	{
		this.version = version;
	}
	
	// This is the owning side: SessionMetaData maps its participants with mappedBy, so the foreign
	// key is written only from this property, and each participant added to a session's list needs
	// this set too. It is excluded from XML, JSON and the API model, so a serialized participant
	// does not embed its session.
	@ManyToOne(fetch=FetchType.LAZY )
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public SessionMetaData getSessionMetaData()
	{
		return sessionMetaData;
	}
	
	public void setSessionMetaData(SessionMetaData sessionMetaData)
	{
		this.sessionMetaData = sessionMetaData;
	}
	
	// JSON writes this as an eight-digit date, a literal T, a six-digit time, milliseconds and a
	// numeric zone offset; XML goes through the adapter class instead.
	@Basic(optional=false)
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")	
	public Date getJoinDateTime()
	{
		return joinDateTime;
	}
	
	public void setJoinDateTime(Date joinDateTime)
	{
		this.joinDateTime = joinDateTime;
	}
	
	@Basic(optional=false)
	@Temporal(javax.persistence.TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getJoinDate()
	{
		return joinDate;
	}
	
	public void setJoinDate(Date joinDate)
	{
		this.joinDate = joinDate;
	}
	
	@Basic(optional=false)
	@Temporal(javax.persistence.TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getJoinTime()
	{
		return joinTime;
	}
	
	public void setJoinTime(Date joinTime)
	{
		this.joinTime = joinTime;
	}
	
	// Nullable, unlike the join timestamp, and dropped from JSON while null.
	@Basic
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")	
	public Date getLeaveDateTime()
	{
		return leaveDateTime;
	}
	
	public void setLeaveDateTime(Date leaveDateTime)
	{
		this.leaveDateTime = leaveDateTime;
	}	
	
	@Basic
	@Temporal(javax.persistence.TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getLeaveDate()
	{
		return leaveDate;
	}
	
	public void setLeaveDate(Date leaveDate)
	{
		this.leaveDate = leaveDate;
	}
	
	@Basic
	@Temporal(javax.persistence.TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getLeaveTime()
	{
		return leaveTime;
	}
	
	public void setLeaveTime(Date leaveTime)
	{
		this.leaveTime = leaveTime;
	}
	
	@Basic
	@XmlElement
	@JsonProperty
	public Long getDuration()
	{
		return duration;
	}
	
	public void setDuration(Long duration)
	{
		this.duration = duration;
	}
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getAddress()
	{
		return address;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getDisplayName()
	{
		return displayName;
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getOriginator()
	{
		return originator;
	}

	public void setOriginator(Boolean originator)
	{
		this.originator = originator;
	}

	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getAsserted()
	{
		return asserted;
	}

	public void setAsserted(Boolean asserted)
	{
		this.asserted = asserted;
	}
	
}
