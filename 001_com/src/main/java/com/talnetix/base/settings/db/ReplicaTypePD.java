package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ReplicaType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Stores a value as forOrdinal(getType()) on a new Factory, so the file holds only the number.
 */
public class ReplicaTypePD extends PersistenceDelegate {
    public static final class Factory {
        /**
         * getType() must equal each value's index in types; a stored number past the end throws on
         * reading.
         */
        public ReplicaType forOrdinal (int ordinal) {
            return ReplicaType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ReplicaType enumT = (ReplicaType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }

    // Every value of a type is an instance of the same class, so the default test (same class)
    // would take any value for the default one and leave it out of the file.
    protected boolean mutatesTo (Object oldInstance, Object newInstance) {
        return oldInstance.equals(newInstance);
    }
}
