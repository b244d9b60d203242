/*
 * Binds the generic data-access layer to AddressTransform; it adds nothing and only passes the
 * entity manager to the base class.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericDAO;

import javax.persistence.EntityManager;

public class AddressTransformDAO extends GenericDAO<AddressTransform> {

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------
    
    public AddressTransformDAO(EntityManager entityManager) {
        super(entityManager);
    }

}
