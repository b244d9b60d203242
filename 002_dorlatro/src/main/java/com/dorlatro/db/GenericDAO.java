/*
 * Reusable JPA data access for one entity type, whose class is read from the concrete subclass's
 * type argument. Every write, query and count follows one pattern: without an active transaction
 * the method begins one, commits it on success and rolls it back on failure; inside a transaction
 * opened by beginTxn, it joins in and leaves the ending to commitTxn or rollbackTxn. Failures in
 * that pattern that are not a PersistenceException are wrapped in one. An optional
 * GenericEntityListener runs before and after persists, merges and removals by id.
 */
package com.dorlatro.db;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports the Generic DAO pattern.
 */
public class GenericDAO<T> {

	private static Logger logger = LoggerFactory.getLogger(GenericDAO.class);

	
	/**
	 * Entity Manager for performing DB operations
	 */
	protected EntityManager em;
	

	/**
	 * Entity Listener for performing pre- and post- DB operations
	 */
	protected GenericEntityListener<T> entityListener;
	
	
	/**
	 * Class for the entity
	 */
	protected Class<T> persistentClass;
	

	/**
	 * The one-argument form leaves the listener null, so every hook call is skipped until
	 * setEntityListener supplies one.
	 */
	public GenericDAO(EntityManager em) {
		this(em, null);
	}

	
	/**
	 * Rejects a null EntityManager before resolving the entity class.
	 */
	@SuppressWarnings("unchecked")
	public GenericDAO(EntityManager em, GenericEntityListener<T> el) {
		if (em == null)
			throw new IllegalArgumentException("Specify an Entity Manager");
		this.em = em;
		this.entityListener = el;
		// Walks up from the runtime class to the first superclass declared with type arguments and
		// takes the first argument. Example: for class UserDAO extends GenericDAO<User>, the
		// generic superclass of UserDAO is GenericDAO<User>, which yields User. A plain new
		// GenericDAO<User>(em) finds Object and then null, and throws below, because erasure
		// leaves no type argument at runtime.
		Class<?> clazz = getClass();
		while (clazz.getGenericSuperclass() != null) {
			if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
				ParameterizedType genericSuperclass = (ParameterizedType) clazz.getGenericSuperclass();
				persistentClass = (Class<T>) genericSuperclass.getActualTypeArguments()[0];
				return;
			}
			clazz = clazz.getSuperclass();
		}
		throw new IllegalStateException("Could not retrieve type argument");
		
	}

	
	/**
	 * Set the Entity listener
	 */
	public void setEntityListener(GenericEntityListener<T> el) { 
		this.entityListener = el;
	}
	
	
	/**
	 * Begins a transaction
	 */
	public void beginTxn() {
		// Does nothing if a transaction is already active. The DAO methods then join this
		// transaction instead of committing their own.
		if (!em.getTransaction().isActive())
			em.getTransaction().begin();
	}
	
	
	/**
	 * Commits the current transaction
	 */
	public void commitTxn() {
		// Like rollbackTxn, this is a no-op when no transaction is active.
		if (em.getTransaction().isActive())
			em.getTransaction().commit();
	}

	
	/**
	 * Rolls back the current transaction
	 */
	public void rollbackTxn() {
		if (em.getTransaction().isActive())
			em.getTransaction().rollback();
	}
	

	/**
	 * Create an object in the DB.
	 */
	public void create(T o) throws PersistenceException {
		// Pending changes are flushed first because clear() would discard them, and flush needs an
		// active transaction, hence the guard. Clearing detaches every managed entity, so persist
		// starts from an empty context.
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		// createTxn records whether this call owns the transaction. Only the owner commits or
		// rolls back, so a transaction the caller opened is never ended here.
		boolean createTxn = false;
		try {
			// The pre-hook runs before any transaction is started, so if it throws, there is
			// nothing to roll back and the error is only wrapped.
			if (entityListener != null) entityListener.prePersist(o);
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			em.persist(o);
			if (createTxn)
				em.getTransaction().commit();
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			// PersistenceException and its subclasses are rethrown unchanged; anything else, such
			// as a RuntimeException from a listener, is wrapped.
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when adding to DB", t);
		}
		// Runs after the commit, or after persist inside a caller's transaction. It sits outside
		// the try, so an exception here is not wrapped and does not undo a commit made above.
		if (entityListener != null) entityListener.postPersist(o);
	}

	
	/**
	 * Create a list of objects in the DB.
	 */
	public void create(List<T> oList) throws PersistenceException {
		if (em.getTransaction().isActive())
			em.flush();
		em.clear();
		boolean createTxn = false;
		try {
			if (entityListener != null) entityListener.prePersist(oList);
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			// All entities are persisted in one transaction; when this call owns it, a failure on
			// any entity rolls back the whole list.
			for (T o: oList)
				em.persist(o);
			if (createTxn)
				em.getTransaction().commit();
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when adding to DB", t);
		}
		if (entityListener != null) entityListener.postPersist(oList);
	}

	
	/**
	 * Update an object in the DB
	 */
	public void update(T o) throws PersistenceException {
		// Unlike create, nothing is flushed or cleared first. merge copies the state of o into a
		// managed instance and the returned instance is discarded, so o is left as it was.
		boolean createTxn = false;
		try {
			if (entityListener != null) entityListener.preUpdate(o);
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			em.merge(o);
			if (createTxn)
				em.getTransaction().commit();
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when adding to DB", t);
		}
		if (entityListener != null) entityListener.postUpdate(o);
	}

	
	/**
	 * Update objects in the DB
	 */
	public void update(CriteriaUpdate<T> cu) throws PersistenceException {
		// The query is built before the try, so an invalid criteria fails directly from
		// createQuery without being wrapped.
		Query q = em.createQuery(cu);
		if (logger.isDebugEnabled()) logger.debug(q.toString());
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			// A bulk update skips the listener and the persistence context, so entities already
			// loaded in em keep their old values.
			q.executeUpdate();
			if (createTxn)
				em.getTransaction().commit();
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}
	

	/**
	 * Update a list of objects in the DB
	 */
	public void update(List<T> oList) throws PersistenceException {
		boolean createTxn = false;
		try {
			if (entityListener != null) entityListener.preUpdate(oList);
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			for (T o: oList)
				em.merge(o);
			if (createTxn)
				em.getTransaction().commit();
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when adding to DB", t);
		}
		if (entityListener != null) entityListener.postUpdate(oList);
	}
	
	
	/**
	 * Remove the objects matching the given criteria from the DB
	 */
	public long delete(CriteriaDelete<T> cd) throws PersistenceException {
		Query q = em.createQuery(cd);
		if (logger.isDebugEnabled()) logger.debug(q.toString());
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			// The number of affected rows is returned, widened from int to long.
			int cnt = q.executeUpdate();
			if (createTxn)
				em.getTransaction().commit();
			return cnt;
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}
	

	/**
	 * Remove resources from the DB
	 */
	public long delete(CriteriaDelete<T> cd, long startRow, int pageSize) throws PersistenceException {
		Query q = em.createQuery(cd).setFirstResult((int)startRow).setMaxResults(pageSize);
		if (logger.isDebugEnabled()) logger.debug(q.toString());
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			int cnt = q.executeUpdate();
			if (createTxn)
				em.getTransaction().commit();
			return cnt;
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}

	
	/**
	 * Delete an object from the DB.
	 */
	public void delete(long id) throws PersistenceException {
		// A missing id is not an error here: getSingleResult throws NoResultException, a
		// PersistenceException that it rethrows unchanged, and the outer catch swallows it, so
		// neither hook runs.
		try {
			// find clears the context and returns an entity managed by em, which remove needs.
			T o = find(id);
			boolean createTxn = false;
			try {
				if (entityListener != null) entityListener.preRemove(o);
				if (!em.getTransaction().isActive()) {
					em.getTransaction().begin();
					createTxn = true;
				}
				em.remove(o);
				if (createTxn)
					em.getTransaction().commit();
			}
			catch (Throwable t) {
				if (createTxn && em.getTransaction().isActive())
					em.getTransaction().rollback();
				if (t instanceof PersistenceException)
					throw t;
				else 
					throw new PersistenceException("Unexpected problem when removing from DB", t);
			}
			if (entityListener != null) entityListener.postRemove(o);
		}
		catch (NoResultException nre) {
			// Not a problem
		}
	}	


	/**
	 * Retrieve the object of the given query.
	 */
	public T getSingleResult(CriteriaQuery<T> cq) throws PersistenceException {
		TypedQuery<T> tq = em.createQuery(cq);
		if (logger.isDebugEnabled()) logger.debug(tq.toString());
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			// Throws NoResultException when there is no row and NonUniqueResultException when
			// there are several. Both pass through unchanged after any rollback this call owns.
			T res = tq.getSingleResult();
			if (createTxn)
				em.getTransaction().commit();
			return res;
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}


	/**
	 * Retrieve the objects of the given query.
	 */
	public List<T> getResultList(CriteriaQuery<T> cq) throws PersistenceException {
		TypedQuery<T> tq = em.createQuery(cq);
		if (logger.isDebugEnabled()) logger.debug(tq.toString());
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			List<T> res = tq.getResultList();
			if (createTxn)
				em.getTransaction().commit();
			return res;
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}


	/**
	 * Retrieve a subset of the objects of the given query.
	 */
	public List<T> getResultList(CriteriaQuery<T> cq, long startRow, int pageSize) throws PersistenceException {
		// Example: startRow 20 and pageSize 10 return at most ten rows, at zero-based positions 20
		// to 29. startRow is cast to int, so values above Integer.MAX_VALUE wrap around.
		TypedQuery<T> tq = em.createQuery(cq).
			setFirstResult((int)startRow).
			setMaxResults(pageSize);
		if (logger.isDebugEnabled()) logger.debug(tq.toString()+" (firstResult="+tq.getFirstResult()+", maxResults="+tq.getMaxResults()+")");
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			List<T> res = tq.getResultList();
			if (createTxn)
				em.getTransaction().commit();
			return res;
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}

	
	/**
	 * Find an object using the ID 
	 */
	@SuppressWarnings("unchecked")
	public T find(long id) throws PersistenceException {
			// Matches on an attribute named id, which the entity must have. The flush and clear
			// below make the query see pending changes and return fresh instances.
			CriteriaBuilder cb = em.getCriteriaBuilder();
			CriteriaQuery<T> cq = cb.createQuery(persistentClass);
			Root<T> r = cq.from(persistentClass);
			cq.select(r).where(cb.equal(r.get("id"), id));
			if (em.getTransaction().isActive())
				em.flush();
			em.clear();
			return getSingleResult(cq);
	}
	

	/**
	 * Retrieve all resources
	 */
	public List<T> find() throws PersistenceException {
			CriteriaBuilder cb = em.getCriteriaBuilder();
			CriteriaQuery<T> cq = cb.createQuery(persistentClass);
			Root<T> r = cq.from(persistentClass);
			cq.select(r);
			if (em.getTransaction().isActive())
				em.flush();
			em.clear();
			return getResultList(cq);
	}
	

	/**
	 * Retrieve a set of resources, ordered by id so each page holds the same rows between calls
	 */
	public List<T> find(long startRow, int pageSize) throws PersistenceException {
			CriteriaBuilder cb = em.getCriteriaBuilder();
			CriteriaQuery<T> cq = cb.createQuery(persistentClass);
			Root<T> r = cq.from(persistentClass);
			// Ordering by id keeps page boundaries stable between calls; without it, the database
			// may return rows in any order.
			cq.select(r).orderBy(cb.asc(r.get("id")));
			if (em.getTransaction().isActive())
				em.flush();
			em.clear();
			return getResultList(cq, startRow, pageSize);
	}
	
	
	// used for count(*) like queries
	
	public long getLongResult(CriteriaQuery<Long> cq) throws PersistenceException {
		TypedQuery<Long> tq = em.createQuery(cq);
		if (logger.isDebugEnabled()) logger.debug(tq.toString());
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			// A count query yields one Long, which is unboxed for the return value.
			Long cnt = tq.getSingleResult();
			if (createTxn)
				em.getTransaction().commit();
			return cnt;
		}
		catch (Throwable t) {
			if (createTxn && em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (t instanceof PersistenceException)
				throw t;
			else 
				throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}

	/**
	 * Counts every row of the entity, for example 3 when three instances are stored. It flushes
	 * first, so inserts still pending in an active transaction are counted.
	 */
	public long getCount() throws PersistenceException {
			CriteriaBuilder cb = em.getCriteriaBuilder();
			CriteriaQuery<Long> cq = cb.createQuery(Long.class);
			Root<T> r = cq.from(persistentClass);
			cq.select(cb.count(r));
			if (em.getTransaction().isActive())
				em.flush();
			em.clear();
			return getLongResult(cq);
	}
	
}
