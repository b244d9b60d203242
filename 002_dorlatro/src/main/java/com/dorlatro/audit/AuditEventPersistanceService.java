package com.dorlatro.audit;

import com.dorlatro.db.GenericDAO;
import com.dorlatro.db.GenericPersistanceService;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;

/**
 * persistence service for audit events, with all operations supported by entity manager supported for this class
 */
public class AuditEventPersistanceService extends GenericPersistanceService<AuditEvent> {
	@Override
	protected GenericDAO<AuditEvent> createDao(EntityManager em) {
		return new AuditEventDAO(em);
	}
	
	@Override
	protected Long getId(AuditEvent t) throws PersistenceException {
		return t.getId();
	}
	
	@Override
	protected AuditEvent getForCreate(AuditEvent t) throws PersistenceException {
		// Builds a fresh copy so the caller's instance is not the one made managed. Each copied
		// row is then pointed at the new parent, because the copy constructor leaves the rows
		// pointing at the original event.
		AuditEvent dbt = new AuditEvent(t);
		for (AuditActionData dbad : dbt.getActionDataSet()) {
			dbad.setAuditEvent(dbt);
		}
		return dbt;
	}
	
	/**
	 * 
	 * @param t the send data for update with new values for update
	 * @param dbt the database object that needs to be updated
	 */
	@Override
	protected AuditEvent getForUpdate(AuditEvent t, AuditEvent dbt) throws PersistenceException {
		// Copies every business field onto the stored instance. Id and version are left alone, so
		// versioning stays under the provider's control.
		dbt.setEventDateTime(t.getEventDateTime());
		dbt.setEventCategory(t.getEventCategory());
		dbt.setEventPriority(t.getEventPriority());
		dbt.setEventSource(t.getEventSource());
		dbt.setEventActor(t.getEventActor());
		dbt.setEventAction(t.getEventAction());
		dbt.setActionSubject(t.getActionSubject());
		// Clearing the list makes orphan removal delete the old rows. The caller's rows are then
		// added and re-pointed at the stored event.
		dbt.getActionDataSet().clear();
		for (AuditActionData ad : t.getActionDataSet()) {
			ad.setAuditEvent(dbt);
			dbt.getActionDataSet().add(ad);
		}
		return dbt;
	}
	
	public AuditEventPersistanceService(EntityManager em) {
		super(em);
	}
	
	public AuditEventPersistanceService(EntityManager em, AuditEventEntityListener entityListener) {
		super(em, entityListener);
	}
	
	/**
	 * gets the event matching the fields of the supplied example, or null if there is no match
	 * @param t the example event
	 * @return
	 * @throws PersistenceException
	 */
	public AuditEvent getByExample(AuditEvent t) throws PersistenceException {
		// Requests are serialised on requestLock, shared with the other operations of this
		// service.
		synchronized (requestLock) {

			validateEm();
			
			try {
				return ((AuditEventDAO)dao).findByExample(t);
			}
			catch(NoResultException nre) {
				// No match gives null rather than an exception. More than one match still throws.
				return null;
			}
		}
	}
	
	/**
	 * removes the events that occurred before the specified date and time, and are within the specified result range
	 * @param d events that occurred before the specified date and time are removed
	 * @param startRow with which to start cleaning up the set
	 * @param pageSize with which to iterate through the clean up the set
	 * @throws PersistenceException for problem finding and deleting events
	 */
	public long removeOlderThan(Date d, long startRow, int pageSize) throws PersistenceException {
		synchronized (requestLock) {
			validateEm();
			return ((AuditEventDAO)dao).deleteOlderThan(d, startRow, pageSize);
		}
	}
	
	/**
	 * removes the oldest actions (based on event date time) that are within the specified result range
	 * @param startRow with which to start cleaning up the set
	 * @param pageSize with which to iterate through the clean up the set
	 * @throws PersistenceException for problem finding and deleting events
	 */
	public long removeOldest(long startRow, int pageSize) throws PersistenceException {
		synchronized (requestLock) {
			validateEm();
			return ((AuditEventDAO)dao).deleteOldest(startRow, pageSize);
		}
	}
}
