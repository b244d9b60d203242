package com.talnetix.tech.scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* A <code>PersistentScheduler</code> is a Timer which allows the user to schedule Tasks to be executed.
* <p>
* Tasks are automatically checkPointed so that if there is a break in the server, or the server needs to be restarted, all previous queued events
* are persistent.
* <p>
* Tasks need to be subclasses of PersistentTask.
* Events may be scheduled on a non-periodic, or periodic bases.
* </p>
* <p>
*  Events may be scheduled with
* the following periodicity:
* <ul>
* <li>ONCE only</li>
* <li>DAILY
* <li>WEEKLY
* <li>MONTHLY
* </ul>
* <p>
* In case of recovering from shutdown, Tasks are recovered in one of the following ways:
* <ul>
* <li>Ignore: Don't bother running it</li>
* <li>NextDay: Move it to the next day</li>
* </ul>
* <p>
* <br/>
* <p>
* Finally, Tasks have a max run time, and after this time has passed, will be killed, regardless of what they are doing.
*/
public class PersistentScheduler {
  private static Logger logger = LoggerFactory.getLogger("PersistentScheduler");

  /**
  * Create a Persistent Scheduler
  *
  * @param dataDirectory where checkPointed data is store.
  * @throws SchedulerException when the data directory is corrupt/unusable, or a serialization problem is found.
  */
  public PersistentScheduler(File dataDirectory) throws SchedulerException {
    // The canonical directory is claimed in a static registry before the index is read, and is
    // released again if reading the index fails.
    dbDir = checkAccess(dataDirectory);
    try {
      readDataDirectory();
    } catch (SchedulerException ex) {
      removeScheduler(dbDir);
      throw ex;
    }
  }

