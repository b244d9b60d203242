package com.talnetix.base.pmodel;

/**
 * Progress callbacks of a media database rebuild: rebuildStart once, nowProcessing for each file
 * (current counts files handled so far out of total), then rebuildEnd.
 */
public interface RebuildListener {
	public void rebuildStart();

	public void nowProcessing(int current, int total);

	public void rebuildEnd();
}
