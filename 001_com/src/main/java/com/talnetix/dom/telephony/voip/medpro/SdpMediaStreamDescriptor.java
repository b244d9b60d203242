/*
 * Holds one media stream from an SDP session description: its RTP address and port, transport,
 * media type, format list and attribute strings. It is filled either one field at a time through
 * the no-argument constructor, setters and add methods, or all at once from a parsed javax.sdp
 * MediaDescription. In the second case the session-level Connection serves as a fallback address.
 */
package com.talnetix.dom.telephony.voip.medpro;

import java.util.Enumeration;
import java.util.Vector;

import javax.sdp.Attribute;
import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.SdpParseException;

public class SdpMediaStreamDescriptor {
	private String rtpAddress;
	private int rtpPort;
	private String transport;
	private String name;
	private Vector formats;
	private Vector attributes;

	/**
	 * Starts with port 0, empty strings and empty Vectors, so toString and both enumerations work
	 * before any setter is called.
	 */
	public SdpMediaStreamDescriptor() {
		rtpAddress = "0.0.0.0";
		rtpPort = 0;
		transport = "";
		name = "";
		formats = new Vector();
		attributes = new Vector();
	}

	/**
	 * c is read only when md carries no connection line of its own.
	 */
	public SdpMediaStreamDescriptor(Connection c, MediaDescription md)
			throws SdpParseException {

		// First, the connection information.
		rtpAddress = md.getConnection() == null ? 
				c.getAddress() : md.getConnection().getAddress();
		
		// Then, the RTP port and the protocol.
		rtpPort = md.getMedia().getMediaPort();
		transport = md.getMedia().getProtocol();
			
		// Format data
		name = md.getMedia().getMediaType();
		formats = md.getMedia().getMediaFormats(false);
		
		// Now, the attributes, stored without the leading "a=".
		attributes = new Vector();
		Vector attrVector = md.getAttributes(false);
		for (int idx = 0; idx < attrVector.size(); idx++) {
			String attribute = ((Attribute) attrVector.get(idx)).toString();
			// For an attribute line such as "a=rtpmap:0 PCMU/8000", substring(2) drops "a=" and
			// trim strips the trailing line end, leaving "rtpmap:0 PCMU/8000".
			attributes.add(attribute.substring(2).trim());
		}
	}

	public String getRtpAddress() {
		return rtpAddress;
	}

	public void setRtpAddress(String rtpAddress) {
		this.rtpAddress = rtpAddress;
	}

	public int getRtpPort() {
		return rtpPort;
	}

	public void setRtpPort(int rtpPort) {
		this.rtpPort = rtpPort;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/*
	 * Retrieves an Enumeration object containing all the formats
	 * of this media stream.
	 */
	public Enumeration getFormats() {
		return formats.elements();
	}

	public void addFormat(String format) {
		formats.add(format);
	}

	public void addAttribute(String attribute) {
		attributes.add(attribute);
	}

	/*
	 * Retrieves an Enumeration object containing all the attributes
	 * of this media stream.
	 */
	public Enumeration getAttributes() {
		return attributes.elements();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("MSD: ");
		sb.append(transport + " " + rtpAddress + ":" + rtpPort + " ");
		sb.append(name + " | " + formats + " | " + attributes);
		return sb.toString();
	}
}
