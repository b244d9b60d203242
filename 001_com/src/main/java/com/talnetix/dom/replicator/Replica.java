package com.talnetix.dom.replicator;

import com.talnetix.app.bom.Recording;

/**
 * This is the interface for replicating a recording and its metadata.
 *
 */
public interface Replica {
	/**
	 * Open the replica in readiness for the {@link #add} method beng called
	 * @throws ReplicaException if the replica cannot be opened
	 */
    public void open() throws ReplicaException;
    
    /**
     * Closes the replica
     */
    public void close();
    
    /**
     * The number of records in the replica.
     * Used for replica capacity management.
     */
    public long getDBOccupancy();
    
    /**
     * The percentage of disk space used.
     * Used for replica capacity management.
     */
    public int getDiskOccupancy();
    
    /**
     * @param recording replicate and store this recording and its metadata
     * @throws ReplicaException if the recording cannot be replicated 
     */
    public void add(Recording recording) throws ReplicaException;
}
