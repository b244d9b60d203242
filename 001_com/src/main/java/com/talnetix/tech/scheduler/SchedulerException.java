package com.talnetix.tech.scheduler;

/**
* Thrown by PersistentScheduler when its data directory cannot be used or a task cannot be
* written or read back.
*/
public class SchedulerException extends Exception {

  private static final long serialVersionUID = 1L;

  public SchedulerException(String message) {
    super(message);
  }
}
