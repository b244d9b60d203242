/*
 * Static JPA metamodel for AuditEvent; AuditEventDAO uses these handles to order and filter by
 * event time and to match each singular field in findByExample.
 */
package com.dorlatro.audit;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AuditEvent.class)
public class AuditEvent_ {
	public static volatile SingularAttribute<AuditEvent, Long> id;
	public static volatile SingularAttribute<AuditEvent, Long> version;
	public static volatile SingularAttribute<AuditEvent, AuditEventCategory> eventCategory;
	public static volatile SingularAttribute<AuditEvent, AuditEventPriority> eventPriority;
	public static volatile SingularAttribute<AuditEvent, String> eventSource;
	public static volatile SingularAttribute<AuditEvent, String> eventActor;
	public static volatile SingularAttribute<AuditEvent, String> eventAction;
	public static volatile SingularAttribute<AuditEvent, String> actionSubject;
	/**
	 * A list attribute because actionDataSet maps a one-to-many collection; findByExample does not
	 * match on it.
	 */
	public static volatile ListAttribute<AuditEvent, AuditActionData> actionDataSet;
	/**
	 * Sorts descending in find, ascending in deleteOldest, and gives the less-than cut-off in
	 * deleteOlderThan.
	 */
	public static volatile SingularAttribute<AuditEvent, Date> eventDateTime;
}
