package com.talnetix.base.settings.db;

import com.talnetix.base.settings.RODModeType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class RODModeTypePD extends PersistenceDelegate {
    public static final class Factory {
        public RODModeType forOrdinal (int ordinal) {
            return RODModeType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        RODModeType enumT = (RODModeType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
