package com.talnetix.tech.scheduler;

import java.io.Serializable;

/**
* Way to schedule tasks.
* <ul>
* <li>once: Schedule only once. Remove task from queue.
* <li>daily: Schedule for every day. First execution at the time of the first event.
* <li>weekly: Schedule for every week. First execution at the time of the first event.
* <li>monthly: Schedule for every month. First execution at the time of the first event.
*/
public class SchedulingType implements Serializable {
  /**
   * Display names indexed by type; keep the order the same as the types array.
   */
  public static final String[] names = new String[] {"once", "daily", "weekly", "monthly"};

  /**
  * Types defined by SchedulingType
  */
  public static final SchedulingType[] types = new SchedulingType[] {
          new SchedulingType(0),
          new SchedulingType(1),
          new SchedulingType(2),
          new SchedulingType(3)
  };

  public static final SchedulingType ONCE = types[0];
  public static final SchedulingType DAILY = types[1];
  public static final SchedulingType WEEKLY = types[2];
  public static final SchedulingType MONTHLY = types[3];

  private int type;

  private SchedulingType(int type) {
    this.type = type;
  }

  /**
  * Returns full reference in types array if t equals a value in the types array. Otherwise returns null.
  */
  public static SchedulingType lookup(SchedulingType t) {
    for (int i = 0; i < types.length; i++) {
      // Turns a deserialized copy, which has the same type but is a new instance, back into the
      // shared constant so that == checks work.
      if (types[i].equals(t)) return types[i];
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    // Equality is by type alone, so copies made by serialization equal the constants; hashCode is
    // left as the Object default.
    return ((o instanceof SchedulingType && ((SchedulingType) o).type == type));
  }

  @Override
  public String toString() {
    return names[type];
  }
}
