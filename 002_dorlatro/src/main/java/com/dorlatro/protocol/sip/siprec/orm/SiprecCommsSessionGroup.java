package com.dorlatro.protocol.sip.siprec.orm;

import java.util.Date;

/**
 * Mutable copy of a communication session group. Identity rests on id alone, so two groups with
 * equal ids are equal even when their times differ.
 */
public class SiprecCommsSessionGroup {

	public int version = 1;
	public String id = null;
	public Date associateTime = null;
	public Date disassociateTime = null;
	
	public SiprecCommsSessionGroup()
	{}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param copy - reference SiprecCommsSessionGroup object
	 */
	public SiprecCommsSessionGroup(SiprecCommsSessionGroup copy)
	{
		this.version = copy.version;
		this.id = (copy.id != null) ? new String(copy.id) : null;
		this.associateTime = (copy.associateTime != null) ? new Date(copy.associateTime.getTime()) : null;
		this.disassociateTime = (copy.disassociateTime != null) ? new Date(copy.disassociateTime.getTime()) : null;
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
		SiprecCommsSessionGroup other = (SiprecCommsSessionGroup) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
