/*
 * Shows the current date and time on a flat button, refreshed by a Swing timer once a second. The
 * timer and the button both send their events to actionPerformed, which tells them apart by
 * source. Ticks format the time into the button text, and clicks switch between the long and short
 * display. updateDateFormat rebuilds the formatter for the chosen display and the current
 * LanguageBundle locale.
 */
package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

public class ClockPane extends JPanel implements ActionListener {

	JButton btnTime;
	
	public static final String LONG = "EEE, d MMM yyyy hh:mm:ss aaa";
	public static final String SHORT = "HH:mm:ss";

	/**
	 * Only ever holds the LONG or SHORT constant, compared by reference; the pattern text itself
	 * is not used for formatting.
	 */
	private String displayFormat = LONG;	//default
	
	private DateFormat dateFormat;

	public ClockPane(){
		btnTime = new JButton();
		btnTime.setFont(new Font("Dialog", Font.BOLD, 15));
		btnTime.setForeground(Color.darkGray);
		btnTime.addActionListener(this);
		Border blankBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);
		btnTime.setBorder(blankBorder);
		btnTime.setBorderPainted(false);
		btnTime.setToolTipText(Messages.getString("ClockPane.Click_to_change_display_format_4"));
		btnTime.setRolloverEnabled(true);
		
		setLayout(new BorderLayout());
		add(btnTime, BorderLayout.CENTER);
		
		// Must run before the timer starts, since each tick uses dateFormat.
		updateDateFormat();
		
		int delay = 1000;
		Timer timer = new Timer(delay, this);
		timer.start();
		
	}

	
	private void updateDateFormat(){
		
		if(displayFormat == LONG){
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, LanguageBundle.getInstance().getLocale());	
		}else {
			dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, LanguageBundle.getInstance().getLocale());
		}
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof Timer) {
			
			Calendar c = Calendar.getInstance();
			Date timeNow = c.getTime();
			StringBuffer sb = new StringBuffer();
			sb = dateFormat.format(timeNow, sb, new FieldPosition(0));
			btnTime.setText(sb.toString());
			timeNow = null;
			
		} else if(evt.getSource() instanceof JButton) {
			// The new format appears at the next tick, up to a second later. The locale is also
			// read again here.
			displayFormat = (displayFormat == LONG) ? SHORT : LONG;
			updateDateFormat();
		}
	}
}
