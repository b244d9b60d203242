package com.talnetix.base.db;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeDelay;
import com.talnetix.tech.util.FileMgr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Recording meta data rebuilder
public class SystemDBRebuilder extends DBRebuilder
{
    // The marker filename created in the temp dir while a rebuild is in progress
    private static final String REBUILDING = "REBUILDING";


    private static Logger logger = LoggerFactory.getLogger( "com.talnetix.base.db" );


    // Singleton
    private static SystemDBRebuilder sInstance = null;

    /**
     * Lazy creation without synchronization; concurrent first calls may build two instances.
     */
    public static SystemDBRebuilder getInstance()
    {
        if ( sInstance == null )
            sInstance = new SystemDBRebuilder();

        return sInstance;
    }


    private SystemDBRebuilder()
    {
        super( SystemDB.getInstance() );
    }


    /**
     * The marker file exists only while a rebuild runs. If it cannot be made, notifyEnd(false)
     * clears rebuilding, and rebuild() sees that and stops.
     */
    @Override
    protected void notifyStart()
    {
        logger.info( "Starting System DB rebuild" );

        // Set the status
        NotificationUtility.broadcast( NotificationDB.FULL_REBUILD );

        // Now do our own stuff
        super.notifyStart();

        // Create the rebuild marker
        try
        {
            FileMgr.createFile( FileMgr.getFullTempPath(REBUILDING) );
        }
        catch( IOException e )
        {
           logger.error( "Cannot create DB rebuilding file marker", e );

           // Terminate the rebuilding process
           notifyEnd( false );
        }
   }


    /**
     * The marker is removed before listeners hear of the end.
     */
    @Override
    protected void notifyEnd( boolean isSuccess )
    {
        // Delete the guard file
        if ( !FileMgr.deleteFile(FileMgr.getFullTempPath(REBUILDING)) )
            logger.warn( "Failed to remove DB rebuilding file marker" );

        // Now do our own stuff
        super.notifyEnd( isSuccess );

        if ( !isSuccess )
            NotificationUtility.broadcast( NotificationDB.DB_CORRUPT );

        logger.info( "Completed System DB rebuild" );
    }


    // TODO: there must be a quicker way to do this!
    private boolean clearDB()
    {
        logger.info( "Removing all Recording meta data from the DB" );

        EntityManager em = db.createEntityManager( true );
        RecordingMetaDataDAO dao = new RecordingMetaDataDAO( em );

        try
        {
            long toDelete = dao.getCountOfAll();
            if ( toDelete <= 0 )
                return true;

            // Max ID?
            String qs = "SELECT MAX(r.id) FROM RecordingMetaData AS r";
            Long maxId = (Long)dao.getSingleResult( qs );

            // Min ID?
            qs = "SELECT MIN(r.id) FROM RecordingMetaData AS r";
            Long minId = (Long)dao.getSingleResult( qs );

            if ( logger.isDebugEnabled() )
                logger.debug( "Recording meta data IDs between min=" + minId + " and max=" + maxId );

            long BATCH_SIZE = 10000;
            long toId = minId;

            // Example: min 5, max 25000 deletes 5..10005, then 10005..20005, then 20005..30005;
            // BETWEEN is inclusive so the boundary IDs are deleted twice, which is harmless.
            while ( minId <= maxId )
            {
                toId = (toId + BATCH_SIZE);

                if ( logger.isDebugEnabled() )
                    logger.debug( "Purging recording meta data with IDs between " + minId + " and " + toId );

                qs = "DELETE FROM RecordingMetaData AS r WHERE r.id BETWEEN " + minId + " AND " + toId;
                dao.executeUpdate( qs );

                minId = (minId + BATCH_SIZE);
            }

            // Any left?
            toDelete = dao.getCountOfAll();
            if ( logger.isDebugEnabled() )
                logger.debug( "Recording meta data remaining in DB: " + toDelete );

            return (toDelete <= 0);
        }
        catch( Throwable t )
        {
            logger.error( "Failed to remove all Recording meta data from the DB", t );
            return false;
        }
        finally
        {
            em.close();
        }
    }


