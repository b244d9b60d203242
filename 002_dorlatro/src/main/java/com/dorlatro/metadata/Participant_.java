/*
 * Static JPA metamodel for Participant: the persistence provider fills these attributes at
 * startup, and criteria queries use them to name Participant properties with their Java types
 * checked at compile time. Each field name must match a property of Participant, so renaming one
 * requires renaming the other.
 */
package com.dorlatro.metadata;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Participant.class)
public class Participant_
{
	public static volatile SingularAttribute<Participant, String> address;
	public static volatile SingularAttribute<Participant, Boolean> asserted;
	public static volatile SingularAttribute<Participant, String> displayName;
	public static volatile SingularAttribute<Participant, Long> duration;
	public static volatile SingularAttribute<Participant, Long> id;
	public static volatile SingularAttribute<Participant, Date> joinDate;
	public static volatile SingularAttribute<Participant, Date> joinDateTime;
	public static volatile SingularAttribute<Participant, Date> joinTime;
	public static volatile SingularAttribute<Participant, Date> leaveDate;
	public static volatile SingularAttribute<Participant, Date> leaveDateTime;
	public static volatile SingularAttribute<Participant, Date> leaveTime;
	public static volatile SingularAttribute<Participant, Boolean> originator;
	/**
	 * The many-to-one session link is single-valued, so it appears here as a SingularAttribute.
	 */
	public static volatile SingularAttribute<Participant, SessionMetaData> sessionMetaData;
	public static volatile SingularAttribute<Participant, Long> version;
}
