package com.talnetix.app.embeddedui.common.event;

import java.util.EventListener;

/**
 * Told when the selection of a SwTextField changes.
 */
public interface TextFieldListener extends EventListener {

    public void handleFieldChange(TextFieldEvent e);
}
