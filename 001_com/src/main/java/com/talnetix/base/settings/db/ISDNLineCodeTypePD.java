package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ISDNLineCodeType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ISDNLineCodeTypePD extends PersistenceDelegate {
    public static final class Factory {
        public ISDNLineCodeType forOrdinal (int ordinal) {
            return ISDNLineCodeType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ISDNLineCodeType enumT = (ISDNLineCodeType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
