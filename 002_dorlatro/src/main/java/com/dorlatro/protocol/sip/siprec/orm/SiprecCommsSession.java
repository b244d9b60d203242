/*
 * Mutable record of one communication session held in public fields: times, group, participants
 * and media streams. The copy constructor deep-copies the source so the two objects share no Date,
 * list or nested object. equals and hashCode compare only id, so a copy, or a session with
 * different times, counts as equal.
 */
package com.dorlatro.protocol.sip.siprec.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SiprecCommsSession {

	public int version = 1;
	public String id = null;
	public Date associateTime = null;
	public Date disassociateTime = null;
	public Date startTime = null; 
	public Date stopTime = null;
	public SiprecCommsSessionGroup csGroup = null;
	/**
	 * Both lists start empty rather than null, which the copy constructor's loops rely on.
	 */
	public List<SiprecParticipant> pList = new ArrayList<SiprecParticipant>();
	public List<SiprecMediaStream> msList = new ArrayList<SiprecMediaStream>();
	
	public SiprecCommsSession()
	{}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param copy - reference SiprecCommsSession object
	 */
	public SiprecCommsSession(SiprecCommsSession copy)
	{
		this.version = copy.version;
		this.id = (copy.id != null) ? new String(copy.id) : null;
		// Each Date is rebuilt from its millisecond value, so later changes to the source's Date
		// do not reach the copy.
		this.associateTime = (copy.associateTime != null) ? new Date(copy.associateTime.getTime()) : null;
		this.disassociateTime = (copy.disassociateTime != null) ? new Date(copy.disassociateTime.getTime()) : null;
		this.startTime = (copy.startTime != null) ? new Date(copy.startTime.getTime()) : null; 
		this.stopTime = (copy.stopTime != null) ? new Date(copy.stopTime.getTime()) : null;
		this.csGroup = (copy.csGroup != null) ? new SiprecCommsSessionGroup(copy.csGroup) : null;
		// Participants and streams are copied one by one through their own copy constructors,
		// keeping source order.
		for (SiprecParticipant participant : copy.pList)
		{
			this.pList.add(new SiprecParticipant(participant));
		}
		for (SiprecMediaStream stream : copy.msList)
		{
			this.msList.add(new SiprecMediaStream(stream));
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, matching equals; a null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SiprecCommsSession other = (SiprecCommsSession) obj;
		// Two sessions whose ids are both null count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
