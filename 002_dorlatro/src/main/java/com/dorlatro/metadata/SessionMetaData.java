/*
 * SessionMetaData is a JPA entity for one recorded session, bound to XML and JSON with a fixed
 * element order, holding its identifiers, start and end moments, duration, end reason and flags.
 * As in Participant, start and end are each stored as a timestamp plus separate date and time
 * columns, and only the timestamps are serialized. It owns three eagerly loaded child lists,
 * participants, captures and data tags, whose persistence cascades from the session. Its copy
 * constructor duplicates each child through that child's own copy constructor.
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
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

// JPA Entity definition for a SessionMetaData
@Entity(name="SessionMetaData")
@SequenceGenerator(
		name = "SessionMetaData_sequence", 
		sequenceName = "SessionMetaData_sequence",
		allocationSize = 1
)
@XmlRootElement(name="sessionMetaData")
@XmlType(propOrder={"id", "version", "sessionId", "groupId", "startDateTime", "endDateTime", "duration", "endReason", "unicast", "multicast", "emergency", "broadcast", "locked", "participants", "captures", "dataTags"})
@JsonRootName("sessionMetaData")
@JsonPropertyOrder({"id", "version", "sessionId", "groupId", "startDateTime", "endDateTime", "duration", "endReason", "unicast", "multicast", "emergency", "broadcast", "locked", "participants", "captures", "dataTags"})
public class SessionMetaData {

	private Long id;
	
	private Long version;
	
	private String sessionId;
	
	private String groupId;
	
	private Date startDateTime;
	
	// Start date and start time are non-optional and are set only through their setters,
	// independently of startDateTime; endDate and endTime follow the same scheme but may be null.
	private Date startDate;
	
	private Date startTime;

	private Date endDateTime;
	
	private Date endDate;
	
	private Date endTime;
	
	private Long duration;

	private SessionEndReason endReason;
	
	private Boolean unicast;
	
	private Boolean multicast;
	
	private Boolean broadcast;
	
	private Boolean emergency;
	
	private Boolean locked;
	
	// The default constructor gives each list an empty ArrayList, but the setters accept null, so
	// code reading these lists cannot assume non-null once a setter has run.
	private List<Participant> participants;
	
	private List<Capture> captures;
	
	private List<DataTag> dataTags;
	
	public SessionMetaData()
	{
		super();
		
		// Initialize all the fields
		id = null;
		version = null;
		sessionId = null;
		groupId = null;
		startDateTime = null;
		startDate = null;
		startTime = null;
		endDateTime = null;
		endDate = null;
		endTime = null;
		duration = null;
		endReason = null;
		unicast = null;
		multicast = null;
		broadcast = null;
		emergency = null;
		locked = null;
		participants = new ArrayList<Participant>();
		captures = new ArrayList<Capture>();
		dataTags = new ArrayList<DataTag>();
	}
	
	// Copy constructor; the collections are copied element by element
	public SessionMetaData( SessionMetaData o )
	{
		// Initialize all the simple fields
		id = o.id;
		// Copying id and version means the copy equals o whenever o has an id.
		version = o.version;
		sessionId = o.sessionId;
		groupId = o.groupId;
		startDateTime = o.startDateTime;
		startDate = o.startDate;
		startTime = o.startTime;
		endDateTime = o.endDateTime;
		endDate = o.endDate;
		endTime = o.endTime;
		duration = o.duration;
		endReason = o.endReason;
		unicast = o.unicast;
		multicast = o.multicast;
		broadcast = o.broadcast;
		emergency = o.emergency;
		locked = o.locked;
		
		// Each list in o must be non-null, or its loop throws NullPointerException. The copied
		// participants keep o's sessionMetaData reference, because Participant's copy constructor
		// copies it as is, so they point at the source session rather than at this object.
		this.participants = new ArrayList<Participant>();
		for( Participant op : o.participants )
		{
			Participant p = new Participant( op );
			this.participants.add(p);
		}
		
		this.captures = new ArrayList<Capture>();
		for( Capture oc : o.captures )
		{
			Capture c = new Capture( oc );
			this.captures.add(c);
		}
		
		this.dataTags = new ArrayList<DataTag>();
		for( DataTag ot : o.dataTags )
		{
			DataTag t = new DataTag( ot );
			this.dataTags.add(t);
		}
	}
	
	@Override
	public boolean equals(Object o) 
	{
		if( this == o )
			return true;
		
		if( (o == null) || !(o instanceof SessionMetaData) )
			return false;

		// A session with no id yet equals only itself; saved sessions match on id and version
		// together, so id 7 version 1 and id 7 version 2 are unequal but share a hash.
		if( this.getId() == null )
			return false;

		SessionMetaData other = (SessionMetaData) o;
		
		// A null version matches only a null version.
		return this.getId().equals(other.getId()) && java.util.Objects.equals(this.getVersion(), other.getVersion());
	}
	
	@Override
	public int hashCode() 
	{
		// The hash switches from identity to the id's hash once an id is assigned, so an unsaved
		// session should not be held in a hash-based collection across persisting.
		if( this.getId() != null )
			return this.getId().hashCode();
		
		return super.hashCode();
	}
	
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SessionMetaData_sequence")
	@XmlElement
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// The provider maintains this optimistic-lock counter, and an update carrying a stale value
	// fails instead of overwriting newer data.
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

	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
	
	// Nullable and omitted from JSON while null.
	@Basic
	@XmlElement
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}
	
	// JSON renders this with the same compact pattern as Participant's timestamps; endDateTime
	// uses it too but is nullable and omitted from JSON while null.
	@Basic(optional=false)
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")
	public Date getStartDateTime()
	{
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime)
	{
		this.startDateTime = startDateTime;
	}
	
	@Basic(optional=false)
	@Temporal(javax.persistence.TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	
	@Basic(optional=false)
	@Temporal(javax.persistence.TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}
	
	@Basic
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)	
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")
	public Date getEndDateTime()
	{
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime)
	{
		this.endDateTime = endDateTime;
	}

	@Basic
	@Temporal(javax.persistence.TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}
	
	@Basic
	@Temporal(javax.persistence.TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)	
	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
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
	
	// The column stores the constant's name, for example ALL_BUSY, so renaming or removing a
	// SessionEndReason constant breaks loading of existing rows, while reordering the constants is
	// harmless.
	@Basic
	@Enumerated(EnumType.STRING)
	@XmlElement
	@JsonProperty
	public SessionEndReason getEndReason()
	{
		return endReason;
	}
	
	public void setEndReason(SessionEndReason endReason)
	{
		this.endReason = endReason;
	}
	
	// Each of the five flags is a non-optional column; nothing in this class checks how they
	// relate to one another.
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getUnicast()
	{
		return unicast;
	}
	
	public void setUnicast(Boolean unicast)
	{
		this.unicast = unicast;
	}
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getMulticast()
	{
		return multicast;
	}

	public void setMulticast(Boolean multicast)
	{
		this.multicast = multicast;
	}

	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getBroadcast()
	{
		return broadcast;
	}

	public void setBroadcast(Boolean broadcast)
	{
		this.broadcast = broadcast;
	}
	
	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getEmergency()
	{
		return emergency;
	}

	public void setEmergency(Boolean emergency)
	{
		this.emergency = emergency;
	}

	@Basic(optional=false)
	@XmlElement
	@JsonProperty
	public Boolean getLocked()
	{
		return locked;
	}

	public void setLocked(Boolean locked)
	{
		this.locked = locked;
	}
	
	// This is the inverse side: mappedBy names Participant's sessionMetaData as the owner, so
	// adding to this list alone does not link the row, and the participant's sessionMetaData must
	// be set too. Cascade ALL carries persist, merge and remove to the children, and orphanRemoval
	// deletes a participant once it is removed from the list. XML wraps entries as participant
	// elements inside a participants element.
	@OneToMany(mappedBy="sessionMetaData", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	@XmlElement(name="participant")
	@XmlElementWrapper(name="participants")
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<Participant> getParticipants()
	{
		return participants;
	}

	public void setParticipants(List<Participant> participants)
	{
		this.participants = participants;
	}
	
	// Captures use the same mapping as participants: they load eagerly with the session,
	// operations cascade to them, and a capture dropped from the list is deleted.
	@OneToMany(mappedBy="sessionMetaData", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	@XmlElement(name="capture")
	@XmlElementWrapper(name="captures")
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<Capture> getCaptures()
	{
		return captures;
	}

	public void setCaptures(List<Capture> captures)
	{
		this.captures = captures;
	}
	
	// Data tags use the same mapping again; because all three lists load eagerly, every fetch of a
	// session also reads all its children. In JSON an empty list is still written, since NON_NULL
	// skips only null.
	@OneToMany(mappedBy="sessionMetaData", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	@XmlElement(name="dataTag")
	@XmlElementWrapper(name="dataTags")
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<DataTag> getDataTags()
	{
		return dataTags;
	}

	public void setDataTags(List<DataTag> dataTags)
	{
		this.dataTags = dataTags;
	}
}
