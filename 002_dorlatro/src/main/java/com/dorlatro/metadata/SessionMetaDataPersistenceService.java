/*
 * Stores and looks up SessionMetaData through the inherited GenericPersistanceService, with
 * createDao supplying the SessionMetaDataDAO whose queries back every lookup here. getForCreate
 * and getForUpdate prepare the entity that is written: full timestamps on the session and its
 * participants, captures and data tags are rounded down and split into separate date and time
 * fields, children are pointed back at their session, and a new record gets locked defaulted to
 * false. Public lookups hold requestLock; the paged ones wrap a DAO count query and list query in
 * suppliers for the inherited get.
 */
package com.dorlatro.metadata;

import com.dorlatro.db.GenericDAO;
import com.dorlatro.db.GenericPersistanceService;
import com.dorlatro.db.RecordCountSupplier;
import com.dorlatro.db.RecordListSupplier;
import com.dorlatro.search.Page;
import com.dorlatro.util.DateUtility;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;

public class SessionMetaDataPersistenceService extends GenericPersistanceService<SessionMetaData> {
	
	@Override
	protected GenericDAO<SessionMetaData> createDao(EntityManager em) {
		return(new SessionMetaDataDAO(em));
	}

	@Override
	protected Long getId(SessionMetaData t) throws PersistenceException {
		return(t.getId());
	}
	
	/**
	 * Rebuilds the derived date and time fields from each full timestamp: a non-null value is
	 * rounded by DateUtility.roundDownDateTime and split with getDateOf and getTimeOf, while a
	 * null one clears both fields, so they never keep values from an earlier timestamp. The three
	 * child lists must be non-null, since iterating a null list throws NullPointerException.
	 */
	protected SessionMetaData setDateTime(SessionMetaData t) {
		if(t.getStartDateTime() != null) {
			Date rd = DateUtility.roundDownDateTime(t.getStartDateTime());
			t.setStartDate(DateUtility.getDateOf(rd));
			t.setStartTime(DateUtility.getTimeOf(rd));
		} else {
			t.setStartDate(null);
			t.setStartTime(null);
		}
		
		if(t.getEndDateTime() != null) {
			Date rd = DateUtility.roundDownDateTime(t.getEndDateTime());
			t.setEndDate(DateUtility.getDateOf(rd));
			t.setEndTime(DateUtility.getTimeOf(rd));
		} else {
			t.setEndDate(null);
			t.setEndTime(null);
		}
		
		for(Participant p : t.getParticipants()) {
			if(p.getJoinDateTime() != null) {
				Date rd = DateUtility.roundDownDateTime(p.getJoinDateTime());
				p.setJoinDate(DateUtility.getDateOf(rd));
				p.setJoinTime(DateUtility.getTimeOf(rd));
			} else {
				p.setJoinDate(null);
				p.setJoinTime(null);
			}
			
			if(p.getLeaveDateTime() != null) {
				Date rd = DateUtility.roundDownDateTime(p.getLeaveDateTime());
				p.setLeaveDate(DateUtility.getDateOf(rd));
				p.setLeaveTime(DateUtility.getTimeOf(rd));
			} else {
				p.setLeaveDate(null);
				p.setLeaveTime(null);
			}
		}
		
		for(Capture c: t.getCaptures()) {
			if(c.getStartDateTime() != null) {
				Date rd = DateUtility.roundDownDateTime(c.getStartDateTime());
				c.setStartDate(DateUtility.getDateOf(rd));
				c.setStartTime(DateUtility.getTimeOf(rd));
			} else {
				c.setStartDate(null);
				c.setStartTime(null);
			}

			if(c.getEndDateTime() != null) {
				Date rd = DateUtility.roundDownDateTime(c.getEndDateTime());
				c.setEndDate(DateUtility.getDateOf(rd));
				c.setEndTime(DateUtility.getTimeOf(rd));
			} else {
				c.setEndDate(null);
				c.setEndTime(null);
			}
		}
		
		for(DataTag tag: t.getDataTags()) {
			if(tag.getTagDateTime() != null) {
				Date rd = DateUtility.roundDownDateTime(tag.getTagDateTime());
				tag.setTagDate(DateUtility.getDateOf(rd));
				tag.setTagTime(DateUtility.getTimeOf(rd));
			} else {
				tag.setTagDate(null);
				tag.setTagTime(null);
			}
		}
		
		return(t);
	}
	
