/*
 * Receives a DBRebuilder's start, progress (current of total) and completion callbacks.
 */
package com.talnetix.base.db;

public interface DBRebuilderListener
{
    public void rebuildStarted();
    public void rebuildProgress( int current, int total );
    public void rebuildCompleted( boolean isSuccess );
}
