package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ISDNLineFrameType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ISDNLineFrameTypePD extends PersistenceDelegate {
    public static final class Factory {
        public ISDNLineFrameType forOrdinal (int ordinal) {
            return ISDNLineFrameType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        ISDNLineFrameType enumT = (ISDNLineFrameType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
