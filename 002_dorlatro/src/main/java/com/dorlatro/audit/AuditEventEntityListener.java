/*
 * Audit event lifecycle hooks in which every callback, single or list, does nothing.
 */
package com.dorlatro.audit;

import com.dorlatro.db.GenericEntityListener;

import java.util.List;

public class AuditEventEntityListener implements GenericEntityListener<AuditEvent> {

	@Override
	public void prePersist(AuditEvent t) {}
	@Override
	public void postPersist(AuditEvent t) {}
	
	@Override
	public void prePersist(List<AuditEvent> tList) {}
	@Override
	public void postPersist(List<AuditEvent> tList) {}
	
	@Override
	public void preUpdate(AuditEvent t) {}
	@Override
	public void postUpdate(AuditEvent t) {}
	
	@Override
	public void preUpdate(List<AuditEvent> tList) {}
	@Override
	public void postUpdate(List<AuditEvent> tList) {}
	
	@Override
	public void preRemove(AuditEvent t) {}
	@Override
	public void postRemove(AuditEvent t) {}
	
	/**
	 * AuditEventDAO's bulk deletes call preRemove before removing a page of events and postRemove
	 * after the removals and any transaction the DAO itself committed.
	 */
	@Override
	public void preRemove(List<AuditEvent> tList) {}
	@Override
	public void postRemove(List<AuditEvent> tList) {}
}
