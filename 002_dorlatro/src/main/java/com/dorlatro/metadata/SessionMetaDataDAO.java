/*
 * Runs Criteria API queries for SessionMetaData, each built from the SessionMetaData_ metamodel
 * and handed to the inherited getResultList, getSingleResult or getLongResult helpers along with
 * the em and persistentClass fields of GenericDAO. Before a query runs, pending changes are
 * flushed when a transaction is active and the persistence context is cleared, so entities come
 * back freshly loaded rather than as previously managed instances. Count methods use the same
 * predicate as their list partners, so a pager can total and page one row set.
 */
package com.dorlatro.metadata;

import com.dorlatro.db.GenericDAO;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class SessionMetaDataDAO extends GenericDAO<SessionMetaData> {
	public SessionMetaDataDAO(EntityManager em) {
		super(em);
	}
	
	/**
	 * Returns every session, newest start first, with no filter.
	 */
	@Override
	public List<SessionMetaData> find() throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<SessionMetaData> cq = cb.createQuery(persistentClass);
		Root<SessionMetaData> r = cq.from(persistentClass);
		
		Expression<Date> e = r.get(SessionMetaData_.startDateTime);
		cq.select(r).orderBy(new Order[]{cb.desc(e)});
		
		// Clearing detaches every managed entity; unflushed changes of an active transaction on this
		// EntityManager are flushed first.
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		
		return(getResultList(cq));
	}
	
	/**
	 * Same newest-first query as find(), with startRow and pageSize passed through to the paged
	 * getResultList.
	 */
	@Override
	public List<SessionMetaData> find(long startRow, int pageSize) throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<SessionMetaData> cq = cb.createQuery(persistentClass);
		Root<SessionMetaData> r = cq.from(persistentClass);

		Expression<Date> e = r.get(SessionMetaData_.startDateTime);
		cq.select(r).orderBy(new Order[]{cb.desc(e)});

		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		
		return(getResultList(cq, startRow, pageSize));
	}
	
	/**
	 * Looks up one session by sessionId together with its exact startDateTime, so one sessionId
	 * may be stored with different start times. SessionMetaDataPersistenceService.get treats a
	 * NoResultException from here as no match and returns null.
	 */
	public SessionMetaData find(String sessionId, Date startDateTime) throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<SessionMetaData> cq = cb.createQuery(persistentClass);
        Root<SessionMetaData> r = cq.from(persistentClass);
        
        Predicate p = cb.and(cb.equal(r.get(SessionMetaData_.sessionId), sessionId),
        		cb.equal(r.get(SessionMetaData_.startDateTime), startDateTime));
        
        cq.select(r).where(p);
        
        if (em.getTransaction().isActive())
            em.flush();
        em.clear();
        
        return(getSingleResult(cq));
	}
		
	/**
	 * Counts rows whose locked flag equals includeLocked and whose startDateTime is strictly
	 * before d; with d at 12:00, a session starting at exactly 12:00 is not counted. findOlderThan
	 * uses the same predicate.
	 */
	public long getCountOlderThan(Date d, boolean includeLocked) throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<SessionMetaData> r = cq.from(persistentClass);
        
        Predicate p = cb.and(cb.equal(r.get(SessionMetaData_.locked), includeLocked),
        		cb.lessThan(r.get(SessionMetaData_.startDateTime),d));
        
        cq.select(cb.count(r)).where(p);
        
        if (em.getTransaction().isActive())
            em.flush();
        em.clear();
        
        return(getLongResult(cq));
	}
	
	/**
	 * Rows are ordered oldest-first by startDateTime, then by sessionId, so each page holds the
	 * same rows between calls.
	 */
	public List<SessionMetaData> findOlderThan(Date d, boolean includeLocked, long startRow, int pageSize) throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<SessionMetaData> cq = cb.createQuery(persistentClass);
		Root<SessionMetaData> r = cq.from(persistentClass);
		
		Predicate p = cb.and(cb.equal(r.get(SessionMetaData_.locked), includeLocked),
        		cb.lessThan(r.get(SessionMetaData_.startDateTime),d));
        
		cq.select(r).where(p).orderBy(new Order[]{cb.asc(r.get(SessionMetaData_.startDateTime)),
				cb.asc(r.get(SessionMetaData_.sessionId))});
		
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		
		return(getResultList(cq, startRow, pageSize));
	}
	
	/**
	 * Counts rows whose locked flag equals includeLocked, with no date bound; as in findOldest,
	 * the flush and clear run before the query is built.
	 */
	public long getCountOldest(boolean includeLocked) throws PersistenceException {
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		
		CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> cq = cb.createQuery(Long.class);
        Root<SessionMetaData> r = cq.from(persistentClass);
        
        Predicate p = cb.equal(r.get(SessionMetaData_.locked), includeLocked);
        
        cq.select(cb.count(r)).where(p);
        
        em.clear();
        
        return(getLongResult(cq));
	}
	
	/**
	 * Pages rows whose locked flag equals includeLocked, oldest start first, ordered by
	 * startDateTime alone; the matching total comes from getCountOldest.
	 */
	public List<SessionMetaData> findOldest(boolean includeLocked, long startRow, int pageSize) throws PersistenceException {
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<SessionMetaData> cq = cb.createQuery(persistentClass);
		Root<SessionMetaData> r = cq.from(persistentClass);
		
		Expression<Date> e = r.get(SessionMetaData_.startDateTime);
		
		Predicate p = cb.equal(r.get(SessionMetaData_.locked), includeLocked);
        
		cq.select(r).where(p).orderBy(new Order[]{cb.asc(e)});
		
		em.clear();
		
		return(getResultList(cq, startRow, pageSize));
	}
}