    @Override
    public void rebuild()
    {
        notifyStart();
        // notifyStart() may already have ended the rebuild if the marker could not be created.
        if ( !isRebuilding() )
            return; // Reject request

        // Remove all records from the database!
        if ( !clearDB() )
        {
            notifyEnd( false );
            return;
        }

        Runtime.getRuntime().gc();

        // Get the base directory
        String baseDir = RecordingStorage.getBaseDir();
        logger.info( "Rebuilding from: " + baseDir );

        // A negative count means failure and zero means nothing to rebuild; both end the rebuild
        // before the file list is opened.
        int totalFileCount = SystemInfo.getInstance().getRebuildCount( baseDir );
        logger.info( "Total file count = " + totalFileCount );

        if ( totalFileCount < 0 )
        {
            logger.error( "Cannot determine the number of files to process" );
            notifyEnd( false );
            return;
        }
        else
        if ( totalFileCount == 0 )
        {
            // Nothing to do here
            notifyEnd( true );
            return;
        }

        // Get the recording meta data filenames from the trcFiles.txt file
        String TRC_FILES_FILENAME = FileMgr.getFullTempPath( "trcFiles.txt" );
        BufferedReader in = null;

        try
        {
            in = new BufferedReader( new FileReader(TRC_FILES_FILENAME) );
        }
        catch( FileNotFoundException e )
        {
            logger.error( "Cannot determine the files to process", e );
            notifyEnd( false );
            return;
        }

        // Read in the updates
        int BATCH_RECORDS = 1000;
        String trcFile = null;
        int currentFileIdx = 0;
        ArrayList recordingsInBatch = new ArrayList();
        boolean processedAllFiles = false;
        RecordingMetaData rmd;

        EntityManager em = db.createEntityManager( true );

        // Each pass reads up to 1000 file names, drops ones that cannot be repaired (deleting the
        // file), and stores the rest in one transaction.
        while( !processedAllFiles )
        {
            // Notify the observer that we are about to start a batch
            notifyProgress( currentFileIdx, totalFileCount );

            // Build the batch
            for ( int i = 0; i < BATCH_RECORDS; i++ )
            {
                ++currentFileIdx;
                trcFile = null;

                try
                {
                    trcFile = in.readLine();
                }
                catch( IOException e )
                {
                    try { in.close();  }
                    catch( IOException ioe ) {}

                    logger.error( "Cannot read from trcFiles.txt file", e );
                    em.close();

                    // All done
                    notifyEnd( false );
                    return;
                }

                if ( trcFile != null )
                {
                    // Recover the recording from the meta data file
                    Recording r = null;
                    try
                    {
                        r = AudioFileUtility.getRepairedRecording( trcFile );
                    }
                    catch( Exception e )
                    {
                        logger.warn( "Problem with file " + trcFile, e );
                        r = null;
                    }

                    if ( r == null )
                    {
                        // Cannot recover ... corrupt file
                        logger.warn( "Removing corrupt file: " + trcFile );
                        FileMgr.deleteFile( trcFile );
                    }
                    else
                    {
                        recordingsInBatch.add( r );
                    }
                }
                else
                {
                    // All done
                    processedAllFiles = true;
                    // currentFileIdx was incremented for the read that returned end of file, so
                    // one is subtracted.
                    notifyProgress( (currentFileIdx-1), totalFileCount ); // Back out since the last idx was not real

                    try { in.close(); } catch( IOException ioe ) { }
                    break;
                }
            }

            try
            {
                // Add the current batch to the DB
                em.getTransaction().begin();

                Iterator itr = recordingsInBatch.iterator();
                while ( itr.hasNext() )
                {
                    Recording r = (Recording)itr.next();

                    rmd = new RecordingMetaData( r );
                    // A null ID makes the persist create a new row rather than reuse the ID read
                    // from the file.
                    rmd.setId( null ); // Forces a unique ID to be assigned
                    em.persist( rmd );
                }

                em.getTransaction().commit();
                em.clear(); // Reduce footprint
            }
            catch( Exception e )
            {
                // A failed batch is rolled back and logged, and the rebuild goes on with the next
                // batch, so still ends as success.
                if ( em.getTransaction().isActive() )
                    em.getTransaction().rollback();

                logger.error( "Cannot add data to DB", e );
            }

            // Done with the current batch, get set up for the next one
            recordingsInBatch.clear();

            // Give the GC a delay between batches
            SafeDelay sd = new SafeDelay( "GC delay" );
            // A 1 second pause after every batch, including the last.
            sd.delayFor( 1000 );
        }

        // Clean up
        em.close();
        notifyEnd( true );

        // Remove the temporary file
        FileMgr.deleteFile( TRC_FILES_FILENAME );

        // Reduce the footprint
        Runtime.getRuntime().gc();
    }
}
