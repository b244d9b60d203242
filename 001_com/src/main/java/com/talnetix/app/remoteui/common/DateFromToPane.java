/*
 * Builds a four-row form of two date buttons and two time buttons and reads a from/to date and
 * time range back from them. The date buttons take their own input. The two time buttons share one
 * from/to time dialog, opened by actionPerformed, which writes both times back at once. A button
 * either shows its value as text with no icon and is flagged set, or shows its icon with no text
 * and is flagged unset. The getters turn blank text into null.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.dlg.FromToTimeDlg;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class DateFromToPane extends FormPanel implements ActionListener {

	private TalnetixDateButton btnDateFrom;
	private TalnetixDateButton btnDateTo;
	private TalnetixButton btnTimeFrom;
	private TalnetixButton btnTimeTo;
	/**
	 * Each icon is loaded once for the class; clockImg is also the placeholder restored on a time
	 * button when its value is cleared.
	 */
	private static ImageIcon dateImg=ImageLoader.getIcon("Date.gif");
	private static ImageIcon clockImg=ImageLoader.getIcon("clock.gif");
	private JFrame parent;
	
	public DateFromToPane(JFrame parent) {
		super();
		this.parent=parent;
		btnDateFrom = new TalnetixDateButton(parent);
		btnDateTo = new TalnetixDateButton(parent);
		
		btnTimeFrom = new TalnetixButton(clockImg);
		btnTimeTo = new TalnetixButton(clockImg);
		
		btnTimeFrom.addActionListener(this);
		btnTimeTo.addActionListener(this);
		
		addComponentLine(new JLabel(Messages.getString("DateFromToPane.Date_from___5")),btnDateFrom); //$NON-NLS-1$
		addComponentLine(new JLabel(Messages.getString("DateFromToPane.Date_to___6")),btnDateTo); //$NON-NLS-1$
		addComponentLine(new JLabel(Messages.getString("DateFromToPane.Time_from___7")),btnTimeFrom); //$NON-NLS-1$
		addComponentLine(new JLabel(Messages.getString("DateFromToPane.Time_to___8")),btnTimeTo); //$NON-NLS-1$
		// Four rows and FormPanel's default of two columns give a 4x2 GridLayout with equal cells.
		finishedAddingComponents(true);
		setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));	
	}

	//called when time from or time to button is clicked. 
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnTimeFrom || ae.getSource() == btnTimeTo) {
			FromToTimeDlg dlg = new FromToTimeDlg(parent, btnTimeFrom.getText(), btnTimeTo.getText());
			// The dialog is placed against the from button whichever button was clicked, 83 pixels
			// right of and 2 pixels above its top-left corner.
			Point p = btnTimeFrom.getLocationOnScreen();
			p.translate(83, -2);
			dlg.setLocation(p);
			dlg.show();
			// Results apply only on OK. A null time restores the clock icon and clears the set
			// flag, so getTimeFrom, getTimeTo and isTimeSet treat that end as empty.
			if (dlg.okPressed()) {
					if (dlg.getFromTime()!=null){
						btnTimeFrom.setText(dlg.getFromTime());
						btnTimeFrom.setIcon(null);
						btnTimeFrom.setValueSet(true);
					}
					else{
						btnTimeFrom.setIcon(clockImg);
						btnTimeFrom.setText(null);
						btnTimeFrom.setValueSet(false);
					}
					
					if (dlg.getToTime()!=null){
						btnTimeTo.setText(dlg.getToTime());
						btnTimeTo.setIcon(null);
						btnTimeTo.setValueSet(true);
					}
					else{
						btnTimeTo.setIcon(clockImg);
						btnTimeTo.setText(null);
						btnTimeTo.setValueSet(false);
					}
			}
		}
	}
	
	public void setDefaultDates(String from, String to){
		if (from!=null){
			btnDateFrom.setText(from);
			btnDateFrom.setIcon(null);
			btnDateFrom.setValueSet(true);
		}else{
			btnDateFrom.setIcon(dateImg);
			btnDateFrom.setText(null);
			btnDateFrom.setValueSet(false);
		}
		
		if (to!=null){
			btnDateTo.setText(to);
			btnDateTo.setIcon(null);
			btnDateTo.setValueSet(true);
		}
		else{
			btnDateTo.setIcon(dateImg);
			btnDateTo.setText(null);
			btnDateTo.setValueSet(false);
		}
	}
	
	/**
	 * Reads the button's alternate date string rather than its label text; empty or
	 * whitespace-only values come back as null.
	 */
	public String getDateFrom(){
		String time=btnDateFrom.getAltDateString();
		if (time != null && time.trim().length() > 0)
			return time;
		return null;
	}

	public String getDateTo(){
		String time=btnDateTo.getAltDateString();
		if (time != null && time.trim().length() > 0)
			return time;
		return null;
	}
	
	public String getTimeFrom(){
		String time=btnTimeFrom.getText();
		if (time != null && time.trim().length() > 0)
			return time;
		return null;
	}
	
	public String getTimeTo(){
		String time=btnTimeTo.getText();
		if (time != null && time.trim().length() > 0)
			return time;
		return null;
	}
	
	/**
	 * True when either end of the date range is set, so a one-sided range counts as set.
	 */
	public boolean isDateSet(){
		if (btnDateFrom.isDateSet() || btnDateTo.isDateSet())
			return true;
		return false;
	}
	
	public boolean isTimeSet(){
		if (btnTimeFrom.isValueSet() || btnTimeTo.isValueSet())
			return true;
		return false;
	}
	
	
}
