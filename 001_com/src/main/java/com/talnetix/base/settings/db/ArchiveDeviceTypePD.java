package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ArchiveDeviceType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ArchiveDeviceTypePD extends PersistenceDelegate {
    public static final class Factory {
        public ArchiveDeviceType forOrdinal (int ordinal) {
            return ArchiveDeviceType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ArchiveDeviceType enumT = (ArchiveDeviceType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
