/*
 * Stores a tag attached to a session and serializes it to XML and JSON: a typed piece of text data
 * with the moment it was recorded. Ids come from DataTag_sequence, queried once per id, and the
 * version supports optimistic locking. The owning SessionMetaData and the separate date and time
 * columns are stored but not serialized, so documents carry only id, version, tagDateTime,
 * dataType and data.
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
import javax.persistence.Column;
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

@Entity(name="DataTag")
@SequenceGenerator(name="DataTag_sequence", sequenceName="DataTag_sequence", allocationSize=1)
@XmlRootElement(name="dataTag")
@XmlType(propOrder = {"id","version","tagDateTime","dataType","data"})
@JsonRootName("dataTag")
@JsonPropertyOrder({"id","version","tagDateTime","dataType","data"})
public class DataTag {
	private Long id;
	private Long version;
	private SessionMetaData sessionMetaData;
	private DataType dataType;
	private String data;
	private Date tagDateTime;
	private Date tagDate;
	private Date tagTime;

	public DataTag() {
		this.id = null;
		this.version = null;
		this.sessionMetaData = null;

		this.dataType = null;
		this.data = null;
		this.tagDateTime = null;
		this.tagDate = null;
		this.tagTime = null;
	}

	// Copies field by field and shares the Date objects and SessionMetaData with the source; when
	// the id is set, the copy equals the source.
	public DataTag(DataTag o) {
		this.id = o.id;
		this.version = o.version;
		this.sessionMetaData = o.sessionMetaData;

		this.dataType = o.dataType;
		this.data = o.data;
		this.tagDateTime = o.tagDateTime;
		this.tagDate = o.tagDate;
		this.tagTime = o.tagTime;		
	}
	
	// Equal only with a non-null id and a matching version; a null version matches only a null one.
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if ((o == null) || !(o instanceof DataTag)) {
			return false;
		}

		// entity objects are not considered equal unless they have an id (else they can only be identical...)
		if (this.getId() == null) {
			return false;
		}
		
		DataTag other = (DataTag)o;
		
		// Example: two tags with id 4 and null versions are equal, while id 4 at a null version
		// against id 4 at version 1 is not.
		return this.getId().equals(other.getId()) && 
			   java.util.Objects.equals(this.getVersion(), other.getVersion());
	}
	
	@Override
	public int hashCode() {
		// The hash uses only the id, so every version of a saved tag hashes alike; an unsaved tag
		// falls back to the identity hash.
		if (this.getId() != null) {
			return getId().hashCode();
		}
		return super.hashCode();
	}   

	// persistence channel ...	
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="DataTag_sequence")	
	@XmlElement
	@JsonProperty
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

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

	// Lazy many-to-one link to the owning session, hidden from XML, JSON and the API model.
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
	
	// Required and stored by constant name, so renaming a DataType constant leaves existing rows
	// unmatched.
	@Basic(optional=false)
	@Enumerated(EnumType.STRING)
	@XmlElement
	@JsonProperty
	public DataType getDataType() {
		return dataType;
	}		
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	// Required text, stored in a column declared with length 1024.
	@Basic(optional=false)
	@Column(length=1024)
	@XmlElement
	@JsonProperty
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	// Required timestamp, written with the same JSON pattern and XML adapter as the Capture dates.
	@Basic(optional=false)
	@Temporal(TemporalType.TIMESTAMP)
	@XmlElement
	@XmlJavaTypeAdapter(XmlUrlDateFormatAdapter.class)
	@JsonProperty
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyyMMdd'T'HHmmss.SSSZ")
	public Date getTagDateTime() {
		return tagDateTime;
	}
	public void setTagDateTime(Date tagDateTime) {
		this.tagDateTime = tagDateTime;
	}
	
	// tagDate and tagTime are separate date and time columns hidden from XML and JSON; their
	// setters are independent of setTagDateTime, so the caller must keep them in step.
	@Basic(optional=false)
	@Temporal(TemporalType.DATE)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public Date getTagDate() {
		return tagDate;
	}
	public void setTagDate(Date tagDate) {
		this.tagDate = tagDate;
	}
	
	@Basic(optional=false)
	@Temporal(TemporalType.TIME)
	@XmlTransient
	@JsonIgnore
	@ApiModelProperty(hidden=true)
	public Date getTagTime() {
		return tagTime;
	}
	public void setTagTime(Date tagTime) {
		this.tagTime = tagTime;
	}	
}
