package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ArchiveCallsType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ArchiveCallsTypePD extends PersistenceDelegate {
    public static final class Factory {
        public ArchiveCallsType forOrdinal (int ordinal) {
            return ArchiveCallsType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ArchiveCallsType enumT = (ArchiveCallsType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
