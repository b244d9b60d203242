/*
 * Text field that accepts only the letters of AM or PM: createDefaultModel installs AmPmDocument,
 * whose insertString builds the resulting text, silently drops any insert that would make it
 * longer than two characters, and checks each inserted letter by its position.
 */
package com.talnetix.app.remoteui.common;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * The AmPm field only allows AM or PM.
 */
public class AMPMField extends JTextField {
	public static String AM = "AM";

	public static String PM = "PM";

	public class AmPmDocument extends PlainDocument {
		StringBuffer buffer = new StringBuffer();

		protected String getCurrentValue() {
			String currentValue = null;
			try {
				currentValue = getText(0, getLength());
			} catch (BadLocationException e) {
				return null;
			}
			return currentValue;
		}

		/**
		 * Returns the current text with strIn spliced in at offs, e.g. "A" plus "M" at 1 gives
		 * "AM"; the shared buffer is cleared first so no earlier text carries over.
		 */
		protected String getDerivedString(int offs, String strIn) {
			String currentValue = getCurrentValue();
			buffer.delete(0, buffer.length());
			if (currentValue != null)
				buffer.append(currentValue);
			if (strIn != null)
				buffer.insert(offs, strIn);
			return buffer.toString();
		}

		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {
			String dervStr = getDerivedString(offs, str);
			if (dervStr.length() <= AM.length() && dervStr.length() <= PM.length()) {
				boolean isValid = validate(offs, str);
				if (!isValid) {
					return;
				}

				super.insertString(offs, str, a);
			}
		}

		/**
		 * Compares each character with the letter at the same position in AM and PM,
		 * case-sensitively, so "P" at 0 or "M" at 1 pass and "m" fails.
		 */
		public boolean validate(int offs, String str) {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (i > AM.length())
					return false;
				if (i > PM.length())
					return false;
				char amOffsChar = AM.charAt(offs + i);
				char pmOffsChar = PM.charAt(offs + i);

				if (ch != amOffsChar && ch != pmOffsChar)
					return false;
			}
			return true;
		}
	}

	protected Document createDefaultModel() {
		return new AmPmDocument();
	}

	/**
	 * Any text other than exactly AM, including empty text, becomes AM.
	 */
	public void flip() {
		if (getText().equals(AM))
			setText(PM);
		else
			setText(AM);
	}
}
