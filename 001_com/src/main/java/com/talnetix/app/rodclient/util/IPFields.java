/*
 * Edits an IPv4 address as four text fields, one per octet, laid out in one row with dot labels
 * between them. The panel listens to key releases and focus gains on every field. After each key
 * it turns the field pink when its text is not a number from 0 to 255, and a typed dot moves focus
 * to the next field. An InputVerifier on each field applies the same range check when Swing tries
 * to move focus away. setAddress and getAddress convert between the fields and a dotted string.
 */
package com.talnetix.app.rodclient.util;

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

public class IPFields extends JPanel implements KeyListener, FocusListener {
	public JTextField field1 = new JTextField();
	public JTextField field2 = new JTextField();
	public JTextField field3 = new JTextField();
	public JTextField field4 = new JTextField();
	/**
	 * Look-and-feel background of field1, used to mark a field as valid again.
	 */
	private Color defaultColor;
	

	/**
	 * Swing keeps focus in a field whose text fails this check. An empty field fails too, because
	 * Integer.valueOf("") throws.
	 */
	class IPFieldVerifier extends InputVerifier {
		/**
		 * Checks whether the number is between 0 and 255
		 */
		public boolean verify(JComponent input) {
			JTextField textField = (JTextField) input;
			String text = textField.getText();

			try {
				// Text such as " 12" or "1a" throws and is rejected, while "-0" parses to 0 and
				// passes.
				int val = Integer.valueOf(text);
				if (val >= 0 && val <= 255)
					return true;
				else
					return false;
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
	
	public IPFields() {
		// Read before any setBackground call, so it holds the untouched default colour.
		defaultColor = field1.getBackground();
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
		add(new JLabel("."));
		add(field2);
		add(new JLabel("."));
		add(field3);
		add(new JLabel("."));
		add(field4);

		// Lay out the panel.
		setLayout(new SpringLayout());
		// Seven columns hold the four fields and the three dot labels, in the order they were
		// added above.
		SpringUtilities.makeCompactGrid(this, 1, 7, // rows, cols
				10, 10, // initX, initY
				5, 3); // xPad, yPad
	}

	@Override
	public void setEnabled(boolean flag) {
		// Applies the flag to each child component. Text fields also get white or light grey, and
		// that colour stays until setAddress, clear or a valid key release resets it.
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			Component c = components[i];
			c.setEnabled(flag);
			if (c instanceof JTextField) {
				c.setBackground(flag?Color.white:Color.lightGray);
			}
		}
	}

	public void setAddress(String remoteDeviceIP) {
		// Needs at least four dot-separated tokens, or nextToken throws NoSuchElementException;
		// tokens after the fourth are ignored. StringTokenizer skips empty tokens, so "10..1.2.3"
		// fills 10, 1, 2, 3.
		StringTokenizer st = new StringTokenizer(remoteDeviceIP, ".");
		field1.setText(st.nextToken());
		field2.setText(st.nextToken());
		field3.setText(st.nextToken());
		field4.setText(st.nextToken());
		// Text set here is not range-checked; only pink markings are cleared.
		resetDefaultColors();
	}

	public void clear() {
		field1.setText("");
		field2.setText("");
		field3.setText("");
		field4.setText("");
		resetDefaultColors();
	}

	public String getAddress() {
		StringBuffer sb = new StringBuffer();
		// Each octet is parsed, so "007" comes back as "7". An empty or non-numeric field throws
		// NumberFormatException, and the 0 to 255 range is not checked here.
		sb.append(Integer.parseInt(field1.getText()));
		sb.append(".");
		sb.append(Integer.parseInt(field2.getText()));
		sb.append(".");
		sb.append(Integer.parseInt(field3.getText()));
		sb.append(".");
		sb.append(Integer.parseInt(field4.getText()));
		return sb.toString();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Runs after the typed character is already in the field, so text holds the new contents.
	 */
	public void keyReleased(KeyEvent e) {
		JTextField field = (JTextField) e.getSource();
		String text = field.getText();
		
		boolean goToNextField = false;
		// An empty field is treated as still being typed and is not marked pink.
		if ("".equals(text)) {
			field.setBackground(this.defaultColor);
			return;
		}
		
		// A typed dot means "next field". It is stripped, so "192." becomes "192", and focus moves
		// on only if what remains is a valid octet.
		if (e.getKeyChar() == '.') {
			System.out.println("Text=" + text);
			// Removes every dot in the text, not only the one just typed.
			text = field.getText().replaceAll("\\.", "");
			field.setText(text);
			field.setBackground(this.defaultColor);
			goToNextField = true;			
		}

		try {
			// "300" parses but is out of range, so the field turns pink and its text is selected,
			// letting the next key replace it.
			int val = Integer.valueOf(text);
			if (val >= 0 && val <= 255) {
				field.setBackground(this.defaultColor);
				if (goToNextField) {
					field.transferFocus();					
				}
			} else {
				field.setBackground(Color.PINK);
				field.selectAll();
			}
		} catch (NumberFormatException nfe) {
			field.setBackground(Color.PINK);
			field.selectAll();
		}
	}

	public void focusGained(FocusEvent e) {
		JTextField field = (JTextField) e.getSource();
		// Selecting on entry lets typing replace the old value directly.
		field.selectAll();
	}

	public void focusLost(FocusEvent e) {
	}
}
