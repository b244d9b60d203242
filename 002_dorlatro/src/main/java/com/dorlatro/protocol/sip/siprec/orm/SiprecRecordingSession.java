package com.dorlatro.protocol.sip.siprec.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mutable copy of a recording session: its session groups and communication sessions, the
 * latter holding their participants and media streams. isTuret marks a recording with more than
 * one session where some session has no media stream.
 */
public class SiprecRecordingSession {

	public int version = 1;
	public String id = null;
	public Date startTime = null;
	public boolean isTuret = false;
	public List<SiprecCommsSessionGroup> csGroupList = new ArrayList<SiprecCommsSessionGroup>();
	public List<SiprecCommsSession> csList = new ArrayList<SiprecCommsSession>();
	
	public SiprecRecordingSession()
	{}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param copy - reference SiprecRecordingSession object
	 */
	public SiprecRecordingSession(SiprecRecordingSession copy)
	{
		this.version = copy.version;
		// Each nested object and list entry is copied, so changes made to the copy never reach
		// the source.
		this.id = (copy.id != null) ? new String(copy.id) : null;
		this.startTime = (copy.startTime != null) ? new Date(copy.startTime.getTime()) : null;
		this.isTuret = copy.isTuret;
		for (SiprecCommsSessionGroup group : copy.csGroupList)
		{
			this.csGroupList.add(new SiprecCommsSessionGroup(group));
		}
		for (SiprecCommsSession session : copy.csList)
		{
			this.csList.add(new SiprecCommsSession(session));
		}
	}
}
