/*
 * Provides shared CRUD and paging on top of a DAO that a subclass builds from an EntityManager,
 * with subclass hooks deciding ids, the object to insert and how stored rows are merged. Every
 * data method locks requestLock and, except remove when the id is null, calls validateEm before
 * touching the DAO. Create and update wrap their DAO calls in a DAO transaction that is rolled
 * back and rethrown on PersistenceException. Paged reads ask a count supplier for the total, clamp
 * the page number and then ask a list supplier for that slice.
 */
package com.dorlatro.db;

import com.dorlatro.search.Page;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;

public abstract class GenericPersistanceService<T> {

	/**
	 * May be null; then every data method except a null-id remove fails in validateEm.
	 */
	protected EntityManager em;
	protected GenericDAO<T> dao;
	protected GenericEntityListener<T> entityListener;

	/**
	 * Intrinsic locks are reentrant, so update may call get and paged get may call the
	 * four-argument get while already holding this lock.
	 */
	protected Object requestLock = new Object();

	/**
	 * Called on every setEntityManager; returning null or throwing IllegalArgumentException leaves
	 * dao null.
	 */
	protected abstract GenericDAO<T> createDao(EntityManager em);
	
	/**
	 * Used by update to load the stored row and by remove(T); a null id makes remove(T) return
	 * without doing anything.
	 */
	protected abstract Long getId( T t ) throws PersistenceException;

	/**
	 * Its result, not the caller's object, is what create persists and returns.
	 */
	protected abstract T getForCreate(T data) throws PersistenceException;

	/**
	 * Receives the caller's data and the freshly loaded row; its result is what gets updated and
	 * returned.
	 */
	protected abstract T getForUpdate(T data, T dbData) throws PersistenceException;
	
	/**
	 * Checks only the manager; a null dao is not detected here.
	 */
	protected void validateEm() throws PersistenceException {
		if( null == em ) {
			throw new PersistenceException( "Specify an Entity Manager" );
		}
	}	
	
	/**
	 * The pre hooks run before any transaction begins, so an exception from them leaves nothing to
	 * roll back.
	 */
	protected void preCreate(T data) throws PersistenceException {
		// do nothing (override this with business logic)	
	}
	
	protected void preUpdate(T data) throws PersistenceException {
		// do nothing (override this with business logic)	
	}
	
	protected void preRemove(T data) throws PersistenceException {
		// do nothing (override this with business logic)
	}

	
	public GenericPersistanceService(EntityManager em) {
		this( em, null );
	}
	
	public GenericPersistanceService(EntityManager em, GenericEntityListener<T> elst) {
		super();
		// During construction entityListener is still null here, so the DAO gets the real listener
		// only when setEntityListener runs next.
		setEntityManager( em );
		setEntityListener( elst );
	}

	/**
	 * Set or reset the Entity Manager.
	 */
	public void setEntityManager(EntityManager em) {
		synchronized( requestLock ) {
			this.em = em;

			// Clearing first keeps a failed createDao from leaving the DAO of the previous manager
			// in place.
			dao = null;
			try {
				dao = createDao(em);
				if( null != dao ) {
					dao.setEntityListener(entityListener);
				}
			}
			catch( IllegalArgumentException ex ) {
				// do nothing
			}
		}
	}

	public void setEntityListener(GenericEntityListener<T> elst) {
		this.entityListener = elst;
		if( null != dao ) {
			dao.setEntityListener(elst);
		}
	}

	public T get(Long id) throws PersistenceException {

		synchronized( requestLock ) {

			validateEm();

			try {
				// A NoResultException from the DAO is reported as null instead of an error.
				return dao.find( id );
			}
			catch( NoResultException nre ) {
				return null;
			}
		}
	}

	/**
	 * Both suppliers delegate to the current dao, so this pages over all rows it holds.
	 */
	public Page<T> get(long pageNo, int pageSize) throws PersistenceException {

		synchronized( requestLock ) {

			// define rowCount getter
			RecordCountSupplier countSupplier = new RecordCountSupplier() {
				
				@SuppressWarnings("synthetic-access")
				@Override
				public long getCount() throws PersistenceException {					
					return dao.getCount();
				}				
			};
			
			// define rowList getter
			RecordListSupplier<T> listSupplier = new RecordListSupplier<T>() {

				@SuppressWarnings("synthetic-access")
				@Override
				public List<T> find(long startRow, int pageSize) throws PersistenceException {					
					return dao.find( startRow, pageSize );
				}				
			};
			
			return get( pageNo, pageSize, countSupplier, listSupplier );
		}
	}

	public Page<T> get( long pageNo, int pageSize, RecordCountSupplier countSupplier, RecordListSupplier<T> listSupplier ) throws PersistenceException {

		synchronized( requestLock ) {

			validateEm();

			Page<T> page = new Page<T>();

			// invalid request yields an empty page
			if( pageNo <= 0 || pageSize <= 0) {
				return page;
			}

			long rowCount = countSupplier.getCount();
			page.setItemsAvailable( rowCount );

			// An empty table yields a page with only itemsAvailable set, reported as zero or less.
			if( rowCount <= 0 ) {

				return page;
			}

			// Ceiling division: 25 rows at 10 per page gives 2, then the remainder check raises it
			// to 3; a request for page 5 is clamped to 3 and starts at row 20.
			long pageCount = rowCount / pageSize;
			if( rowCount > pageCount * pageSize ) {

				pageCount++;
			}
			page.setPagesAvailable( pageCount );

			// clamp the requested page number to the last page
			long actualPageNo = pageNo > pageCount ? pageCount : pageNo;
			page.setPageNumber(actualPageNo);
			page.setItemsPerPage(pageSize);

			// Zero-based offset: page 1 starts at row 0.
			long startRow = (actualPageNo - 1) * pageSize;

			List<T> rsList = listSupplier.find( startRow, pageSize );
			page.setPageItems( rsList );

			return page;
		}
	}
	
	public T create(T data) throws PersistenceException {

		synchronized( requestLock ) {

			validateEm();

			preCreate( data );
			
			dao.beginTxn();
			try {
				T dbData = getForCreate(data);
				dao.create(dbData);
				dao.commitTxn();
				return dbData;
			}
			catch( PersistenceException e ) {
				dao.rollbackTxn();
				throw e;
			}
		}
	}

	public T update(T data) throws PersistenceException {

		synchronized( requestLock ) {

			validateEm();

			preUpdate( data );
			
			dao.beginTxn();
			try {
				// The lookup runs inside the transaction; a missing row rolls back and returns
				// null instead of throwing.
				T data2 = get( getId(data) );
				if( null == data2 ) {
					dao.rollbackTxn();
					return data2;
				}

				data2 = getForUpdate(data, data2);
				dao.update(data2);
				dao.commitTxn();
				return data2;
			}
			catch( PersistenceException ex ) {
				dao.rollbackTxn();
				throw ex;
			}
		}
	}

	public void remove(T data) throws PersistenceException {

		synchronized( requestLock ) {

			// The id is checked before validateEm, so a null id returns even without a manager.
			Long id = getId( data );
			if( null == id ) {
				return;
			}

			validateEm();

			preRemove( data );
			dao.delete( id );
		}
	}

	public void remove(Long id) throws PersistenceException {

		synchronized( requestLock ) {

			// Unlike remove(T), this overload does not call preRemove.
			if( null == id ) {
				return;
			}

			validateEm();

			dao.delete( id );
		}
	}

	public long count() throws PersistenceException {
		
		synchronized( requestLock ) {

			validateEm();
			return dao.getCount();
		}
	}
}
