package com.talnetix.tech.scheduler;

import java.util.Date;

/**
* Read-only view of a task queued on a PersistentScheduler.
*/
public interface TaskRecord {

  Date getNextExecution();

  SchedulingType getSchedulingType();

  RecoveryBehaviour getRecoveryBehaviour();

  /**
  * @return the longest time one run may take, in milliseconds; zero or below means no limit
  */
  long getMaxRunTime();

  PersistentTask getTask();
}
