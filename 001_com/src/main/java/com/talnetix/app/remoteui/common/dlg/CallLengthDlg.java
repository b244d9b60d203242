package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for setting min and max call length
 */
public class CallLengthDlg extends TalnetixDlg implements ActionListener, ChangeListener {
	private JSlider sldFrom, sldTo;

	private JLabel lblFrom, lblTo;

	private JLabel lblMessage;

	private JButton btnOk, btnCancel, btnReset;

	private String NOT_APPLY = Messages.getString("CallLengthDlg.not_set__1"); //$NON-NLS-1$

	private String UNIT = Messages.getString("CallLengthDlg._mins_2"); //$NON-NLS-1$

	private ImageIcon imgWarning = ImageLoader.getIcon("warn.gif"); //$NON-NLS-1$

	/**
	 * There are 17 minute values (0 to 60) plus one final "not set" slot, so slider positions run
	 * from 0 to 17.
	 */
	private static final int MAX_TIME_INTERVAL = 18;

	private String[] displayTime;

	private boolean ok;

	/**
	 * Setup the list of time for displaying to user
	 */
	private void setupDisplayTimeArray() {
		// Steps are 1 minute up to 5, then 5 minutes up to 60. For example, index 6 is "10" and
		// index 16 is "60".
		displayTime = new String[MAX_TIME_INTERVAL];

		displayTime[0] = "0"; //$NON-NLS-1$
		displayTime[1] = "1"; //$NON-NLS-1$
		displayTime[2] = "2"; //$NON-NLS-1$
		displayTime[3] = "3"; //$NON-NLS-1$
		displayTime[4] = "4"; //$NON-NLS-1$
		displayTime[5] = "5"; //$NON-NLS-1$
		displayTime[6] = "10"; //$NON-NLS-1$
		displayTime[7] = "15"; //$NON-NLS-1$
		displayTime[8] = "20"; //$NON-NLS-1$
		displayTime[9] = "25"; //$NON-NLS-1$
		displayTime[10] = "30"; //$NON-NLS-1$
		displayTime[11] = "35"; //$NON-NLS-1$
		displayTime[12] = "40"; //$NON-NLS-1$
		displayTime[13] = "45"; //$NON-NLS-1$
		displayTime[14] = "50"; //$NON-NLS-1$
		displayTime[15] = "55"; //$NON-NLS-1$
		displayTime[16] = "60"; //$NON-NLS-1$

		// Last element is ignore set, set to not set label
		displayTime[MAX_TIME_INTERVAL - 1] = NOT_APPLY;
	}

	/**
	 * Constructor
	 */
	public CallLengthDlg(JFrame root, String min, String max) {
		super(root, true);

		setupDisplayTimeArray();

		setTitle(Messages.getString("CallLengthDlg.Set_min_and_max_call_length_17")); //$NON-NLS-1$

		btnOk = new JButton(Messages.getString("CallLengthDlg.Ok_18")); //$NON-NLS-1$
		btnCancel = new JButton(Messages.getString("CallLengthDlg.Cancel_19")); //$NON-NLS-1$
		btnReset = new JButton(Messages.getString("CallLengthDlg.Reset_20")); //$NON-NLS-1$

		lblMessage = new JLabel(" "); //$NON-NLS-1$
		lblMessage.setForeground(Color.red);

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnReset.addActionListener(this);

		sldFrom = createTimeSlider();
		sldTo = createTimeSlider();

		// The labels start from the default slider values with no unit. Only later slider changes
		// add UNIT.
		lblFrom = new JLabel(displayTime[sldFrom.getValue()]);
		lblTo = new JLabel(displayTime[sldTo.getValue()]);

		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		p1.setLayout(new GridLayout(2, 1));
		p1.add(sldFrom);
		p1.add(sldTo);

		JPanel p2 = new JPanel();
		p2.setLayout(new GridLayout(2, 1));
		p2.add(new JLabel(Messages.getString("CallLengthDlg._bw__22"))); //$NON-NLS-1$
		p2.add(new JLabel(Messages.getString("CallLengthDlg._and___23"))); //$NON-NLS-1$

		JPanel p3 = new JPanel();
		p3.setLayout(new GridLayout(2, 1));
		p3.add(lblFrom);
		p3.add(lblTo);

		JPanel pc = new JPanel();
		pc.setLayout(new BorderLayout());
		pc.add(p1, BorderLayout.CENTER);

		if (LanguageBundle.getInstance().isRightToLeft()) {
			pc.add(p2, BorderLayout.EAST); // Labels on right
			pc.add(p3, BorderLayout.WEST); // Values on left
		} else {
			pc.add(p2, BorderLayout.WEST); // Labels on left
			pc.add(p3, BorderLayout.EAST); // Values on right
		}

		Border b1 = BorderFactory.createEtchedBorder();
		Border b2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		pc.setBorder(BorderFactory.createCompoundBorder(b1, b2));

		JPanel p4 = new JPanel();
		p4.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p4.add(btnReset);
		p4.add(btnOk);
		p4.add(btnCancel);

		JPanel p5 = new JPanel();
		p5.setLayout(new BorderLayout());
		p5.add(p4, BorderLayout.SOUTH);
		p5.add(lblMessage, BorderLayout.NORTH);

		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.setLayout(new BorderLayout());
		p.add(pc, BorderLayout.CENTER);
		p.add(p5, BorderLayout.SOUTH);

		setSize(260, 180);

		setResizable(false);
		setContentPane(p);
		setModal(true);

		// This must run after the sliders and labels exist, because setting a slider value fires
		// `stateChanged`, which updates them.
		setDefault(min, max);
	}

