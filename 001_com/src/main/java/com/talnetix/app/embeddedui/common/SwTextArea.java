package com.talnetix.app.embeddedui.common;

import javax.swing.JTextArea;

/**
 * Text area of the front-panel screens, used for messages and help texts.
 */
public class SwTextArea extends JTextArea {

    private static final long serialVersionUID = 1736296340725184409L;

    public SwTextArea() {
        super();
    }
}
