package com.talnetix.base.pmodel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DBase Manager. Maintains one DBase per database file.
 */
public class DBManager 
{
    /**
     * Keyed by full database path; one DBase, and so one worker thread and one open connection,
     * exists per path.
     */
    private static Hashtable dbList = new Hashtable();

    /**
     * Get the Library (MediaDB) database queue.
     * A queue and database already running are enqueued over with additional operations. <br>
     * If a queue is not already running then a new one is loaded for sql operations.
     * @return An instance the MediaDB database queue
     * @throws SQLite.Exception
     */
    public static synchronized DBase getMediaDB() throws SQLite.Exception 
    {
        String dbName = DBConstants.getDB_MEDIA();
        if (!dbList.containsKey(dbName)) 
        {
            // Every database opened here gets thread priority 1 and the default queue size of 30.
            dbList.put(dbName, new DBase(dbName, 1));
        } 
        return (DBase) dbList.get(dbName);
    }

    /**
     * Get a Database named <b>dbName</b>. The file is loaded if needed. If the Db is already in the collection <br>
     * then the existing database is returned.
     * @param dbName The name (with full path) of a database file
     * @return an instance of the database
     * @throws SQLite.Exception
     */
    public static synchronized DBase getDB(String dbName) throws SQLite.Exception 
    {
        if (!dbList.containsKey(dbName)) 
        {
            dbList.put(dbName, new DBase(dbName, 1));
        }
        return (DBase) dbList.get(dbName);
    }

    /**
     * Close and remove the database and its queue from the list of running queues (if it is there).
     * @param dbName the name (with full path) of a database file
     */
    public static synchronized void closeDB(String dbName) 
    {
        DBase db = (DBase) dbList.get(dbName);
        if (db != null) 
        {
            db.close();
            dbList.remove(dbName);
        }
    }

    /**
     * Close all the databases and queues. <br>
     * Queues are cleared and emptied as part of their respective closing.
     */
    public static synchronized void closeAllDB() 
    {
        // closeDB removes entries from the table while this enumeration walks it; the methods are
        // synchronized on the class, so no other thread changes the table during the walk.
        Enumeration e = dbList.keys();
        while (e.hasMoreElements()) 
        {
            String dbFile = (String) e.nextElement();
            // Each close blocks until that database's worker has closed the file, plus about a
            // second, so closing N databases takes at least N seconds.
            closeDB(dbFile);
        }
    }
}