  /**
  * Start the data Task scheduler running.
  */
  public synchronized void start() {
    if (destroyed || started) return;
    // Blocks while a previous timer thread is still inside runScheduler; that thread clears
    // running and calls notifyAll in its finally block.
    while (!started && running) {
      try {
        wait();
      } catch (InterruptedException ex) {
        logger.warn("", ex);
        return;
      }
    }
    // Another caller may have started the scheduler while this one was waiting, so starting again
    // would create a second timer thread.
    if (started) return; //Different from sync flag set.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        runScheduler();
      }
    };
    timerThread = new Thread(runnable, "PersistentScheduler(" + dbDir + ")");
    timerThread.setDaemon(true);
    started = true;
    starting = true;
    timerThread.start();
    // Holds the caller until the new thread has entered runScheduler and cleared starting, so
    // start returns only once the loop is live.
    while (starting) {
      try {
        wait();
      } catch (InterruptedException e) {
      }
    }
  }

  /**
  * Stop the data task scheduler running.<br>
  */
  public synchronized void stop() {
    if (destroyed || !started) return;
    // The interrupt wakes the timer thread from wait, and with started false it leaves its loop
    // and exits.
    timerThread.interrupt();
    started = false;
    notifyAll();
  }

  /**
  * Destroys the scheduler...
  */
  public synchronized void destroy() {
    if (started) stop(); //Kill the thread.
    destroyed = true;
    removeScheduler(dbDir);
  }

  /**
  * Schedule a task
  *
  * @param task PersistentTask to schedule
  * @param time Time of first execution. (Date(0) means now...)
  * @param options SchedulingOptions for how the task is to be treated. Periodicity, recovery and kill time
  * @throws SchedulerException if the task cannot be serialised
  */
  public synchronized void schedule(PersistentTask task, Date time, SchedulingOptions options) throws SchedulerException {
    if (destroyed) return;
    // The event is queued before it is written to disk, and is taken off the queue again if
    // serialize or writeQueue then throws.
    TimerEvent event = new TimerEvent(dbDir,time,options.getSchedulingType(),options.getRecoveryBehaviour(),options.getMaxRunTime(),task);
    insertInQueue(event);
    try {
      event.serialize();
      // Reads the file straight back, so a task that writes but cannot be read is reported now and
      // not on the next restart.
      TimerEvent.deserialize(event.getObjectFile());
      writeQueue();
      event.checkScheduling(this);
    } catch (IOException ex) {
      removeFromQueue(event);
      throw new SchedulerException("Unable to write task to file:" + ex.getMessage());
    } catch (ClassNotFoundException ex) {
      removeFromQueue(event);
      throw new SchedulerException("Unable to serialize Task:" + ex.getMessage());
    }
  }

  /**
  * Schedule a task with default options.
  *
  * @param task PersistentTask to schedule
  * @param time Time of first execution. (Date(0) means now...)
  * @throws SchedulerException if the task cannot be serialised
  */
  public void schedule(PersistentTask task, Date time) throws SchedulerException {
    schedule(task, time, new SchedulingOptions());
  }

  /**
  * Returns a current list of queued tasks.
  *
  * @return ArrayList containing TimerEvent(s) that are currently queued.
  */
  public synchronized ArrayList getTaskList() {
    if (destroyed) return null;
    // Shallow copy: callers can iterate without holding the lock, but the TimerEvent objects are
    // shared with the live queue.
    return (ArrayList) queue.clone(); //Shallow clone...
  }

  /**
  * Cancels a queued task.
  *
  * @param task PersistentTask to cancel.
  * @return true if task was successfully cancelled
  */
  public synchronized boolean cancel(PersistentTask task) {
    if (destroyed) return false;
    //Looking up an event for this task is not TRIVIAL, as this is a new
    //instantiated copy of the serialized one. (Serialized based on references).
    for (int i = 0; i < queue.size(); i++) {
      TimerEvent qe = (TimerEvent) queue.get(i);
      //This is the custom one here.
      if (qe.getTask().equals(task)) {
        removeFromQueue(qe);
        qe.remove();
        return true;
      }
    }
    return false;
  }


  /**
  * Cancels all queued tasks.
  *
  */
  public synchronized void cancelAll() {
    if (destroyed) return;
    for (int i = 0; i < queue.size(); i++) {
      TimerEvent qe = (TimerEvent) queue.get(i);
      qe.remove();
    }
    // Clears the queue in one step after the loop, so entries are not removed while the index
    // still walks them.
    queue.clear();
    try {
      writeQueue();  //Re-writes the index file.
    } catch (Exception ex) {
      logger.warn("Unexpected:", ex);
    }
  }

  private static ArrayList dirsUsed = new ArrayList();

  /**
  * Directory to persist data in.
  */
  protected File dbDir; //Database directory.

  protected static File checkAccess(File dir) throws SchedulerException {
    if  (!(dir.isDirectory() && dir.canRead() && dir.canWrite())) {
      throw new SchedulerException("Bad dataDirectory(Must be able to read and write):" + dir);
    }
    try {
      dir = dir.getCanonicalFile();
    } catch (IOException ex) {
      throw new SchedulerException("Can't resolve path to file:" + ex.getMessage());
    }
    // Locks the shared static list, since schedulers for different directories are built from
    // different threads.
    synchronized (dirsUsed) {
      if  (dirsUsed.contains(dir)) throw new SchedulerException("Directory:" + dir + " already managed by another PersistentScheduler");
      dirsUsed.add(dir);
    }
    return dir;
  }
  /**
  * Removed scheduler for this directory
  */
  protected static void removeScheduler(File dir) {
    try {
      dir = dir.getCanonicalFile();
    } catch (IOException ex) {
    } //Won't happen
    // Unlike checkAccess, this removal is not done inside synchronized (dirsUsed).
    dirsUsed.remove(dir);
  }

  private void readDataDirectory() throws SchedulerException {
    if (!(dbDir.isDirectory() && dbDir.canRead() && dbDir.canWrite())) {
      throw new SchedulerException("Bad dataDirectory(Must be able to read and write):" + dbDir);
    }
    try {
      ArrayList okFiles = new ArrayList();
      File index = new File(dbDir, "index.tasks");
      // An index that exists but cannot be both read and written fails at once, before anything is
      // loaded.
      if (index.exists() && (!index.canWrite() || !index.canRead())) {
        throw new SchedulerException("Unable to read/write index file:" + index);
      }
      if (index.exists()) {
        //Okay, fill in the values...
        okFiles.add(index);
        FileReader fr = new FileReader(index);
        BufferedReader in = new BufferedReader(fr);
        String line;
        while ((line = in.readLine()) != null) {
          // Each index line is a full path to a serialized event, as written by writeQueue from
          // getObjectFileName.
          File file = new File(line);
          try {
            TimerEvent event = TimerEvent.deserialize(file);
            insertInQueue(event);
            okFiles.add(file);
          } catch (Exception ex) {
            logger.debug("",ex);
            // A single unreadable event stops the whole load, so no files are deleted in that
            // case.
            throw new SchedulerException("Unable to deserialize PersistentTask (" + file + "):" + ex.getMessage());
          }
        }
        in.close();
        fr.close();
      }
      //Delete unreferenced serialized objects. (Rubbish)
      File[] files = dbDir.listFiles();
      for (int i = 0; i < files.length; i++) {
        // Every file in the directory that is neither the index nor named in it is deleted, so the
        // directory must not hold other data.
        if (!okFiles.contains(files[i])) {
          logger.warn("Suspicious File (" + files[i] + "):deleting...") ;
          if (!files[i].delete()) {
            logger.warn("Unable to delete file:" + files[i]);
          }
        }
      }
    } catch (IOException ex) {
      throw new SchedulerException("Corrupt DBDir:" + ex.getMessage());
    }
  }

  /**
  * Queue of tasks yet to be executed
  */
  protected ArrayList queue = new ArrayList();

  /**
  * Timer thread scheduling tasks.
  */
  protected Thread timerThread = null;

  private boolean running = false;
  private boolean started = false;
  private boolean starting = false;
  private boolean destroyed = false;

  /**
  * Write a new event into the queue in an appropriate position.
  */
  protected void insertInQueue(TimerEvent event) {
    int i = 0;
    for (; i < queue.size(); i++) {
      TimerEvent qe = (TimerEvent) queue.get(i);
      // Skips only events due strictly earlier, so a new event goes before others with the same
      // time; for due times 10:00, 11:00 and a new 11:00, it lands at index 1.
      if (qe.getNextExecution().before(event.getNextExecution())) continue;
      queue.add(i, event);
      if (i == 0) { //If new timertask is first, wake it up!
        synchronized (this) {
          // Only a new head changes when the timer thread must wake; an insert further back leaves
          // its current wait time valid.
          notify();
        }
      }
      return;
    }
    queue.add(event);
    synchronized (this) {
      notify();
    }
  }

  /**
  * Find and remove a particular event from the queue
  *
  * @return true if event found and removed
  */
  protected boolean removeFromQueue(TimerEvent event) {
    for (int i = 0; i < queue.size(); i++) {
      TimerEvent qe = (TimerEvent) queue.get(i);
      // Matches by reference, not equals, so only this exact instance is removed.
      if (qe == event) {
        queue.remove(i);
        try {
          writeQueue();
        } catch (Exception ex) {
          logger.warn("Unexpected:", ex);
        }
        return true;
      }
    }
    return false;
  }

  /**
  * Write the current ordered queue to a file
  *
  * @throws IOException is the file can't be written.
  *
  */
  protected void writeQueue() throws IOException {
    // Rewrites the whole index from the queue in its current order; any IOException leaves the
    // file partly written.
    FileWriter writer = new FileWriter(new File(dbDir, "index.tasks"));
    PrintWriter out = new PrintWriter(writer);
    for (int i = 0; i < queue.size(); i++) {
      TimerEvent event = (TimerEvent) queue.get(i);
      out.println(event.getObjectFileName());
    }
    out.flush();
    out.close();
    writer.close();
  }

  /**
  * Main loop (called as a start thread)
  */
  protected synchronized void runScheduler() {
    try {
      // Clearing starting and notifying releases the thread waiting in start, which is waiting on
      // this same monitor.
      starting = false;
      notifyAll();
      running = true;
      logger.debug("Running...");
      ArrayList myq = getTaskList();
      for (int i = 0; myq != null && i < myq.size(); i++) {
        // Events loaded from disk are checked once at startup so that recovery behaviour can be
        // applied to them.
        TimerEvent qe = (TimerEvent) myq.get(i);
        qe.checkScheduling(this);
      }
      //TODO: A Next execution may be unschedulable (or first execution)
      //In which case, it may block the queue, and the next execution
      //wont be executed with the kill time....
      while (started) {
        schedule();
      }
    } finally {
      logger.debug("Exiting...");
      running = false;
      timerThread = null;
      notifyAll();
    }
  }

  //Also need to check if each timer event has been properly scheduled.
  //If this is the case (for instance, after deserializing...), then reschedule.
  //in checkScheduling.
  /**
  * Manages execution, automatically waiting and re-waiting... This function could appear confusing, but is designed to work with te Java synchronization
  * mechanism.
  */
  protected synchronized void schedule() {
    TimerEvent next = getNextExecution();
    if (next == null) {
      try {
        logger.debug("Nothing in queue. Waiting...");
        // Waiting gives up the monitor, so schedule, cancel and stop can run until a notify or
        // interrupt arrives.
        wait();
      } catch (InterruptedException ex) {
        logger.debug("Interrupted:",ex);
      }
    } else { //Not null, so wait until the next event is due.
      Date now = new Date();
      logger.debug("now:" + now + "; next:" + next);
      Date nextEvent = next.getNextExecution();
      // An overdue event gets a 1 ms wait instead of wait(0), which would block with no time
      // limit.
      long sleepTime = 1;
      if (nextEvent.after(now)) sleepTime = nextEvent.getTime() - now.getTime();
      try {
        wait(sleepTime);
      } catch (InterruptedException ex) {
        logger.debug("Interrupted:",ex);
      }
    }
    //This should execute whether the next was null, or was given a time.
    next = getNextExecution();
    if (next != null) {
      Date nextEvent = next.getNextExecution();
      Date now = new Date();
      if (!nextEvent.after(now)) {
        next.execute(this);
      }
    }
  }
  /**
  * Returns the event to be executed next. Finding the FIRST event that HASN't started executing.
  */
  protected TimerEvent getNextExecution() {
    if (queue.size() == 0) return null;
    for (int i = 0; i < queue.size(); i++) {
      TimerEvent next = (TimerEvent) queue.get(i);
      // Events already running are skipped, so a long task does not stop later events from being
      // picked.
      if (!next.isExecuting()) return next;
    }
    return null;
  }

  /**
  * Custom printable toString, for use in debugging...
  */
  @Override
  public synchronized String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<PersistentScheduler datadirectory=\"");
    sb.append(dbDir);
    sb.append("\">\n");
    for (int i = 0; i < queue.size(); i++) {
      sb.append("  ");
      sb.append(queue.get(i));
      sb.append("\n");
    }
    sb.append("</PersistentScheduler>");
    return sb.toString();
  }
}
