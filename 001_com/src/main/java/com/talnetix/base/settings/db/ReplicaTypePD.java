package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ReplicaType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ReplicaTypePD extends PersistenceDelegate {
    public static final class Factory {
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
}
