/*
 * Button that shows a calendar icon until a date is chosen through CalendarDlg, then shows the
 * date text in the printable format instead, setting the inherited isValueSet flag to match.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.remoteui.common.dlg.CalendarDlg;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.base.util.DateTimeFormatter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class TalnetixDateButton extends TalnetixButton implements ActionListener {

	static SimpleDateFormat altDateFormat = new SimpleDateFormat("yyyy.MM.dd");

	private static ImageIcon imgDate = ImageLoader.getIcon("Date.gif");

	private DateFormat dateFormat = DateTimeFormatter.getPrintableDateFormat();

	private JFrame parentFrame;

	public TalnetixDateButton(JFrame val) {
		super(imgDate);
		parentFrame = val;
		addActionListener(this);
	}

	/**
	 * The dialog opens with the current text, placed 83 pixels right and 2 up from the button; a
	 * returned string under three characters is taken as cleared and restores the icon.
	 */
	public void actionPerformed(ActionEvent e) {
		CalendarDlg dlg = new CalendarDlg(parentFrame, getText());
		Point p = getLocationOnScreen();
		p.translate(83, -2);
		dlg.setLocation(p);
		dlg.show();
		if (dlg.isDateSet()) {
			if (dlg.getDate().length() < 3) {
				setText(null);
				setIcon(imgDate);
				isValueSet = false;
			} else {
				setText(dlg.getDate());
				setIcon(null);
				isValueSet = true;
			}
		}
	}

	
	public String getAltDateString(){
		try {
			// Reparses the shown text with the printable format and reformats it as yyyy.MM.dd;
			// empty text or a parse failure gives null.
			return getText() == null || getText().length() <= 0 ? null : altDateFormat.format(dateFormat.parse(getText()));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setDate(Date date) {
		String dateStr = dateFormat.format(date);
		setText(dateStr);
		setIcon(null);
		isValueSet = true;
	}

	public boolean isDateSet() {
		return isValueSet;
	}
}
