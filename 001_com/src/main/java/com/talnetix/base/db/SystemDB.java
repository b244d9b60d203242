/*
 * Process-wide JPA database holder. open points ObjectDB at ./db with its own configuration file,
 * builds the factory for the SystemDB persistence unit, then runs and deletes any pending JPQL
 * update script. createEntityManager returns null until open has been called. Its managers bypass
 * the shared cache on reads and refresh it on writes. Non-orphan managers are tracked so close can
 * shut them before the factory, and orphan ones are left for the caller to close.
 */
package com.talnetix.base.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CacheRetrieveMode;
import javax.persistence.CacheStoreMode;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemDB implements DB
{
    private static Logger logger = LoggerFactory.getLogger( "com.talnetix.base.db" );


    // Singleton
    private static SystemDB sInstance = new SystemDB();

    /**
     * The instance is created eagerly, so every caller shares one factory and one tracked manager
     * list.
     */
    public static SystemDB getInstance()
    {
        return sInstance;
    }


    private EntityManagerFactory emf;
    /**
     * Holds only managers handed out with isOrphan false; close shuts only these.
     */
    private List<EntityManager> emList;


    private SystemDB()
    {
        emf = null;
        emList = new LinkedList<EntityManager>();
    }


    @Override
    public void open()
    {
        // Relative paths resolve against the process working directory.
        System.setProperty( "objectdb.home", "./db" ); // Use local folder
        System.setProperty( "objectdb.conf", "./db/objectdb.conf" ); // Use non-default configuration file
        emf = Persistence.createEntityManagerFactory( "SystemDB" );

        // Do we have an update file?
        File dbUpdateFile = new File( "./db/SystemDBUpdate.jpql" );
        // One JPQL statement per line. Lines starting with # are skipped before trimming, so an
        // indented # line is still executed, and blank lines are skipped. Each statement runs on
        // its own, and a failing one is logged without stopping the rest.
        if ( dbUpdateFile.exists() )
        {
            // Read the file line by line and execute updates
            EntityManager em = createEntityManager( true );
            RecordingMetaDataDAO rmdDao = new RecordingMetaDataDAO( em );

            BufferedReader br = null;

            try
            {
                br = new BufferedReader( new FileReader(dbUpdateFile) );
                String jpql = null;

                try
                {
                    while( (jpql = br.readLine()) != null )
                    {
                        // Skip comments
                        if ( jpql.startsWith("#") )
                            continue;

                        // Remove leading and trailing whitespace
                        jpql = jpql.trim();
                        if ( "".compareTo(jpql) == 0 )
                            continue;

                        try
                        {
                            // Apply the update
                            rmdDao.executeUpdate( jpql );
                        }
                        catch( Throwable t )
                        {
                            logger.error( "Unexpected", t );
                        }
                    }
                }
                catch( IOException e )
                {
                    logger.error( "Unexpected", e );
                }
            }
            catch( FileNotFoundException e )
            {
                // Since dbUpdateFile.exists() returned true, we should never get here
                return;
            }
            finally
            {
                // Runs on every exit path, including the early return, so the script is deleted
                // even when some or all statements failed and is not run again on the next open.
                em.close();
                if ( br != null )
                {
                    try { br.close(); } catch(IOException ioe) { }
                }

                // Delete the update file
                dbUpdateFile.delete();
            }
        }
    }


    @Override
    public void close()
    {
        // Make sure there are no open Entity Managers
        logger.info( "DB closing " + emList.size() + " Entity Managers" );
        // A manager already closed by its owner is skipped; one that refuses to close is logged
        // and the loop goes on.
        for ( EntityManager em : emList )
        {
            try { if ( em.isOpen() ) em.close(); }
            catch( IllegalStateException e )
            {
                logger.error( "Cannot close Entity Manager", e );
            }
        }
        emList.clear();

        if ( emf != null )
            emf.close();

        // isOpen keys on this field, so after close createEntityManager returns null until open is
        // called again.
        emf = null;
    }


    public boolean isOpen()
    {
        return (emf != null);
    }


    public EntityManager createEntityManager()
    {
        return createEntityManager( false );
    }


    @Override
    public EntityManager createEntityManager( boolean isOrphan )
    {
        // Returns null rather than throwing when the database is not open or the factory rejects
        // the request.
        if ( !isOpen() )
            return null;

        try
        {
            EntityManager em = emf.createEntityManager();

            // Go to the DB for data, skipping the cache
            em.setProperty( "javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS );
            em.setProperty( "javax.persistence.cache.storeMode", CacheStoreMode.REFRESH );

            // Orphan managers are not tracked, so the caller owns them and must close them.
            if ( !isOrphan )
               emList.add( em );

            return em;
        }
        catch( IllegalStateException e )
        {
            return null;
        }
    }
}
