package com.talnetix.base.pmodel;

import SQLite.Callback;
import SQLite.Database;
import SQLite.TableResult;
import SQLite.Vm;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.SingleStringParser;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.BlockingQueue;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB Operation Queue is intended for use by the DBase class. <br>
 * Operations are enqueued, and processed asynchronously. <br>
 * To provide SYNCHRONOUS processing, the DBOperation object has a flag, 
 * indicating if it is a Sync.type operation. <br>
 * For SYNC operations, the DBase class request a block. <br> 
 * The block is removed by the DBAgent class, after it receives the TableReult's from the database.
 */
class DBOperationQ 
{
    private static Logger logger = LoggerFactory.getLogger("DBOperationQ");

    private SafeTimer dbAgentTimer;   // timer for running the worker
    private String syncLock; 
    private boolean syncHadException;
    private SQLite.Exception exception;
    private TableResult result;
    private boolean closed;

    protected String databasePath;
    private DBAgent dbAgent;      // worker task for performing database operations
    private BlockingQueue queue;   // the data store shared by queue and worker
    private String idOfLocker;

    public DBOperationQ(String dbPath, int threadPriority) throws SQLite.Exception 
    {
        // The default queue capacity is 30, which is also the size at which the "getting big"
        // warning starts.
        this(dbPath, 30, threadPriority);
    }

    /** Setup the Database, and any Operations that are Queued or Processed. Also start the Timer */
    public DBOperationQ(String dbPath, int queueSize, int threadPriority) throws SQLite.Exception 
    {
        databasePath = dbPath;
        queue = new BlockingQueue(queueSize);
        // A new String object gives this queue its own monitor; a string literal would be shared
        // with every other queue in the JVM.
        syncLock = new String("LOCK");
        syncHadException = false;
        exception = null;
        idOfLocker = null;
        result = null;
        closed = false;

        dbAgent = new DBAgent(dbPath, threadPriority);
        dbAgentTimer = new SafeTimer(false, "DBAgent Worker");
        // The worker runs every 20 ms with no initial delay; each run handles at most one
        // operation, or one retry of it.
        dbAgentTimer.schedule(dbAgent, 0, 20);
    }

    /** Returns true if the DBAgent is in mid of a Long Blocking Operation. */
    public boolean isLongSyncOperationInProgress() 
    {
        return dbAgent.isLongSyncOperationInProgress();
    }

    /** Returns true if the DBQueue operation is more than 50 deep. */
    public boolean isClogging() 
    {
        // This checks for more than 50 queued operations, which can only happen when the queue was
        // created with a capacity above 50.
        return queue.size() > 50;
    }

    /** 
     * Add an ASYNCHRONOUS operation to the Database. <br>
     * Use this method to add an operation that will process asynchronously. <br>
     * The caller will NOT be blocked, and they cannot get the result set.
     * @param caller - the owner of the lock, if any.
     * @param sql - full SQL statement  
     * @throws DbUnavailableException if the DbQueue is locked by another caller
     */
    public void addOperation(String caller, String sql) throws DbUnavailableException 
    {
        // The lock is advisory: with no owner set any caller passes, and lock() itself does not
        // check who holds it.
        if ((idOfLocker != null) && (!caller.equals(idOfLocker))) 
        {
            throw new DbUnavailableException(StringUtils.printf(Messages.getString("DBOperationQ.Database_locked_by_%s_6"), idOfLocker)); //$NON-NLS-1$
        }
        try {
            // put blocks while the queue is full, so an async caller can still be held up by a
            // busy worker.
            queue.put(new DBOperation(sql, false)); // asynchronous
            if (queue.size() > 30) 
            {
                logger.warn("DBOperationQ getting big for " + databasePath + " size=" + queue.size());
            }
        }
        catch (InterruptedException e) 
        {
            throw new DbUnavailableException("InterruptedException " + e.getMessage());
        }
    }

