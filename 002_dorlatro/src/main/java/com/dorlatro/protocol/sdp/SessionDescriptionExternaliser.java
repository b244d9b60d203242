package com.dorlatro.protocol.sdp;

import java.util.Vector;

import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.Origin;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;

/**
 * Session descriptor internal-external media IP and port address mapper.
 *
 */
public class SessionDescriptionExternaliser {

	/**
	 * Internal IP address.
	 */
	private String internalIp;
	
	/**
	 * Internal port address base.
	 */
	private int internalPortBase;
	
	/**
	 * External IP address.
	 */
	private String externalIp;
	
	/**
	 * External port address base.
	 */
	private int externalPortBase;

	/**
	 * Construct address mapper for SDP.
	 * @param internalIp Internal IP address.
	 * @param internalPortBase Internal IP port address base.
	 * @param externalIp External IP address.
	 * @param externalPortBase External IP port address base.
	 */
	public SessionDescriptionExternaliser(String internalIp,
			int internalPortBase, String externalIp, int externalPortBase) {
		this.internalIp = internalIp;
		this.internalPortBase = internalPortBase;
		this.externalIp = externalIp;
		this.externalPortBase = externalPortBase;
	}

	/**
	 * Get internal IP address that must be mapped to external IP address in SDP
	 * session descriptions. 
	 * @return Internal IP address.
	 */
	public String getInternalIp() {
		return internalIp;
	}

	/**
	 * Set internal IP address that must be mapped to external IP address in SDP
	 * session descriptions. 
	 * @param internalIp Internal IP address.
	 */
	public void setInternalIp(String internalIp) {
		this.internalIp = internalIp;
	}

	/**
	 * Get internal IP address port base that must be mapped to external IP address
	 * port base in SDP session descriptions. 
	 * @return Internal IP address port base.
	 */
	public int getInternalPortBase() {
		return internalPortBase;
	}

	/**
	 * Set internal IP address port base that must be mapped to external IP address
	 * port base in SDP session descriptions. 
	 * @param internalPortBase Internal IP address port base.
	 */
	public void setInternalPortBase(int internalPortBase) {
		this.internalPortBase = internalPortBase;
	}

	/**
	 * Get external IP address which is used to replace internal IP address in
	 * SDP session descriptions.
	 * @return External IP address.
	 */
	public String getExternalIp() {
		return externalIp;
	}

	/**
	 * Set external IP address which is used to replace internal IP address in
	 * SDP session descriptions.
	 * @param externalIp External IP address.
	 */
	public void setExternalIp(String externalIp) {
		this.externalIp = externalIp;
	}

	/**
	 * Get external IP address port base which is used to replace internal IP address
	 * port base in SDP session descriptions.
	 * @return External IP port address.
	 */	
	public int getExternalPortBase() {
		return externalPortBase;
	}

	/**
	 * Set external IP address port base which is used to replace internal IP address
	 * port base in SDP session descriptions.
	 * @param externalPortBase External IP port address.
	 */
	public void setExternalPortBase(int externalPortBase) {
		this.externalPortBase = externalPortBase;
	}

	/**
	 * Map internal IP port to external IP port.
	 * @param internalPort Internal IP port
	 * @return External IP port.
	 * @throws IllegalArgumentException Thrown if internal port is out of range.
	 */
	public int externalisePort(int internalPort)
	{
		int portOffset = internalPort - internalPortBase;
		
		// Only the lower bound is checked; an offset past the end of the external range is not
		// rejected. Example: internal base 10000, external base 40000, port 10004 maps to 40004.
		if (portOffset < 0) {
			throw new IllegalArgumentException("Out of range internal port: " + internalPort);
		}
		
		return externalPortBase + portOffset;
	}
	
	
	/**
	 * Map external IP port to internal IP port.
	 * @param externalPort External IP port.
	 * @return Internal IP port.
	 * @throws IllegalArgumentException Thrown if external port is out of range.
	 */
	public int internalisePort(int externalPort)
	{
		int portOffset = externalPort - externalPortBase;
		
		// Inverse of externalisePort: external 40004 with bases 40000/10000 gives 10004.
		if (portOffset < 0) {
			throw new IllegalArgumentException("Out of range external port: " + externalPort);
		}
		
		return internalPortBase + portOffset;		
		
	}
	
	/**
	 * Replace internal IP and ports with external IP and ports in given session description.
	 * 
	 * @param sd Session description which must be externalised, i.e. all internal IP
	 * and port entries replaced with externalised ones.
	 * @return Externalised session descriptor.
	 * @throws SdpException Thrown when SDP cannot be managed by externaliser or 
	 *  any inner SDP errors occur.
	 */
    public SessionDescription externalise(SessionDescription sd) throws SdpException
    {
    	SessionDescription exSd = sd;
    	
		try {
			// The caller's description is left unchanged; only the clone is rewritten.
			exSd = (SessionDescription) sd.clone();
		} catch (CloneNotSupportedException cnsex) {
			throw new SdpException("Cannot clone SDP", cnsex);
		}
		
		Origin origin = exSd.getOrigin();
		
		// Every origin and session connection address is replaced, whether it was the internal IP
		// or not.
		origin.setAddress(externalIp);
		
		Connection connection = exSd.getConnection();
        
		// A null session-level connection is skipped; connections inside media descriptions
		// are left as they are.
		if (connection != null) {
			connection.setAddress(externalIp);
		}
		
		Vector<MediaDescription> mdVector = exSd.getMediaDescriptions(true);
		
		for (MediaDescription md : mdVector) {
			int mdPort = md.getMedia().getMediaPort();

			// Rejected streams (port 0) are not mapped, so they stay 0 and never fall out of
			// range.
			if (mdPort <= 0) {
				continue;
			}
			
			md.getMedia().setMediaPort(externalisePort(mdPort));
		}
		
		return exSd;
    }

    /**
     * Replace external IP and ports with internal IP and ports in given session description.
     * 
     * @param sd Session description which must be internalised, i.e. all external IP
	 * and port entries replaced with internalised ones.
     * @return Internalised session descriptor.
     * @throws SdpException Thrown when SDP cannot be managed by externaliser or 
     * any inner SDP errors occur.
     */
    public SessionDescription internalise(SessionDescription sd) throws SdpException
    {
    	SessionDescription inSd = sd;
    	
		try {
			// Internalising a received description changes only the clone, so the caller's copy
			// keeps its external values.
			inSd = (SessionDescription) sd.clone();
		} catch (CloneNotSupportedException cnsex) {
			throw new SdpException("Cannot clone SDP", cnsex);
		}
		
		Origin origin = inSd.getOrigin();
		
		// The internal IP is set whatever address the description held before.
		origin.setAddress(internalIp);
		
		Connection connection = inSd.getConnection();
        
		if (connection != null) {
			connection.setAddress(internalIp);
		}
		
		Vector<MediaDescription> mdVector = inSd.getMediaDescriptions(true);
		
		for (MediaDescription md : mdVector) {
			int mdPort = md.getMedia().getMediaPort();
			
			if (mdPort <= 0) {
				continue;
			}
			
			md.getMedia().setMediaPort(internalisePort(mdPort));			
		}
		
		return inSd;
    }
	
}
