/*
 * Static JPA metamodel for RecordingPolicy. The provider sets each of the ten attribute fields
 * when the persistence unit initializes. Criteria queries use them for type-checked paths, so a
 * query on recordingOnStart compares against a Boolean and a query on priority against an Integer.
 */
package com.dorlatro.profile;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = RecordingPolicy.class)
public class RecordingPolicy_ {
    
    public static volatile SingularAttribute<RecordingPolicy, Long> id;
    public static volatile SingularAttribute<RecordingPolicy, Long> version;
    public static volatile SingularAttribute<RecordingPolicy, String> partyIdRegex;
    public static volatile SingularAttribute<RecordingPolicy, Integer> priority;
    public static volatile SingularAttribute<RecordingPolicy, Boolean> recordingOnStart;
    public static volatile SingularAttribute<RecordingPolicy, Boolean> controlAllowed;
    public static volatile SingularAttribute<RecordingPolicy, String> startCode;
    public static volatile SingularAttribute<RecordingPolicy, String> pauseCode;
    public static volatile SingularAttribute<RecordingPolicy, String> ceaseCode;
    public static volatile SingularAttribute<RecordingPolicy, String> discardCode;
    
}