    /**
     * Add an SYNCHRONOUS operation to the Database. <br>
     * The caller will be Blocked until the operation is completed. <br>
     * @param caller - the owner of the lock, if any.
     * @param sql - full SQL statement
     * @return A TableResult with 0 or more successive rows of matching data.
     * @throws DbUnavailableException if the DbQueue is locked by another caller
     * @throws SQLite.Exception if the operation failed in the database.
     */
    public synchronized TableResult addOperationAndBlock(String caller, String sql) throws DbUnavailableException,
                                                            SQLException, SQLite.Exception 
    {
        // syncLock is held from put through wait, and the worker takes the same monitor before it
        // handles a sync op, so the notify cannot arrive before this thread is waiting.
        synchronized (syncLock) 
        {
            if ((idOfLocker != null) && (!caller.equals(idOfLocker))) 
            {
                throw new DbUnavailableException(StringUtils.printf(Messages.getString("DBOperationQ.Database_locked_by_%s_10"), idOfLocker)); //$NON-NLS-1$
            }
            try 
            {
                // The method monitor on this queue is held throughout, so only one synchronous
                // caller per database can wait at a time; async operations can still be queued
                // around it.
                queue.put(new DBOperation(sql, true)); // synchronous
                if (queue.size() > 30) {
                    logger.warn("DBOperationQ getting big for " + databasePath + " size=" + queue.size());
                }
                // No timeout: if the worker never finishes or fails this operation, for example
                // after a CLOSE or a cancelled timer, the caller waits forever.
                syncLock.wait();
                if (syncHadException) 
                {
                    // Only the message is kept; the stored exception is shared and is replaced by
                    // the next failing sync operation.
                    throw new SQLite.Exception(exception.getMessage());
                }
                // result is a shared field set by the worker for this op; it is read before
                // syncLock is released, so it still holds this op's rows.
                return result;
            } 
            catch (InterruptedException e) 
            {
                throw new DbUnavailableException("InterruptedException " + e.getMessage());
            }
        }
    }

    /**
     * Add an SYNCHRONOUS operation to the Database. <br>
     * The caller will be Blocked until the operation is completed.<br>
     * @param caller - the name of the lock holder (if any)
     * @param sql - full SQL statement
     * @param callback - a callback instance 
     * @throws DbUnavailableException if the DbQueue is locked by another caller
     * @throws SQLite.Exception if the operation failed in the database.
     */
    public synchronized void addOperationAndBlock(String caller, String sql, Callback callback)
                    throws DbUnavailableException, SQLException, SQLite.Exception 
    {
        synchronized (syncLock) 
        {
            if ((idOfLocker != null) && (!caller.equals(idOfLocker))) 
            {
                throw new DbUnavailableException(StringUtils.printf(Messages.getString("DBOperationQ.Database_locked_by_%s_13"), idOfLocker)); //$NON-NLS-1$
            }
            try {
                // A callback op leaves result null, and the rows reach the caller only through the
                // callback.
                queue.put(new DBOperation(sql, callback)); // synchronous
                if (queue.size() > 30) {
                    logger.warn("DBOperationQ getting big for " + databasePath + " size=" + queue.size());
                }
                syncLock.wait();
                
                if (syncHadException) 
                {
                    // Only the message of the stored exception is passed on, in a new exception
                    throw new SQLite.Exception(exception.getMessage());
                }
            } catch (InterruptedException e) {
                throw new DbUnavailableException("InterruptedException " + e.getMessage());
            }
        }
    }

