/*
 * Edits the call-recording part of a GeneralSettings object: a compression checkbox, minimum and
 * maximum recording length, maximum call lifetime, and an optional recording period chosen through
 * two clock buttons. setConfig fills the widgets and keeps the settings and profile it was given.
 * getConfig reads the widgets back into a new GeneralSettings built from those kept settings.
 * handleApply validates that result, sends it over the connection and, only on success, makes it
 * the kept settings. setConfig must run before getConfig, handleApply or handleRestore, since they
 * all use the kept settings, and the period times live only as button text between these calls.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.CheckablePanel;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.FromToTimeDlg;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.GeneralSettings;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CallSettingsView extends BaseView {

    private JLabel lblDisableCompression;
    private JCheckBox chkDisableCompression;
    private JLabel lblMinRecLength;
    private JLabel lblMaxRecLength;
    private JLabel lblMaxCallLifetime;
    private JLabel lblVoxTimeout;
    private IntegerField txtMinRecordingLength;
    private IntegerField txtMaxRecordingLength;
    private IntegerField txtMaxCallLifetime;
    private CheckablePanel recordingPeriodPanel;
    private TalnetixButton btnStartTime;
    private TalnetixButton btnEndTime;
    /**
     * Shared by both time buttons: a button shows this icon with empty text when no time is set,
     * and shows a time string with no icon otherwise.
     */
    private ImageIcon imgClock = ImageLoader.getIcon("clock.gif");

    private TRLanApplicationControl control;
    /**
     * Settings last loaded by setConfig or last applied by handleApply; getConfig builds on them
     * and handleRestore reloads them.
     */
    private GeneralSettings gs;
    private TRProfile trProfile;

    public CallSettingsView(TRLanApplicationControl control) {
        super(control);
        this.control = control;

        lblDisableCompression = new JLabel(Messages.getString("CallSettingsView.Disable_Compression")); //$NON-NLS-1$
        chkDisableCompression = new JCheckBox();

        lblMinRecLength = new JLabel(Messages.getString("CallSettingsView.Min_Recording_Length")); //$NON-NLS-1$
        txtMinRecordingLength = new IntegerField(2);

        lblMaxRecLength = new JLabel(Messages.getString("CallSettingsView.Max_Recording_Length")); //$NON-NLS-1$
        txtMaxRecordingLength = new IntegerField(3);

        lblMaxCallLifetime = new JLabel(Messages.getString("CallSettingsView.Max_Call_Lifetime")); //$NON-NLS-1$
        txtMaxCallLifetime = new IntegerField(2);

        lblVoxTimeout = new JLabel(Messages.getString("CallSettingsView.VOX_Timeout")); //$NON-NLS-1$

        FormPanel p1 = new FormPanel(10, 0, 10, 0);
        p1.setColumns(2);
        p1.addComponentLine(lblDisableCompression, chkDisableCompression);
        p1.addComponentLine(lblMinRecLength, txtMinRecordingLength);
        p1.addComponentLine(lblMaxRecLength, txtMaxRecordingLength);
        p1.addComponentLine(lblMaxCallLifetime, txtMaxCallLifetime);        
        p1.finishedAddingComponents(true);

        JLabel startTimeLbl = new JLabel(Messages.getString("CallSettingsView.Start_Time")); //$NON-NLS-1$
        btnStartTime = new TalnetixButton(imgClock);

        JLabel endTimeLbl = new JLabel(Messages.getString("CallSettingsView.End_Time")); //$NON-NLS-1$
        btnEndTime = new TalnetixButton(imgClock);

        FormPanel p2 = new FormPanel();
        p2.setColumns(2);
        p2.addComponentLine(startTimeLbl, btnStartTime);
        p2.addComponentLine(endTimeLbl, btnEndTime);
        p2.addComponentLine(new JLabel(" "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        p2.addComponentLine(new JLabel(" "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        p2.finishedAddingComponents(true);

        recordingPeriodPanel = new CheckablePanel(Messages.getString("CallSettingsView.Use_Recording_Period"), p2); //$NON-NLS-1$


        // One column with as many equal-height rows as components, so the empty JPanel takes a
        // third row below the form and the period panel.
        thePanel.setLayout(new GridLayout(0, 1));
        thePanel.add(p1);
        thePanel.add(recordingPeriodPanel);
        thePanel.add(new JPanel());

        // Both buttons share this view's actionPerformed, which tells them apart from other
        // sources by the event source.
        btnStartTime.addActionListener(this);
        btnEndTime.addActionListener(this);
    }

    public void enableView(boolean enable) {
        lblDisableCompression.setEnabled(enable);
        chkDisableCompression.setEnabled(enable);
        lblVoxTimeout.setEnabled(enable);
        lblMinRecLength.setEnabled(enable);
        lblMaxRecLength.setEnabled(enable);
        lblMaxCallLifetime.setEnabled(enable);
        txtMinRecordingLength.setEnabled(enable);
        txtMaxRecordingLength.setEnabled(enable);
        txtMaxCallLifetime.setEnabled(enable);
        recordingPeriodPanel.setEnabled(enable);

    }

    public void setConfig(GeneralSettings aConfig, TRProfile aProfile) {
        gs = aConfig;
        trProfile = aProfile;

        chkDisableCompression.setSelected(aConfig.isDisableCompression());
        // The field shows the stored maximum divided by 60 with integer division, and getConfig
        // multiplies by 60 again, so a stored 7230 shows as 120 and is saved back as 7200.
        txtMaxRecordingLength.setIntValue(gs.getMaxRecordingLength() / 60);
        txtMinRecordingLength.setIntValue(gs.getMinRecordingLength());
        txtMaxCallLifetime.setIntValue(gs.getMaxCallLifetime());
        recordingPeriodPanel.check(gs.isUseRecordingPeriod());
        
		// With a start time set, the button shows that text instead of the icon; getConfig later
		// splits this text on ":" and parses both parts, so it must stay in hours:minutes form.
		if (gs.getRecordingPeriod().isStartTimeSet()) {
			btnStartTime.setText(gs.getRecordingPeriod().getStartTime());
			btnStartTime.setIcon(null);
		} else {
			btnStartTime.setIcon(imgClock);
			btnStartTime.setText(""); //$NON-NLS-1$
		}
		
		if (gs.getRecordingPeriod().isEndTimeSet()) {
			btnEndTime.setText(gs.getRecordingPeriod().getEndTime());
			btnEndTime.setIcon(null);
		} else {
			btnEndTime.setIcon(imgClock);			
			btnEndTime.setText(""); //$NON-NLS-1$
		}

        
        allowUpdate(true);
    }

    public GeneralSettings getConfig() {

        // Converts the field back to the stored scale: a field value of 90 becomes 5400, which
        // handleApply divides by 60 again to check the range.
        int maxRecLength = txtMaxRecordingLength.getIntValue() * 60;
        int minRecLength = txtMinRecordingLength.getIntValue();
        int maxCallLifetime = txtMaxCallLifetime.getIntValue();
        boolean useRecPeriod = recordingPeriodPanel.isChecked();

        // Unset times stay 0, so a button with empty text saves as 0 hours 0 minutes.
        int startHours = 0;
        int startMinutes = 0;
        int endHours = 0;
        int endMinutes = 0;

        // Empty button text splits into a single empty string, so the length check on part 0 below
        // stops evaluation before part 1 is read; "08:30" splits into "08" and "30" and parses to
        // 8 and 30.
        String [] startTime = btnStartTime.getText().split(":"); //$NON-NLS-1$
        String [] endTime = btnEndTime.getText().split(":"); //$NON-NLS-1$
        
        if (startTime != null && startTime[0].length() > 0 && startTime[1].length() > 0) {
        	startHours = Integer.parseInt(startTime[0]);
        	startMinutes = Integer.parseInt(startTime[1]);
        }
        
        if (endTime != null && endTime[0].length() > 0 && endTime[0].length() > 0) {
        	endHours = Integer.parseInt(endTime[0]);
        	endMinutes = Integer.parseInt(endTime[1]);
        }
        

        // Starts from settings built from gs, so setConfig must have run first; only the fields
        // set below are taken from the widgets.
        GeneralSettings newGs = new GeneralSettings(gs);
        newGs.setDisableCompression(chkDisableCompression.isSelected());
        newGs.setMaxRecordingLength(maxRecLength);
        newGs.setMinRecordingLength(minRecLength);
        newGs.setMaxCallLifetime(maxCallLifetime);
        newGs.setUseRecordingPeriod(useRecPeriod);
        
        
        // The period times are written whether or not the recording period is checked.
        newGs.getRecordingPeriod().setStartHours(startHours);
        newGs.getRecordingPeriod().setStartMinutes(startMinutes);
        newGs.getRecordingPeriod().setEndHours(endHours);
        newGs.getRecordingPeriod().setEndMinutes(endMinutes);
        

        return (newGs);
    }

    /**
     * Checks the edited settings before sending them: a minimum above 19, or a maximum that
     * divides by 60 to 0 or to more than 150, shows an error dialog and returns APPLY_FAILED
     * without contacting the configuration service. An InvalidSettingsException from the service
     * also returns APPLY_FAILED, with no dialog, while security, connection and remote exceptions
     * propagate to the caller.
     */
    int handleApply(Connection con, String[] lineIds) throws
            com.talnetix.base.exception.SecurityException, ConnectionException, RemoteException {

        GeneralSettings newGs = getConfig();

        //--- Validate min and max recording lengths.
        if (newGs.getMinRecordingLength() > 19) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("CallSettingsView.The_minimum_recording_length_limits"), //$NON-NLS-1$
                    Messages.getString("CallSettingsView.Invalid_settings"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }

        // Integer division of the stored value: a stored 59 gives 0 and is rejected, 9059 gives
        // 150 and passes, and 9060 gives 151 and is rejected.
        int maxRecLength = newGs.getMaxRecordingLength() / 60;

        if ((maxRecLength == 0) || (maxRecLength > 150)) {
            JOptionPane.showMessageDialog(
                    this,
                    Messages.getString("CallSettingsView.Maximum_recording_length_limits"), //$NON-NLS-1$
                    Messages.getString("CallSettingsView.Invalid_settings"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }

        //--- changes are valid so put them to the repository.

        try {
            // Sends the settings with the connection's security key; gs is replaced only if this
            // call returns normally.
            con.getConfigurationService().setGeneralSettings(con.
                    getSecurityKey(), newGs);
        } catch (InvalidSettingsException e) {
            return APPLY_FAILED;
        }

        // From here on, handleRestore and later getConfig calls start from the applied settings.
        gs = newGs;
        return APPLY_SUCCESS;
    }

    /**
     * Discards unapplied edits by refilling every widget from the kept settings and profile.
     */
    void handleRestore() {
        setConfig(gs, trProfile);

    }
    
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnStartTime || ae.getSource() == btnEndTime) {
        	// Either button opens one dialog seeded with both current button texts, so start and
        	// end are always edited together; an empty text stands for no time yet.
        	FromToTimeDlg dlg = new FromToTimeDlg(control.getRootFrame(),btnStartTime.getText(),btnEndTime.getText());
        	dlg.setAllowToBeforeFrom(false);
        	// Places the dialog 83 pixels right of and 2 pixels above the start button's screen
        	// position; getLocationOnScreen requires the button to be showing on screen.
        	Point p = btnStartTime.getLocationOnScreen();
        	p.translate(83, -2);
        	dlg.setLocation(p);
        	dlg.show();
        	// Buttons change only when OK was pressed; a null time from the dialog resets that
        	// button to the icon and empty text, which getConfig saves as 0 hours 0 minutes.
        	if (dlg.okPressed()) {
        		if (dlg.getFromTime() != null) {
        			btnStartTime.setText(dlg.getFromTime());
        			btnStartTime.setIcon(null);
        		} else {
        			btnStartTime.setIcon(imgClock);
        			btnStartTime.setText(""); //$NON-NLS-1$
        		}
        		if (dlg.getToTime() != null) {
        			btnEndTime.setText(dlg.getToTime());
        			btnEndTime.setIcon(null);
        		} else {
        			btnEndTime.setIcon(imgClock);
        			btnEndTime.setText(""); //$NON-NLS-1$
        		}
        	}
        } else {
            // Events from any other source go to BaseView's own handling.
            super.actionPerformed(ae);
        }
    }
}
