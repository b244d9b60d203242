/*
 * Compound time editor laid out in one row: hour, minute and second IntegerFields, an AM/PM
 * spinner without arrows, and a narrow spinner used only for its arrow buttons. MyFocusListener
 * records the last focused subfield in currentField, and the arrow buttons route to
 * handleNextButtonPress and handlePrevButtonPress, which step that subfield. getTime combines the
 * fields into a Date on today's date, and the setters write the parts back individually.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class TalnetixTimeField extends JPanel {
	/**
	 * Subfield whose value the arrow buttons change; null after any focus loss, in which case the
	 * buttons do nothing.
	 */
	private JComponent currentField;

	public class MySpinnerUI extends BasicSpinnerUI {
		JButton nextButton;
		JButton prevButton;
		private boolean createButtons;

		public MySpinnerUI() {
			createButtons = false;
		}

		public MySpinnerUI(boolean createButtons) {
			this.createButtons = createButtons;
		}

		/**
		 * With createButtons false this returns null, so the spinner gets no next arrow; with
		 * true, the standard arrow also calls handleNextButtonPress.
		 */
		protected Component createNextButton() {
			if (createButtons) {
				nextButton = (JButton) super.createNextButton();
				nextButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						handleNextButtonPress(e);
					}
				});
				return nextButton;
			}
			return null;
		}

		protected Component createPreviousButton() {
			if (createButtons) {
				prevButton = (JButton) super.createPreviousButton();
				prevButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						handlePrevButtonPress(e);
					}
				});
				return prevButton;
			}
			return null;
		}
	}

	public class MyFocusListener implements FocusListener {
		public void focusLost(FocusEvent e) {
			System.out.println("Lost Focus");
			currentField = null;
		}

		public void focusGained(FocusEvent e) {
			// The source is either an IntegerField or the AM/PM editor's text field; its text is
			// selected so typing replaces it. If the spinner itself gains focus it is stored but
			// matches neither branch.
			currentField = (JComponent) e.getSource();
			if (currentField instanceof IntegerField) {
				((IntegerField) currentField).selectAll();
			} else if(currentField == ((JSpinner.DefaultEditor) amPMSpinner.getEditor()).getTextField()) {
				((JFormattedTextField)currentField).selectAll();
			}
		}
	}
	public void handleNextButtonPress(ActionEvent e) {
		System.out.println("hanldeNextButton");
		if (currentField != null) {
			System.out.println("inc Value");
			if (currentField instanceof IntegerField) {
				((IntegerField) currentField).incrementValue();
			} else if(currentField == ((JSpinner.DefaultEditor) amPMSpinner.getEditor()).getTextField()) {
				// SpinnerListModel returns null past the last entry, so PM stays PM rather than
				// wrapping to AM.
				if (amPMSpinner.getNextValue()!=null)
				amPMSpinner.getModel().setValue(amPMSpinner.getNextValue());
			}
		}
	}

	public void handlePrevButtonPress(ActionEvent e) {
		System.out.println("handlePrevButton");
		// A null currentField passes neither test, so no separate null check is needed here.
		if (currentField instanceof IntegerField) {
			((IntegerField) currentField).decrementValue();
		} else if(currentField == ((JSpinner.DefaultEditor) amPMSpinner.getEditor()).getTextField()) {
			// Going back from AM gives null, so AM stays AM.
			if (amPMSpinner.getPreviousValue()!=null)
			amPMSpinner.getModel().setValue(amPMSpinner.getPreviousValue());
		}
	}

	public static int HOUR = 0;

	public static int MINUTE = 1;

	public static int SECOND = 2;

	public static int AMPM = 3;

	private IntegerField hourField = new IntegerField(2, 1, 12);

	private IntegerField minuteField = new IntegerField(2, 0, 59);

	private IntegerField secondField = new IntegerField(2, 0, 59);

	private AMPMField amPMField = new AMPMField();

	private JSpinner amPMSpinner;

	private JSpinner buttonSpinner;

	private SpinnerNumberModel minuteSpinnerModel;

	private SpinnerListModel amPMSpinnerModel;

	public TalnetixTimeField() {
		// The AM-then-PM order makes the next value of AM be PM; getAmPm and setAmPm rely on these
		// exact strings.
		String[] amPMStrings = { "AM", "PM", }; //$NON-NLS-1$ //$NON-NLS-2$
		amPMSpinnerModel = new SpinnerListModel(Arrays.asList(amPMStrings));
		minuteSpinnerModel = new SpinnerNumberModel(0, 0, 59, 1);
		MySpinnerUI amPMUI = new MySpinnerUI(false);
		amPMSpinner = new JSpinner(amPMSpinnerModel);
		amPMSpinner.setUI(amPMUI);
		amPMSpinner.setBorder(null);
		amPMSpinner.addFocusListener(new MyFocusListener());
		((JSpinner.DefaultEditor) amPMSpinner.getEditor()).getTextField().addFocusListener(new MyFocusListener());
		MySpinnerUI buttonUI = new MySpinnerUI(true);
		// This spinner is kept only for its arrow buttons; its 0 to 59 model is not read by any
		// getter.
		buttonSpinner = new JSpinner(minuteSpinnerModel);
		buttonSpinner.setUI(buttonUI);
		buttonSpinner.setEditor(hourField);
		buttonSpinner.setBorder(null);
		hourField.setBorder(null);
		hourField.addFocusListener(new MyFocusListener());
		minuteField.setBorder(null);
		minuteField.addFocusListener(new MyFocusListener());
		secondField.setBorder(null);
		secondField.addFocusListener(new MyFocusListener());
		amPMField.setBorder(null);
		amPMField.addFocusListener(new MyFocusListener());

		hourField.setPreferredSize(new Dimension(30, 20));
		minuteField.setPreferredSize(new Dimension(30, 20));
		secondField.setPreferredSize(new Dimension(30, 20));
		amPMField.setPreferredSize(new Dimension(30, 20));
		amPMSpinner.setPreferredSize(new Dimension(30, 20));
		buttonSpinner.setPreferredSize(new Dimension(16, 20));
		buttonSpinner.setBackground(Color.WHITE);

		JLabel colon1 = new JLabel(":"); //$NON-NLS-1$
		colon1.setBackground(Color.WHITE);
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new SpringLayout());
		p.add(hourField);
		p.add(colon1);
		p.add(minuteField);
		p.add(new JLabel(":")); //$NON-NLS-1$
		p.add(secondField);
		p.add(amPMSpinner);
		p.add(buttonSpinner);

		p.setBorder(BorderFactory.createEmptyBorder(1, 3, 0, 0));
		// Seven columns in one row, matching the seven components added to p in that order.
		SpringUtilities.makeCompactGrid(p, 1, 7, 0, 0, 3, 3);
		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
	}

	/**
	 * Any value other than AM counts as 1, matching Calendar.PM, so the result can be passed
	 * straight to Calendar.AM_PM.
	 */
	public int getAmPm() {
		if (((String) amPMSpinner.getValue()).equals("AM"))
			return 0;
		return 1;
	}

	public int getHour() {
		return hourField.getIntValue();
	}

	public int getMinute() {
		return minuteField.getIntValue();
	}

	public int getSecond() {
		return secondField.getIntValue();
	}

	/**
	 * Uses the current date and the current milliseconds. Calendar.HOUR is 0 to 11, so an hour of
	 * 12 is stored as 0.
	 */
	public Date getTime() {
		Calendar calendar = Calendar.getInstance();
		// Example: hour 12 with PM gives HOUR 0 and AM_PM 1, i.e. 12:00 noon; hour 7 with PM gives
		// 19:00.
		calendar.set(Calendar.HOUR, getHour() % 12);
		calendar.set(Calendar.MINUTE, getMinute());
		calendar.set(Calendar.SECOND, getSecond());
		calendar.set(Calendar.AM_PM, getAmPm());
		return calendar.getTime();
	}

	public long getTimeInMillis() {
		return getTime().getTime();
	}

	/**
	 * 0 selects AM and any other value PM, mirroring getAmPm.
	 */
	public void setAmPm(int amPM) {
		if (amPM == 0)
			amPMSpinner.setValue(AMPMField.AM);
		else
			amPMSpinner.setValue(AMPMField.PM);
	}

	/**
	 * Same effect as setEnabled: each part is disabled, not made read-only.
	 */
	public void setEditable(boolean val) {
		amPMSpinner.setEnabled(val);
		hourField.setEnabled(val);
		minuteField.setEnabled(val);
		secondField.setEnabled(val);
		buttonSpinner.setEnabled(val);
	}

	/**
	 * Applies to each child control; super.setEnabled is not called, so the panel's own enabled
	 * state stays as it was.
	 */
	public void setEnabled(boolean val) {
		amPMSpinner.setEnabled(val);
		hourField.setEnabled(val);
		minuteField.setEnabled(val);
		secondField.setEnabled(val);
		buttonSpinner.setEnabled(val);
	}

	/**
	 * Converts a 24-hour value to 12-hour form, e.g. 13 gives 1 and 12 stays 12; 0 is passed as 0,
	 * and the AM/PM spinner is not changed, so callers set it separately.
	 */
	public void setHoursOfTheDay(int hoursOfTheDay) {
		if (hoursOfTheDay <= 12)
			hourField.setIntValue(hoursOfTheDay);
		else
			hourField.setIntValue(hoursOfTheDay - 12);

	}

	public void setMinutes(int minutes) {
		minuteField.setIntValue(minutes);
	}

	public void setSeconds(int seconds) {
		secondField.setIntValue(seconds);
	}

	public void setHours(int hours) {
		hourField.setIntValue(hours);
	}

	/**
	 * Each part goes through its own setter; hours are taken as-is in 12-hour form, unlike
	 * setHoursOfTheDay.
	 */
	public void setValues(int hours, int mins, int secs, int amPM) {
		setHours(hours);
		setMinutes(mins);
		setSeconds(secs);
		setAmPm(amPM);
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event-dispatching thread.
	 */
	private static void createAndShowTestGUI() {
		//Create and set up the window.
		JFrame frame = new JFrame("HelloWorldSwing");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.getContentPane().add(new TalnetixTimeField());
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Standalone entry point that shows the field in its own window for manual checking; closing
	 * the window exits the JVM.
	 */
	public static void main(String[] args) {
		//Schedule a job for the event dispatch thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowTestGUI();
			}
		});
	}
}
