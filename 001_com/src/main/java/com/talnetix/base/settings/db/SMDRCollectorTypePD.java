package com.talnetix.base.settings.db;

import com.talnetix.base.settings.SMDRCollectorType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class SMDRCollectorTypePD extends PersistenceDelegate {
    public static final class Factory {
        public SMDRCollectorType forOrdinal (int ordinal) {
            return SMDRCollectorType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        SMDRCollectorType enumT = (SMDRCollectorType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
