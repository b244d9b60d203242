package com.dorlatro.protocol.sip.siprec.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for recording complexType.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="recording">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="datamode" type="{urn:ietf:params:xml:ns:recording:1}datamode" default="complete" minOccurs="0"/>
 *         &lt;element name="group" type="{urn:ietf:params:xml:ns:recording:1}cs_group" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="session" type="{urn:ietf:params:xml:ns:recording:1}comms_session" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="participant" type="{urn:ietf:params:xml:ns:recording:1}participant" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="stream" type="{urn:ietf:params:xml:ns:recording:1}media_stream" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="sessionrecordingassoc" type="{urn:ietf:params:xml:ns:recording:1}csrs_association" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="participantsessionassoc" type="{urn:ietf:params:xml:ns:recording:1}pcs_association" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="participantstreamassoc" type="{urn:ietf:params:xml:ns:recording:1}pms_association" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;any processContents='lax' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recording", propOrder = { "dataMode", "csGroups", "communicationSessions", "participants",
		"mediaStreams", "csrsAssociations", "pcsAssociations", "pmsAssociations", "any" })
public class RecordingSession {

	// Absent from the XML leaves this null; getDataMode then reports the schema default rather
	// than null.
	@XmlElement(name = "datamode")
	protected DataMode dataMode;
	@XmlElement(name = "group")
	protected List<CSGroup> csGroups;
	@XmlElement(name = "session")
	protected List<CommsSession> communicationSessions;
	@XmlElement(name = "participant")
	protected List<Participant> participants;
	@XmlElement(name = "stream")
	protected List<MediaStream> mediaStreams;
	@XmlElement(name = "sessionrecordingassoc")
	protected List<CSRSAssociation> csrsAssociations;
	@XmlElement(name = "participantsessionassoc")
	protected List<PCSAssociation> pcsAssociations;
	@XmlElement(name = "participantstreamassoc")
	protected List<PMSAssociation> pmsAssociations;
	// Must stay last in propOrder so the wildcard only takes content after the named elements, as
	// the schema sequence requires.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Gets the value of the dataMode property.
	 *
	 * @return possible object is
	 *         {@link DataMode }
	 *
	 */
	public DataMode getDataMode() {
		// A null field means the element was absent or cleared, so callers see the schema default
		// COMPLETE; setDataMode(null) therefore also reads back as COMPLETE.
		if (dataMode == null) {
			return DataMode.COMPLETE;
		} else {
			return dataMode;
		}
	}

	/**
	 * Sets the value of the dataMode property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link DataMode }
	 *
	 */
	public void setDataMode(DataMode value) {
		this.dataMode = value;
	}

	/**
	 * Gets the value of the csGroups property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the csGroups property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getCsGroups().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link CSGroup }
	 *
	 *
	 */
	public List<CSGroup> getCsGroups() {
		// Created lazily so callers can always add to the returned live list; an absent element
		// and an empty list both marshal to no elements.
		if (csGroups == null) {
			csGroups = new ArrayList<>();
		}
		return this.csGroups;
	}

	// Same lazy live-list rule as getCsGroups: never returns null, and changes to the list change
	// this object.
	public List<CommsSession> getCommunicationSessions() {
		if (communicationSessions == null) {
			communicationSessions = new ArrayList<>();
		}
		return this.communicationSessions;
	}

	public List<Participant> getParticipants() {
		if (participants == null) {
			participants = new ArrayList<>();
		}
		return this.participants;
	}

	public List<MediaStream> getMediaStreams() {
		if (mediaStreams == null) {
			mediaStreams = new ArrayList<>();
		}
		return this.mediaStreams;
	}

	public List<CSRSAssociation> getCsrsAssociations() {
		if (csrsAssociations == null) {
			csrsAssociations = new ArrayList<>();
		}
		return this.csrsAssociations;
	}

	public List<PCSAssociation> getPcsAssociations() {
		if (pcsAssociations == null) {
			pcsAssociations = new ArrayList<>();
		}
		return this.pcsAssociations;
	}

	public List<PMSAssociation> getPmsAssociations() {
		if (pmsAssociations == null) {
			pmsAssociations = new ArrayList<>();
		}
		return this.pmsAssociations;
	}

	// Holds elements not matched by the named fields; with lax handling, known types arrive bound
	// and unknown ones as DOM elements.
	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}

}
