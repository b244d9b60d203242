/*
 * Implements every ReplicatorListener callback as an empty method, so a listener can extend it and
 * override only the events it needs.
 */
package com.talnetix.dom.replicator;

public class ReplicatorListenerAdapter implements ReplicatorListener {
	@Override
	public void replicationStarted() {
	}
	
	@Override
	public void replicationEnded() {
	}
	
	@Override
	public void replicaStatus(long dbOccupancy, int diskOccupancy) {
	}
	
	@Override
	public void syncStarted() {
	}
	
	@Override
	public void syncCompleted(long syncedCount, long totalCount) {
	}
	
	@Override
	public void syncStatus(long syncedCount, long totalCount) {
	}
}
