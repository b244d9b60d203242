/*
 * Callbacks from Replicator about replication start and end, replica occupancy as record count and
 * disk percentage, and sync progress as synced versus total counts.
 */
package com.talnetix.dom.replicator;

public interface ReplicatorListener {
	public void replicationStarted();
	public void replicationEnded();
	
	public void replicaStatus(long dbOccupancy, int diskOccupancy);
	
	public void syncStarted();
	public void syncCompleted(long syncedCount, long totalCount);
	public void syncStatus(long syncedCount, long totalCount);
}
