/*
 * Adapts the generic persistence service to RecordingPolicy: it names the DAO, reads the id,
 * builds the instance to create and merges an update into the stored instance. An update
 * overwrites all eight editable fields, nulls included, while id and version stay with the stored
 * instance.
 */
package com.dorlatro.profile;

import com.dorlatro.db.GenericDAO;
import com.dorlatro.db.GenericPersistanceService;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

public class RecordingPolicyPersistanceService extends GenericPersistanceService<RecordingPolicy> {
    
//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

    public RecordingPolicyPersistanceService(EntityManager entityManager) {
        super(entityManager);
    }
    
    public RecordingPolicyPersistanceService(EntityManager entityManager, RecordingPolicyEntityListener entityListener) {
        super(entityManager, entityListener);
    }
    
//------------------------------------------------------------------------------
// Abstract method implementations
//------------------------------------------------------------------------------
    
    @Override
    protected GenericDAO<RecordingPolicy> createDao(EntityManager entityManager) {
        return new RecordingPolicyDAO(entityManager);
    }

    @Override
    protected Long getId(RecordingPolicy at) throws PersistenceException {
        return at.getId();
    }

    @Override
    protected RecordingPolicy getForCreate(RecordingPolicy at) throws PersistenceException {
        // Returns a distinct copy, id and version included, instead of the caller's object.
        return new RecordingPolicy(at);
    }

    @Override
    protected RecordingPolicy getForUpdate(RecordingPolicy at, RecordingPolicy storedAt) throws PersistenceException {
        // Every editable field is copied, so a null in the incoming policy clears the stored value
        // instead of keeping it; for example, an update with pauseCode null erases a stored pause
        // code.
        storedAt.setPartyIdRegex(at.getPartyIdRegex());
        storedAt.setPriority(at.getPriority());
        storedAt.setRecordingOnStart(at.getRecordingOnStart());
        storedAt.setControlAllowed(at.getControlAllowed());
        storedAt.setStartCode(at.getStartCode());
        storedAt.setPauseCode(at.getPauseCode());
        storedAt.setCeaseCode(at.getCeaseCode());
        storedAt.setDiscardCode(at.getDiscardCode());
        return storedAt;
    }

}
