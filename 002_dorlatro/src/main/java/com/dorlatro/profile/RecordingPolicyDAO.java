/*
 * Binds the generic data-access layer to RecordingPolicy; it adds no behavior and only passes the
 * entity manager to the base class.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericDAO;

import javax.persistence.EntityManager;

public class RecordingPolicyDAO extends GenericDAO<RecordingPolicy> {

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

    public RecordingPolicyDAO(EntityManager entityManager) {
        super(entityManager);
    }

}
