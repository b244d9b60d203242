/*
 * Six four-digit IntegerFields separated by dash labels for entering a license key; focusing a
 * field selects its text.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.base.security.License;

import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LicenseField extends JPanel {

	public static final int MAX_FIELDS = 6;
	public static final int DIGITS_PER_FIELD = 4;

	private static final long serialVersionUID = 5454381164582071766L;

	private IntegerField[] fields = new IntegerField[MAX_FIELDS];

	public LicenseField() {
		super();

		setLayout(new FlowLayout());
		for (int i = 0; i < MAX_FIELDS; i++) {
			if (i != 0)
				add(new JLabel(" - ")); //$NON-NLS-1$
			fields[i] = new IntegerField(DIGITS_PER_FIELD);
			fields[i].addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					IntegerField fld = (IntegerField) e.getSource();
					fld.setSelectionStart(0);
					String txt = fld.getText();
					if (txt != null)
						fld.setSelectionEnd(txt.length());
				}

				public void focusLost(FocusEvent e) {
				}
			});
			add(fields[i]);
		}
	}

	public void setLicense(License l, String hwKey) {
		for (int i = 0; i < l.getNumberOfKeySegments(); i++) {
			if (i < MAX_FIELDS) {
				// Only the first six segments are shown. When the license does not match hwKey,
				// each shown field gets "0000" instead of the real segment, and segment text also
				// passes the IntegerField digit filter.
				if (l.isValidForHardware(hwKey))
					fields[i].setText(l.getKeySegment(i));
				else
					fields[i].setText("0000"); //$NON-NLS-1$
			}
		}
	}

	public String getLicenseKey() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < MAX_FIELDS; i++) {
			String filed = fields[i].getText();
			// Empty fields count as "0000", and fields are joined without separators, so six full
			// fields give a 24-digit key.
			if (filed.compareTo(new String("")) == 0) //$NON-NLS-1$
				filed = "0000"; //$NON-NLS-1$
			buf.append(filed);
		}
		return buf.toString();
	}
}
