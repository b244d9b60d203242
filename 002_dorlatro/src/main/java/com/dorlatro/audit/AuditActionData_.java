/*
 * Static JPA metamodel for AuditActionData, whose typed attribute handles the persistence provider
 * fills in so criteria queries avoid string property names.
 */
package com.dorlatro.audit;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AuditActionData.class)
public class AuditActionData_ {
	public static volatile SingularAttribute<AuditActionData, Long> id;
	public static volatile SingularAttribute<AuditActionData, Long> version;
	/**
	 * Typed handle for the many-to-one link to the owning AuditEvent.
	 */
	public static volatile SingularAttribute<AuditActionData, AuditEvent> auditEvent;
	public static volatile SingularAttribute<AuditActionData, String> tag;
	public static volatile SingularAttribute<AuditActionData, String> value;
}
