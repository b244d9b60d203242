/*
 * Supplies the twelve hooks of the generic listener for MonitoringPolicy: pre and post persist,
 * update and remove, each for one entity and for a list. Every method body is empty, so this
 * listener performs no checks or side effects when a service calls it.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericEntityListener;

import java.util.List;

public class MonitoringPolicyEntityListener implements GenericEntityListener<MonitoringPolicy> {
	
    public void prePersist(MonitoringPolicy entity) {

    }

    public void postPersist(MonitoringPolicy entity) {

    }

    public void prePersist(List<MonitoringPolicy> entityList) {

    }

    public void postPersist(List<MonitoringPolicy> entityList) {

    }

    public void preUpdate(MonitoringPolicy entity) {

    }

    public void postUpdate(MonitoringPolicy entity) {
    	
    }

    public void preUpdate(List<MonitoringPolicy> entityList) {

    }

    public void postUpdate(List<MonitoringPolicy> entityList) {
    }
    
    public void preRemove(MonitoringPolicy entity) {

    }

    public void postRemove(MonitoringPolicy entity) {

    }

    public void preRemove(List<MonitoringPolicy> entityList) {

    }

    public void postRemove(List<MonitoringPolicy> entityList) {

    }
    
}
