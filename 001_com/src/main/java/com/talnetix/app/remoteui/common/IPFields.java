/*
 * Edits an IPv4 address as four text fields separated by dot labels, laid out as a one-row,
 * seven-column spring grid. Every field gets the same key and focus listeners plus its own
 * verifier. keyReleased turns a field pink while its text is not a number from 0 to 255 and moves
 * focus on a typed dot. Gaining focus selects the text, and the verifier checks the same range
 * when focus tries to leave. setAddress and getAddress convert between the fields and dotted text,
 * and defaultColor is the background restored when a field becomes valid or is reset.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class IPFields extends JPanel implements KeyListener, FocusListener{

	public JTextField field1=new JTextField();
	public JTextField field2=new JTextField();
	public JTextField field3=new JTextField();
	public JTextField field4=new JTextField();
	/**
	 * Declared after the fields, so field1 is already built when its background is captured.
	 */
	private Color defaultColor=field1.getBackground();
	
	class IPFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			JTextField tf = (JTextField) input;
			String str = tf.getText();
			try {
				// Empty text also fails here, since Integer.valueOf rejects it.
				int val = Integer.valueOf(str).intValue();
				if (val < 0 || val > 255)
					return false;
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		}
	}
	
	private void resetDefaultColors() {
		field1.setBackground(defaultColor);
		field2.setBackground(defaultColor);
		field3.setBackground(defaultColor);
		field4.setBackground(defaultColor);
	}
	
	public IPFields(String ipAddress){
		this();
		setAddress(ipAddress);
	}
	
	public IPFields() {
		field1.setColumns(4);
		field2.setColumns(4);
		field3.setColumns(4);
		field4.setColumns(4);
		
		field1.addKeyListener(this);
		field2.addKeyListener(this);
		field3.addKeyListener(this);
		field4.addKeyListener(this);
		
		field1.setInputVerifier(new IPFieldVerifier());
		field2.setInputVerifier(new IPFieldVerifier());
		field3.setInputVerifier(new IPFieldVerifier());
		field4.setInputVerifier(new IPFieldVerifier());
		
		field1.addFocusListener(this);
		field2.addFocusListener(this);
		field3.addFocusListener(this);
		field4.addFocusListener(this);
		add(field1);
		add(new JLabel(".")); //$NON-NLS-1$
		add(field2);
		add(new JLabel(".")); //$NON-NLS-1$
		add(field3);
		add(new JLabel(".")); //$NON-NLS-1$
		add(field4);
		// One row by seven columns matches the four fields and three dot labels added above.
		setLayout(new SpringLayout());
		SpringUtilities.makeCompactGrid(this,1,7,10,10,5,3);
	}
	
	public void setEnabled(boolean flag){
		Component[] list=getComponents();
		for (int i=0; i < list.length; i++){
			Component comp=list[i];
			comp.setEnabled(flag);
			if (comp instanceof JTextField)
				comp.setBackground(flag?Color.white:Color.lightGray);
		}
	}

	public void setAddress(String ip){
		if (ip==null){
			clear();
			return;
		}
		StringTokenizer st=new StringTokenizer(ip,"."); //$NON-NLS-1$
		field1.setText(st.nextToken());
		field2.setText(st.nextToken());
		field3.setText(st.nextToken());
		field4.setText(st.nextToken());
		resetDefaultColors();
	}
	
	public void clear(){
		field1.setText(""); //$NON-NLS-1$
		field2.setText(""); //$NON-NLS-1$
		field3.setText(""); //$NON-NLS-1$
		field4.setText(""); //$NON-NLS-1$
		resetDefaultColors();
	}
	
	public String getAddress(){
		StringBuffer buffer=new StringBuffer();
		buffer.append(getSegmentValue(field1));
		buffer.append("."); //$NON-NLS-1$
		buffer.append(getSegmentValue(field2));
		buffer.append("."); //$NON-NLS-1$
		buffer.append(getSegmentValue(field3));
		buffer.append("."); //$NON-NLS-1$
		buffer.append(getSegmentValue(field4));
		return buffer.toString();
	}
	
	private int getSegmentValue(JTextField field){
		if (field.getText().length()==0) return 0;
		return Integer.parseInt(field.getText());
	}

	public void keyTyped(KeyEvent e) {		
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		JTextField source = (JTextField) e.getSource();
		String str = source.getText();
		boolean goToNextField = false;
		if (str.equals("")) { //$NON-NLS-1$
			source.setBackground(defaultColor);
			return;
		}
		// A typed dot is stripped from the field, so "19." becomes "19", and if what remains is in
		// range, focus moves to the next field.
		if (e.getKeyChar() == '.') {
			System.out.println("Text="+str); //$NON-NLS-1$
			str = source.getText().replaceAll("\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
			source.setText(str);
			source.setBackground(defaultColor);
			goToNextField = true;
		}

		try {
			int val = Integer.valueOf(str).intValue();
			if (val < 0 || val > 255) {
				source.setBackground(Color.PINK);
				source.selectAll();
			} else {
				source.setBackground(defaultColor);
				if (goToNextField) {
					source.transferFocus();
				}
			}
		} catch (NumberFormatException nfe) {
			source.setBackground(Color.PINK);
			source.selectAll();
		}
	}

	public void focusGained(FocusEvent e) {
		JTextField source = (JTextField) e.getSource();
		source.selectAll();
	}

	public void focusLost(FocusEvent e) {
		//let key release do its job, we don't have to do anything here.
	}	
}