	/**
	 * Sets the session back-reference on every participant, capture and data tag, including
	 * children that mergeSessionMetaData moved over from the incoming object.
	 */
	protected SessionMetaData setRelationships(SessionMetaData t) {
		for(Participant p : t.getParticipants()) {
			p.setSessionMetaData(t);
		}
		
		for(Capture c: t.getCaptures()) {
			c.setSessionMetaData(t);
		}
		
		for(DataTag tag : t.getDataTags()) {
			tag.setSessionMetaData(t);
		}
		
		return(t);
	}
	
	/**
	 * Only a null locked becomes FALSE; a value already set is kept. getForUpdate does not call
	 * this, so an update keeps whatever locked value the merge leaves.
	 */
	protected SessionMetaData setFlags(SessionMetaData t) {
		if(t.getLocked() == null) {
			t.setLocked(Boolean.FALSE);
		}
		
		return(t);
	}
	
	@Override
	protected SessionMetaData getForCreate(SessionMetaData t) throws PersistenceException {
		SessionMetaData nt = new SessionMetaData(t);
		
		nt = setDateTime(nt);
		nt = setFlags(nt);
		nt = setRelationships(nt);
		
		return(nt);
	}

	@Override
	protected SessionMetaData getForUpdate(SessionMetaData t, SessionMetaData dbt) throws PersistenceException {
		// dbt is passed as the original, so values already stored win and only its null fields are
		// taken from t: if the stored endDateTime is null and t has 10:05, the result gets 10:05,
		// but a stored 10:00 stays. A differing sessionId throws IllegalArgumentException.
		SessionMetaData mt = SessionMetaDataUtility.mergeSessionMetaData(dbt, t);
		
		mt = setDateTime(mt);
		mt = setRelationships(mt);
		
		return(mt);
	}

	public SessionMetaDataPersistenceService(EntityManager em) {
		super(em);
	}
	
	public SessionMetaDataPersistenceService(EntityManager em, SessionMetaDataEntityListener entityListener) {
		super(em,entityListener);
	}

	/**
	 * Returns null instead of a NoResultException when no row has this sessionId and
	 * startDateTime.
	 */
	public SessionMetaData get(String sessionId, Date startDateTime) throws PersistenceException {
		synchronized(requestLock) {
			validateEm();
			
			try {
				return(((SessionMetaDataDAO) dao).find(sessionId, startDateTime));
			} catch(NoResultException nre) {
				return(null);
			}
		}
	}
	
	/**
	 * The suppliers capture d and includeLocked, so the count and each page use the same filter.
	 */
	public Page<SessionMetaData> getOlderThan(Date d, boolean includeLocked, long pageNo, int pageSize) throws PersistenceException {
		synchronized(requestLock) {
			RecordCountSupplier countSupplier = new RecordCountSupplier() {
				@Override
				public long getCount() throws PersistenceException {
					return(((SessionMetaDataDAO) dao).getCountOlderThan(d, includeLocked));
				}
			};
			
			RecordListSupplier listSupplier = new RecordListSupplier() {
				@Override
				public List find(long startRow, int pageSize) throws PersistenceException {
					return(((SessionMetaDataDAO) dao).findOlderThan(d, includeLocked, startRow, pageSize));
				}
			};
			
			return(get(pageNo, pageSize, countSupplier, listSupplier));
		}
	}
	
	public Page<SessionMetaData> getOldest(boolean includeLocked, long pageNo, int pageSize) throws PersistenceException {
		synchronized(requestLock) {
			RecordCountSupplier countSupplier = new RecordCountSupplier() {
				@Override
				public long getCount() throws PersistenceException {
					return(((SessionMetaDataDAO) dao).getCountOldest(includeLocked));
				}
			};
			
			RecordListSupplier listSupplier = new RecordListSupplier() {
				@Override
				public List find(long startRow, int pageSize) throws PersistenceException {
					return(((SessionMetaDataDAO) dao).findOldest(includeLocked, startRow, pageSize));
				}
			};
			
			return(get(pageNo, pageSize, countSupplier, listSupplier));
		}
	}
}
