package com.talnetix.app.embeddedui.common.event;

import java.util.EventObject;

/**
 * Sent by SecretCodeChecker when a recognised code has been keyed in.
 */
public class SecretCodeEvent extends EventObject {

    private static final long serialVersionUID = 3398718405224562387L;

    private String code;

    /**
     * @param source    The checker that recognised the code.
     * @param code      The code that was keyed in.
     */
    public SecretCodeEvent(Object source, String code) {
        super(source);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