    public void close() 
    {
        // In case someone has forgotten about unlocking
        // unlock the DBotOperationQ before shutting down
        unlock();
        try 
        {
            // CLOSE is matched by the worker without regard to case, so any SQL text equal to
            // "close" also shuts the database down.
            addOperation("DBOperationQ", "CLOSE"); //$NON-NLS-1$ //$NON-NLS-2$
            // Spins until the worker sets closed, which it does whether or not closing the
            // database succeeds.
            while (!closed) 
            {
                try 
                {
                    Thread.sleep(100);
                } 
                catch (InterruptedException e) 
                {

                }
            }
            // go to sleep for a moment to give some time for the worker thread 
            // to exit before getting out here.
            try 
            {
                Thread.sleep(1000);
            } 
            catch (InterruptedException e) 
            {

            }
        } 
        catch (DbUnavailableException e) 
        {
            // should never happen
            logger.debug("This should never happen!"); //$NON-NLS-1$
            logger.debug("", e); //$NON-NLS-1$
        }
    }
    
    public void lock(String owner) 
    {
        idOfLocker = owner;
    }

    public void unlock() 
    {
        idOfLocker = null;
    }

    public boolean isLocked() 
    {
        return idOfLocker != null;
    }


    //////////////////////////////////////////////////////////////////////
    class DBAgent extends SafeTimerTask 
    {
        /**
         * At one retry per 20 ms tick, 10000 busy retries add up to about 200 seconds before the
         * op is given up.
         */
        private final int MAX_ATTEMPTS = 10000;
        private String fileName;
        private Database database;
        private boolean longSyncOperation;
        private DBOperation op;
        private int attempts;

        public DBAgent(String dbFileName, int threadPriority) throws SQLite.Exception 
        {
            // The opened file can differ from dbFileName when a V2 database had to be converted
            // into a temp file.
            String newFileName = prepareDbFile(dbFileName);
            setName(new String("DBAgent" + threadPriority + "_" + newFileName + " Task"));
            fileName = newFileName;
            database = new Database();
            longSyncOperation = false;
            op = null;
            attempts = 0;
            // 420 is the open mode passed to the SQLite binding; the probe connection in
            // prepareDbFile uses the same value.
            database.open(fileName, 420); 
            if (logger.isDebugEnabled())
            {
                logger.debug("DBAgent: " + getName());
                logger.debug("Datbase version: " + database.dbversion());
                logger.debug("Database library version: " + Database.version());
            }
        }
        
