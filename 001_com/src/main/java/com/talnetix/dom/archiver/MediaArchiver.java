/*
 * Archives recordings to removable CD or DVD media. archiveCalls fetches the pending recordings
 * and runs doArchive once per disc: manual runs loop while recordings remain, and automatic runs
 * do a single disc. doArchive waits for usable media and stages the disc's existing archive
 * database and logs in the temp dir, or starts a blank database. It then inserts recording rows
 * and path-list lines until the free space is used up, burns the disc, and deletes or marks what
 * was archived. The cancelled flag is shared by all these loops and is checked between recordings
 * and between media checks.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.os.MediaInfoProcessObject;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs archive to removable disc.  This class knows how to deal with
 * CDs.
 */
public class MediaArchiver
  extends ArchiveDevice
{
  /**
   * Only the "os" property value "linux" is supported, and it is also the default. Staging happens
   * in the temp dir, and the target dir is where an existing disc is mounted for reading.
   */
  public MediaArchiver(ArchiveOptions options,
                       ArchiveListener listener,
                       RecordingMetaDataDAO rmdDao, boolean manualArchive)
  {
    super(options, listener, rmdDao, manualArchive);

    String os = Environment.getInstance().getProperty("os", "linux");
    if (os.equals("linux"))
    {
      setTargetDir(SystemInfo.DVD_MOUNT_POINT + "/");
      setTmpDir("/var/archiver/image/");
      cancelled = false;
    }
    else
    {
      throw new RuntimeException("Not Implemented");
    }
  }

  /**
   * Cancellation is only noticed at the loop checks in archiveCalls, doArchive and
   * ensureMediaInserted, so a burn that has already started still runs to the end.
   */
  public void cancelArchive()
  {
    cancelled = true;
  }

  public void archiveCalls()
  {
    try
    {
      // The fetch must run before any hasNext, peekNext or getNext call.
      recordingFetcher.fetch();

      int discNumber = 1;
      // Each doArchive stops when its disc is full and leaves the fetcher on the first recording
      // that did not fit, so the next disc carries on from there.
      if (isManualArchive())
      {
        while (recordingFetcher.hasNext() && cancelled == false)
        {
          logger.info("Starting manual archive to a disc " + discNumber + " ...");
          clearDir(getTmpDir());
          doArchive(discNumber);

          logger.info("Completed manual archive to a disc " + discNumber);

          discNumber++;
          archivedRecordings.resetForWriting();
        }
      }
      else
      {
        logger.info("Starting automatic archive to a disc ...");
        if (recordingFetcher.hasNext() && !cancelled)
        {
          clearDir(getTmpDir());
          doArchive(discNumber);
        }
        logger.info("Completed automatic archive to a disc");
      }

      // archiveCompleted is passed whether recordings remain, which tells the caller that an
      // automatic run needs further discs.
      if (getListener() != null)
      {
        if (cancelled)
          getListener().archiveCancelled();
        else
          getListener().archiveCompleted(recordingFetcher.hasNext());
      }
    }
    catch (Exception e)
    {
      logger.error("Archive to disc failed", e);
      if (getListener() != null)
        getListener().archiveFailed(e.getMessage());
    }
    // The temp dir is cleared after success, cancellation and failure alike.
    clearDir(getTmpDir());
  }

  /**
   * Fills and burns one disc. A null media result is only reached when media detection gave up
   * without cancellation. Burn exceptions propagate to archiveCalls.
   */
  private void doArchive(int cdNumber)
    throws Exception
  {
    MediaInfoProcessObject mediaInfo = ensureMediaInserted(cdNumber);

    if (cancelled)
    {
      if (logger.isDebugEnabled())
        logger.debug("Archive cancelled");
      return;
    }

    // Without media parameters no disc can be written, so the run is failed.
    if (mediaInfo == null)
    {
      logger.error("Can not determine media parameters");
      throw new Exception("Can not determine media parameters");
    }

    if (logger.isDebugEnabled())
      logger.debug("Archive media ready: " + mediaInfo.toString());

    if (getListener() != null)
      getListener().updateProgress(Messages.getString("MediaArchiver.Preparing_Image_14"));

    // The existing database and logs are pulled into the temp dir first, so new rows are appended
    // to what the disc already holds.
    getExistingDbAndLogs();

    DBase archiveDb = null;
    RecordingTable archiveRecordingTable = null;
    try
    {
      // On a SQLite error the handle is closed before the error is rethrown, so no open handle to
      // the file is left behind.
      archiveDb = DBManager.getDB(getTmpDir() + ARCH_DB);
      archiveRecordingTable = archiveDb.getRecordingTable();
    }
    catch (SQLite.Exception e)
    {
      DBManager.closeDB(getTmpDir() + ARCH_DB);
      logger.error("Cannot open archive database: ", e);
      throw e;
    }

    cdImage = new CDImage(getTmpDir() + "CDPathList");
    cdImage.addDatabase(getTmpDir() + ARCH_DB);
    // Always include all the log files.
    File dir = new File(tmpDir);
    String[] fileNames = dir.list(new LogFilenameFilter());
    for (int idx = 0; idx < fileNames.length; idx++)
    {
      cdImage.addLogFile(tmpDir + fileNames[idx]);
    }

    // How much space is left for files.
    long logFileSize = 0;
    // The log sizes are summed so that their space is reserved before any recording is added.
    for (int idx = 0; idx < fileNames.length; idx++)
    {
      File logFile = new File(tmpDir + fileNames[idx]);
      logFileSize += logFile.length();
    }
    if (logger.isDebugEnabled())
      logger.debug("Log file(s) size (bytes): " + logFileSize);

    long dbFileSize = 0;
    File dbFile = new File(getTmpDir() + ARCH_DB);
    dbFileSize = dbFile.length();
    if (logger.isDebugEnabled())
      logger.debug("Initial DB file size (bytes): " + dbFileSize);

    int recProcessed = 0;
    int totalProcessed = 0;
    long freeSpace = mediaInfo.getFreeSpace();

    logger.info("Space on media (bytes): " + freeSpace);

    // For example, with 700,000,000 bytes free, a 2,000,000-byte database and 1,000,000 bytes of
    // logs, 697,000,000 bytes remain for recordings.
    freeSpace = freeSpace - (dbFileSize + logFileSize);
    if (freeSpace <= 0)
    {
      logger.error("Insufficient space on disc");
      return;
    }

    StringBuffer batch = new StringBuffer();
    archiveRecordingTable.addBeginTransactionSQL(batch);
    try
    {
      // The disc is mounted so that fileExists can tell which recordings are already on it. A
      // mount failure is ignored.
      SystemInfo.getInstance().mountDisc();
    }
    catch (SettingsUpdateException e)
    {
      // Ignore.
    }

    while (recordingFetcher.hasNext() && !cancelled)
    {
      Recording rec = recordingFetcher.peekNext();

      // "/var/calls/20031104/0/071120.TRC" is checked as the target dir plus
      // "20031104/0/071120.TRC".
      String archiveFileName = getTargetDir() +
          rec.getFileName().replaceFirst("/var/calls/", "");
      // A recording already on the disc costs no space and gets no new row, but it is still
      // reported as archived below.
      if (FileMgr.fileExists(archiveFileName) == false)
      {
        freeSpace = freeSpace - AudioFileUtility.getFileSize(rec);
        // A recording that does not fit has its size given back and is not consumed, so it becomes
        // the first recording of the next disc.
        if (freeSpace <= 0)
        {
          freeSpace = freeSpace + AudioFileUtility.getFileSize(rec);
          break;
        }

        // Each insert runs in its own transaction straight away, so the database file grows now
        // and its new length can be measured.
        StringBuffer sql = new StringBuffer();
        archiveRecordingTable.addBeginTransactionSQL(sql);
        archiveRecordingTable.addInsertSQL(rec, sql);
        archiveRecordingTable.addEndTransactionSQL(sql);

        try
        {
          archiveDb.executeQuerySync("Archiver", sql.toString());
        }
        catch (Exception e)
        {
          logger.warn("Problem insert SQL:\n" + sql.toString());
          logger.warn("Unexpected", e);
          // Skip this recording.
          recordingFetcher.getNext();
          continue;
        }

        cdImage.addRecording(rec.getFileName());
      }

      recordingArchived(rec.getDbKey(), rec.getFileName());

      // The old database size is swapped for the current one. If the file grows from 2,000,000 to
      // 2,004,096 bytes, free space drops by 4,096.
      freeSpace = freeSpace + dbFileSize;
      dbFileSize = dbFile.length();
      freeSpace = freeSpace - dbFileSize;

      recProcessed++;
      totalProcessed++;
      // Progress is reported every 10 recordings, plus once more after the loop with the final
      // count.
      if (recProcessed >= 10)
      {
        if (getListener() != null)
        {
          getListener().updateProgress(StringUtils.printf(Messages.getString("MediaArchiver.Preparing_Image._Processed_%d_calls_25"), totalProcessed));
        }
        recProcessed = 0;

        if (logger.isDebugEnabled())
          logger.debug("Space on media (bytes): " + freeSpace);
      }

      // The fetcher advances only after a recording is fully handled. The break above skips this
      // step on purpose.
      recordingFetcher.getNext();
    }

    if (getListener() != null)
    {
      getListener().updateProgress(StringUtils.printf(Messages.getString("MediaArchiver.Preparing_Image._Processed_%d_calls_25"), totalProcessed));
    }

    try
    {
      SystemInfo.getInstance().unMountDisc();
    }
    catch (SettingsUpdateException e)
    {
      // Ignore.
    }

    try
    {
      // A failure here is only logged, and the disc is still burned.
      archiveRecordingTable.buildDateExtnTables("ARCHIVER");
    }
    catch (Throwable e)
    {
      logger.error("Building date/extension cache on archive failed", e);
    }

    // The database and the path list are closed before burning, so both files are complete.
    DBManager.closeDB(getTmpDir() + ARCH_DB);
    cdImage.close();

    if (getListener() != null)
    {
      // The message argument is the drive-tray text for CDs and empty for other media.
      if (!mediaInfo.isCD())
        getListener().updateProgress(StringUtils.printf(Messages.getString("MediaArchiver.Burning_CD_33"), ""));
      else
        getListener().updateProgress(StringUtils.printf(Messages.getString("MediaArchiver.Burning_CD_33"), Messages.getString("MediaArchiver.Drive_tray_open_close")));
    }

    logger.info("Recordings processed: " + totalProcessed);
    logger.info("Remaining free space (bytes): " + freeSpace);

    if (mediaInfo.isCD())
    {
      logger.info("Burning CD ...");
      SystemInfo.getInstance().burnCD();
    }
    else
    {
      logger.info("Burning DVD ...");
      SystemInfo.getInstance().burnDVD();
    }

    if (getListener() != null)
    {
      getListener().updateProgress(Messages.getString("MediaArchiver.Burn_Successful.._updating_database_35"));
    }

    // Deletion takes precedence, and marking happens only when deletion is off.
    if (isDeleteCalls())
    {
      if (logger.isDebugEnabled())
        logger.debug("Deleting archived files");
      deleteArchived();
    }
    else if (isMarkCalls())
    {
      if (logger.isDebugEnabled())
        logger.debug("Marking archived files as Archived");
      markArchived();
    }
  }

  /**
   * Unlocks the drawer so the user can change media and prompts for each disc after the first. The
   * loop locks the drawer and queries the media. For a missing, unsupported or full disc it
   * broadcasts a notification, unlocks the drawer, asks for another disc and retries. It ends on a
   * good disc, on cancellation, or when locking fails. With a non-linux "os" value no media is
   * queried.
   */
  private MediaInfoProcessObject ensureMediaInserted(int cdNumber)
  // May wait for ever waiting for the user to insert a CD/DVD.
  {
    MediaInfoProcessObject mediaInfo = null;

    SystemInfo.getInstance().unlockCDDrawSync();

    if (cdNumber > 1)
    {
      // Was full.
      getListener().insertCD(Messages.getString("MediaArchiver.CD_Full_11"), cdNumber);
    }

    while (cancelled == false)
    {
      if (SystemInfo.getInstance().lockCDDrawSync() == false)
      {
        if (logger.isDebugEnabled())
          logger.debug("Cannot lock the drive draw.");
        break;
      }

      String os = Environment.getInstance().getProperty("os", "linux");
      if (os.equals("linux"))
      {
        mediaInfo = SystemInfo.getInstance().getMediaInfo();
        if (!mediaInfo.isMediaMounted())
        {
          NotificationUtility.broadcast(NotificationDB.MEDIA_BAD);
          SystemInfo.getInstance().unlockCDDrawSync();
          try
          {
            Thread.sleep(500);
          } catch (InterruptedException e)
          {
          }
          SystemInfo.getInstance().unlockCDDrawSync();
          getListener().insertCD(Messages.getString("MediaArchiver.No_CD_in_Drive_9"), cdNumber);
          continue;
        }
        else if (!mediaInfo.isSupportedFormat())
        {
          NotificationUtility.broadcast(NotificationDB.MEDIA_BAD);
          SystemInfo.getInstance().unlockCDDrawSync();
          getListener().insertCD(Messages.getString("MediaArchiver.Unsupported_Media_Type"), cdNumber);
          continue;
        }
        else if (mediaInfo.getFreeSpace() <= 0)
        {
          NotificationUtility.broadcast(NotificationDB.MEDIA_FULL);
          SystemInfo.getInstance().unlockCDDrawSync();
          getListener().insertCD(Messages.getString("MediaArchiver.CD_Full_11"), cdNumber);
          continue;
        }
      }

      // At this point we should have a supported working media.
      break;
    }

    return (mediaInfo);
  }

  /**
   * Any failure while reading from the disc is taken as a blank disc. In that case the disc is
   * unmounted, the logs are backed up locally, and the local archive database is replaced. Only a
   * failure of that reset is thrown, as ArchiveException.
   */
  private void getExistingDbAndLogs()
    throws ArchiveException
  {
    try
    {
      SystemInfo.getInstance().mountDisc();
      copyLogs(getTargetDir());
      archiveLogs();

      copyArchDB(getTargetDir());
      SystemInfo.getInstance().unMountDisc();
    }
    catch (Exception e)
    {
      // It is a normal path to get here when blank CD/DVD's are used.
      if (logger.isDebugEnabled())
      {
        logger.debug("CD Blank or problem so just use blank DB");
      }

      try
      {
        SystemInfo.getInstance().unMountDisc();
      }
      catch (SettingsUpdateException e2)
      {
        // Ignore.
      }

      // Backup logs to local drive.
      archiveLogs();

      // Start over with a blank archive database.
      try
      {
        // The handle is closed before the file is deleted, so DBManager keeps no handle to the
        // removed file.
        DBManager.closeDB(getTmpDir() + ARCH_DB);
        new File(getTmpDir() + ARCH_DB).delete();

        DBManager.getDB(getTmpDir() + ARCH_DB);
        DBManager.closeDB(getTmpDir() + ARCH_DB);
      }
      catch (Exception e2)
      {
        throw new ArchiveException(e2);
      }
    }
  }

  /**
   * Set only by cancelArchive and cleared only at construction, so an instance stays cancelled for
   * good.
   */
  private boolean cancelled = false;

  /**
   * Recreated by each doArchive call, one path list per disc.
   */
  private CDImage cdImage;

  private static Logger logger =
      LoggerFactory.getLogger("com.talnetix.dom.archiver");
}
