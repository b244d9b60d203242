package com.talnetix.app.embeddedui.common.event;

import java.util.EventObject;

/**
 * Sent by a SwTextField when its selected entry changes.
 */
public class TextFieldEvent extends EventObject {

    private static final long serialVersionUID = 6049725178380516235L;

    private String value;
    private String displayText;

    /**
     * @param source        The field that changed.
     * @param value         The actual value now selected.
     * @param displayText   The text now shown for it.
     */
    public TextFieldEvent(Object source, String value, String displayText) {
        super(source);
        this.value = value;
        this.displayText = displayText;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayText() {
        return displayText;
    }
}
