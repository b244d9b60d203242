package com.talnetix.app.embeddedui.common.event;

import java.awt.event.KeyEvent;
import java.util.EventObject;

/**
 * A key of the recorder's front keypad. The keypad reaches the program as keyboard keys; this
 * class wraps the AWT key event and tells which keypad key it is.
 * <p>
 * Keyboard to keypad mapping:
 * <ul>
 * <li>Select = Enter</li>
 * <li>Menu = Escape</li>
 * <li>Up, Down = the Up and Down arrow keys</li>
 * <li>0 to 9 = the digit keys of the main row or of the numeric pad</li>
 * <li>* = '*' (also the numeric pad *), # = '#'</li>
 * <li>Rewind = F3, Forward = F4, Play = F5, Stop = F6, Skip = F7</li>
 * </ul>
 * Any other key is not a keypad key, and isWantedKey returns false for it.
 */
public class TRKeyEvent extends EventObject {

    private static final long serialVersionUID = -2853715402870960114L;

    private KeyEvent keyEvent;

    /**
     * @param source    The component that received the key.
     * @param keyEvent  The AWT key event.
     */
    public TRKeyEvent(Object source, KeyEvent keyEvent) {
        super(source);
        this.keyEvent = keyEvent;
    }

    /**
     * @return char The character of the key, for example '7', '*' or '#'.
     */
    public char getKeyChar() {
        if (isNumberKey() && (keyEvent.getKeyChar() < '0' || keyEvent.getKeyChar() > '9')) {
            // numeric pad digit without a character
            return (char)('0' + (keyEvent.getKeyCode() - KeyEvent.VK_NUMPAD0));
        }
        return keyEvent.getKeyChar();
    }

    /**
     * @return boolean true if the key is one of the keypad keys.
     */
    public boolean isWantedKey() {
        return isSelectKey() || isMenuKey() || isUpKey() || isDownKey() ||
            isNumberKey() || isAsteriskKey() || isHashKey() ||
            isPlayKey() || isStopKey() || isRewindKey() || isForwardKey() || isSkipKey();
    }

    public boolean isSelectKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_ENTER;
    }

    public boolean isMenuKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE;
    }

    public boolean isUpKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_UP;
    }

    public boolean isDownKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_DOWN;
    }

    public boolean isNumberKey() {
        char c = keyEvent.getKeyChar();
        int code = keyEvent.getKeyCode();
        return (c >= '0' && c <= '9') || (code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9);
    }

    public boolean isAsteriskKey() {
        int code = keyEvent.getKeyCode();
        return keyEvent.getKeyChar() == '*' || code == KeyEvent.VK_MULTIPLY || code == KeyEvent.VK_ASTERISK;
    }

    public boolean isHashKey() {
        return keyEvent.getKeyChar() == '#' || keyEvent.getKeyCode() == KeyEvent.VK_NUMBER_SIGN;
    }

    public boolean isRewindKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_F3;
    }

    public boolean isForwardKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_F4;
    }

    public boolean isPlayKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_F5;
    }

    public boolean isStopKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_F6;
    }

    public boolean isSkipKey() {
        return keyEvent.getKeyCode() == KeyEvent.VK_F7;
    }
}
