/*
 * Word-wrapping text area whose document rejects, with a beep, any insertion that would push the
 * length past maxLength or that contains the disallowed character.
 */
package com.talnetix.app.remoteui.common;

import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class LimitedTextArea extends JTextArea {
	
	private Toolkit toolkit=Toolkit.getDefaultToolkit();
	private int maxLength;
	private char disallowedCharacter;
	private boolean disallowCharacter;
	
	public LimitedTextArea(int elength){
		super();
		maxLength=elength;
		super.setLineWrap(true);
		super.setWrapStyleWord(true);
		disallowCharacter = false;
	}
	
	public LimitedTextArea(int elength,char disallowChar){
		super();
		maxLength=elength;
		super.setLineWrap(true);
		super.setWrapStyleWord(true);
		disallowedCharacter=disallowChar;
		disallowCharacter = true;
	}
	
	/**
	 * Returns trimmed text, so leading and trailing spaces and newlines are left out even though
	 * they stay in the document.
	 */
	public String getText(){
		String tmp=super.getText();
		return tmp.trim();
	}
	
	protected Document createDefaultModel(){
		return new BoundedDocument();
	}
	
	protected class BoundedDocument extends PlainDocument{
				
		public void insertString(int offs, String str, AttributeSet a)throws BadLocationException{
			// A maxLength of 0 or less means no limit. An over-long insert is dropped whole, not
			// cut: with a limit of 10 and 8 characters present, pasting "abc" adds nothing.
			if((maxLength > 0) && ((getLength() + str.length()) > maxLength)){
				toolkit.beep();
				return;
			}
			
			if (disallowCharacter && str.indexOf(disallowedCharacter) >= 0) {
				toolkit.beep();
				return;
			}

			super.insertString(offs, str, a);
		}
	}
	
	
}
