/*
 * Static JPA metamodel for MonitoringPolicy, one typed attribute per persistent property. The
 * provider assigns these fields at startup and they stay null before that, so Criteria queries
 * built with them, such as a filter on priority, need an initialized persistence unit.
 */
package com.dorlatro.profile;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = MonitoringPolicy.class)
public class MonitoringPolicy_ {    
	
    public static volatile SingularAttribute<MonitoringPolicy, Long> id;
    public static volatile SingularAttribute<MonitoringPolicy, Long> version;
    public static volatile SingularAttribute<MonitoringPolicy, String> partyIdRegex;
    public static volatile SingularAttribute<MonitoringPolicy, Integer> priority;
    public static volatile SingularAttribute<MonitoringPolicy, Boolean> monitoringOnStart;
    public static volatile SingularAttribute<MonitoringPolicy, Boolean> controlAllowed;
    public static volatile SingularAttribute<MonitoringPolicy, String> allowCode;
    public static volatile SingularAttribute<MonitoringPolicy, String> disallowCode;
  
}
