/*
 * Stores and queries recording metadata through JPA. Recording objects are converted to
 * RecordingMetaData entities for inserts and SMDR updates, and query results are converted back
 * into Recording objects or into FileNameDTO and date/extension DTO lists. Every method shares the
 * one EntityManager in em. Writes run between beginTxn and commitTxn and call rollbackTxn on
 * failure; because these helpers only look at whether a transaction is active, a transaction the
 * caller opened beforehand is committed by the first write method called. Most read methods call
 * em.clear first so rows are read fresh. Failed writes are logged and rethrown as
 * PersistenceException, while most reads log the error and return an empty list, zero or null.
 */
package com.talnetix.base.db;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper to provide RecordingMetaData related data access methods.
 *
 */
public class RecordingMetaDataDAO
{
  /**
   * One logger under the package name is shared by all instances and is used on every error path
   * below.
   */
  private static Logger logger = LoggerFactory.getLogger ("com.talnetix.base.db");

  /**
   * Every query and transaction in this object goes through this EntityManager, so transaction
   * state carries over from one method call to the next.
   */
  private EntityManager em;

  // Constructors
  
  public RecordingMetaDataDAO (DB db)
  {
    // Gets its own EntityManager from the DB; the boolean argument is passed through unchanged.
    this.em = db.createEntityManager (false);
  }

  /**
   * Uses the caller's EntityManager, so this object's transactions and cached entities are the
   * same ones the caller sees.
   */
  public RecordingMetaDataDAO (EntityManager em)
  {
    this.em = em;
  }
  
  // Transaction helpers
  
  public void beginTxn ()
  {
    // Begins only when no transaction is active, since JPA's begin on an active transaction throws
    // IllegalStateException; an outer transaction is simply reused.
    if (!em.getTransaction ().isActive ())
    {
      em.getTransaction ().begin ();
    }
  }
  
  /**
   * Commits any active transaction, including one the caller began, so outer work is committed
   * along with this object's write.
   */
  public void commitTxn ()
  {
    if (em.getTransaction ().isActive ())
    {
      em.getTransaction ().commit ();
    }
  }

  /**
   * Does nothing when no transaction is active, so catch blocks can call it whether the failure
   * came before begin, during the work or after commit.
   */
  public void rollbackTxn ()
  {
    if (em.getTransaction ().isActive ())
    {
      em.getTransaction ().rollback ();
    }
  }
  
  // Public methods
  
  public void persist (Recording r)
    throws PersistenceException
  {
    // The entity is built from the Recording. Its id is cleared so the database assigns a new one
    // rather than reusing any id carried by r.
    RecordingMetaData rmd = new RecordingMetaData (r);
    rmd.setId (null); // New object, delegate id sequencing to DB
    
    try
    {
      beginTxn ();
      em.persist (rmd);
      commitTxn ();
    }
    catch (Throwable t)
    {
      // Rollback comes before logging and wrapping so the shared EntityManager is not left with an
      // open, failed transaction.
      rollbackTxn ();
        
      String msg = "Failed to add Recording (meta data) to the DB";
      
      logger.error (msg, t);
      
      // Any Throwable, errors included, reaches the caller as a PersistenceException with the
      // original cause attached.
      throw new PersistenceException (msg, t);
    }
  }

