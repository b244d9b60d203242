package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.FileStringStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the base class for archiving calls
 */
public class ArchiveDevice
{
    /**
     * Base for the disc, network share and USB archivers; subclasses are expected to override
     * archiveCalls and cancelArchive, which here only throw.
     */
    public ArchiveDevice(ArchiveOptions options, 
    					 ArchiveListener listener,
    					 RecordingMetaDataDAO rmdDao,
    					 boolean manualArchive)
    {
    	this.listener = listener;
    	this.rmdDao   = rmdDao;
    	
    	// Search criteria, when present, take precedence over the archive type in choosing which
    	// recordings are fetched.
    	if (options.getSearchCriteria() != null)
    		this.recordingFetcher = new RecordingFetcher(rmdDao, options.getSearchCriteria());
    	else
    		this.recordingFetcher = new RecordingFetcher(rmdDao, options.getArchiveType());	
    		
    	this.deleteCalls   = options.isDeleteCalls();
    	this.markCalls     = options.isMarkCalls();
    	this.manualArchive = manualArchive;
    	 		    	
    	archiveInProgress = false;
        this.tmpDir       = null;
        this.targetDir    = null;
        
        String dir = null;
        // Any "os" value other than "linux" falls back to the Windows-style drive path for the
        // tracking store.
        String os  = Environment.getInstance ().getProperty ("os", "linux");
        
        if (os.equals ("linux"))
        	dir = new String ("/var/archiver/");
        else
        	dir = new String ("T:\\");
        
        // If the tracking store cannot be opened, archiving still proceeds but nothing is recorded
        // for later marking or deleting.
        try
        {
        	this.archivedRecordings = new FileStringStore (dir + "archivedRecordings");
        }
        catch (IOException e)
        {
        	logger.warn ("Can not track archived recordings:\n", e);
        	
        	archivedRecordings = null;
        }   
    }
    
    /**
     * Closes the tracking store only if the garbage collector runs this; no other method here
     * closes it on the normal path.
     */
    @Override
	protected void finalize () throws Throwable
    {
    	if (archivedRecordings != null)
    		archivedRecordings.close ();
    }
    
    // What is arhive device currently doing ?
    public boolean isArchiveInProgress ()
	{
		return archiveInProgress;
	}

	// Start archiving !
	public void archiveCalls ()
    {
		throw new RuntimeException ("Not Implemented");
    }
    
    // Cancel archiving process !
    public void cancelArchive ()
    {
    	throw new RuntimeException ("Not Implemented");
    }

    /**
     * Get size of the log files in the temporary directory.
     *   
     * @return size of logs files in bytes
     */
    protected long getLogsSize ()
    {
    	// Sums only the files accepted by LogFilenameFilter in the temporary path; a missing
    	// directory makes list return null.
    	long fileSize = 0;
    	
    	File dir = new File (FileMgr.getTemporaryPath ());		     		
		
		String[] fileNames = dir.list (new LogFilenameFilter ());
		
		for (int idx = 0; idx < fileNames.length; idx++)
		{
			File logFile = new File (dir + File.separator + fileNames[idx]);
			
			fileSize += logFile.length ();
		}
		
		if (logger.isDebugEnabled ())
			logger.debug ("Log file(s) size (bytes): " + fileSize);
		
		return fileSize;
    }
    
    /**
     * Copy system logs from a specified directory to the temporary directory
     * 
     * @param fromDir source directory to get logs from
     */
    protected void copyLogs (String fromDir)
    {
    	// Clears log files already in tmpDir before copying, so stale logs from an earlier run are
    	// not archived; tmpDir must be set and end with a separator, since names are appended
    	// directly.
    	File dir = new File (tmpDir);
    	
    	String[] fileNames = dir.list (new LogFilenameFilter ());

    	int idx;
    	
    	// Remove old log files first
    	
    	for (idx = 0; idx < fileNames.length; idx++)
    		FileMgr.deleteFile (tmpDir + fileNames[idx]);

    	// Copy logs from source directory
    	
    	dir = new File (fromDir);    	
    	
    	// A missing source directory is logged and skipped, leaving tmpDir with no logs at all.
    	if (dir.exists () && dir.isDirectory ())
    	{
        	fileNames = dir.list (new LogFilenameFilter ());
        	
        	for (idx = 0; idx < fileNames.length; idx++)
        	{
        		// A failed copy is logged per file and the loop continues with the remaining logs.
        		try 
        		{
					FileMgr.copyBinaryFile (fromDir + fileNames[idx], tmpDir + fileNames[idx]);
				} 
        		catch (IOException e) 
        		{
        			logger.error ("Cannot copy logs to " + tmpDir, e);
				}
        	}
    	}
    	else
    		logger.error ("Cannot copy logs from " + fromDir);
    }
    
