/*
 * Shows a keypad-driven form for choosing between NTP synchronisation and a manually entered date
 * and time, and for picking a time zone as an area plus a city. The constructor builds the fields
 * and sets the order that focus moves through them. It then loads the current values and enables
 * fields to match the NTP checkbox. Pressing Select on OK runs handleDateTimeChange, which shows a
 * progress dialog and does the work on a SwingWorker thread. That work changes the zone only when
 * there are no recordings, stops ntpd, applies either the manual time or the NTP servers, and
 * saves the settings, with timeAboutToChange and timeChangeCompleted around the change.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDateField;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwFormDialog;
import com.talnetix.app.embeddedui.common.SwIPAddress;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.SwTimeField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeSettingDlg extends SwFormDialog implements TRKeyListener, ItemListener
{
	private static final long serialVersionUID = -8710167786586483195L;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.dlg");

	private SwCheckbox chkSync;
	private JLabel lblNTP1, lblNTP2;
	private SwIPAddress txtNTP1, txtNTP2;
	private JLabel lblTZArea, lblTZCity;
	private SwTextField txtTZArea, txtTZCity;
	private JLabel lblDate, lblTime;
	private SwDateField txtDate;
	private SwTimeField txtTime;
	private SwButton btnOk, btnCancel;
    /**
     * Zone read from the system when the dialog opens, such as "Europe/London", or empty if it
     * could not be read; the worker compares it, ignoring case, with the chosen area and city to
     * decide whether the zone changes.
     */
    private String initialTimeZone;

	/**
	 * Settings object given by the caller; the worker updates it and then writes it to EmbeddedDB
	 * and the audit log.
	 */
	private TimeDateSettings timeSettings;
	
	private TabSequence tabSequence;
	
	/**
	 * Progress and result dialog for the latest OK; a previous one is closed before a new one is
	 * made.
	 */
	private InfoDlgUser infoDlg;
	
	public DateTimeSettingDlg(SwDlg owner, TimeDateSettings set)
	{
		super(owner, Messages.getTitleString("DateTimeSettingDlg.Set_Date_and_Time_1"));

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(5,5));
		
        setSize(360, 280);
		
		this.timeSettings = set;
		
		chkSync = new SwCheckbox(Messages.getString("DateTimeSettingDlg.Synchronise_with_NTP_9"));
		chkSync.addItemListener(this);
		lblNTP1 = LabelGenerator.createJHeading(Messages.getString("DateTimeSettingDlg.NTP_Address_1___2"));
		lblNTP1.setFocusable(false);
		txtNTP1 = new SwIPAddress();
		txtNTP1.setClearOnFirstKeystroke(true); 
		
		lblNTP2 = LabelGenerator.createJHeading(Messages.getString("DateTimeSettingDlg.NTP_Address_2___3"));
		lblNTP2.setFocusable(false);
		txtNTP2 = new SwIPAddress();
		txtNTP2.setClearOnFirstKeystroke(true); 
		
		lblDate = LabelGenerator.createJHeading(Messages.getString("DateTimeSettingDlg.Date___6"));
		lblDate.setFocusable(false);
		txtDate = new SwDateField(true);
		
		lblTime = LabelGenerator.createJHeading(Messages.getString("DateTimeSettingDlg.Time___7"));
		lblTime.setFocusable(false);
		txtTime = new SwTimeField(true);
		
		lblTZArea = LabelGenerator.createJHeading(Messages.getString("DateTimeSettingDlg.TimeZoneArea___4"));
		lblTZArea.setFocusable(false);
		txtTZArea = new SwTextField(EmbedConstants.getTIME_ZONES());
		// Each change of area rebuilds the list of cities, so the city field only offers zones
		// within the chosen area.
		txtTZArea.addTextFieldListener(new TextFieldListener()
				{
					public void handleFieldChange(TextFieldEvent tfe)
					{
						updateTimeZoneCities();
					}
				});
		
		lblTZCity = LabelGenerator.createJHeading(Messages.getString("DateTimeSettingDlg.TimeZoneCity___5"));
		lblTZCity.setFocusable(false);
		// Starts with the full zone list; updateTimeZoneCities replaces its values once an area is
		// set.
		txtTZCity = new SwTextField(EmbedConstants.getTIME_ZONES());

		FormPanel paramsPanel = new FormPanel(15,15,15,15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(chkSync, new JLabel(" "));
		paramsPanel.addComponentLine(lblNTP1, txtNTP1);
		paramsPanel.addComponentLine(lblNTP2, txtNTP2);
		paramsPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
		paramsPanel.addComponentLine(lblDate, txtDate);
		paramsPanel.addComponentLine(lblTime, txtTime);
		paramsPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
		paramsPanel.addComponentLine(lblTZArea, txtTZArea);
		paramsPanel.addComponentLine(lblTZCity, txtTZCity);
		paramsPanel.finishedAddingComponents(true);

		contentPane.add(paramsPanel, BorderLayout.CENTER);
		
		// okButton and cancelButton come from SwFormDialog; this class only sizes them, marks
		// their roles and places them.
		btnOk = okButton;
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = cancelButton;
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		// Registers this dialog so keypad events reach trKeyPressed.
		this.addNavigateListener(this);

		// The order added here is the order Up and Down move focus; each IP octet and each date
		// and time part is a separate stop.
		tabSequence = new TabSequence();
		tabSequence.add(chkSync);
		tabSequence.add(txtNTP1.getIP1());
		tabSequence.add(txtNTP1.getIP2());
		tabSequence.add(txtNTP1.getIP3());
		tabSequence.add(txtNTP1.getIP4());
		tabSequence.add(txtNTP2.getIP1());
		tabSequence.add(txtNTP2.getIP2());
		tabSequence.add(txtNTP2.getIP3());
		tabSequence.add(txtNTP2.getIP4());
		tabSequence.add(txtDate.getDayField());
		tabSequence.add(txtDate.getMonthField());
		tabSequence.add(txtDate.getYearField());
		tabSequence.add(txtTime.getHourField());
		tabSequence.add(txtTime.getMinuteField());
		tabSequence.add(txtTime.getSecondField());
		tabSequence.add(txtTZArea);
		tabSequence.add(txtTZCity);
		tabSequence.add(btnOk);					
		tabSequence.add(btnCancel);
		
		infoDlg = null;
		
		// Values are loaded before updateEnabling so the enabled fields match the stored NTP
		// choice, whether or not loading the checkbox fired an item event.
		retrieveSettings();
		
		updateEnabling();
	}
	
	protected void setDefaultFocus()
	{
		chkSync.requestFocus();
	}
	
	/**
	 * Select acts only when OK or Cancel has focus; Up and Down step through tabSequence, and Menu
	 * jumps focus to the OK/Cancel buttons.
	 */
	public void trKeyPressed(TRKeyEvent ne)
	{
		if (ne.isSelectKey()) 
		{
			if (btnOk.hasFocus())
			{
				// handleDateTimeChange starts the background work and shows the progress dialog,
				// then this form is closed.
				handleDateTimeChange();
				dispose();				
			}
			else if (btnCancel.hasFocus())
			{
				dispose();				
			}
        }
		else if (ne.isUpKey())
		{
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			tabSequence.tabToOkCancel();
		}
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		updateEnabling();
	}
	
	/**
	 * NTP address fields are enabled only when NTP is chosen, and manual date and time only when
	 * it is not; the time zone fields stay enabled in both cases.
	 */
	private void updateEnabling()
	{
		// Update enabling of fields based on NTP checkbox
		boolean state = chkSync.isSelected();
		lblNTP1.setEnabled(state);
		txtNTP1.setEnabled(state);
		lblNTP2.setEnabled(state);
		txtNTP2.setEnabled(state);
		lblTime.setEnabled(!state);
		txtTime.setEnabled(!state);
		lblDate.setEnabled(!state);
		txtDate.setEnabled(!state);
	}
	
	private void retrieveSettings()
	{
		// NTP choice and addresses come from the stored settings, while the zone comes from the
		// system and the date and time from the current clock.
		chkSync.setSelected(timeSettings.isUseNTP());
		txtNTP1.setIP(timeSettings.getNtpServerAddress());
		txtNTP2.setIP(timeSettings.getNtpServer2Address());
		
		initializeTimeZone();
		
		Calendar cal = Calendar.getInstance();
		txtDate.setYear(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based; the worker passes txtDate.getMonth() back into
		// Calendar.MONTH, so the field keeps the same convention both ways.
		txtDate.setMonth(cal.get(Calendar.MONTH));
		txtDate.setDay(cal.get(Calendar.DAY_OF_MONTH));
		txtTime.setHour(cal.get(Calendar.HOUR_OF_DAY));
		txtTime.setMinute(cal.get(Calendar.MINUTE));
	}
	
	/**
	 * Splits the zone at "/": "Europe/London" gives area "Europe" and city "London", and
	 * "America/Argentina/Buenos_Aires" gives area "America" and city "Argentina/Buenos_Aires". A
	 * zone with no slash, or an empty one, leaves both fields as they were, and four or more parts
	 * leave the city empty.
	 */
	private void initializeTimeZone()
	{
		String tz = SystemInfo.getInstance().getTimeZone();
		if (tz == null)
			tz = "";	// the system clock file could not be read
		initialTimeZone = tz;
		String[] tzParts = tz.split("/");
		if (tzParts.length > 1)
		{
			txtTZArea.setTextByValue(tzParts[0]);
			// Cities must be refreshed for the new area before the city is selected by value.
			updateTimeZoneCities();
			
			String city = "";
			if (tzParts.length == 2)
				city = tzParts[1];
			if (tzParts.length == 3)
				city = tzParts[1] + "/" + tzParts[2];
			txtTZCity.setTextByValue(city);			
		}
	}
	
	/**
	 * Builds value and label pairs for the chosen area; each label is the message text looked up
	 * with the zone name as its key.
	 */
	private void updateTimeZoneCities()
	{
		String [] values = EmbedConstants.getTimeZoneList(txtTZArea.getActualValue().trim());
		String [][] list = new String [values.length][2];
		for (int i = 0; i < values.length; i++)
		{
			list[i][0] = values[i];
			list[i][1] = Messages.getString(values[i]);
		}
		txtTZCity.setValues(list);
	}

	private void handleDateTimeChange()
	{
		// An earlier progress dialog is closed so only one is open.
		if (infoDlg != null)
			infoDlg.guiCloseDlg();
		infoDlg = new InfoDlgUser(this, false);

		SwingWorker worker = new SwingWorker(null)
		{
			public Object construct()
			{
				// See if time zone changed
				String tz = txtTZArea.getActualValue() + "/" + txtTZCity.getActualValue();
                boolean changeTz = false;
				if (!initialTimeZone.equalsIgnoreCase(tz))
				{
					// A zone change is refused while any recordings exist; this returns before
					// timeAboutToChange, so no completion call is needed.
					long count = RecorderStatusMgr.getNumberOfRecordings();
					
					if (count != 0L)
					{
						infoDlg.guiCompleteDlg(
			        			Messages.getString("DateTimeSettingDlg.Failed"),
			        			Messages.getString("DateTimeSettingDlg.Please_archive_and_delete_all_calls_before_changing_timezone_9"));
						return null;
					}
                    changeTz = true;
				}
                
                // Every path after this point ends in timeChangeCompleted: the zone failure path
                // calls it itself, and all others reach the call at the end.
                RecorderApp.getInstance().timeAboutToChange();

				if (changeTz)
				{
					try
					{
						logger.debug("Changing time zone to: " + tz);
						// The system zone, the JVM default zone, the formatter and the stored
						// setting are updated in that order; updateStatus leaves the dialog open,
						// because the later time step reports the final result.
						SystemInfo.getInstance().setTimeZone(tz);
						TimeZone.setDefault(TimeZone.getTimeZone(tz));
						DateTimeFormatter.timeZoneChanged();
						timeSettings.setTimeZone(txtTZArea.getActualValue() + "/" + txtTZCity.getActualValue());
	
						infoDlg.updateStatus(StringUtils.printf(
	      				  Messages.getString("DateTimeSettingDlg.The_time_zone_was_set_to_%s"), tz));					
					}
					catch (SettingsUpdateException e)
					{
						logger.error("Faild to change the time zone - " + e);
	        			infoDlg.guiCompleteDlg(
	        			Messages.getString("DateTimeSettingDlg.Failed"),
	        			StringUtils.printf(
	        			Messages.getString("DateTimeSettingDlg.Time_&_Date_Update_Failed_%s_17"), e.getMessage()));
                        
                        RecorderApp.getInstance().timeChangeCompleted();
	        			return null;
					}
				}
				
				try
				{
					// ntpd is stopped before either mode is applied, and any error here is
					// ignored; in manual mode it stays stopped.
					SystemInfo.getInstance().initdService("ntpd", "stop");
				}
				catch (SettingsUpdateException e)
				{
				}

				boolean usingNtp = chkSync.isSelected();			
				// The NTP choice is stored even if the step below then fails.
				timeSettings.setUseNTP(usingNtp);

				if (!usingNtp)
				{
			        // Set the system time based on this information
			        Calendar c = Calendar.getInstance();
			        c.set(Calendar.YEAR, txtDate.getYear());
			        c.set(Calendar.MONTH, txtDate.getMonth());
			        c.set(Calendar.DAY_OF_MONTH, txtDate.getDay());
			        c.set(Calendar.HOUR_OF_DAY, txtTime.getHour());
			        c.set(Calendar.MINUTE, txtTime.getMinute());
			        c.set(Calendar.SECOND, 0);
	        		logger.info("Changing system time to: " + c.getTime().toString());

	        		try
				    {
		        		SystemInfo.getInstance().setDate(c.getTime());		        				        		
				        // The stored date is a formatted string of the time that was set, not a
				        // Date.
				        timeSettings.setDate(DateTimeFormatter.getFormattedDateTime(c.getTime(), false));

	        			infoDlg.guiCompleteDlg(
	        			Messages.getString("DateTimeSettingDlg.Success"),
	        			StringUtils.printf(
	        			Messages.getString("DateTimeSettingDlg.The_time_was_set_to_%s"), c.getTime().toString()));	        			
				    }
					catch (SettingsUpdateException e)
					{
						logger.error("Faild to change the system time - " + e);
	        			infoDlg.guiCompleteDlg(
	        			Messages.getString("DateTimeSettingDlg.Failed"),
	        			StringUtils.printf(
	        			Messages.getString("DateTimeSettingDlg.Time_&_Date_Update_Failed_%s_17"), e.getMessage()));
					}
				}
				else
				{
					List ntpServers = new LinkedList();
					
					String address = txtNTP1.getIP();
					if (address.equalsIgnoreCase("0.0.0.0"))
						timeSettings.setNtpServerAddress("");
					else
					{
						ntpServers.add(new String(address));
						timeSettings.setNtpServerAddress(address);
					}
					
					address = txtNTP2.getIP();
					if (address.equalsIgnoreCase("0.0.0.0"))
						timeSettings.setNtpServer2Address("");
					else
					{
						ntpServers.add(new String(address));
						timeSettings.setNtpServer2Address(address);
					}
					
					if (!ntpServers.isEmpty())
					{
		        		logger.info("Syncronizing system time to NTP server(s).");

		        		try
					    {
			        		SystemInfo.getInstance().setNtpServers(ntpServers);
							SystemInfo.getInstance().initdService("ntpd", "start");
		        			infoDlg.guiCompleteDlg(
		        			Messages.getString("DateTimeSettingDlg.Success"),
		        			Messages.getString("DateTimeSettingDlg.The_time_was_synchronized_to_NTP"));
					    }
						catch (SettingsUpdateException e)
						{
							logger.error("Faild to start ntpd - " + e.getMessage());
							// When start fails, ntpd is stopped again and any error from that stop
							// is ignored.
							try
							{
								SystemInfo.getInstance().initdService("ntpd", "stop");
							}
							catch (SettingsUpdateException ex)
							{
							}
		        			infoDlg.guiCompleteDlg(
		        			Messages.getString("DateTimeSettingDlg.Failed"),
		        			StringUtils.printf(
		        			Messages.getString("DateTimeSettingDlg.Time_&_Date_Update_Failed_%s_17"), e.getMessage()));
						}
					}
					else
					{
						// With both addresses unset this reports failure, yet the settings are
						// still saved below, with NTP on and empty addresses.
						infoDlg.guiCompleteDlg(
	        			Messages.getString("DateTimeSettingDlg.Failed"),
	        			Messages.getString("DateTimeSettingDlg.Please_specify_NTP_server"));						
					}
				}

				// The audit entry and the save run on every path that gets past the zone steps,
				// whether the time step succeeded or failed.
				GenVAuditUtility.logUpdateSettings("admin", 
						timeSettings.getClass().getSimpleName(), timeSettings);
				EmbeddedDB.getInstance().setTimeDateSettings(timeSettings);

                RecorderApp.getInstance().timeChangeCompleted();

				return null;
			}

			public void finished()
			{
			}
		};

		worker.start();

		// Shows the progress message; the worker then reports the result through guiCompleteDlg,
		// or through updateStatus after a zone change.
		infoDlg.guiShowDlg(Messages.getString("DateTimeSettingDlg.Updating_Date_&_Time_Settings..._20"));
	}
}
