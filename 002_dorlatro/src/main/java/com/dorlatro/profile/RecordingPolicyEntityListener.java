/*
 * Implements the generic listener for RecordingPolicy with twelve hooks, pre and post persist,
 * update and remove, for one entity and for a list. All of them are empty, so a service built with
 * this listener gets no extra work from it.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericEntityListener;

import java.util.List;

public class RecordingPolicyEntityListener implements GenericEntityListener<RecordingPolicy> {
	
    public void prePersist(RecordingPolicy entity) {

    }

    public void postPersist(RecordingPolicy entity) {

    }

    public void prePersist(List<RecordingPolicy> entityList) {

    }

    public void postPersist(List<RecordingPolicy> entityList) {

    }

    public void preUpdate(RecordingPolicy entity) {

    }

    public void postUpdate(RecordingPolicy entity) {
    	
    }

    public void preUpdate(List<RecordingPolicy> entityList) {

    }

    public void postUpdate(List<RecordingPolicy> entityList) {
    }
    
    public void preRemove(RecordingPolicy entity) {

    }

    public void postRemove(RecordingPolicy entity) {

    }

    public void preRemove(List<RecordingPolicy> entityList) {

    }

    public void postRemove(List<RecordingPolicy> entityList) {

    }
    
}
