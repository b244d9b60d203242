/*
 * Keeps a per-user index of the recording files under the current user's resource folders, stored
 * in a database file in the temp folder, so that playback search can query a recording table. One
 * shared instance opens that database when it is created. changeUser closes it and opens the new
 * user's database, and rebuild drops the table, recreates it and scans every resource path again
 * through addFolder. addFolder turns each listed file's header into a Recording, keeps only
 * authorized recordings, and inserts them in transactional batches; when a batch fails it falls
 * back to inserting one file at a time.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.audio.file.TRAudioFile;
import com.talnetix.base.audio.file.os2.OS2TRCFile;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingFactory;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.FileMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LocalFolderDatabase
{
	/**
	 * User name passed to every table and database call here that takes one.
	 */
	private static final String DB_USER = "LOCAL";
	private static Logger logger = Logger.getLogger(
	"com.talnetix.app.remoteui.playback");

	public static LocalFolderDatabase getInstance()
	{
	    return sInstance;
	}

	/**
	 * The old database is closed by name before initDatabase replaces the field. The rebuild then
	 * fills the new user's table from that user's resource paths.
	 */
	public void changeUser()
	{
	    // close the current database & open the database for the current user,
	    // rebuilding as necessary
	    DBManager.closeDB(database.getName());
	    initDatabase();
	    rebuild();
	}

	/**
	 * Opens the database file named after the user plus "lfd" in the temp folder; for example,
	 * user "ops" gets "opslfd". Failures are only printed, so the database and table fields keep
	 * their previous values, which are null on first construction.
	 */
	private void initDatabase()
	{
	    String userName = CurrentUser.getCurrentUser().getUserName();

	    // one database file per user in the temp folder
	    final String dbName = FileMgr.getFullTempPath( userName + "lfd");
	    try{
			File dbFile = new File(dbName );
			// createTable runs only for a file that did not exist before. An existing file is
			// opened as it is, on the assumption that it already holds the table.
			if( !dbFile.exists())
			{
			    dbFile.createNewFile();
			    database = DBManager.getDB(dbName);
			    table = database.getRecordingTable();
			    table.createTable(DB_USER,false);
		    }else{
		        database = DBManager.getDB(dbName);
	    		table = database.getRecordingTable();
		    }
	    }catch(Exception e){
			e.printStackTrace();
	    }
	}

	public LocalFolderDatabase()
	{
	    initDatabase();
	}

	/**
	 * Stores the recording's note in the table, then writes the recording's string header back
	 * into its audio file. If the table call fails, the file is not touched. Database and I/O
	 * errors are printed and not passed on.
	 */
	public void addNote(Recording rec)
	{
		try
		{
		    table.addNote(DB_USER,rec);
	       TRAudioFile file = AudioFileUtility.openForReading(rec.getFileName());
	       StreamInfoSummary infos[] = file.getStreamInfos();
	       // The stream summaries read from the file are copied into a list and passed to
	       // updateHeader together with the new header.
	       ArrayList summaryArray = new ArrayList();
	       for( int i = 0 ; i < infos.length ; i ++){
	       	summaryArray.add(infos[i]);
	       }
	       file.close();

	       // The read handle is closed above before the same file is opened again for update.
	       file = AudioFileUtility.openForUpdate(rec.getFileName());
	       file.updateHeader(rec.getStringHeader(),summaryArray);
	       file.close();
		}
		catch(DbUnavailableException e)
		{
		    e.printStackTrace();
		}
		catch ( IOException e1 )
        {
		    e1.printStackTrace();
        }
	}

	/**
	 * Deletes the table row first. If that throws, the exception reaches the caller and the file
	 * on disk stays. If the file is missing or its delete fails, nothing is reported.
	 */
	public void removeRecording(Recording rec)
	throws Exception
	{
	    rec.setFileName(rec.getFileName());
		table.deleteRecord( DB_USER, rec );
		File file = new File(rec.getFileName());
		if(file.exists())
		{
		    file.delete();
		}
	}

	/**
	 * The recording is pointed at pathName before the insert, so the stored row carries that path.
	 * Insert errors are printed and swallowed.
	 */
	public void addRecording(Recording rec, String pathName)
	{
		try
		{
		    rec.setFileName(pathName);
			table.insertSingleRecord( DB_USER, rec );
		}
		catch( Exception e )
		{
		    e.printStackTrace();
		}
	}

	private boolean isAuthorizedRecording(Recording rec)
	{
		// Recordings without a recorder ID are accepted; otherwise the
		// recorder must be one of ours and must authorize the recording
		if (rec.getRecorderID() == null)
		{
			return true;
		}

		// The recorder ID must be a decimal string; any other value throws NumberFormatException
		// out of this method and its callers' loops.
		int recID = Integer.parseInt(rec.getRecorderID());

		TRProfile[] profiles = CurrentUser.getCurrentUser().getTRProfiles();

		for (int i=0; i < profiles.length; i++)
		{
			// Several profiles can have the same recorder ID. Any one of them that authorizes the
			// recording is enough; one that refuses does not end the search.
			if (profiles[i].getRecorderID() == recID)
			{
				if (profiles[i].getAuthorizedExtensions().isAuthorized(rec))
					return true;
			}
		}

		return false;
	}

	public void addFolder(String pathName)
	{
	    // The count returned for the quoted path sets how many lines are read from trcFiles.txt in
	    // the temp folder, which is read as UTF-16 with one file path per line. End of file does
	    // not stop the reading.
	    logger.debug("Add Folder to LocalFolderDB" + pathName);
	    BufferedReader in = null;
	    try
	    {
	        logger.debug("Getting File Count2");
            SystemInfo sysInfo = SystemInfo.getInstance();
            logger.debug("Got sysinfo ref");
            int totalFileCount = sysInfo.getFolderCount("\"" + pathName + "\"");
            logger.debug( "Got File Count" + totalFileCount );

	        // -1 ends the scan before anything is written to the table.
	        if (totalFileCount == -1)
	            return;
	        FileInputStream fis = new FileInputStream(FileMgr.getFullTempPath("trcFiles.txt"));
	        InputStreamReader isr = new InputStreamReader(fis,"UTF-16"); 
	        in = new BufferedReader(isr );
            int    currentFile   = 0;
            // Example: 450 files give batches of 200, 200 and 50, each wrapped in its own begin
            // and end transaction SQL.
            final int    BATCH_SIZE    = 200;
            ArrayList filesInBatch = new ArrayList();

	        // break this up into batches of 200
	        while (currentFile < totalFileCount)
	        {
	            StringBuffer batchSQL = new StringBuffer(1000);
	            table.addBeginTransactionSQL( batchSQL );

	            // generate up to the batch size
	            int i = 0;
	            while( i < BATCH_SIZE && currentFile < totalFileCount )
	            {
	                currentFile++;
	                i++;

	                // Read the next line (next file) from the file list
	                String trcFile = in.readLine();
	                // Every line read is kept, authorized or not, so that the fallback can go
	                // through the whole batch again.
	                filesInBatch.add(trcFile);

	                // Generate a single insert clause
	                Recording recording = getRecordingFromFile(new File(trcFile));

	                // If this recording isn't from one of our
	                // authorized recorders, forget it!
	                if (recording != null && isAuthorizedRecording(recording))
	                    table.addInsertSQL(recording, batchSQL);
	            }
	            table.addEndTransactionSQL( batchSQL );

	            // attempt to execute the query
	            try{
                    // On failure the batch is rolled back and each of its files is retried alone,
                    // so one bad file does not lose the rest of the batch.
                    database.executeQuerySync(DB_USER, batchSQL.toString());
				}
				catch(SQLite.Exception e)
				{
					e.printStackTrace();
					database.getRecordingTable().rollback(DB_USER);
					addFilesIndividually(filesInBatch);
				}
                // Cleared after every batch, whether it succeeded or fell back, so the list only
                // ever holds the current batch.
                filesInBatch.clear();
	        }
	    }
        catch(SQLite.Exception e)
        {
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
	    finally
	    {
            // Closing the reader also closes the underlying stream; close errors are ignored.
            try
            {
                if ( in != null )
                    in.close();
            }
            catch ( IOException e )
            {
            }
	    }
	}

	public void removeFolder(String pathname)
	{
	    // rebuild the whole database from the current resource paths
	    rebuild();
	}

	public ArrayList getDateChannelCriteria()
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{

		// This method and the query methods below only forward to the recording table under
		// DB_USER and let its exceptions reach the caller.
		return table.getDateExtensionCriteria( DB_USER );
	}

	public ArrayList getDateChannelCriteria(String pathName)
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{

		return table.getDateExtensionCriteria( DB_USER , pathName );
	}

	public ArrayList getChannelDateCriteria(String pathName)
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{
		return table.getExtensionDateCriteria( DB_USER , pathName);
	}

	public ArrayList getRecordings( SearchCriteria criteria )
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{

		return table.getMatchingRecordings( DB_USER, criteria );
	}

	public SearchRangeResult getSearchRangeResult(SearchCriteria criteria)
	throws  DbUnavailableException, java.sql.SQLException,
	SQLite.Exception
	{
	    return table.getSearchRangeResult(DB_USER, criteria);
	}

	public int getMatchingRecordingsCount( SearchCriteria criteria )
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{

    	return table.getMatchingRecordingsCount( DB_USER, criteria );
	}

	public String getEarliestMatchingDate( SearchCriteria criteria )
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{

    	return table.getEarliestMatchingDate( DB_USER, criteria );
	}

	public String getLatestMatchingDate( SearchCriteria criteria )
	throws DbUnavailableException,
	java.sql.SQLException, SQLite.Exception
	{

    	return table.getLatestMatchingDate( DB_USER, criteria );
	}

	/**
	 * A failed drop is ignored, for example when the table does not exist yet. A failed create is
	 * printed, but the scan still runs. Each path is then scanned in list order, so one call can
	 * take as long as indexing every folder.
	 */
	public void rebuild()
	{
        try
        {
            table.dropTable( DB_USER, false );
        }
        catch(Exception e)
        {}
        try
        {
            table.createTable( DB_USER, false );
        }
        catch(Exception e)
        {
    	    e.printStackTrace();
        }

	    // Paths are read from the user who is current at call time, so edits made to the profile
	    // before the call are included.
	    Vector paths = CurrentUser.getCurrentUser().getResourcePathsList();

	    for(int i=0; i < paths.size(); i++)
	    {
	        addFolder((String)paths.get(i));
	    }
	}

	 /**
	  * Files are inserted one at a time with the same authorization check used for batches; files
	  * that cannot be read are skipped.
	  */
	 private void addFilesIndividually(ArrayList files)
	    {
	        // Each file is handled on its own: an unreadable, unauthorized or failing file is
	        // skipped or printed, and the loop goes on to the next.
	        for (int i = 0; i < files.size(); i++)
	        {
	            String fileName = (String)files.get(i);
	            Recording rec = getRecordingFromFile(new File(fileName));
	            try
                {
                    if (rec != null && isAuthorizedRecording(rec))
                    {
                        try
                        {
                            table.insertSingleRecord(DB_USER, rec);
                        }
                        catch (DbUnavailableException e)
                        {
                            e.printStackTrace();
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (SQLite.Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }

	    /**
	     * Opens the file and builds a Recording from its header. OS2TRCFile files are built from
	     * getOS2Header plus the path, and other formats from the header's string fields. The
	     * absolute path is then set as the file name. A missing or unreadable file logs an error
	     * and returns null, which callers skip. An opened file is closed in every case.
	     */
	    private Recording getRecordingFromFile(File dir)
	    {
	        TRAudioFile audioFile = null;
	        try
	        {
	            audioFile = AudioFileUtility.openForReading(dir.getAbsolutePath());

	            Recording recording = null;

	            if (audioFile instanceof OS2TRCFile)
	            {
	                OS2TRCFile os2File = (OS2TRCFile)audioFile;
	                recording = RecordingFactory.getRecording(os2File.getOS2Header(), dir.getAbsolutePath());
	            }
	            else
	            {
	                String[] fheader = audioFile.getHeaderInfo();
	                recording = RecordingFactory.getRecording( fheader );
	            }

	            recording.setFileName( dir.getAbsolutePath() );

	            return recording;
	        }
	        catch( FileNotFoundException e )
	        {
	            logger.error( "File not found " + dir.getAbsolutePath());
	            return null;
	        }
	        catch( IOException e )
	        {
	            logger.error( "Cannot read header for file " + dir.getAbsolutePath() + " " + e.getMessage());
	            return null;
	        }
	        finally
	        {
	            try
                {
                    if (audioFile != null)
                        audioFile.close();
                }
                catch (IOException e)
                {
                }
	        }
	    }


	private FileHeader header = new FileHeader();

	/**
	 * Replaced by initDatabase on every user change; all other members read these two fields.
	 */
	private DBase database;
	private RecordingTable table;
	/**
	 * Created when the class loads, so its constructor opens the database of whichever user is
	 * current at that moment.
	 */
	static LocalFolderDatabase sInstance = new LocalFolderDatabase();
}