        /** 
         * Check this dbfile to see if it is sqlite3 ready:
         * 1. If the dbfile does not exist, create it.
         * 2. If it exists, query it. If that works it is a V3 file and is used as is.
         * 3. If the query fails to compile, it is a V2 file: convert it with the
         *    command line utility into a tmp file.
         * 4. If the dbfile directory is writable, copy the converted file over the dbfile,
         *    otherwise (or if the copy fails) use the tmp file.
         * Note: other query errors and a failed conversion are thrown.
         * @return the name of the database file to use
         */        
        private String prepareDbFile(String dbFile) throws SQLite.Exception 
        {
            String newDbFile = new String(dbFile);
            java.io.File f = new java.io.File(dbFile);
            
            // The new file is left empty; SQLite treats a zero-length file as a new database when
            // it is opened.
            if (!(f.exists()))
            {
                // File does not exist, so create a new one
                try 
                {
                    f.createNewFile();
                    logger.info("Created new DB file: " + dbFile);
                } 
                catch (java.io.IOException e) 
                {
                    logger.error("Cannot create DB file: " + dbFile, e);
                    throw new SQLite.Exception(e.getMessage());
                }
                return newDbFile;
            }
            else 
            {
                // So the DBFile exists. Is it a new SQL3 engine file or not?
                Database dB = new Database();
                dB.open(dbFile, 420); 
                
                StringBuffer sql = new StringBuffer();
                sql.append("pragma table_info(Test)"); 
                
                try 
                {
                    // Create the Vm instance passing the SQL statement for compilation
                    // and start executing the statement
                    TableResult tableResult = new TableResult();
                    Vm vm = dB.compile(sql.toString());
                    while (vm.step(tableResult) || vm.compile());
                    dB.close();
                    logger.info("V3 DB file found: " + dbFile);
                }
                catch (SQLite.Exception sle)
                {
                    // Any other sqlite3 problem is passed on
                    if (sle.getMessage().compareTo("error in prepare/compile") != 0)
                    {
                        throw sle;
                    }
                    // V2 file that needs to be upgraded
                    logger.info("V2 DB file found: " + dbFile);
                    java.io.File v3File = null;
                    try 
                    {
                       // The file is created now only to reserve a unique name; the conversion
                       // script writes into it.
                       v3File = java.io.File.createTempFile(f.getName(), "v3"); 
                       v3File.deleteOnExit();
                    }
                    catch(java.io.IOException ie)
                    {
                       throw new SQLite.Exception("V2 to V3 conversion not possible. Can not create tmp file.");
                    }                       
                    logger.info("V3 DB file: " + v3File.toString());
                   
                    // Convert with an external script
                    String shellFileName = null;
                    String os = Environment.getInstance().getProperty("os", "linux");
                    // The script is given as a relative path, so it must be in the process working
                    // directory.
                    if (os.equals("linux"))
                        shellFileName = new String("./sqlite2to3.sh");
                    else
                        shellFileName = new String(".\\sqlite2to3.bat");
                    String[] commands = { shellFileName, dbFile, v3File.toString() };
                    
                    SingleStringParser ssp = new SingleStringParser();
                    ProcessObject po = ProcessManager.executeProcess(commands, ssp);
                    
                    if (po.getStatus() != 0)                                 
                    {
                        String msg = new String("V2 to V3 conversion not possible. Can not run conversion script.");
                        logger.error(msg);
                        throw new SQLite.Exception(msg);
                    }
                    
                    boolean canWrite = true;
                    // Try creating an tmp file in the dbFile directory. If it works, lets assume we can write the dbfile.
                    try
                    {
                        // Directory writability is tested by actually creating and deleting a file
                        // there.
                        java.io.File tmpFile = java.io.File.createTempFile("abc", null, f.getParentFile());
                        tmpFile.delete();
                    }
                    catch (java.io.IOException e)
                    {
                        canWrite = false;
                    }
                    boolean moveOk = true;
                    if (canWrite) 
                    {
                        // The original V2 file is deleted before the copy, so if the copy fails
                        // only the converted temp file remains.
                        f.delete();
                        // Fall back to the tmp file if the copy fails
                        try 
                        {
                            FileMgr.copyBinaryFile(v3File.toString(), dbFile);
                            v3File.delete();
                            logger.info("Stored V3 DB file to: " + dbFile);
                        } 
                        catch (IOException ioe) 
                        {
                            moveOk = false;
                        }
                    }
                    if ((!canWrite) || (!moveOk)) 
                    {
                        // The temp file was marked deleteOnExit, so a converted database used from
                        // there is lost when the JVM exits.
                        newDbFile = new String(v3File.toString());
                        logger.info("Using temporary V3 file: " + newDbFile);
                    }
                }
            } 
            return newDbFile;
        }
        
        public boolean isLongSyncOperationInProgress() 
        {
            return longSyncOperation;
        }

