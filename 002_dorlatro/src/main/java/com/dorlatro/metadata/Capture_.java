/*
 * JPA static metamodel of Capture, with one typed attribute per persistent property so Criteria
 * queries can refer to properties without name strings. The provider assigns these static fields
 * when the persistence unit starts, so they are null before then. volatile makes that assignment
 * visible to other threads, and each field name must match its Capture property.
 */
package com.dorlatro.metadata;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Capture.class)
public class Capture_ {
	public static volatile SingularAttribute<Capture,Long> id;
	public static volatile SingularAttribute<Capture,Long> version;
	public static volatile SingularAttribute<Capture,SessionMetaData> sessionMetaData;
	public static volatile SingularAttribute<Capture,String> sourceId;
	public static volatile SingularAttribute<Capture,Long> ordinalPosition;
	public static volatile SingularAttribute<Capture,Date> startDateTime;
	public static volatile SingularAttribute<Capture,Date> endDateTime;
	public static volatile SingularAttribute<Capture,Date> startDate;
	public static volatile SingularAttribute<Capture,Date> startTime;
	public static volatile SingularAttribute<Capture,Date> endDate;
	public static volatile SingularAttribute<Capture,Date> endTime;
	public static volatile SingularAttribute<Capture,Long> duration;
	public static volatile SingularAttribute<Capture,CaptureEndReason> endReason;
}
