/*
 * Base for rebuild jobs. A subclass's rebuild calls notifyStart, any number of notifyProgress
 * calls, then notifyEnd, and each call is passed on, in the order they were added, to every
 * registered DBRebuilderListener. notifyStart sets the rebuilding flag. notifyEnd clears it only
 * after the listeners have run.
 */
package com.talnetix.base.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DBRebuilder
{
    /**
     * Raw list of DBRebuilderListener entries with no duplicate check, so a listener added twice
     * is notified twice.
     */
    protected List listenerList; 
    protected boolean rebuilding;
    protected DB db;


    public DBRebuilder( DB db )
    {
        this.db = db;
        listenerList = new ArrayList();
        rebuilding = false;
    }


    protected void notifyStart()
    {
        rebuilding = true;

        // Notify the listeners
        if ( !(listenerList.isEmpty()) )
        {
            Iterator itr = listenerList.iterator();
            while ( itr.hasNext() )
            {
                DBRebuilderListener listener = (DBRebuilderListener)itr.next();
                listener.rebuildStarted();
            }
        }
    }


    protected void notifyProgress( int current, int total )
    {
        // Notify the listeners
        if ( !(listenerList.isEmpty()) )
        {
            Iterator itr = listenerList.iterator();
            while ( itr.hasNext() )
            {
                DBRebuilderListener listener = (DBRebuilderListener)itr.next();
                listener.rebuildProgress( current, total );
            }
        }
    }


    protected void notifyEnd( boolean isSuccess )
    {
        // Notify the listeners
        if ( !(listenerList.isEmpty()) )
        {
            Iterator itr = listenerList.iterator();
            while ( itr.hasNext() )
            {
                DBRebuilderListener listener = (DBRebuilderListener)itr.next();
                listener.rebuildCompleted( isSuccess );
            }
        }

        // Cleared after the listeners run, so isRebuilding still returns true inside
        // rebuildCompleted.
        rebuilding = false;
    }


    public void addListener( DBRebuilderListener listener )
    {
        listenerList.add( listener );
    }


    /**
     * Removes every entry that is the same object as listener (identity, not equals), so a
     * listener added twice goes in one call; a listener never added is ignored.
     */
    public void removeListener( DBRebuilderListener listener )
    {
        Iterator itr = listenerList.iterator();
        while ( itr.hasNext() )
        {
            DBRebuilderListener l = (DBRebuilderListener)itr.next();
            if ( l == listener )
                itr.remove();
        }
    }


    public boolean isRebuilding()
    {
        return rebuilding;
    }


    // Let the concrete classes do their own thing
    public abstract void rebuild();
}
