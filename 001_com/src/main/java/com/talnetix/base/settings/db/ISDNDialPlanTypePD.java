package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ISDNDialPlanType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ISDNDialPlanTypePD extends PersistenceDelegate {
    public static final class Factory {
        public ISDNDialPlanType forOrdinal (int ordinal) {
            return ISDNDialPlanType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ISDNDialPlanType enumT = (ISDNDialPlanType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
