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
		
		// Otherwise orders by join time; ties return 1, so compare(a,b) and compare(b,a) both give
		// 1 and a TreeSet keeps both.
		int r = o1.getJoinDateTime().compareTo(o2.getJoinDateTime());
		
		// Distinct participants with the same join time are never reported as equal
		
		return ( r == 0 ) ? 1 : r;
	}
}
