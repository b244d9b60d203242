/*
 * Implements the generic listener's twelve hooks for AddressTransform: pre and post persist,
 * update and remove, each for one entity and for a list. Every body is empty, so a service built
 * with this listener gets no extra work from it, and any checks or side effects for these events
 * would have to be added here.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericEntityListener;

import java.util.List;

public class AddressTransformEntityListener implements GenericEntityListener<AddressTransform> {
            
    @Override
    public void prePersist(AddressTransform entity) {

    }

    @Override
    public void postPersist(AddressTransform entity) {

    }

    @Override
    public void prePersist(List<AddressTransform> entityList) {

    }

    @Override
    public void postPersist(List<AddressTransform> entityList) {

    }

    @Override
    public void preUpdate(AddressTransform entity) {

    }

    @Override
    public void postUpdate(AddressTransform entity) {

    }

    @Override
    public void preUpdate(List<AddressTransform> entityList) {

    }

    @Override
    public void postUpdate(List<AddressTransform> entityList) {

    }

    @Override
    public void preRemove(AddressTransform entity) {

    }

    @Override
    public void postRemove(AddressTransform entity) {

    }

    @Override
    public void preRemove(List<AddressTransform> entityList) {

    }

    @Override
    public void postRemove(List<AddressTransform> entityList) {

    }
        
}
