/*
 * Standalone one-shot migration run from main. It opens the SystemDB, takes one tracked entity
 * manager and applies two upgrades in turn on RecordingMetaData. Each upgrade counts rows whose
 * target field is null, then repeatedly fetches up to 100 such rows from offset 0, fills the field
 * and commits, relying on the commit taking those rows out of the null set. The first count sets
 * how many pages run, so rows left null past that count wait for the next run. Progress goes to
 * standard output.
 */
package com.talnetix.base.db;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class SystemDBUpdater
{
    /**
     * Shared by both upgrades; each begins and ends its own transactions on it.
     */
    private EntityManager em;


    /**
     * Rows with a null multicast flag get false for the emergency, broadcast and multicast flags.
     */
    private void updateFor1060()
    {
        System.out.println( "Checking for 10.6.0 update ..." );

        // Find the "multicast" field that is null
        CriteriaBuilder cb = em.getCriteriaBuilder();

        CriteriaQuery<Long> cq = cb.createQuery( Long.class );
        Root<RecordingMetaData> r = cq.from( RecordingMetaData.class );
        Path<String> po = r.get( "multicast" );
        Predicate wherePredicate = cb.isNull( po );
        cq.select( cb.count(r) ).where( wherePredicate );

        TypedQuery<Long> tq = em.createQuery( cq );
        System.out.println( tq.toString() );

        // Undoubtably there is a better way!
        Long rowCount = null;
        try
        {
            // The count runs in its own transaction; on failure it rolls back and this upgrade is
            // abandoned.
            em.getTransaction().begin();
            rowCount = tq.getSingleResult();
            em.getTransaction().commit();
        }
        catch( Throwable t )
        {
            em.getTransaction().rollback();
            t.printStackTrace();
            return;
        }

        System.out.println( "Records to update: " + rowCount );
        if ( rowCount <= 0 )
        {
            System.out.println( "Update for 10.6.0 not required" );
            return;
        }

        // Split the work into manageable pieces
        int pageSize = 100;
        // Ceiling division: 250 rows at 100 per page gives 2, and 250 > 200 adds a third page;
        // exactly 200 rows stays at 2.
        long pageCount = (rowCount / pageSize);
        if ( rowCount > (pageSize * pageCount) )
        {
            // Include the last few couple
            pageCount++;
        }

        // Page through the resultset, updating as we go
        long actualPageNo = 0;

        while ( actualPageNo < pageCount )
        {
            long startRow = (actualPageNo * pageSize);
            // Labels only, since each page fetches whichever null rows come first. For 250 rows
            // the pages print 0 to 99, 100 to 199, then 200 to 250.
            if ( (startRow + pageSize) < rowCount )
                System.out.println( "Updating records " + startRow + " to " + (startRow + pageSize - 1) );
            else
                System.out.println( "Updating records " + startRow + " to " + rowCount );

            // Find the "multicast" field that is null
            CriteriaBuilder cbu = em.getCriteriaBuilder();
            CriteriaQuery<RecordingMetaData> cqu = cbu.createQuery( RecordingMetaData.class );
            Root<RecordingMetaData> ru = cqu.from( RecordingMetaData.class );
            Path<String> pou = ru.get( "multicast" );
            Predicate wpu = cbu.isNull( pou );
            cqu.select(ru).where(wpu); 

            TypedQuery<RecordingMetaData> tqu = em.createQuery( cqu );
            tqu.setFirstResult( 0 ); // Always start here since we are updating the first from the last query
            tqu.setMaxResults( pageSize );
            System.out.println( tqu.toString() );

            try
            {
                em.getTransaction().begin();
                List<RecordingMetaData> res = tqu.getResultList();
    
                // Setting multicast to false drops the row from the null filter, which is why
                // every page can start again at offset 0.
                for ( RecordingMetaData rmd : res )
                {
                    rmd.setEmergency( Boolean.FALSE );
                    rmd.setBroadcast( Boolean.FALSE );
                    rmd.setMulticast( Boolean.FALSE );
                    em.merge( rmd );
                }

                // The page number advances only after a successful commit; any failure rolls back
                // the page and ends this upgrade.
                em.getTransaction().commit();

                // Don't forget to be re-entrant!
                ++actualPageNo;
            }
            catch( Throwable t )
            {
                em.getTransaction().rollback();
                t.printStackTrace();
                return;
            }
        }

        System.out.println( "Update for 10.6.0 done" );
    }


    /**
     * Fills a null endDateTime from the start and duration, and also stores its date-only and
     * time-only parts.
     */
    private void updateFor10130()
    {
        System.out.println( "Checking for 10.13.0 update ..." );

        // Find the "endDateTime" field that is null
        CriteriaBuilder cb = em.getCriteriaBuilder();

        CriteriaQuery<Long> cq = cb.createQuery( Long.class );
        Root<RecordingMetaData> r = cq.from( RecordingMetaData.class );
        Path<String> po = r.get( "endDateTime" );
        Predicate wherePredicate = cb.isNull( po );
        cq.select( cb.count(r) ).where( wherePredicate );

        TypedQuery<Long> tq = em.createQuery( cq );
        System.out.println( tq.toString() );

        // Undoubtably there is a better way!
        Long rowCount = null;
        try
        {
            em.getTransaction().begin();
            rowCount = tq.getSingleResult();
            em.getTransaction().commit();
        }
        catch( Throwable t )
        {
            em.getTransaction().rollback();
            t.printStackTrace();
            return;
        }

        System.out.println( "Records to update: " + rowCount );
        if ( rowCount <= 0 )
        {
            System.out.println( "Update for 10.13.0 not required" );
            return;
        }

        // Split the work into manageable pieces
        int pageSize = 100;
        // Same ceiling division as the 10.6.0 upgrade: 101 rows give 2 pages.
        long pageCount = (rowCount / pageSize);
        if ( rowCount > (pageSize * pageCount) )
        {
            // Include the last few couple
            pageCount++;
        }

        // Page through the resultset, updating as we go
        long actualPageNo = 0;
        while ( actualPageNo < pageCount )
        {
            long startRow = (actualPageNo * pageSize);
            if ( (startRow + pageSize) < rowCount )
                System.out.println( "Updating records " + startRow + " to " + (startRow + pageSize - 1) );
            else
                System.out.println( "Updating records " + startRow + " to " + rowCount );

            CriteriaBuilder cbu = em.getCriteriaBuilder();
            CriteriaQuery<RecordingMetaData> cqu = cbu.createQuery( RecordingMetaData.class );
            Root<RecordingMetaData> ru = cqu.from( RecordingMetaData.class );
            Path<String> pou = ru.get( "endDateTime" );
            Predicate wpu = cbu.isNull( pou );
            cqu.select(ru).where(wpu); 

            TypedQuery<RecordingMetaData> tqu = em.createQuery( cqu );
            tqu.setFirstResult( 0 ); // Always start here since we are updating the first from the last query
            tqu.setMaxResults( pageSize );
            System.out.println(  tqu.toString() );

            try
            {
                em.getTransaction().begin();
                List<RecordingMetaData> res = tqu.getResultList();

                for ( RecordingMetaData rmd : res )
                {
                    // Duration is added as milliseconds: a start of 10:00:00.000 with duration
                    // 90000 gives 10:01:30.000. getDateOf cuts this to local midnight, and
                    // getTimeOf drops the milliseconds and moves the time to 1 January 1970. A
                    // null start throws, which rolls back the page.
                    Date d = new Date( rmd.getStartDateTime().getTime() + rmd.getDuration() );
                    rmd.setEndDateTime( d );
                    rmd.setEndDate( DateUtility.getDateOf(d) );
                    rmd.setEndTime( DateUtility.getTimeOf(d) );
                    em.merge( rmd );
                }

                em.getTransaction().commit();

                // Don't forget to be re-entrant!
                ++actualPageNo;
            }
            catch( Throwable t )
            {
                em.getTransaction().rollback();
                t.printStackTrace();
                return;
            }
        }

        System.out.println( "Update for 10.13.0 done" );
    }


    public SystemDBUpdater( EntityManager em )
    {
        this.em = em;
    }


    /**
     * Exits with -1 if the database cannot be opened or no manager is available, otherwise with 0
     * after both upgrades.
     */
    public static void main( String[] args )
    {
        System.out.println( "System DB updater starting ..." );

        try
        {
            // open also applies and deletes any pending update script before the upgrades run.
            SystemDB.getInstance().open();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            System.exit( -1 );
        }

        // The non-orphan overload, so SystemDB tracks this manager too; closing it below means
        // SystemDB.close finds it already closed and skips it.
        EntityManager em = SystemDB.getInstance().createEntityManager();
        if ( em == null )
        {
            System.err.println("Cannot create an Entity Manager");
            System.exit( -1 );
        }

        SystemDBUpdater sdu = new SystemDBUpdater( em );

        try
        {
            // The 10.6.0 upgrade runs first, and an exception from it is reported without stopping
            // the 10.13.0 upgrade.
            sdu.updateFor1060();
        }
        catch( Throwable t )
        {
            System.out.println( "System DB update for 10.6.0 failed: " + t.getMessage() );
            t.printStackTrace();
        }

        try
        {
            sdu.updateFor10130();
        }
        catch( Throwable t )
        {
            System.out.println( "System DB update for 10.13.0 failed: " + t.getMessage() );
            t.printStackTrace();
        }

        em.close();
        SystemDB.getInstance().close();

        System.out.println( "System DB updater done" );
        System.exit( 0 );
    }
}
