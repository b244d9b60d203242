package com.dorlatro.audit;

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

/**
 * DAO for audit events. Its listings and deletions are ordered by or filtered on eventDateTime.
 */
public class AuditEventDAO extends GenericDAO<AuditEvent> {
	
	public AuditEventDAO(EntityManager em) {
		super(em);
	}	
	
	@Override
	public List<AuditEvent> find() throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
        // Create the criteria query for the class of interest
        CriteriaQuery<AuditEvent> cq = cb.createQuery(persistentClass);

        Root<AuditEvent> r = cq.from(persistentClass);
        
        Expression<Date> e = r.get(AuditEvent_.eventDateTime);
        
        // Newest events come first.
        cq.select(r).orderBy(new Order[]{cb.desc(e)});
        
        // Clears the persistence context so results are read fresh from the database. Pending
        // changes of an active transaction are flushed first.
        if (em.getTransaction().isActive())
            em.flush();
        em.clear();
        
        return getResultList(cq);
	}

	@Override
	public List<AuditEvent> find(long startRow, int pageSize) throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
        // Create the criteria query for the class of interest
        CriteriaQuery<AuditEvent> cq = cb.createQuery(persistentClass);

        Root<AuditEvent> r = cq.from(persistentClass);
        
        Expression<Date> e = r.get(AuditEvent_.eventDateTime);
        
        cq.select(r).orderBy(new Order[]{cb.desc(e)});
        
        if (em.getTransaction().isActive())
            em.flush();
        em.clear();
        
        return getResultList(cq, startRow, pageSize);
	}

	/**
	 * attempts to find an instance of the specified class that matches on the values of this object supplied as an example
	 * @throws PersistenceException if there is an unexpected persistence problem processing this request, NoResultException if no match found
	 */
	public AuditEvent findByExample(AuditEvent ae) throws PersistenceException {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        // Create the criteria query for the class of interest
        CriteriaQuery<AuditEvent> cq = cb.createQuery(persistentClass);
        // Set the root class
        Root<AuditEvent> r = cq.from(persistentClass);
        
        // Every field except id and version must match exactly. A null field in the example makes
        // equal() match no rows, so the lookup finds nothing.
        Predicate p = cb.and(cb.equal(r.get(AuditEvent_.eventCategory), ae.getEventCategory()),
                       cb.equal(r.get(AuditEvent_.eventPriority), ae.getEventPriority()),
                       cb.equal(r.get(AuditEvent_.eventSource), ae.getEventSource()),
                       cb.equal(r.get(AuditEvent_.eventActor), ae.getEventActor()),
                       cb.equal(r.get(AuditEvent_.eventAction), ae.getEventAction()),
                       cb.equal(r.get(AuditEvent_.actionSubject), ae.getActionSubject()),
                       cb.equal(r.get(AuditEvent_.eventDateTime), ae.getEventDateTime()));
        
        cq.select(r).where(p);

        if (em.getTransaction().isActive())
            em.flush();
        em.clear();
        
        return getSingleResult(cq);
	}
	
	/**
	 * removes/deletes the events that occurred before the specified date and time and are within the specified result range
	 * @param d events that occurred before the specified date and time are deleted
	 * @param startRow with which to start deleting from the set occurred before the specified date and time
	 * @param pageSize with which to iterate through the set occurred before the specified date and time
	 * @throws PersistenceException for problem finding and deleting events
	 */
	public long deleteOlderThan(Date d, long startRow, int pageSize) throws PersistenceException	{
		// Clears the context before loading, so the rows removed below are freshly managed
		// instances.
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		CriteriaBuilder cb = em.getCriteriaBuilder();
        // Create the criteria query for the class of interest
        CriteriaQuery<AuditEvent> cq = cb.createQuery(persistentClass);
        // Set the root class
        Root<AuditEvent> r = cq.from(persistentClass);
        
        Expression<Date> e = r.get(AuditEvent_.eventDateTime);
        
        // The comparison is strictly earlier: an event stamped exactly at d is kept. No ordering
        // is applied, so which rows fall inside the page is up to the database.
        cq.select(r).where(cb.lessThan(e, d));

        long deleteCnt = 0;
        boolean createTxn = false;
        
        try {
    		
        	// Starts a transaction only when none is active. When the caller already has one,
        	// committing it is left to the caller.
        	if (!em.getTransaction().isActive()) {
        		em.getTransaction().begin();
        		createTxn = true;
	        }
    		
    		List<AuditEvent> aeList = getResultList(cq, startRow, pageSize);

    		if (aeList == null || aeList.isEmpty()) {
    			// Commits when the transaction was started here, so it is not left open on an
    			// empty result.
    			if (createTxn) em.getTransaction().commit();
    			return 0;
    		}
    		
    		if (entityListener != null) {
    			entityListener.preRemove(aeList);
    		}
    		
    		for (AuditEvent ae : aeList) {
    			// Removes the detail rows explicitly before their event, even though the relation
    			// also cascades removal.
    			if (!ae.getActionDataSet().isEmpty()) {
	    			for (AuditActionData aad : ae.getActionDataSet()) {
	    				em.remove(aad);
	    			}
    			}
    			em.remove(ae);
    		}
    		
    		deleteCnt = aeList.size();
			
    		// Resetting the flag after the commit stops the catch block from trying a rollback.
    		if (createTxn) {
    			em.getTransaction().commit();
    			createTxn = false;
    		}
    		
        	// postRemove runs only after a successful commit, or after the deletes are queued in
        	// the caller's transaction.
        	if (entityListener != null) {
        		entityListener.postRemove(aeList);
        	}
        	
        	return  deleteCnt;

    	}
        catch(Throwable t) {
            // Rolls back only a transaction started here. A caller's transaction is left for the
            // caller to handle.
            if (createTxn && em.getTransaction().isActive()) em.getTransaction().rollback();
        	if (t instanceof PersistenceException) 
        		throw (PersistenceException)t;
        	// Any other failure is wrapped, so callers see only PersistenceException.
        	throw new PersistenceException("Unexpected problem when deleting stale events", t);
        }
	}
	
	/**
	 * removes/deletes the oldest actions (based on event date time) that are within the specified result range
	 * @param startRow with which to start deleting from the set
	 * @param pageSize with which to iterate through the clean up the set
	 * @throws PersistenceException for problem finding and deleting events
	 */
	public long deleteOldest(long startRow, int pageSize) throws PersistenceException	{
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		CriteriaBuilder cb = em.getCriteriaBuilder();
        // Create the criteria query for the class of interest
        CriteriaQuery<AuditEvent> cq = cb.createQuery(persistentClass);
        // Set the root class
        Root<AuditEvent> r = cq.from(persistentClass);
        
        Expression<Date> e = r.get(AuditEvent_.eventDateTime);
        
        // Oldest events first. With startRow 0 and pageSize 100, this removes the 100 earliest
        // events.
        cq.select(r).orderBy(new Order[]{cb.asc(e)});

        long deleteCnt = 0;
        boolean createTxn = false;
        
        try {
    		
        	if (!em.getTransaction().isActive()) {
        		em.getTransaction().begin();
        		createTxn = true;
	        }
    		
    		List<AuditEvent> aeList = getResultList(cq, startRow, pageSize);

    		if (aeList == null || aeList.isEmpty()) {
    			if (createTxn) em.getTransaction().commit();
    			return 0;
    		}
    		
    		if (entityListener != null) {
    			entityListener.preRemove(aeList);
    		}
    		
    		for (AuditEvent ae : aeList) {
    			if (!ae.getActionDataSet().isEmpty()) {
	    			for (AuditActionData aad : ae.getActionDataSet()) {
	    				em.remove(aad);
	    			}
    			}
    			em.remove(ae);
    		}
    		
    		deleteCnt = aeList.size();
			
    		if (createTxn) {
    			em.getTransaction().commit();
    			createTxn = false;
    		}
    		
        	if (entityListener != null) {
        		entityListener.postRemove(aeList);
        	}
        	
        	return  deleteCnt;

    	}
        catch(Throwable t) {
            if (createTxn && em.getTransaction().isActive()) em.getTransaction().rollback();
        	if (t instanceof PersistenceException) 
        		throw (PersistenceException)t;
        	throw new PersistenceException("Unexpected problem when deleting oldest events", t);
        }
	}
	
}