    /**
     * Archive system logs
     */
    protected void archiveLogs ()
    {
    	Date now = new Date ();
        // "hh" is the 12-hour clock, so 9 a.m. and 9 p.m. give the same suffix; for example
        // 20240101090000 for either.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddhhmmss");
        
    	File dir = new File (FileMgr.getTemporaryPath ());		     		
		
		String[] fileNames = dir.list (new LogFilenameFilter ());
		
		for (int idx = 0; idx < fileNames.length; idx++)
		{
    		try 
    		{
				// Each copy gets the same timestamp suffix, so all logs from one run share a name
				// pattern, e.g. systemLogJ.20240101090000.
				FileMgr.copyBinaryFile (
						FileMgr.getTemporaryPath () + File.separator + fileNames [idx], 
						tmpDir + fileNames [idx] + "." + sdf.format (now));
			} 
    		catch (IOException e) 
    		{
            	logger.error ("Cannot archive logs", e);
			}
		}
    }
    
    /**
     * Copy archive DB from a specified directory. If archive DB does not exist - 
     * create a new archive DB in the temporary directory.
     * 
     * @param  fromDir source directory to get archive DB from
     * @throws IOException if error copying DB
     */
    protected void copyArchDB (String fromDir) throws IOException
    {
    	// Any previous archive DB in tmpDir is removed first, so a missing source leaves room for
    	// a fresh one.
    	FileMgr.deleteFile (tmpDir + ARCH_DB);
    	
    	try 
    	{
			// Only FileNotFoundException falls through to creating an empty DB; other IO errors
			// propagate to the caller.
			FileMgr.copyBinaryFile (fromDir + ARCH_DB, tmpDir + ARCH_DB);
		} 
    	catch (FileNotFoundException fe) 
    	{
    		try 
    		{
        		FileMgr.createFile (tmpDir + ARCH_DB);
        			
        		// Opening and closing the new file through DBManager initialises it as a database.
        		DBManager.getDB (tmpDir + ARCH_DB);
        		DBManager.closeDB (tmpDir + ARCH_DB);
			} 
    		catch (Exception e) 
    		{
    			logger.error ("Problem creating archive DB", e);
 			} 
		}
    }
    
    /**
     * Track archived recordings properly 
     * @param dbKey
     * @param fileName
     */
    protected void recordingArchived (long dbKey, String fileName)
    {      
        // Stored as "dbKey,fileName"; a file name containing a comma would be cut at the comma
        // when read back.
        String s = "" + dbKey + "," + fileName;

        try 
        {
        	if (archivedRecordings != null)
        		archivedRecordings.add (s);
		} 
        catch (IOException e) 
		{
			logger.error ("Problem tracking archived recordings", e);
		}
    }
    	
	/**
	 * Delete archived calls
	 */
	protected void deleteArchived () 
	{
		if (archivedRecordings == null)
			return;
		
        try 
        {
        	// On a rewind failure the store is closed and dropped, so later calls to markArchived
        	// or deleteArchived return at once.
        	archivedRecordings.resetForReading ();
		} 
        catch (Exception e) 
		{
        	logger.error ("Cannot delete archived recrodings", e);
        	
        	try { archivedRecordings.close (); } catch (IOException e1) {}
        		
        	archivedRecordings = null;
        	
        	return;
		}
        
        NotificationUtility.broadcast (NotificationDB.PURGING_ARCHIVED);
        
        // Reads entries until get returns null; an IO error stops the pass and leaves the
        // remaining entries unprocessed.
        while (true)
        {
            String s = null;
            try 
            {
				s = archivedRecordings.get ();
			} 
            catch (IOException e) 
			{
				logger.error ("Problem deleting archived file(s)", e);
				return;
			}
		
            if (s == null)
                return;

            String[] tokens   = s.split (",");
            long     id       = Long.parseLong (tokens [0]);
            String   fileName = tokens [1];

    		try 
    		{
        		// Locked recordings, and any whose lock check fails, are kept; both their DB row
        		// and file stay.
        		boolean isLocked = rmdDao.isLocked (id);      		    		
    			
        		if (isLocked)
        			continue;
			} 
    		catch (PersistenceException e1) 
    		{
    			continue;
			}
    		
            try
            {
            	// The DB row is deleted before the file; if the DB delete fails the file is kept
            	// too.
            	rmdDao.delete (id);
            	
                FileMgr.deleteFile (fileName);
            }
            catch (PersistenceException pe)
            {
            }
        }
    }
    
