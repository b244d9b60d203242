package com.talnetix.base.settings.db;

import com.talnetix.base.settings.LanguageType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class LanguageTypePD extends PersistenceDelegate {
    public static final class Factory {
        public LanguageType forOrdinal (int ordinal) {
            return LanguageType.types[ordinal];
        }
    }

    protected Expression instantiate (Object oldInstance, Encoder out) {
        LanguageType enumT = (LanguageType)oldInstance;
        return new Expression (enumT,
                               new Factory(),
                               "forOrdinal",
                               new Object[] { new Integer (enumT.getType())});
    }
}
