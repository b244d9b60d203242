package com.talnetix.base.settings.db;

import com.talnetix.base.settings.NetworkShareType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class NetworkShareTypePD extends PersistenceDelegate {
    public static final class Factory {
        public NetworkShareType forOrdinal (int ordinal) {
            return NetworkShareType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        NetworkShareType enumT = (NetworkShareType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
