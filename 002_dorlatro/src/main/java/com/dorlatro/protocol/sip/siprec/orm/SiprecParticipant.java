package com.dorlatro.protocol.sip.siprec.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mutable copy of a session participant with its name identifiers. Identity rests on id alone,
 * so two participants with equal ids are equal even when their times or names differ.
 */
public class SiprecParticipant {

	public int version = 1;
	public String id = null;
	public Date associateTime = null;
	public Date disassociateTime = null;
	public List<SiprecNameID> nameIdList = new ArrayList<SiprecNameID>();
	
	public SiprecParticipant()
	{}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param copy - reference SiprecParticipant object
	 */
	public SiprecParticipant(SiprecParticipant copy)
	{
		this.version = copy.version;
		this.id = (copy.id != null) ? new String(copy.id) : null;
		this.associateTime = (copy.associateTime != null) ? new Date(copy.associateTime.getTime()) : null;
		this.disassociateTime = (copy.disassociateTime != null) ? new Date(copy.disassociateTime.getTime()) : null;
		for (SiprecNameID nameId : copy.nameIdList)
		{
			this.nameIdList.add(new SiprecNameID(nameId));
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		SiprecParticipant other = (SiprecParticipant) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
