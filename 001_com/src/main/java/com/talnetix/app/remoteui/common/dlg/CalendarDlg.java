/*
 * Shows a modal month grid for picking a date and reports the choice through getDate and
 * isDateSet. The constructor parses the incoming string into calendar and keeps an untouched copy
 * in originalCalendar for highlighting. It then builds the month label, the day grid and the
 * Today/None buttons. The navigation buttons roll calendar by one month and redraw the label and
 * the grid. Clicking a day, Today or None writes the result into lblMonthYear and hides the dialog
 * with dateSet true, so callers read getDate after the modal dialog returns.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.TalnetixLabel;
import com.talnetix.base.util.DateTimeFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * A dialog to select a date.
 */
public class CalendarDlg extends JDialog implements ActionListener {

	/**
	 * Header labels in grid order; the first column must hold the weekday whose
	 * Calendar.DAY_OF_WEEK is 1, because updateDays places the 1st of the month at column
	 * DAY_OF_WEEK minus one.
	 */
	private String[] days = { Messages.getString("CalendarDlg.S_1"), Messages.getString("CalendarDlg.M_2"), Messages.getString("CalendarDlg.T_3"), Messages.getString("CalendarDlg.W_4"), Messages.getString("CalendarDlg.T_5"), Messages.getString("CalendarDlg.F_6"), Messages.getString("CalendarDlg.S_7") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/**
	 * This is the displayed month; navigation, updateDays and day clicks all change it in place.
	 */
	private Calendar calendar;

	/**
	 * Copy of the initial date that is never changed and is used only to paint that day red.
	 */
	private Calendar originalCalendar;

	/**
	 * Shows a formatted date and also holds the result: getDate returns its text, which is empty
	 * after None.
	 */
	private JLabel lblMonthYear;

	private TalnetixButton btnForward, btnBackward, btnToday, btnNone;

	private JPanel pnlDays;

	/**
	 * Becomes true only when a day, Today or None is chosen, so closing the window any other way
	 * leaves it false.
	 */
	private boolean dateSet;

	/**
	 * Initialised before the constructor body runs, so parseStringToCalendar can already use it.
	 */
	DateFormat dateFormat = DateTimeFormatter.getPrintableDateFormat();

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            Parent Frame.
	 * @param date
	 *            The initially selected date.
	 * 
	 */
	public CalendarDlg(JFrame owner, String date) {
		super(owner, true);

		dateSet = false;

		calendar = parseStringToCalendar(date);
		// Cloned because calendar is reset and rolled while browsing; sharing one object would
		// move the highlighted date.
		originalCalendar = (Calendar) calendar.clone();

		getContentPane().add(createCalendar());
		setSize(180, 230);

		// -----------------------------------------
		// Calendar has more width in Arabic languages - adjust
		if (LanguageBundle.getInstance().isArabicGregorian() || LanguageBundle.getInstance().isArabicIslamic()) {
			setSize(310, 230);
		}

		setResizable(true);
		setTitle(Messages.getString("CalendarDlg.Calendar_9")); //$NON-NLS-1$
	}

	/**
	 * Parse the date string to a date.
	 * 
	 * @param date
	 * @return
	 */
	private Calendar parseStringToCalendar(String date) {
		// Null or empty input gives the current date and time; a string the format cannot parse
		// also ends up as now, because temp is returned unchanged after the exception.
		if (date == null || date.length() == 0) {
			return Calendar.getInstance();
		}
		Calendar temp = Calendar.getInstance();
		try {
			Date d = dateFormat.parse(date);
			temp.setTime(d);
		} catch (ParseException pe) {
			System.out.println("Invalid date string : " + date); //$NON-NLS-1$
		}
		return temp;
	}

	private JPanel createCalendar() {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());

		// The label panel is built first: updateMonthYear needs calendar still on its original
		// day, and updateDays inside createDayPanel then moves it to the 1st and rolls it.
		p.add(createMonthYearPanel(), BorderLayout.NORTH);
		p.add(createDayPanel(), BorderLayout.CENTER);
		p.add(createButtonPanel(), BorderLayout.SOUTH);

		return p;
	}

	private JPanel createMonthYearPanel() {
		lblMonthYear = new JLabel("", SwingConstants.CENTER); //$NON-NLS-1$
		lblMonthYear.setFont(new Font("Arial", Font.BOLD, 11)); //$NON-NLS-1$

		updateMonthYear(calendar);

		btnForward = new TalnetixButton();
		btnBackward = new TalnetixButton();

		btnForward.setText(">>"); //$NON-NLS-1$
		btnBackward.setText("<<"); //$NON-NLS-1$
		btnForward.addActionListener(this);
		btnBackward.addActionListener(this);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());

		p.add(btnBackward, BorderLayout.WEST);
		p.add(lblMonthYear);
		p.add(btnForward, BorderLayout.EAST);