	/**
	 * Create a time slider
	 * 
	 * @return
	 */
	private JSlider createTimeSlider() {
		JSlider slider = new JSlider(0, MAX_TIME_INTERVAL - 1);
		slider.addChangeListener(this);

		return slider;
	}

	/**
	 * Set the default value to the dialog
	 * 
	 * @param min
	 * @param max
	 */
	private void setDefault(String min, String max) {
		// Inputs match by exact string. An unknown min or max leaves that slider at its default
		// position.
		for (int i = 0; i < displayTime.length; i++) {
			if (displayTime[i].equals(min))
				sldFrom.setValue(i);

			if (displayTime[i].equals(max))
				sldTo.setValue(i);
		}
	}

	/**
	 * Repopulate the the value of the sliders when value changed
	 * 
	 * @param e
	 *            Changing slider event
	 */
	public void stateChanged(ChangeEvent e) {
		// Determine which one is calling it
		JSlider source = (JSlider) e.getSource();
		int position = source.getValue();

		if (source == sldFrom) {
			// The "not set" position shows without the minutes suffix.
			if (position == MAX_TIME_INTERVAL - 1)
				lblFrom.setText(displayTime[position]);
			else
				lblFrom.setText(displayTime[position] + UNIT);
		} else if (source == sldTo) {
			if (position == MAX_TIME_INTERVAL - 1)
				lblTo.setText(displayTime[position]);
			else
				lblTo.setText(displayTime[position] + UNIT);
		}

		// Check if from selection is greater than to selection
		int interval = sldTo.getValue() - sldFrom.getValue();

		// A "not set" From value never warns. A "not set" To value (index 17) is larger than any
		// From value, so it never gives a negative interval either.
		if (sldFrom.getValue() != MAX_TIME_INTERVAL - 1 && interval < 0) {
			lblMessage.setIcon(imgWarning);
			lblMessage.setText(Messages.getString("CallLengthDlg.From_selection_is_greater_than_to_selection._24")); //$NON-NLS-1$
		} else {
			lblMessage.setText(" "); //$NON-NLS-1$
			lblMessage.setIcon(null);
		}
	}

	/**
	 * Event listener for buttons
	 * 
	 * @param e
	 *            the event.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			if (sldFrom.getValue() != MAX_TIME_INTERVAL - 1) {
				// OK is refused while To is below From, unless From is "not set".
				if (sldTo.getValue() < sldFrom.getValue()) {
					lblMessage.setText(Messages.getString("CallLengthDlg.Invalid_time_interval_26")); //$NON-NLS-1$
					return;
				}
			}

			ok = true;
			setVisible(false);
		} else if (e.getSource() == btnCancel) {
			ok = false;
			setVisible(false);
		} else if (e.getSource() == btnReset) {
			// Reset does not close the dialog. It puts both sliders on "not set", and the change
			// events then clear any warning.
			ok = false;

			sldFrom.setValue(MAX_TIME_INTERVAL - 1);
			sldTo.setValue(MAX_TIME_INTERVAL - 1);
		}
	}

	/**
	 * @return Return the selected min time
	 */
	public String getMinTime() {
		// This can return the localized "not set" text instead of a number, so callers must
		// compare against it.
		return displayTime[sldFrom.getValue()];
	}

	/**
	 * @return Return the selected max time
	 */
	public String getMaxTime() {
		return displayTime[sldTo.getValue()];
	}

	/**
	 * @return true if clicked OK
	 */
	public boolean okPressed() {
		return ok;
	}
}
