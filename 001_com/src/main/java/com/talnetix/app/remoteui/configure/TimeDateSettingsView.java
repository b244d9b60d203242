/*
 * Edits the recorder's date, time, NTP servers and time zone and sends them to the configuration
 * service. Two checkable panels share one ButtonGroup, so either manual time or network clock sync
 * is chosen. setConfig fills the form from a TimeDateSettings and turns the 24-hour time into a
 * 12-hour value with AM/PM. getConfig builds a new settings object, turning the time back into
 * 24-hour form and joining area and city into one zone id. handleApply sends that object and
 * reloads the server's values if they are rejected.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixDateButton;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.TalnetixTimeField;
import com.talnetix.app.remoteui.common.CheckablePanel;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.util.Environment;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TimeDateSettingsView extends BaseView {
	
	private TalnetixTimeField timeField = new TalnetixTimeField();
	private IPFields ntpAddress1 = new IPFields("0.0.0.0");
	private IPFields ntpAddress2 = new IPFields("0.0.0.0");
	private JCheckBox chkSyncToUserTime;
	private TalnetixDateButton btnDate;
	/**
	 * The city list depends on the chosen area and is refilled by handleTZAreaChanged.
	 */
	private JComboBox cboTimeZoneArea, cboTimeZoneCity;
	
	private CheckablePanel chkPanel;
	private CheckablePanel chkNetworkSyncPanel;
	
	private TRLanApplicationControl control;
	
	private TRProfile trProfile;
	private TimeDateSettings config;

	/**
	 * The first part of a zone id such as "Europe/London"; the area combo offers only these
	 * values.
	 */
	public static String[] TIME_ZONE_AREAS = {"Africa", "America", "Antarctica", "Arctic", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific"};
	
	
	public TimeDateSettingsView(TRLanApplicationControl control) {
		super(control);
		this.control = control;
		
		cboTimeZoneArea = new JComboBox(TIME_ZONE_AREAS);
		
		cboTimeZoneArea.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleTZAreaChanged();
			}
		});
		
		cboTimeZoneCity = new JComboBox();
		
		FormPanel timeZonePanel = new FormPanel();
		timeZonePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0,0,10,0),
                BorderFactory.createTitledBorder(Messages.getString("TimeDateSettingsView.TimeZone")))); //$NON-NLS-1$
		
		timeZonePanel.setColumns(2);
		JLabel timeZoneLbl = new JLabel(Messages.getString("TimeDateSettingsView.Time_Zone_Area__3")); //$NON-NLS-1$
		JLabel timeZoneCityLbl = new JLabel(Messages.getString("TimeDateSettingsView.Time_Zone_City__4")); //$NON-NLS-1$
		timeZonePanel.addComponentLine(timeZoneLbl, cboTimeZoneArea);
		timeZonePanel.addComponentLine(timeZoneCityLbl, cboTimeZoneCity);
		
		SpringUtilities.makeCompactGrid(timeZonePanel, 2, 2, 0, 0, 15, 5);

		// The override passes setEnabled on to each child, so disabling this row also disables
		// timeField inside it.
		JPanel timeFieldPanel = new JPanel(new BorderLayout()) {
			@Override
			public void setEnabled(boolean enable) {
				for (int i=0; i < getComponentCount(); i++) {
					getComponent(i).setEnabled(enable);
				}
			}
			
		};
		timeFieldPanel.setBorder(BorderFactory.createEmptyBorder(2, 31, 2, 31));
		timeFieldPanel.add(timeField);
		
		btnDate = new TalnetixDateButton(control.getRootFrame());
		
		FormPanel p1 = new FormPanel();
		JLabel dateLbl = new JLabel(Messages.getString("TimeDateSettingsView.Date_2")); //$NON-NLS-1$
		JLabel timeLbl = new JLabel(Messages.getString("TimeDateSettingsView.Time_3")); //$NON-NLS-1$
		p1.addComponentLine(dateLbl, btnDate);
		p1.addComponentLine(timeLbl, timeFieldPanel);
		
		SpringUtilities.makeCompactGrid(p1, 2, 2, 0, 0, 15, 5);
		
		FormPanel networkSyncPanel = new FormPanel();
		JLabel ntp1Lbl = new JLabel(Messages.getString("TimeDateSettingsView.NTP_Address_1_5")); //$NON-NLS-1$
		JLabel ntp2Lbl = new JLabel(Messages.getString("TimeDateSettingsView.NTP_Address_2_6")); //$NON-NLS-1$
		networkSyncPanel.addComponentLine(ntp1Lbl, ntpAddress1);
		networkSyncPanel.addComponentLine(ntp2Lbl, ntpAddress2);
		
		SpringUtilities.makeCompactGrid(networkSyncPanel, 2, 2, 0, 0, 15, 5);
		
		ButtonGroup checkGroup = new ButtonGroup();
		
		chkPanel = new CheckablePanel(Messages.getString("TimeDateSettingsView.Synchronise_with_time_5"), p1); //$NON-NLS-1$
		chkPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		
		chkNetworkSyncPanel = new CheckablePanel(Messages.getString("TimeDateSettingsView.Synchronise_with_Network_Clock_1"), networkSyncPanel); //$NON-NLS-1$
		
		// Grouping the two panel checkboxes makes them exclusive: checking one clears the other.
		checkGroup.add(chkPanel.getCheckBox());
		checkGroup.add(chkNetworkSyncPanel.getCheckBox());
		
		JPanel timeAndDatePanel = new JPanel(new BorderLayout());
		timeAndDatePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimeDateSettingsView.TimeAndDate"))); //$NON-NLS-1$
		
		timeAndDatePanel.add(chkNetworkSyncPanel, BorderLayout.CENTER);
		timeAndDatePanel.add(chkPanel, BorderLayout.NORTH);
		
		thePanel.setBorder(BorderFactory.createEmptyBorder(20, 55, 20, 55));
		thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.Y_AXIS));
		thePanel.add(timeAndDatePanel);
		thePanel.add(timeZonePanel);
		
	}	
	
	public void enableView(boolean enable) {
		timeField.setEnabled(enable);
		ntpAddress1.setEnabled(enable);
		ntpAddress2.setEnabled(enable);
		chkNetworkSyncPanel.setEnabled(enable);
		if (chkSyncToUserTime != null)
			chkSyncToUserTime.setEnabled(enable);
		btnDate.setEnabled(enable);
		cboTimeZoneArea.setEnabled(enable);
		cboTimeZoneCity.setEnabled(enable);
		chkPanel.setEnabled(enable);
	}
	
	/**
	 * Reads the property "time_zones_" + area and splits it on "%"; for example "London%Paris"
	 * gives {"London", "Paris"}. The property must exist for the tokenizer to have text to split.
	 */
	public static String[] getTimeZoneList(String area) {
		String zones = Environment.getInstance().getProperty("time_zones_" + area);
		StringTokenizer st = new StringTokenizer(zones, "%");
		String[] list = new String[st.countTokens()];
		for (int i=0; i < list.length; i++)
			list[i] = st.nextToken();
		return list;
	}

	public String getDate() {
		// Button text shorter than 3 characters is taken to mean no date is set, and null is
		// returned.
		if (btnDate.getText().length() < 3) {
			return null;
		}
		return btnDate.getText();
	}
	
    public void setConfig(TimeDateSettings aConfig,TRProfile aProfile) {
		
		// A null config leaves both the form and the stored config unchanged.
		if (aConfig == null)
			return;
		
		this.config = aConfig;
		this.trProfile = aProfile;
		
		// Both boxes are set from the same flag, so exactly one of them ends up checked.
		chkNetworkSyncPanel.check(config.isUseNTP());
		chkPanel.check(!config.isUseNTP());
		
		Date date = DateTimeFormatter.parseDateTime(config.getDate());
		btnDate.setDate(date);
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12: 00:30 becomes 12:30 AM and 12:30
		// becomes 12:30 PM.
		int hour = c.get(Calendar.HOUR);
		if (hour == 0)
			hour = 12;
		timeField.setHoursOfTheDay(hour);
		timeField.setAmPm(c.get(Calendar.AM_PM));
		
		timeField.setMinutes(c.get(Calendar.MINUTE));
		timeField.setSeconds(c.get(Calendar.SECOND));
		
		initTimeZone(config.getTimeZone());
		
		String ntpAddr1Str = config.getNtpServerAddress();
		if (ntpAddr1Str != null && ntpAddr1Str.length() > 0) {
			ntpAddress1.setAddress(ntpAddr1Str);
		}
		
		String ntpAddr2Str = config.getNtpServer2Address();
		if (ntpAddr2Str != null && ntpAddr2Str.length() > 0)
			ntpAddress2.setAddress(ntpAddr2Str);
		allowUpdate(true);
		
	}
	
	public void initTimeZone(String timezone) {
		if (timezone == null)
			return; // the recorder could not read its clock file
		// "America/Argentina/Buenos_Aires" gives area "America" and city "Argentina/Buenos_Aires";
		// an id with no slash changes neither combo, and four or more parts select an empty city.
		String[] tzParts = timezone.split("/");
		if (tzParts.length > 1) {
			cboTimeZoneArea.setSelectedItem(tzParts[0]);
			// The cities must be refilled for the new area before the city is selected, or the
			// city would not be found in the list.
			handleTZAreaChanged();
			String city = "";
			if (tzParts.length == 2)
				city = tzParts[1];
			if (tzParts.length == 3)
				city = tzParts[1] + "/" + tzParts[2];
			
			cboTimeZoneCity.setSelectedItem(city);
		}
	}
	
	public void handleTZAreaChanged() {
		String area = (String)cboTimeZoneArea.getSelectedItem();
		DefaultComboBoxModel comboModel = (DefaultComboBoxModel)cboTimeZoneCity.getModel();
		
		// A no-argument JComboBox uses a DefaultComboBoxModel, which is why the cast is valid; the
		// old cities are cleared before the new area's cities are added.
		comboModel.removeAllElements();
		
		String cities[] = EmbedConstants.getTimeZoneList(area);
		for (int i=0; i < cities.length; i++)
			comboModel.addElement(cities[i]);
	}
	
	public TimeDateSettings getConfig() {
		// A new object is built from the widgets alone; the stored config is not touched.
		TimeDateSettings config = new TimeDateSettings();
		
		config.setNtpServerAddress(ntpAddress1.getAddress());
		config.setNtpServer2Address(ntpAddress2.getAddress());
		
		config.setUseNTP(chkNetworkSyncPanel.isChecked());
		
		String tz = (String)cboTimeZoneArea.getSelectedItem() + "/" + (String)cboTimeZoneCity.getSelectedItem();
		System.out.println("Settings timzone to " + tz);
		config.setTimeZone(tz);
		
		// Convert the 12-hour field value to a 24-hour value
		int hour = timeField.getHour();
		
		if (timeField.getAmPm() == Calendar.PM) {
			if (hour != 12) 
				hour += 12;
		}
		
		if (timeField.getHour() == 12 && timeField.getAmPm() == Calendar.AM)
			hour = 0;
		
		// The hour is added as a plain int, so 9 AM is written as 9, not 09.
		String dateStr = btnDate.getAltDateString() + " " + hour + ":" + timeField.getMinute() + ":" + timeField.getSecond();
		config.setDate(dateStr);
		
		return config;
	}
	
	int handleApply(Connection con, String[] lineIds)
			throws ConnectionException, com.talnetix.base.exception.SecurityException, RemoteException {
		TimeDateSettings backup = config;
		// This local value shadows the field, so the stored config keeps the values from the last
		// setConfig, and handleRestore shows those.
		TimeDateSettings config = getConfig();
		
		try {
			con.getConfigurationService().setTimeDateSettings(con.getSecurityKey(), config);
		} catch (InvalidSettingsException e) {
			JOptionPane.showMessageDialog(control.getRootFrame(),
					e.getMessage(),
					Messages.getString("TimeDateSettingsView.update_failed"),
					JOptionPane.ERROR_MESSAGE);
			// After a rejection the form is reloaded from the recorder so that it shows the values
			// actually in force; errors from that reload propagate.
			setConfig(con.getConfigurationService().getTimeDateSettings(con.getSecurityKey()), trProfile);
			return APPLY_FAILED;
		}
		
		return APPLY_SUCCESS;
	}
	
	void handleRestore() {
		// Shows the values from the last setConfig again and drops any unsaved edits.
		setConfig(config, trProfile);
	}
}
