package com.talnetix.app.remoteui.common;

import java.awt.Toolkit;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field holding at most maxLength characters, each matching the allowed-character pattern,
 * e.g. LimitedField(3, "[0-9\\*#]") for a phone key sequence.
 */
public class LimitedField extends JTextField {

	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	private int maxLength;
	private Pattern allowedChar;

	/**
	 * @param maxLength the most characters the field holds, also its width in columns
	 * @param allowedCharRegex pattern one character must match
	 */
	public LimitedField(int maxLength, String allowedCharRegex) {
		super(maxLength);
		this.maxLength = maxLength;
		this.allowedChar = Pattern.compile(allowedCharRegex);
	}

	protected Document createDefaultModel() {
		return new LimitedDocument();
	}

	protected class LimitedDocument extends PlainDocument {

		/**
		 * An insert, including a paste or setText, that would exceed the length or holds a
		 * character that is not allowed is rejected whole, with a beep.
		 */
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			if (getLength() + str.length() > maxLength) {
				toolkit.beep();
				return;
			}
			for (int i = 0; i < str.length(); i++) {
				if (!allowedChar.matcher(str.substring(i, i + 1)).matches()) {
					toolkit.beep();
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}
}