		return p;
	}

	private JPanel createDayPanel() {
		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		p1.setLayout(new GridLayout(1, 7));

		for (int i = 0; i < days.length; i++) {
			p1.add(getWeekDayLabel(days[i]));
		}

		pnlDays = new JPanel();
		// Six rows of seven give 42 cells, enough for a leading partial week plus a 31-day month.
		pnlDays.setLayout(new GridLayout(6, 7));
		pnlDays.setBackground(Color.white);

		updateDays(calendar);

		JPanel p = new JPanel();
		Border b1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border b2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		p.setBorder(BorderFactory.createCompoundBorder(b1, b2));
		p.setLayout(new BorderLayout());
		p.add(p1, BorderLayout.NORTH);
		p.add(pnlDays, BorderLayout.CENTER);

		return p;
	}

	public String getDate() {
		// Returns the label text, so before any choice this is the displayed calendar's formatted
		// date rather than a selection.
		return lblMonthYear.getText();
	}

	private JPanel createButtonPanel() {
		btnToday = new TalnetixButton();
		btnToday.setText(Messages.getString("CalendarDlg.Today_15")); //$NON-NLS-1$
		btnToday.addActionListener(this);

		btnNone = new TalnetixButton();
		btnNone.setText(Messages.getString("CalendarDlg.None_16")); //$NON-NLS-1$
		btnNone.addActionListener(this);

		JPanel p = new JPanel();
		p.setLayout(new GridLayout(1, 2));
		p.add(btnToday);
		p.add(btnNone);

		return p;
	}

	private JLabel getWeekDayLabel(String day) {
		JLabel label = new JLabel(day, SwingConstants.CENTER);
		label.setFont(new Font("Dialog", Font.BOLD, 11)); //$NON-NLS-1$

		return label;
	}

	/**
	 * Get a selectable day label.
	 * 
	 * @param day
	 * @param currentMonth
	 * @return
	 */
	public TalnetixLabel getDayLabel(int day, boolean currentMonth) {
		TalnetixLabel label = new TalnetixLabel();
		label.setText(String.valueOf(day));

		// Only current-month cells get a click listener; the grey filler cells do nothing when
		// clicked.
		if (!currentMonth) {
			label.setForeground(Color.lightGray);
		} else {
			label.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					String day = ((JLabel) me.getSource()).getText();

					// The day number comes from the label text, so the month and year are those
					// currently held in calendar.
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

					String str = dateFormat.format(calendar.getTime());
					lblMonthYear.setText(str);
					closeWindow();
				}
			});
		}

		return label;
	}

	private void closeWindow() {
		dateSet = true;
		setVisible(false);
	}

	public boolean isDateSet() {
		return dateSet;
	}

	/**
	 * Update select month and year label.
	 */
	private void updateMonthYear(Calendar calendar) {
		String str = dateFormat.format(calendar.getTime());
		lblMonthYear.setText(str);
	}

	/**
	 * Update the available days in the dialog.
	 * 
	 */
	private void updateDays(Calendar calendar) {
		calendar.set(Calendar.DATE, 1);

		// Move to the beginning day of the month
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// roll never changes the month, so going back dayOfWeek days from the 1st wraps to the end
		// of the same month. Example: a 31-day month starting on Wednesday (DAY_OF_WEEK 4) rolls
		// from 1 to 28; the loop then rolls to 29, 30 and 31 in grey and reaches 1 in the fourth
		// column.
		calendar.roll(Calendar.DAY_OF_MONTH, -dayOfWeek);

		int whichDay = calendar.get(Calendar.DAY_OF_MONTH);
		int whichMonth = calendar.get(Calendar.MONTH);
		int whichYear = calendar.get(Calendar.YEAR);

		int originalDay = originalCalendar.get(Calendar.DAY_OF_MONTH);
		int originalMonth = originalCalendar.get(Calendar.MONTH);
		int originalYear = originalCalendar.get(Calendar.YEAR);

		pnlDays.removeAll();

		boolean currentMonth = false;

		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				calendar.roll(Calendar.DAY_OF_MONTH, 1);

				int day = calendar.get(Calendar.DAY_OF_MONTH);

				// Each time the rolled day wraps to 1 the flag flips: on at the start of the
				// month, then off again for the trailing grey cells; within 42 cells it flips at
				// most twice.
				if (day == 1) {
					currentMonth = !currentMonth;
				}

				JLabel lblDay = getDayLabel(day, currentMonth);

				// whichMonth and whichYear were read once above, which holds because roll keeps
				// both fixed during the loop.
				if (currentMonth == true) {
					whichDay = calendar.get(Calendar.DAY_OF_MONTH);
					if (whichDay == originalDay && whichMonth == originalMonth && whichYear == originalYear) {
						lblDay.setForeground(Color.red);
					}
				}

				pnlDays.add(lblDay);
			}
		}

		// Revalidates after the cells are replaced so that the grid lays out the new labels.
		pnlDays.validate();
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnForward) {
			// roll wraps the month without carrying into the year, so landing on January means
			// December was passed and the year is rolled by hand; for example, December 2020 rolls
			// to January 2020 and then to January 2021.
			calendar.roll(Calendar.MONTH, true);
			if (calendar.get(Calendar.MONTH) == Calendar.JANUARY)
				calendar.roll(Calendar.YEAR, true);

			updateMonthYear(calendar);
			updateDays(calendar);
		} else if (ae.getSource() == btnBackward) {
			// This mirrors the forward case: January rolls to December of the same year, so the
			// year is rolled back.
			calendar.roll(Calendar.MONTH, false);
			if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER)
				calendar.roll(Calendar.YEAR, false);

			updateMonthYear(calendar);
			updateDays(calendar);
		} else if (ae.getSource() == btnNone) {
			// An empty label text tells the caller that no date was chosen, while dateSet still
			// becomes true.
			lblMonthYear.setText(""); //$NON-NLS-1$
			closeWindow();
		} else if (ae.getSource() == btnToday) {
			// Today uses a fresh Calendar and ignores the displayed month.
			Calendar now = Calendar.getInstance();
			String today = dateFormat.format(now.getTime());

			lblMonthYear.setText(today);
			closeWindow();
		}
	}
}
