/*
 * Binds the generic data-access layer to MonitoringPolicy; it adds no behavior and only passes the
 * entity manager to the base class.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericDAO;

import javax.persistence.EntityManager;

public class MonitoringPolicyDAO extends GenericDAO<MonitoringPolicy> {

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

    public MonitoringPolicyDAO(EntityManager entityManager) {
        super(entityManager);
    }

}
