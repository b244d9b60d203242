package com.dorlatro.metadata;

import java.util.Comparator;

public class ParticipantComparator implements Comparator<Participant>
{
	@Override
	public int compare(Participant o1, Participant o2)
	{	
		// A null join time or originator on either side throws NullPointerException.
		if( o1.getJoinDateTime().equals(o2.getJoinDateTime()) && o1.getOriginator().equals(o2.getOriginator()) )
		{
			// Same join time and originator count as equal only when addresses match, including
			// both null.
			if( o1.getAddress() == null && o2.getAddress() == null )
				return 0;
			
			if( o1.getAddress() != null && o2.getAddress() != null && o1.getAddress().equals(o2.getAddress()) )
				return 0;
		}
		
		// Otherwise orders by join time; ties are ordered by originator, then address (null first),
		// so compare(a,b) and compare(b,a) give opposite signs and a TreeSet keeps both.
		int r = o1.getJoinDateTime().compareTo(o2.getJoinDateTime());
		if( r == 0 )
			r = String.valueOf(o1.getOriginator()).compareTo(String.valueOf(o2.getOriginator()));
		if( r == 0 )
			r = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getAddress(), o2.getAddress());
		
		// Distinct participants with the same join time are never reported as equal
		
		return r;
	}
}
