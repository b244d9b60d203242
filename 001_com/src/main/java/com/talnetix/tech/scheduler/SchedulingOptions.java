package com.talnetix.tech.scheduler;

/**
* How a task is to be treated by a PersistentScheduler: periodicity, recovery after a restart,
* and the time after which a run is interrupted.
* <p>
* Defaults: ONCE, NEXTDAY, and no run time limit (-1).
*/
public class SchedulingOptions {

  public static final long NO_MAX_RUN_TIME = -1L;

  private SchedulingType schedulingType;
  private RecoveryBehaviour recoveryBehaviour;
  private long maxRunTime;

  public SchedulingOptions() {
    this(SchedulingType.ONCE);
  }

  public SchedulingOptions(SchedulingType schedulingType) {
    this(schedulingType, RecoveryBehaviour.NEXTDAY, NO_MAX_RUN_TIME);
  }

  /**
  * @param maxRunTime longest time one run may take, in milliseconds; zero or below means no limit
  */
  public SchedulingOptions(SchedulingType schedulingType, RecoveryBehaviour recoveryBehaviour, long maxRunTime) {
    this.schedulingType = schedulingType;
    this.recoveryBehaviour = recoveryBehaviour;
    this.maxRunTime = maxRunTime;
  }

  public SchedulingType getSchedulingType() {
    return schedulingType;
  }

  public RecoveryBehaviour getRecoveryBehaviour() {
    return recoveryBehaviour;
  }

  public long getMaxRunTime() {
    return maxRunTime;
  }
}