	/**
	 * Mark archived calls, but do not delete them 
	 */
	protected void markArchived () 
	{
		if (archivedRecordings == null)
			return;
		
        try 
        {
			archivedRecordings.resetForReading ();
		} 
        catch (Exception e) 
		{
        	logger.error ("Cannot mark archived recrodings", e);
        	
        	try { archivedRecordings.close (); } catch (IOException e1) {}
        		
        	archivedRecordings = null;
        	
        	return;
		}
        
        while (true)
        {
            String s = null;
            
            try 
            {
				s = archivedRecordings.get ();
			} 
            catch (IOException e) 
			{
				logger.error ("Problem deleting archived file(s)", e);
				return;
			}
		
            if (s == null)
                return;

            String[] tokens = s.split (",");
            long id = Long.parseLong (tokens [0]);
    		
            // Recordings no longer in the DB are skipped silently.
            Recording r = rmdDao.find (id);
            
            if (r == null)
            	continue;
            				
    		try 
    		{
    			// The header is updated only after the DB flag is set; a DB failure skips the
    			// header for that recording.
    			rmdDao.setArchived (id, true);    			
    		} 
    		catch (PersistenceException pe) 
    		{
    			continue;
    		}

    		// Also store the archived flag in the call file header
    		
    		r.setArchived (true);

    		try 
    		{
				// A header write failure is logged but the DB flag stays set, so DB and file
				// header can disagree.
				AudioFileUtility.updateFileHeader (r);
			} 
    		catch (IOException e) 
    		{
    			logger.error ("Failed to update archived flag in file header of " + r.getFileName (), e);
			}    		
        }
    }
    
    // Return target directory for archive
    protected String getTargetDir ()
	{
		return targetDir;
	}

    // Set target directory for archive
	protected void setTargetDir (String targetDir)
	{
		this.targetDir = targetDir;
	}

	protected String getTmpDir ()
	{
		return tmpDir;
	}

	protected void setTmpDir (String archiveDir)
	{
		this.tmpDir = archiveDir;
	}
	
	/**
	 * Delete all files from the directory, creating it if it does not exist.
	 * 
	 * @param  pathToDir full path to directory to clear
	 * @return true if processed successfully, false if error
	 */
	protected boolean clearDir (String pathToDir)
	{
	    File dir = new File (pathToDir);

	    // A missing directory is created and reported as success without checking mkdirs; deletion
	    // stops at the first child that fails.
	    if (!dir.exists())
	    {
	    	dir.mkdirs ();
	    	
	    	return true;
	    }
	    
	    String [] children = dir.list();

	    boolean success = true;
	    
	    for (int i = 0; i < children.length; i++) 
	    {
	        success = FileMgr.deleteDir (new File(dir, children[i]));	   
	        
	        if(!success)
	            break;
	    }	  
	    
	    return success;
	}	
	
	protected ArchiveListener getListener ()
	{
		return listener;
	}

	protected boolean isDeleteCalls ()
	{
		return deleteCalls;
	}
	
	protected boolean isMarkCalls ()
	{
		return markCalls;
	}
	
	protected boolean isManualArchive ()
	{
		return manualArchive;
	}
	
	protected final String J_LOG = new String ("systemLogJ");
	protected final String C_LOG = new String ("systemLogC");
	protected final String ARCH_DB = new String ("archDB");
	protected final String ENCR_J_LOG = new String ("systemJ.cry");
	protected final String ENCR_C_LOG = new String ("systemC.cry");

	// True while an archive is in progress
    protected boolean archiveInProgress;

    // Temporary directory where to prepare archive
    protected String tmpDir;

    // Target directory where archived recordings will be placed
    protected String targetDir;
	
	// Archive result listener to pass information back to
    protected ArchiveListener listener;

	protected boolean deleteCalls;
	protected boolean markCalls;
	protected boolean manualArchive;
	
	protected RecordingMetaDataDAO rmdDao;
	
	protected RecordingFetcher recordingFetcher;
	
	// Archived recordings, stored as "dbKey,fileName" entries, used to
	// mark or delete them once the archive is done.
	protected FileStringStore archivedRecordings;
	
	/**
	 * Shares the logger name used by Archiver and AutoArchiver.
	 */
	private static Logger logger = LoggerFactory.getLogger ("com.talnetix.dom.archiver");	
}
