package com.talnetix.tech.scheduler;

import java.io.Serializable;

/**
* Way to recovery tasks on a restart.
* <ul>
* <li>ignore: Don't bother running on restart
* <li>nextDay: Schedule for the next day
*/
public class RecoveryBehaviour implements Serializable {

  /**
  * Display names, indexed by type.
  */
  public static final String[] names = new String[] {"ignore", "nextDay"};

  /**
  * Types defined by RecoveryBehaviour
  */
  public static final RecoveryBehaviour[] types = new RecoveryBehaviour[] {
          new RecoveryBehaviour(0),
          new RecoveryBehaviour(1)
  };

  /**
  * Used as reference for look-up.
  */
  public static final RecoveryBehaviour IGNORE = types[0];
  /**
   * types keeps these two instances, so lookup can map an equal copy read from disk back to one of
   * them.
   */
  public static final RecoveryBehaviour NEXTDAY = types[1];

  private int type;

  private RecoveryBehaviour(int type) {
    this.type = type;
  }

  /**
  * Returns full reference in types array if t equals a value in the types array. Otherwise returns null.
  */
  public static RecoveryBehaviour lookup(RecoveryBehaviour t) {
    for (int i = 0; i < types.length; i++) {
      if (types[i].equals(t)) return types[i];
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    // Only type is compared, so a deserialized copy equals its constant; hashCode is not
    // overridden to match.
    return ((o instanceof RecoveryBehaviour && ((RecoveryBehaviour) o).type == type));
  }

  @Override
  public String toString() {
    // type is an index into names, so the two arrays must stay in the same order.
    return names[type];
  }
}
