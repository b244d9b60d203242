/*
 * Adapts the generic persistence service to AddressTransform by supplying its DAO, reading its id,
 * building the instance to create and applying an update to the stored instance. Only the regex
 * and the display format can change through an update; id and version stay with the stored
 * instance.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericDAO;
import com.dorlatro.db.GenericPersistanceService;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

public class AddressTransformPersistanceService extends GenericPersistanceService<AddressTransform> {
        
//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------
    
    public AddressTransformPersistanceService(EntityManager entityManager) {
        super(entityManager);
    }
    
    public AddressTransformPersistanceService(EntityManager entityManager, AddressTransformEntityListener entityListener) {
        super(entityManager, entityListener);
    }
    
//------------------------------------------------------------------------------
// Abstract method implementations
//------------------------------------------------------------------------------
    
    @Override
    protected GenericDAO<AddressTransform> createDao(EntityManager entityManager) {
        return new AddressTransformDAO(entityManager);
    }

    @Override
    protected Long getId(AddressTransform at) throws PersistenceException {
        return at.getId();
    }

    @Override
    protected AddressTransform getForCreate(AddressTransform at) throws PersistenceException {
        // Returns a new instance instead of the argument, so the caller's object is not the one
        // handed on for storing.
        return new AddressTransform(at);
    }

    @Override
    protected AddressTransform getForUpdate(AddressTransform at, AddressTransform storedAt) throws PersistenceException {
        // Copies only the two editable fields onto the stored instance; its id and version stay as
        // loaded, so an id or version in the incoming object has no effect here.
        storedAt.setAddressRegex(at.getAddressRegex());
        storedAt.setDisplayValueFormat(at.getDisplayValueFormat());
        return storedAt;
    }

}