  /**
   * Update Recording meta data with records received from SMDR.
   * 
   * @param r partialy filled SMDR record.
   * @throws PersistenceException
   */
  public void updateFromSMDR (Recording r)
    throws PersistenceException
  {
    // Always refresh the content from the (external) source
    em.clear ();

    // Converting the partial Recording gives the start time and channel number in the entity's
    // form, so they match the query parameters.
    RecordingMetaData rmd = new RecordingMetaData (r);
    // Start time plus channel number serve as the key that finds the stored row for an SMDR
    // record; the SMDR data carries no database id.
    String qs = "SELECT r FROM RecordingMetaData AS r WHERE r.startDateTime = :startDateTime AND r.channelNumber = :channelNumber";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("startDateTime", rmd.getStartDateTime ());
      q.setParameter ("channelNumber", rmd.getChannelNumber ());
    }
    catch (IllegalArgumentException iae)
    {
      // Bad parameters are only logged, and the method returns normally with nothing updated.
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();
      
      // Throws NoResultException when no row matches. When several rows match, JPA throws
      // NonUniqueResultException, a PersistenceException, which goes to the rethrowing branch
      // below.
      RecordingMetaData dbRmd = (RecordingMetaData) q.getSingleResult ();
      if (dbRmd == null)
      {
        rollbackTxn ();
        return;
      }
      
      // Update only those fields that are filled in from the SMDR
      dbRmd.setCallDirection (rmd.getCallDirection ());
      // Only the SMDR-sourced fields (direction, extensions, mapped and raw CLIs, agent name) are
      // overwritten; start time, channel, flags and file data keep their stored values.
      dbRmd.setFromExtension (rmd.getFromExtension ());
      dbRmd.setToExtension (rmd.getToExtension ());
      dbRmd.setMapFromCli (rmd.getMapFromCli ());
      dbRmd.setMapToCli (rmd.getMapToCli ());
      dbRmd.setRawFromCli (rmd.getRawFromCli ());
      dbRmd.setRawToCli (rmd.getRawToCli ());
      dbRmd.setAgentName (rmd.getAgentName ());
      
      // The row read by the query is the one updated; the change is written to the database at the
      // commit that follows.
      em.merge (dbRmd);

      commitTxn ();
    }
    catch (NoResultException nre)
    {
      // A recording with no stored row is not an error: the empty transaction is rolled back and
      // the method returns quietly.
      rollbackTxn ();
      return;
    }
    catch (PersistenceException pe)
    {
      String msg = "Failed to update Recording (meta data) from SMDR";

      logger.error (msg, pe);
      
      // Rolls back in the same way as rollbackTxn before the original exception is rethrown
      // unchanged.
      if (em.getTransaction ().isActive ())
      {
        em.getTransaction ().rollback ();
      }

      throw pe;
    }
  }

  /**
   * Returns the doNotDelete flag of one row, and a null column counts as false. Unlike most reads
   * here, it does not clear the EntityManager, and it lets NoResultException reach the caller when
   * the id does not exist.
   */
  public boolean isLocked (long id)
    throws PersistenceException
  {
    String qs = "SELECT r.doNotDelete FROM RecordingMetaData AS r WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      // Logs the bad parameter and then rethrows it to the caller.
      throw iae;
    }
    
    try
    {
      Boolean r = (Boolean) q.getSingleResult ();
      
      return (r != null ? r.booleanValue () : false);
    }
    catch (NoResultException nre)
    {
      throw nre;
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
      throw pe;
    }
  }
  
  /**
   * Runs a JPQL bulk delete. It acts on the database directly and does not remove a matching
   * entity already loaded into the EntityManager. An id that matches no row deletes nothing and
   * raises no error.
   */
  public void delete (long id)
    throws PersistenceException
  {
    String qs = "DELETE FROM RecordingMetaData AS r WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();
      
      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();

      String msg = "Failed to remove Recording (meta data) with id " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }

  /**
   * The list is bound as a collection parameter of the IN clause, so one statement and one
   * transaction remove the whole batch.
   */
  public void delete (List idList)
    throws PersistenceException
  {
    String qs = "DELETE FROM RecordingMetaData AS r WHERE r.id IN :idList";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("idList", idList);
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();
      
      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();

      String msg = "Failed to remove batch of Recording (meta data)";
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }
  
  /**
   * The update has no WHERE clause, so every metadata row receives this recorder id.
   */
  public void setRecorderId (String id)
    throws PersistenceException
  {
    String qs = "UPDATE RecordingMetaData AS r SET r.recorderId = :recorderId";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("recorderId", id);
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();
      
      String msg = "Failed to set recorder ID to " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }

  public void setTagged (SearchCriteria sc, boolean isTagged)
    throws PersistenceException
  {
    // The criteria's clause is appended right after the alias, so it must bring its own WHERE
    // keyword and refer to r. The flag is written into the text as the literal true or false, so
    // no parameters are bound and no IllegalArgumentException step is needed.
    String qs = "UPDATE RecordingMetaData AS r SET r.tagged = " + Boolean.toString (isTagged) + " " + sc.getJPQLWhereClause ();
    Query q = em.createQuery (qs);
    
    try
    {
      beginTxn ();
      
      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();

      String msg = "Failed to set tagging flag to " + isTagged;
      
      logger.error (msg, t);

      throw new PersistenceException (msg, t);
    }
  }
  
  /**
   * Sets the tagged flag on one row by id with bound parameters. An unknown id updates nothing.
   */
  public void setTagged (long id, boolean isTagged)
    throws PersistenceException
  {
    String qs = "UPDATE RecordingMetaData AS r SET r.tagged = :tagged WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("tagged", Boolean.valueOf (isTagged));
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();

      String msg = "Failed to set tagging flag to " + isTagged + " for Recording (meta data) with id " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }

  /**
   * Same update pattern as setTagged by id, for the damaged flag. findToTranscode skips damaged
   * rows.
   */
  public void setDamaged (long id, boolean isDamaged)
    throws PersistenceException
  {
    String qs = "UPDATE RecordingMetaData AS r SET r.damaged = :damaged WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("damaged", Boolean.valueOf (isDamaged));
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }

    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();
      
      String msg = "Failed to set damaged flag to " + isDamaged + " for Recording (meta data) with id " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }

  /**
   * Same pattern for the archived flag. getCountOfNotArchived, getFileSizeOfNotArchived and
   * findToTranscode all filter on it.
   */
  public void setArchived (long id, boolean isArchived)
    throws PersistenceException
  {
    String qs = "UPDATE RecordingMetaData AS r SET r.archived = :archived WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("archived", Boolean.valueOf (isArchived));
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();
      
      String msg = "Failed to set archived flag to " + isArchived + " for Recording (meta data) with id " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }

  /**
   * The locked state is stored in the doNotDelete column, which isLocked reads and which
   * findOlderThan and findToDelete filter on.
   */
  public void setLocked (long id, boolean isLocked)
    throws PersistenceException
  {
    String qs = "UPDATE RecordingMetaData AS r SET r.doNotDelete = :doNotDelete WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("doNotDelete", Boolean.valueOf (isLocked));
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();

      String msg = "Failed to set locked flag to " + isLocked + " for Recording (meta data) with id " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }

  public void setAudioEncoding (long id, long fileSize, short audioEncoding)
    throws PersistenceException
  {
    // Encoding and file size are written in one statement, so both values change together within a
    // single commit.
    String qs = "UPDATE RecordingMetaData AS r SET r.audioEncoding = :audioEncoding, r.fileSize = :fileSize WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("audioEncoding", Short.valueOf (audioEncoding));
      q.setParameter ("fileSize", Long.valueOf (fileSize));
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }

    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();
      
      String msg = "Failed to set audio encoding to " + audioEncoding;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }
  
  /**
   * Replaces the notes of one row by id; the given string is bound as is.
   */
  public void setNotes (long id, String notes)
    throws PersistenceException
  {
    String qs = "UPDATE RecordingMetaData AS r SET r.notes = :notes WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("notes", notes);
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return;
    }
    
    try
    {
      beginTxn ();

      q.executeUpdate ();
      
      commitTxn ();
    }
    catch (Throwable t)
    {
      rollbackTxn ();

      String msg = "Failed to set notes for Recording (meta data) with id " + id;
      
      logger.error (msg, t);
      
      throw new PersistenceException (msg, t);
    }
  }
  
  /**
   * Returns the row converted to a Recording. It returns null when the id is missing, when a
   * parameter cannot be bound, or after a logged PersistenceException, so callers cannot tell
   * these cases apart.
   */
  public Recording find (long id)
    throws PersistenceException
  {
    // Always refresh the content from the (external) source
    em.clear ();

    String qs = "SELECT r FROM RecordingMetaData AS r WHERE r.id = :id";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("id", Long.valueOf (id));
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return null;
    }
    
    try
    {
      RecordingMetaData rmd = (RecordingMetaData) q.getSingleResult ();
      
      return (rmd == null ? null : rmd.toRecording ());
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return null;
  }
  
  public List find (SearchCriteria sc)
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List recordingList = new ArrayList ();
    
    // The criteria supply the full JPQL text, which must select RecordingMetaData entities because
    // each row is cast to that type below.
    Query q = em.createQuery (sc.getJPQLQuery ());
    
    try
    {
      // A record count of zero or less leaves the query unlimited.
      if (sc.getRecordCnt () > 0)
        q.setMaxResults (sc.getRecordCnt ());

      // For those expecting the newest recordings on top the follow-on query will start on the oldest
      if (sc.isFollowonQuery () && !sc.isBackInTime ())
      {
        // Skips to the last recordCnt rows in query order. For example, 250 matches with recordCnt
        // 100 gives an offset of 150, so rows 151 to 250 are returned. With 40 matches the offset
        // is -60, which is clamped to 0.
        long offset = getCount (sc) - sc.getRecordCnt ();
        
        if (offset < 0)
          offset = 0;
        
        // The long offset is cast to int, as setFirstResult requires.
        q.setFirstResult ((int)offset);
      }
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return recordingList;
    }
    
    try
    {
      // Each entity is converted to a Recording. A persistence error leaves whatever was collected
      // so far, which is usually an empty list.
      List rmdList = q.getResultList ();
      
      if (rmdList != null && !rmdList.isEmpty ())
      {
        for (Iterator itr = rmdList.iterator (); itr.hasNext (); )
        {
          RecordingMetaData rmd = (RecordingMetaData) itr.next ();
          
          recordingList.add (rmd.toRecording ());
        }
      }
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }
    
    return recordingList;
  }

  public List findToTranscode (short audioEncoding, int batchSize)
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List dtoList = new ArrayList ();
    // Candidates have the given encoding, are not archived, tagged or damaged, have a non-zero
    // file size and a duration above 1000. They come oldest first as id/file name pairs.
    String qs = "SELECT NEW com.talnetix.base.db.FileNameDTO(r.id, r.fileName) FROM RecordingMetaData AS r WHERE (r.audioEncoding = :audioEncoding) AND (r.archived = false) AND (r.tagged = false) AND (r.damaged = false) AND (r.fileSize != 0) AND (r.duration > 1000) ORDER BY r.startDateTime";
    Query q = em.createQuery (qs);

    try
    {
      q.setParameter ("audioEncoding", Short.valueOf (audioEncoding));
      
      // A batch size of zero or less means no limit.
      if (batchSize > 0)
        q.setMaxResults (batchSize);  // limit the number of DB objects to read
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return dtoList;
    }
    
    try
    {
      // On a PersistenceException the list stays the empty one created above.
      dtoList = q.getResultList ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }
    
    return dtoList;
  }
  
  public List findOlderThan (Date staleDate, int batchSize)
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List dtoList = new ArrayList ();
    // Picks unlocked rows that started before staleDate. There is no ORDER BY, so which rows fill
    // a limited batch depends on the database.
    String qs = "SELECT NEW com.talnetix.base.db.FileNameDTO(r.id, r.fileName) FROM RecordingMetaData AS r WHERE (r.startDateTime < :staleDate) AND (r.doNotDelete = false)";
    Query q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("staleDate", staleDate);

      if (batchSize > 0)
        q.setMaxResults (batchSize);  // limit the number of DB objects to read
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return dtoList;
    }

    try
    {
      dtoList = q.getResultList ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }
    
    return dtoList;
  }  

  public List findToDelete (int batchSize, boolean isLocked)
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List dtoList = new ArrayList ();
    // Selects rows whose doNotDelete equals the given flag, oldest first, so a caller can page
    // through locked or unlocked recordings separately.
    String qs = "SELECT NEW com.talnetix.base.db.FileNameDTO(r.id, r.fileName) FROM RecordingMetaData AS r WHERE (r.doNotDelete = :isLocked) ORDER BY r.startDateTime";
    Query q = em.createQuery (qs);

    try
    {
      q.setParameter ("isLocked", Boolean.valueOf (isLocked));
      
      if (batchSize > 0)
        q.setMaxResults (batchSize);  // limit the number of DB objects to read
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return dtoList;
    }
    
    try
    {
      dtoList = q.getResultList ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }
    
    return dtoList;
  }  
  
  /**
   * Uses two queries: first the earliest start time, then every row at that time.
   */
  public Recording findOldest ()
  {
    // Always refresh the content from the (external) source
    em.clear ();

    // Find the earliest recording date-time
    String qs = "SELECT MIN(r.startDateTime) FROM RecordingMetaData AS r";
    Date d = null;
    Query q = em.createQuery (qs);
    
    try
    {
      // MIN over an empty table yields one null value rather than no row, so the null check below
      // handles the empty case.
      d = (Date) q.getSingleResult ();

      if (d == null)
        return null;
    }
    catch (NoResultException nre)
    {
      return null;
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
      return null;
    }
    
    // Find the first recording on that date-time
    qs = "SELECT r FROM RecordingMetaData AS r WHERE r.startDateTime = :startDateTime ORDER BY r.channelNumber DESC";
    // Rows that share the earliest time are sorted by channel number in descending order, and the
    // first is taken. With channels 3 and 7 at that time, channel 7 is returned.
    q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("startDateTime", d);
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return null;
    }
    
    try
    {
      List dtoList = q.getResultList ();
      
      if (dtoList == null || dtoList.isEmpty ())
        return null;
      
      RecordingMetaData rmd = (RecordingMetaData) dtoList.get (0);
      
      return rmd.toRecording ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
      return null;
    }
  }  

  /**
   * Mirrors findOldest using MAX, but sorts channels in ascending order. With channels 3 and 7
   * sharing the latest time, channel 3 is returned.
   */
  public Recording findYoungest ()
  {
    // Always refresh the content from the (external) source
    em.clear ();

    // Find the latest recording date-time
    String qs = "SELECT MAX(r.startDateTime) FROM RecordingMetaData AS r";
    Date d = null;
    Query q = em.createQuery (qs);
    
    try
    {
      d = (Date) q.getSingleResult ();

      if (d == null)
        return null;
    }
    catch (NoResultException nre)
    {
      return null;
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
      return null;
    }

    // Find the first recording on that date-time
    qs = "SELECT r FROM RecordingMetaData AS r WHERE r.startDateTime = :startDateTime ORDER BY r.channelNumber";
    q = em.createQuery (qs);
    
    try
    {
      q.setParameter ("startDateTime", d);
    }
    catch (IllegalArgumentException iae)
    {
      logger.error ("Unexpected problem", iae);
      return null;
    }
    
    try
    {
      List dtoList = q.getResultList ();
      
      if (dtoList == null || dtoList.isEmpty ())
        return null;
      
      RecordingMetaData rmd = (RecordingMetaData) dtoList.get (0);
      
      return rmd.toRecording ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
      return null;
    }
  }  
  
  /**
   * The result starts with null dates and a count of 0, and those defaults are returned when
   * nothing matches or the query fails.
   */
  public SearchRangeResult getSearchRangeResult (SearchCriteria sc)
  {
    // Always refresh the content from the (external) source
    em.clear ();

    // Init result container
    SearchRangeResult srr = new SearchRangeResult (null, null, 0);

    // Query the DB for single result
    String qs = "SELECT MIN(r.startDate), MAX(r.startDate), COUNT(r) FROM RecordingMetaData AS r " + sc.getJPQLWhereClause ();
    // A single query, filtered by the criteria's clause, returns the earliest start date, the
    // latest start date and the count as a three-element row.
    Query q = em.createQuery (qs);
    
    try
    {
      Object[] r = (Object[]) q.getSingleResult ();

      if (r != null)
      {
        if (r[0] != null)
          srr.setStartDate (DateUtility.DATE_FORMAT.format ((Date) r[0]));

        if (r[1] != null)
          srr.setEndDate (DateUtility.DATE_FORMAT.format ((Date) r[1]));
        
        if (r[2] != null)
          srr.setCount (((Long) r[2]).intValue ());
      }
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return srr;
  }
  
  /**
   * Builds the set of (date, extension) pairs from both the to-extension and the from-extension
   * columns. The two distinct queries are merged without removing duplicates across them, and null
   * extensions are kept.
   */
  public List getExtensionByDate ()
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List dtoList;
    String qs;
    Query q;

    qs = "SELECT DISTINCT NEW com.talnetix.base.db.DateExtensionDTO(r.startDate, r.toExtension) FROM RecordingMetaData AS r";
    q = em.createQuery (qs);
    dtoList = new ArrayList ();

    try
    {
      dtoList = q.getResultList ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    // Get the from numbers too ...
    qs = "SELECT DISTINCT NEW com.talnetix.base.db.DateExtensionDTO(r.startDate, r.fromExtension) FROM RecordingMetaData AS r";
    q = em.createQuery (qs);

    try
    {
      // If the first query failed, the from-side rows are added to the empty list created above
      // instead.
      dtoList.addAll (q.getResultList ());
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    // Sort the list
    if (dtoList != null)
      Collections.sort (dtoList);
    
    return dtoList;
  }
  
  /**
   * Same two-query merge as getExtensionByDate, but it builds ExtensionDateDTO pairs and excludes
   * null extensions in both queries.
   */
  public List getDateByExtension ()
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List dtoList;
    String qs;
    Query q;

    qs = "SELECT DISTINCT NEW com.talnetix.base.db.ExtensionDateDTO(r.startDate, r.toExtension) FROM RecordingMetaData AS r WHERE r.toExtension IS NOT NULL";
    q = em.createQuery (qs);
    dtoList = new ArrayList ();

    try
    {
      dtoList = q.getResultList ();
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    // Get the from numbers too ...
    qs = "SELECT DISTINCT NEW com.talnetix.base.db.ExtensionDateDTO(r.startDate, r.fromExtension) FROM RecordingMetaData AS r WHERE r.fromExtension IS NOT NULL";
    q = em.createQuery (qs);

    try
    {
      dtoList.addAll (q.getResultList ());
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    // Sort the list
    if (dtoList != null)
      Collections.sort (dtoList);
    
    return dtoList;
  }

  /**
   * Counts rows matching the criteria's clause. It does not clear the EntityManager.
   * find(SearchCriteria) calls it to work out the follow-on offset. It returns 0 on any handled
   * failure.
   */
  public long getCount (SearchCriteria sc)
  {
    String qs = "SELECT COUNT(r) FROM RecordingMetaData AS r " + sc.getJPQLWhereClause ();
    Query q = em.createQuery (qs);
    Long cnt = new Long (0);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        cnt = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return cnt;
  }

  /**
   * Counts every metadata row and returns 0 when the query fails.
   */
  public long getCountOfAll ()
  {
    Long cnt = new Long (0);
    
    String qs = "SELECT COUNT(r) FROM RecordingMetaData AS r";
    Query q = em.createQuery (qs);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        cnt = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return cnt;
  }

  /**
   * Counts rows whose archived flag is false.
   */
  public long getCountOfNotArchived ()
  {
    Long cnt = new Long (0);
    
    String qs = "SELECT COUNT(r) FROM RecordingMetaData AS r WHERE r.archived = false";
    Query q = em.createQuery (qs);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        cnt = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return cnt;
  }

  /**
   * Counts rows whose tagged flag is true.
   */
  public long getCountOfTagged ()
  {
    Long cnt = new Long (0);
    
    String qs = "SELECT COUNT(r) FROM RecordingMetaData AS r WHERE r.tagged = true";
    Query q = em.createQuery (qs);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        cnt = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return cnt;
  }

  /**
   * Sums fileSize over the rows matching the criteria. SUM over no rows yields null, which the
   * null check turns into 0.
   */
  public long getFileSize (SearchCriteria sc)
  {
    String qs = "SELECT SUM(r.fileSize) FROM RecordingMetaData AS r " + sc.getJPQLWhereClause ();
    Query q = em.createQuery (qs);
    Long size = new Long (0);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        size = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return size;
  }

  /**
   * Sums fileSize over all rows, giving 0 for an empty table.
   */
  public long getFileSizeOfAll ()
  {
    Long size = new Long (0);
    
    String qs = "SELECT SUM(r.fileSize) FROM RecordingMetaData AS r";
    Query q = em.createQuery (qs);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        size = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return size;
  }

  /**
   * Sums fileSize over rows that are not archived.
   */
  public long getFileSizeOfNotArchived ()
  {
    Long size = new Long (0);
    
    String qs = "SELECT SUM(r.fileSize) FROM RecordingMetaData AS r WHERE r.archived = false";
    Query q = em.createQuery (qs);
    
    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        size = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return size;
  }

  /**
   * Sums fileSize over tagged rows.
   */
  public long getFileSizeOfTagged ()
  {
    Long size = new Long (0);
    
    String qs = "SELECT SUM(r.fileSize) FROM RecordingMetaData AS r WHERE r.tagged = true";
    Query q = em.createQuery (qs);

    try
    {
      Long r = (Long) q.getSingleResult ();
      
      if (r != null)
        size = r;
    }
    catch (NoResultException nre)
    {
      // Ignore!
    }
    catch (PersistenceException pe)
    {
      logger.error ("Unexpected problem", pe);
    }

    return size;
  }
  
  /**
   * Runs caller-supplied JPQL that must return RecordingMetaData entities. Invalid JPQL fails in
   * createQuery with IllegalArgumentException before any transaction begins. The read runs inside
   * a transaction that is committed before the rows are converted.
   */
  public List getResultList (String qs)
    throws IllegalArgumentException, IllegalStateException, PersistenceException
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List recordingList = new ArrayList ();
    
    Query q = em.createQuery (qs);
    
    beginTxn ();
    
    try
    {
      List rmdList = q.getResultList ();
      
      commitTxn ();
      
      if (rmdList != null && !rmdList.isEmpty ())
      {
        for (Iterator itr = rmdList.iterator (); itr.hasNext (); )
        {
          RecordingMetaData rmd = (RecordingMetaData) itr.next ();
          
          recordingList.add (rmd.toRecording ());
        }
      }
    }
    catch (PersistenceException pe)
    {
      // Persistence and state errors are rethrown unchanged after rollback.
      rollbackTxn ();
      
      throw pe;
    }
    catch (IllegalStateException ise)
    {
      rollbackTxn ();
      
      throw ise;
    }
    catch (Throwable ex)
    {
      // Any other failure, such as a ClassCastException from a non-entity row, is rethrown wrapped
      // in IllegalStateException.
      rollbackTxn ();

      throw new IllegalStateException (ex);
    }

    return recordingList;
  }

  public List getResultList (long startRow, int pageSize, String qs)
    throws IllegalArgumentException, IllegalStateException, PersistenceException
  {
    // Always refresh the content from the (external) source
    em.clear ();

    List recordingList = new ArrayList ();
    
    // Paging is applied on the query. For example, startRow 40 with pageSize 20 returns rows 41 to
    // 60 in query order. startRow is cast to int.
    Query q = em.createQuery (qs).setFirstResult ((int)startRow).setMaxResults (pageSize);
    
    beginTxn ();
    
    try
    {
      List rmdList = q.getResultList ();
      
      commitTxn ();
      
      if (rmdList != null && !rmdList.isEmpty ())
      {
        for (Iterator itr = rmdList.iterator (); itr.hasNext (); )
        {
          RecordingMetaData rmd = (RecordingMetaData) itr.next ();
          
          recordingList.add (rmd.toRecording ());
        }
      }
    }
    catch (PersistenceException pe)
    {
      rollbackTxn ();
      
      throw pe;
    }
    catch (IllegalStateException ise)
    {
      rollbackTxn ();
      
      throw ise;
    }
    catch (Throwable ex)
    {
      rollbackTxn ();

      throw new IllegalStateException (ex);
    }

    return recordingList;
  }
  
  public Object getSingleResult (String qs)
    throws IllegalArgumentException, IllegalStateException, PersistenceException
  {
    // Always refresh the content from the (external) source
    em.clear ();

    Query q = em.createQuery (qs);
    
    beginTxn ();
    
    try
    {
      Object r = q.getSingleResult ();
      
      commitTxn ();
      
      // An entity result is converted to a Recording, while scalars such as counts or dates are
      // returned unchanged.
      if (r instanceof RecordingMetaData)
      {
        RecordingMetaData rmd = (RecordingMetaData) r;
        
        return rmd.toRecording (); 
      }
      else
        return r;
    }
    catch (PersistenceException pe)
    {
      // NoResultException is a PersistenceException, so an empty result also rolls back and
      // reaches the caller here.
      rollbackTxn ();
      
      throw pe;
    }
    catch (IllegalStateException ise)
    {
      rollbackTxn ();
      
      throw ise;
    }
    catch (Throwable ex)
    {
      rollbackTxn ();

      throw new IllegalStateException (ex);
    }
  }
  
  /**
   * Runs caller-supplied JPQL UPDATE or DELETE in a transaction and returns the number of rows
   * affected. It does not clear the EntityManager; the read methods that call em.clear first drop
   * any cached entities the statement made out of date.
   */
  public int executeUpdate (String qs)
    throws IllegalArgumentException, IllegalStateException, PersistenceException
  {
    Query q = em.createQuery (qs);

    beginTxn ();
    
    try
    {
      int r = q.executeUpdate ();
      
      commitTxn ();
      
      return r;
    }
    catch (PersistenceException pe)
    {
      rollbackTxn ();
      
      throw pe;
    }
    catch (IllegalStateException ise)
    {
      rollbackTxn ();
      
      throw ise;
    }
    catch (Throwable ex)
    {
      rollbackTxn ();

      throw new IllegalStateException (ex);
    }
  }
}
