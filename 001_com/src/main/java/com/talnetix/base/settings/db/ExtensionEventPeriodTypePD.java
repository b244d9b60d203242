package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ExtensionEventPeriodType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ExtensionEventPeriodTypePD extends PersistenceDelegate {
    public static final class Factory {
        public ExtensionEventPeriodType forOrdinal (int ordinal) {
            return ExtensionEventPeriodType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ExtensionEventPeriodType enumT = (ExtensionEventPeriodType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