        /** Handles all the database operations. */
        public void run() 
        {
            // idle, looking for a sql statement to process
            if (op == null) 
            {
                // attempts is reset only when a new op is taken, so it counts retries of the same
                // op across runs.
                attempts = 0; // ready for new op
                while (op == null) 
                { // wait for an op
                    try 
                    {
                        // get blocks, so this worker thread sleeps here while the queue is empty.
                        op = (DBOperation) queue.get();
                    } 
                    catch (InterruptedException e) {
                    }
                    // Checked after every get so a cancelled timer task returns and does not spin.
                    if (isCancelled()) 
                    {
                        op = null;
                        return;
                    }
                }
            }
            // handle the synchronous and asynchronous op
            if (op.getSql().equalsIgnoreCase("CLOSE")) 
            { // quit immediately
                try 
                {
                    database.close();
                    // closed is set after the close attempt, even a failed one; the close() caller
                    // polls this flag.
                    closed = true;
                } catch (SQLite.Exception e) {
                    logger.error("Exception closing database " + super.getName(), e);
                    closed = true;
                }
                // The worker keeps running after CLOSE; any later op will fail against the closed
                // database.
                op = null;
                return;
            } 
            else 
            { // process next operation
                if (op.isSynchronous()) 
                {
                    synchronized (syncLock) 
                    {
                        try 
                        {
                            if (logger.isDebugEnabled()) 
                            {
                                logger.debug(super.getName() + ": SYNC SQL[" + attempts + "]: " + op.getSql()); 
                            }
                            
                            if (op.getCallBack() != null) 
                            {                                
                                // The flag lets callers see that a callback-driven query, which
                                // may be long, is running.
                                longSyncOperation = true; // set flag for a "long" sync operation
                                result = null;
                                // Create the Vm instance passing the SQL statement for compilation
                                // and start executing the statement
                                Vm vm = database.compile(op.getSql());
                                while (vm.step(op.getCallBack()) || 
                                        vm.compile());
                                longSyncOperation = false; // "long" sync operation is done
                            } 
                            else 
                            {
                                result = new TableResult();
                                // Create the Vm instance passing the SQL statement for compilation
                                // and start executing the statement
                                Vm vm = database.compile(op.getSql());
                                while (vm.step(result) || 
                                        vm.compile());
                            }
                            // A successful op clears the error flag before the waiter is woken, so
                            // it never rethrows an earlier failure.
                            syncHadException = false;
                            op = null;
                            syncLock.notify();
                        } 
                        catch (SQLite.Exception e) 
                        {
                            attempts++;
                            logger.error("DB error [" + database.last_error() + "] " + database.error_message(), e);
                            // a busy database is retried on the next run, up to MAX_ATTEMPTS times
                            if ((database.last_error() != 5) || // 5 = database is busy
                                    (attempts == MAX_ATTEMPTS && database.last_error() == 5)) 
                            {
                                logger.warn(super.getName() + ": SYNC SQL[" + attempts + "]: " + op.getSql());  //$NON-NLS-1$
                                logger.warn(super.getName() + " setting exception: ", e); //$NON-NLS-1$
                                exception = new SQLite.Exception(e.getMessage());
                                syncHadException = true;
                                longSyncOperation = false;
                                op = null;
                                syncLock.notify();
                            }
                        }
                    }
                } 
                else 
                {
                    // process ASYNCHRONOUS operations.
                    try 
                    {
                        if (logger.isDebugEnabled()) 
                        {
                            logger.debug(super.getName() + ": ASYNC SQL[" + attempts + "]: " + op.getSql());
                        }
                        Vm vm = database.compile(op.getSql());
                        while (vm.step(null) || vm.compile());
                        // Clearing op is what moves the worker on; while op is set, each run
                        // repeats the same statement.
                        op = null;
                    } 
                    catch (SQLite.Exception e) 
                    {
                        attempts++;
                        logger.error("DB error [" + database.last_error() + "] " + database.error_message(), e);
                        // a busy database is retried on the next run, up to MAX_ATTEMPTS times
                        if ((database.last_error() != 5) || // 5 = database is busy
                                (attempts == MAX_ATTEMPTS && database.last_error() == 5)) 
                        {
                            // ASYNC ops can fail
                            logger.warn(super.getName() + ": ASYNC SQL[" + attempts + "]: " + op.getSql());
                            
                            // Roll back any open transaction, unless the database was only busy
                            logger.warn("Attempting to rollback transaction:");
                            try 
                            {
                                // Only non-busy failures are rolled back, so a batch that ends
                                // with a failing statement does not leave a transaction open on
                                // the shared connection.
                                if (database.last_error() != 5) 
                                {
                                    database.exec("rollback;", (Callback) null); //$NON-NLS-1$
                                }
                            } 
                            catch (SQLite.Exception e1) 
                            {
                                logger.warn("Rollback failed", e1);
                            }
                            op = null;
                        }
                    }
                }
            }
        }
    }
}
