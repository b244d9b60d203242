/*
 * Merges an incoming SessionMetaData into another by filling gaps: each scalar field that is null
 * on the original is taken from the augmenting object, and a value already set is kept. Child
 * lists are merged by matching every augmenting item against the original list with a comparator,
 * where compare returning 0 means the same record; a match fills the original item's null fields
 * and an unmatched item is appended. The original object and its lists are changed in place and
 * returned.
 */
package com.dorlatro.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionMetaDataUtility {
	/**
	 * If original is null or empty, augmenting itself is returned, which may be null; otherwise
	 * original is modified. Each augmenting participant is checked against original items up to
	 * the first match, so n by m comparisons. Unmatched ones wait in added and are appended after
	 * the loops, so the inner iterator never sees the list change mid-iteration; two unmatched
	 * augmenting entries that equal each other are therefore both appended.
	 */
	public static List<Participant> mergeParticipants(List<Participant> original, List<Participant> augmenting) {
		if((original == null) || (original.size() == 0)) {
			return(augmenting);
		} else if((augmenting == null) || (augmenting.size() == 0)) {
			return(original);
		} else {
			List<Participant> added = new ArrayList<Participant>(augmenting.size());
			ParticipantComparator c = new ParticipantComparator();
			
			for(Iterator<Participant> aItr = augmenting.iterator(); aItr.hasNext();) {
				Participant a = aItr.next();
				boolean isNew = true;
				
				for(Iterator<Participant> oItr = original.iterator(); oItr.hasNext();) {
					Participant o = oItr.next();
					
					if(c.compare(o, a) == 0) {
						isNew = false;
						
						//Augment original
						
						if(o.getLeaveDateTime() == null) {
							o.setLeaveDateTime(a.getLeaveDateTime());
						}
						
						if(o.getDuration() == null) {
							o.setDuration(a.getDuration());
						}
						
						break;
					}
				}
				
				if(isNew) {
					added.add(a);
				}
			}
			
			if(!added.isEmpty()) {
				original.addAll(added);
			}
			
			return(original);
		}
	}
	
	public static List<Capture> mergeCaptures(List<Capture> original, List<Capture> augmenting) {
		if((original == null) || (original.size() == 0)) {
			return(augmenting);
		} else if((augmenting == null) || (augmenting.size() == 0)) {
			return(original);
		} else {
			List<Capture> added = new ArrayList<Capture>(augmenting.size());
			CaptureComparator c = new CaptureComparator();
			
			for(Iterator<Capture> aItr = augmenting.iterator(); aItr.hasNext();) {
				Capture a = aItr.next();
				boolean isNew = true;
				
				for(Iterator<Capture> oItr = original.iterator(); oItr.hasNext();) {
					Capture o = oItr.next();
					
					if(c.compare(o, a) == 0) {
						isNew = false;
						
						// A matched capture takes end time, duration and end reason only where its
						// own value is null.
						if(o.getEndDateTime() == null) {
							o.setEndDateTime(a.getEndDateTime());
						}
						
						if(o.getDuration() == null) {
							o.setDuration(a.getDuration());
						}
						
						if(o.getEndReason() == null) {
							o.setEndReason(a.getEndReason());
						}
						
						break;
					}
				}
				
				if(isNew) {
					added.add(a);
				}
			}
			
			if(!added.isEmpty()) {
				original.addAll(added);
			}
			
			return(original);
		}
	}
	
	public static List<DataTag> mergeDataTags(List<DataTag> original, List<DataTag> augmenting) {
		if((original == null) || (original.size() == 0)) {
			return(augmenting);
		} else if((augmenting == null) || (augmenting.size() == 0)) {
			return(original);
		} else {
			List<DataTag> added = new ArrayList<DataTag>(augmenting.size());
			DataTagComparator c = new DataTagComparator();
			
			for(Iterator<DataTag> aItr = augmenting.iterator(); aItr.hasNext();) {
				DataTag a = aItr.next();
				boolean isNew = true;
				
				for(Iterator<DataTag> oItr = original.iterator(); oItr.hasNext();) {
					DataTag o = oItr.next();
					
					if(c.compare(o, a) == 0) {
						isNew = false;
						
						//There is nothing to augment for this record
						//Any different data is a newly added record
						
						break;
					}
				}
				
				if(isNew) {
					added.add(a);
				}
			}
			
			if(!added.isEmpty()) {
				original.addAll(added);
			}
			
			return(original);
		}
	}
	
	/**
	 * Returns the other argument when either one is null. Otherwise the session ids must be equal
	 * by compareTo, else IllegalArgumentException; a null sessionId on augmenting throws
	 * NullPointerException.
	 */
	public static SessionMetaData mergeSessionMetaData(SessionMetaData original, SessionMetaData augmenting) {
		if(original == null) {
			return(augmenting);
		} else if(augmenting == null) {
			return(original);
		} else {
			if(augmenting.getSessionId().compareTo(original.getSessionId()) != 0) {
				throw new IllegalArgumentException("Cannot merge sessions with different IDs");
			}
			
			if(original.getGroupId() == null) {
				original.setGroupId(augmenting.getGroupId());
			}
			
			if(original.getEndDateTime() == null) {
				original.setEndDateTime(augmenting.getEndDateTime());
			}
			
			if(original.getDuration() == null) {
				original.setDuration(augmenting.getDuration());
			}
			
			if(original.getEndReason() == null) {
				original.setEndReason(augmenting.getEndReason());
			}
			
			if(original.getUnicast() == null) {
				original.setUnicast(augmenting.getUnicast());
			}
			
			if(original.getMulticast() == null) {
				original.setMulticast(augmenting.getMulticast());
			}
			
			if(original.getBroadcast() == null) {
				original.setBroadcast(augmenting.getBroadcast());
			}
			
			if(original.getEmergency() == null) {
				original.setEmergency(augmenting.getEmergency());
			}
			
			//NOTE: Intentionally leaving locked as is
			
			List<Participant> pList = mergeParticipants(original.getParticipants(), augmenting.getParticipants());
			// The merged list is set back because, when the original list was empty, the result is
			// augmenting's list object rather than the original one.
			original.setParticipants(pList);

			List<Capture> cList = mergeCaptures(original.getCaptures(), augmenting.getCaptures());
			original.setCaptures(cList);
			
			List<DataTag> dList = mergeDataTags(original.getDataTags(), augmenting.getDataTags());
			original.setDataTags(dList);
			
			return(original);
		}
	}
}
