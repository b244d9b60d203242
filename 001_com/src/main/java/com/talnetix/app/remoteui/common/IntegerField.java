/*
 * Text field that accepts only digits, caps its text at the column count given to the constructor,
 * and rejects any insertion that would take the number outside minValue to maxValue. All input,
 * setIntValue included, passes through WholeNumberDocument.insertString. getIntValue parses the
 * text back with a US-locale integer-only formatter.
 */
package com.talnetix.app.remoteui.common;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class IntegerField extends JTextField {

	private Toolkit toolkit;
	private NumberFormat integerFormatter;
	private int maxColumns;
	private int maxValue=Integer.MAX_VALUE;
	private int minValue=Integer.MIN_VALUE;
	
	public IntegerField(int columns) {
		super(columns);
		toolkit=Toolkit.getDefaultToolkit();
		integerFormatter=NumberFormat.getNumberInstance(Locale.US);
		integerFormatter.setParseIntegerOnly(true);
		maxColumns=columns;
	}

	public IntegerField(int columns, int minValue, int maxValue) {
		super(columns);
		toolkit=Toolkit.getDefaultToolkit();
		integerFormatter=NumberFormat.getNumberInstance(Locale.US);
		integerFormatter.setParseIntegerOnly(true);
		maxColumns=columns;
		this.minValue=minValue;
		this.maxValue=maxValue;
	}
	
	public void setMaxValue(int maxValue){
		this.maxValue=maxValue;
	}
	
	public void setMinValue(int minValue){
		this.minValue=minValue;
	}
	
	public void incrementValue(){
		int currentValue=getIntValue();
		if (currentValue < maxValue){
			currentValue++;
			setIntValue(currentValue);
		}
	}
	
	public void decrementValue(){
		int currentValue=getIntValue();
		if (currentValue > minValue){
			currentValue--;
			setIntValue(currentValue);
		}
	}
	
	/**
	 * Unparsable text, such as an empty field, beeps and returns 0, so incrementValue and
	 * decrementValue then step from 0.
	 */
	public int getIntValue(){
		int retVal=0;
		try{
			retVal=integerFormatter.parse(getText()).intValue();
		}catch (ParseException e){
			toolkit.beep();
		}
		return retVal;
	}
	
	/**
	 * The text passes through the digit filter, so with at least two columns a negative value
	 * loses its sign: setIntValue(-5) shows "5".
	 */
	public void setIntValue(int value){
		setText(Integer.toString(value));
	}
	
	protected Document createDefaultModel(){
		return new WholeNumberDocument();
	}
	
	protected class WholeNumberDocument extends PlainDocument{
		/**
		 * Scratch buffer reused by getDerivedString to build the text an insertion would produce.
		 */
		StringBuffer buffer=new StringBuffer();
		
		protected String getCurrentValue(){
			String currentValue=null;
			try{
				currentValue=getText(0, getLength());
			}catch (BadLocationException e){
				return null;
			}
			return currentValue;
		}
		
		protected String getDerivedString(int offs, String strIn){
			String currentValue=getCurrentValue();
			buffer.delete(0, buffer.length());
			if (currentValue!=null)
				buffer.append(currentValue);
			if (strIn!=null)
				buffer.insert(offs, strIn);
			return buffer.toString();
		}
		
		public void insertString(int offs, String str, AttributeSet a)throws BadLocationException{
			char[] source=str.toCharArray();
			char[] result=new char[source.length];
			int j=0;
			// Characters beyond maxColumns are dropped. For example, with 4 columns and 2 characters
			// already present, only the first 2 pasted characters are considered.
			int numChrsToAdd=result.length < maxColumns-getLength() ? 
					result.length : maxColumns-getLength();
			
			for (int i=0; i < numChrsToAdd; i++){
				if (Character.isDigit(source[i]))
					result[j++]=source[i];
			}
			
			// The candidate text is the current text with the filtered digits spliced in at offs.
			// For example, with range 0–59 and text "5", typing "6" at offset 0 gives "65", and
			// the insert is dropped.
			String dervStr=getDerivedString(offs, new String(result, 0, j));
			try{
				int dervValueInt=Integer.parseInt(dervStr);
				if ((dervValueInt > maxValue) || (dervValueInt < minValue))
					return;
			}catch (NumberFormatException nfe){}
			super.insertString(offs,new String(result, 0, j), a);
		}
	}	
}
