/*
 * Keypad entry field that appends digits, star and hash, keeps only the last length characters,
 * and clears old text on the first key after each focus gain unless that is turned off.
 */
package com.talnetix.app.embeddedui.common;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class SwAnyKeyField extends SwField {
  private static final long serialVersionUID = -1430289033662820368L;

  private boolean firstKeyStroke = false;

  private boolean clearOnFirstkeyStroke = true;

  private int length;

  /**
   * Constructor
   * 
   */
  public SwAnyKeyField(int aLength) {
    length = aLength;

    this.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        firstKeyStroke = true;
      }

      public void focusLost(FocusEvent e) {
      }
    });

  }

  public int getFieldLength() {
    return length;
  }

  public void handleNumberKeyPressed(char c) {
    handleTheKey(c);
  }

  public void handleAsterixKeyPressed() {
    handleTheKey('*');
  }

  public void handleHashKeyPressed() {
    handleTheKey('#');
  }

  private void handleTheKey(char c) {
    // Only the first key after focus clears the text.
    if (clearOnFirstkeyStroke && firstKeyStroke) {
      setText("");
      firstKeyStroke = false;
    }

    String combined = getText() + String.valueOf(c);

    // Sliding window: with length 4 and text 1234, pressing 5 gives 12345, which is then cut to
    // 2345.
    if (combined.length() >= length + 1) {
      combined = combined.substring(1);
    }
    setText(combined);
  }

  public void setClearOnFirstkeyStroke(boolean b) {
    clearOnFirstkeyStroke = b;
  }
}
