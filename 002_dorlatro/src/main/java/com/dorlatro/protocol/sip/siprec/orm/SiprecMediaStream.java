package com.dorlatro.protocol.sip.siprec.orm;

/**
 * Mutable copy of a media stream. Identity rests on id alone, so the label does not affect equals
 * or hashCode.
 */
public class SiprecMediaStream {

	public int version = 1;
	public String id = null;
	public String label = null;
	
	public SiprecMediaStream()
	{}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param copy - reference SiprecMediaStream object
	 */
	public SiprecMediaStream(SiprecMediaStream copy)
	{
		this.version = copy.version;
		this.id = (copy.id != null) ? new String(copy.id) : null;
		this.label = (copy.label != null) ? new String(copy.label) : null;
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
		SiprecMediaStream other = (SiprecMediaStream) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
