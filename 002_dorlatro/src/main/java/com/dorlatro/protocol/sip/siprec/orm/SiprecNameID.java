/*
 * Plain holder for an aor with its language and display name, copied field by field by the copy
 * constructor. Equality and hash rest on aor alone, so two entries with the same aor but different
 * names are equal.
 */
package com.dorlatro.protocol.sip.siprec.orm;

public class SiprecNameID {
	public String aor = null;
	public String language = null;
	public String name = null;
	
	public SiprecNameID()
	{}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param copy - reference SiprecNameID object
	 */
	public SiprecNameID(SiprecNameID copy)
	{
		this.aor = (copy.aor != null) ? new String(copy.aor) : null;
		this.language = (copy.language != null) ? new String(copy.language) : null;
		this.name = (copy.name != null) ? new String(copy.name) : null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aor == null) ? 0 : aor.hashCode());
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
		SiprecNameID other = (SiprecNameID) obj;
		// A null aor equals only another null aor.
		if (aor == null) {
			if (other.aor != null)
				return false;
		} else if (!aor.equals(other.aor))
			return false;
		return true;
	}
}
