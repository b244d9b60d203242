package com.talnetix.app.embeddedui.common.event;

import java.util.EventListener;

/**
 * Registered with SecretCodeChecker.addSecretCodeListener.
 */
public interface SecretCodeListener extends EventListener {

    public void secretCodeEntered(SecretCodeEvent e);
}
