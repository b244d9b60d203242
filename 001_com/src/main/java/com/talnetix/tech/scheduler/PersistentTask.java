package com.talnetix.tech.scheduler;

import java.io.Serializable;

/**
* Work scheduled on a PersistentScheduler. The task is serialized with its TimerEvent, so
* implementations, and everything they hold, must be serializable.
*/
public interface PersistentTask extends Serializable {

  /**
  * Does the work.
  *
  * @return true on success; false makes the scheduler treat the run as missed and apply the
  * RecoveryBehaviour
  */
  boolean run();
}
