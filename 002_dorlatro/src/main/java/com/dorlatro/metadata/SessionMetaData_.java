/*
 * Declares the JPA static metamodel for SessionMetaData: each public static field stands for one
 * persistent attribute with its owning type and Java type, and the persistence provider fills
 * these fields when it initializes. The DAO uses them for type-checked paths such as
 * r.get(SessionMetaData_.startDateTime), so a field name here must match the entity attribute of
 * the same name. SingularAttribute covers single values, ListAttribute the participant, capture
 * and data tag lists.
 */
package com.dorlatro.metadata;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SessionMetaData.class)
public class SessionMetaData_ {
	public static volatile SingularAttribute<SessionMetaData,Long> id;
	public static volatile SingularAttribute<SessionMetaData,Long> version;
	public static volatile SingularAttribute<SessionMetaData,String> sessionId;
	public static volatile SingularAttribute<SessionMetaData,String> groupId;
	/**
	 * Used for ordering and the age filters; startDate and startTime are derived from it by the
	 * persistence service.
	 */
	public static volatile SingularAttribute<SessionMetaData,Date> startDateTime;
	public static volatile SingularAttribute<SessionMetaData,Date> startDate;
	public static volatile SingularAttribute<SessionMetaData,Date> startTime;
	public static volatile SingularAttribute<SessionMetaData,Date> endDateTime;
	public static volatile SingularAttribute<SessionMetaData,Date> endDate;
	public static volatile SingularAttribute<SessionMetaData,Date> endTime;
	public static volatile SingularAttribute<SessionMetaData,Long> duration;
	public static volatile SingularAttribute<SessionMetaData,SessionEndReason> endReason;
	public static volatile SingularAttribute<SessionMetaData,Boolean> unicast;
	public static volatile SingularAttribute<SessionMetaData,Boolean> multicast;
	public static volatile SingularAttribute<SessionMetaData,Boolean> broadcast;
	public static volatile SingularAttribute<SessionMetaData,Boolean> emergency;
	public static volatile SingularAttribute<SessionMetaData,Boolean> locked;
	public static volatile ListAttribute<SessionMetaData,Participant> participants;
	public static volatile ListAttribute<SessionMetaData,Capture> captures;
	public static volatile ListAttribute<SessionMetaData,DataTag> dataTags;
}
