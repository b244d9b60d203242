package com.talnetix.base.pmodel;

import SQLite.Callback;
import SQLite.TableResult;

import com.talnetix.base.exception.DbUnavailableException;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Database consists of a collection of Tables. The Recording Table is the only table used so
 * far. <br>
 * This class manages and uses the DBOperationQ class in an asynchronous model, where
 * database operations are processed through a Queue.
 */
public class DBase extends DBOperationQ 
{
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.pmodel");

    /**
     * Created before the superclass constructor finishes setting up the queue and worker, so the
     * table keeps a reference to this object from the start.
     */
    private RecordingTable recordingTable = new RecordingTable(this);

    
    public DBase(String file, int threadPriority) throws SQLite.Exception 
    {
        super(file, threadPriority);
    }

    public DBase(String file, int size, int threadPriority) throws SQLite.Exception 
    {
        super(file, size, threadPriority);
    }

    /** 
     * Merge another recording table into the recording table of this database.
     * @param caller - the lock owner (if any)
     * @param otherTable - the table to merge
     * @throws Exception if it cannot merge <b>otherTable</b>.
     */
    public void mergeRecordingTable(String caller, RecordingTable otherTable) 
                throws DbUnavailableException, SQLException, SQLite.Exception 
    {
        recordingTable.mergeTable(caller, otherTable);
    }

    /**
     * Execute an operation asynchronously on the Queue.
     * @param caller - the lock owner (if any)
     * @param sql the full SQL string
     * @throws DbUnavailableException if the caller does not own the lock.
     */
    public void executeQueryAsync(String caller, String sql) throws DbUnavailableException 
    {
        if (logger.isDebugEnabled()) 
        {
            logger.debug("ASYNC : " + sql);
        } 
        super.addOperation(caller, sql);
    }

    /**
     * Execute an operation synchronously on the database with a given caller and given sql. <br> 
     * This method blocks the caller until the query is processed from the Queue. 
     * These are the normal types of queries that we prefer to do. Blocking has the benefit 
     * of ensuring that the result set is guaranteed to be available to the caller upon return. <br> 
     * Most operations would use this method because the caller can be assured the operation 
     * was actually performed.
     * @param caller a caller
     * @param sql an SQL Statement
     * @return the Table data as the result of the query on the Queue.
     * @throws Exception If SQL exception thrown, then just re-throw a new one.
     */
    public TableResult executeQuerySync(String caller, String sql) 
                throws DbUnavailableException, SQLException, SQLite.Exception 
    {
        if (logger.isDebugEnabled()) 
        {
            logger.debug("SYNC : " + sql);
        }
        return super.addOperationAndBlock(caller, sql);
    }

    /**
     * Execute an operation synchronously on the database with a given <b>caller</b> and given <b>sql</b>, 
     * and <b>callback</b>. 
     * This method blocks the caller until the query is processed from the Queue. 
     * These are the normal types of queries that we prefer to do. Blocking has the benefit 
     * of ensuring that the result set is guaranteed to be available to the caller upon return, 
     * since the callback object is used to record what's going on in the database. <br> 
     * Most operations would use this method because the caller can be assured the operation 
     * was actually performed.
     * @param caller a caller
     * @param sql an SQL Statement
     * @param cb a Callback method
     * @throws Exception If SQL exception thrown, then just re-throw a new one.
     */
    public void executeQuerySync(String caller, String sql, Callback cb) 
                throws DbUnavailableException, SQLException, SQLite.Exception 
    {
        if (logger.isDebugEnabled()) 
        {
            logger.debug("SYNC(CB) : " + sql);
        }
        super.addOperationAndBlock(caller, sql, cb);
    }

    /** 
     * Get the Queue of this DB
     * @return The DB operation queue
     */
    public DBOperationQ getQueue() 
    {
        // DBase is itself the queue; this returns the same object as DBOperationQ.
        return this;
    }

    /**
     * Get the name of this database (it's disk File Name)
     * @return the name of this database as a String
     */
    public String getName() 
    {
        return databasePath;
    }

    /**
     * Return the Recording Table of this Database (only Table of this Database)
     * @return the Recording Table held be the Database
     */
    public RecordingTable getRecordingTable() 
    {
        return recordingTable;
    }

    /**
     * release the recording table and replace it with a new instance.
     * @return The newly built Recording Table
     */
    public RecordingTable rebuildRecordingTable() 
    {
        // Only the Java wrapper is replaced; no SQL runs and the stored rows are unchanged.
        recordingTable = new RecordingTable(this);
        return recordingTable;
    }

    /** Drop and recreate the Recording table of this Data Base, removing all its entries */
    public void resetDB(String caller) throws DbUnavailableException, SQLException, SQLite.Exception 
    {
        // Drop and create are separate sync operations, so another lock holder's statements could
        // run between them.
        recordingTable.dropTable(caller, true);
        recordingTable.createTable(caller, true);
    }
    
    @Override
    public void close()
    {
        // Blocks until the worker has closed the file; isClosed then reports true because the
        // table is cleared.
        super.close();
        // getRecordingTable returns null from now on; DBManager still keeps this object unless it
        // was closed through closeDB.
        recordingTable=null;
    }
    
    public boolean isClosed()
    {
        return recordingTable==null;
    }
    
}
