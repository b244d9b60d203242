/*
 * Restricts a Swing text document: any insert that would push the total length past maxLength is
 * dropped whole, and in numeric mode an insert is kept only if Integer.parseInt accepts the
 * inserted text.
 */
package com.talnetix.app.embeddedui.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that caps total length and, unless built with numericOnly false, accepts digits only.
 */
public class FixedNumericDocument extends PlainDocument {
  /**
   * Every constructor replaces this, so the 9999 default never stays in place.
   */
  private int maxLength = 9999;

  private boolean numericOnly;

  public FixedNumericDocument(int maxLength) {
    this.maxLength = maxLength;
    this.numericOnly = true;
  }

  public FixedNumericDocument(int maxLength, boolean numericOnly) {
    this.maxLength = maxLength;
    this.numericOnly = numericOnly;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.text.AbstractDocument#insertString(int, java.lang.String,
   * javax.swing.text.AttributeSet)
   */
  public void insertString(int offset, String str, AttributeSet attr)
      throws BadLocationException {
    if (getLength() + str.length() > maxLength) {
      return;
    }
    try {
      if (numericOnly) {
        // Only the inserted piece is checked, not the resulting text; an empty or non-integer
        // string throws here and is silently dropped.
        Integer.parseInt(str);
      }
      super.insertString(offset, str, attr);
    } catch (NumberFormatException exp) {
      // do nothing
    }

  }

}
