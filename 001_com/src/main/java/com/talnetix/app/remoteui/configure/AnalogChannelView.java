/*
 * Shows one table row per analog channel and opens an editor when a row is double-clicked.
 * setConfig keeps the channel configuration and loads the table model with its analog settings,
 * and edits change the settings objects held by the model. handleApply writes the model's list
 * back into the kept configuration and sends the rows as an array to the remote configuration
 * service. handleRestore reloads from the kept configuration and keeps the selected row.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.AnalogChannelSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class AnalogChannelView extends BaseView
{	
	
	private static final long serialVersionUID = -6506360298027579893L;

	private JTable table;
	private AnalogChannelsTableModel tableModel;
	/**
	 * Configuration from the last setConfig call; handleApply and handleRestore both read it, so
	 * neither should run before setConfig has been called.
	 */
	private ChannelConfiguration chan;
	private TRProfile profile;

	
	public AnalogChannelView(TRLanApplicationControl control)
    {
		super(control);
		thePanel.setLayout(new BorderLayout());
		thePanel.add(createTablePanel(), BorderLayout.CENTER);
	}
		
	private JPanel createTablePanel()
	{
		JPanel tabpan = new JPanel(new BorderLayout());
		JPanel tPan   = new JPanel(new BorderLayout());
		
		tabpan.setBorder(BorderFactory.createTitledBorder(Messages.getString("AnalogChannelView.AnalogChannelSettings"))); //$NON-NLS-1$

		tabpan.add(tPan, BorderLayout.CENTER);

		
		tableModel = new AnalogChannelsTableModel();

		table = new JTable(tableModel);
		table.setPreferredScrollableViewportSize(new Dimension(500, 90));
		
		table.addMouseListener(new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{						
						// Only double clicks open the editor, and the row used is the table's
						// current selection, which the first click of the pair sets.
						if (e.getClickCount() == 2)
							handleEditChannel();
				};});
		
		JScrollPane scrollPane = new JScrollPane(table);
		tPan.add(scrollPane, BorderLayout.CENTER);
		
		return tabpan;
	}
	
	private void handleEditChannel()
	{
		int r = table.getSelectedRow();
		
		// Returns when no row is selected; the null check below covers a model that has no list
		// loaded yet.
		if (r < 0) return;
		
		AnalogChannelSettings x = tableModel.getChannelSettings(r);
		if (x == null) return;
		
		AnalogChannelSettingsDlg dlg = new AnalogChannelSettingsDlg(control.getRootFrame(), x);
		dlg.setVisible(true);

		if (dlg.isOKButtonPressed())
		{
			x.setBeepLevel(dlg.getBeepType());
			x.setTrigger(dlg.getTriggerType());
			x.setExtension(dlg.getExtension());
			x.setDetectDtmf(dlg.isDetectDTMF());
			x.setVoxTimeout(dlg.getVoxTimeout());
			
			// x is already the object at row r and was changed in place, so storing it back mostly
			// serves to fire a row update that repaints the row.
			tableModel.setChannelSettings(r, x);
			
			// With apply-all checked, the edited beep, trigger, DTMF and VOX values are copied to
			// every channel, including row r again.
			if (dlg.isApplyAll())
				tableModel.applyAllChannels(x);
		}
		
	}
	protected int handleApply(Connection con, String[] lines)
			throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException 
	{
		// The table's list is stored into chan, then replaced by the analog settings of a
		// ChannelConfiguration built from chan.
		chan.setAnalogChannelSettings(tableModel.getChannelSettings());
		chan.setAnalogChannelSettings(new ChannelConfiguration(chan).getAnalogChannelSettings());
		
		try
		{
			// The service receives the table rows as an array in table order, not the list just
			// stored in chan.
			con.getConfigurationService().setAnalogChannelConfiguration(
				con.getSecurityKey(), tableModel.getChannelSettingAsArray());
		}
		catch (InvalidSettingsException e) 
		{			
			// Shows the exception message inside the localized failure text, then reports failure
			// to the caller.
			JOptionPane.showMessageDialog(null, 
					StringUtils.printf(Messages.getString("BaseView.CouldNotUpdateSettings"), e.getMessage()), //$NON-NLS-1$
					Messages.getString("BaseView.SettingsUpdateFailed"),  //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			
			return APPLY_FAILED;
		}
		
		return APPLY_SUCCESS;
	}

	protected void handleRestore() 
	{
		// The selection is read before the reload because setConfig fires a full data change,
		// which clears the table's selection.
		int selRow = table.getSelectedRow();
		
		setConfig(chan, this.profile);

		if (selRow >= 0)
		{
			table.getSelectionModel().clearSelection();
			table.getSelectionModel().addSelectionInterval(selRow, selRow);
		}
	}


	
	public void setConfig(ChannelConfiguration chanConfig, TRProfile lastSelectedProfile)
	{	
		this.chan = chanConfig;
		this.profile = lastSelectedProfile;
		
		// The model gets the analog settings of a new ChannelConfiguration built from chanConfig,
		// while chan keeps the argument itself.
		tableModel.setChannelSettings(new ChannelConfiguration(chanConfig).getAnalogChannelSettings());
		
		allowUpdate(true);
	}

	public void enableView(boolean enable) 
	{
		// Disabling empties the model's list in place; enabling does nothing, so rows reappear
		// only on the next setConfig.
		if (!enable)
			tableModel.clear();
	}
	public void handleLeavingTab() 
	{
		table.getSelectionModel().clearSelection();
	}


		
	// Model for the channel settings table
	class AnalogChannelsTableModel extends AbstractTableModel 
	{
		private static final long serialVersionUID = 7978992196458272181L;

		/**
		 * Null until setChannelSettings(List) runs; the row count, the row lookup and getValueAt
		 * treat null as an empty table.
		 */
		private List settingsList;
		
		/**
		 * Column order must match the case numbers in getValueAt: channel id, trigger, beep, DTMF,
		 * VOX timeout and extension.
		 */
		private String [] columnNames =
			{ 	Messages.getString("AnalogChannelView.channel"),  //$NON-NLS-1$
				Messages.getString("AnalogChannelView.trigger"), //$NON-NLS-1$
				Messages.getString("AnalogChannelView.beep"),  //$NON-NLS-1$
				Messages.getString("AnalogChannelView.dtmf"),  //$NON-NLS-1$
				Messages.getString("AnalogChannelView.VOX_timeout"),  //$NON-NLS-1$
				Messages.getString("AnalogChannelView.extension") //$NON-NLS-1$
			};

		public AnalogChannelsTableModel()
		{
			settingsList = null;
		}
		
		public AnalogChannelsTableModel(List settingsList)
		{
			this.settingsList = settingsList;
		}
		
		public int getColumnCount() { return columnNames.length; }

		public String getColumnName(int i) { return columnNames[i]; }

		public int getRowCount() 
		{
			if (settingsList != null)
				return settingsList.size();
			return 0;
		}
		
		public AnalogChannelSettings getChannelSettings(int row)
		{
			if (settingsList != null)
				return (AnalogChannelSettings)settingsList.get(row);
			
			return null;
		}
		
		/**
		 * Applys the specified analog channel settings to all channels
		 * 
		 */
		public void applyAllChannels(AnalogChannelSettings set)
		{
	        // The extension is not copied, so each channel keeps its own; the four copied values
	        // come from the given settings object.
	        Iterator iter = settingsList.iterator();

            while ( iter.hasNext() )
            {
                AnalogChannelSettings s = (AnalogChannelSettings) iter.next();

                s.setBeepLevel(set.getBeepLevel());
                s.setTrigger(set.getTrigger());
                s.setDetectDtmf(set.getDetectDtmf());
                s.setVoxTimeout(set.getVoxTimeout());
            }
            
			fireTableDataChanged();
		}

		public void setChannelSettings(int row, AnalogChannelSettings set)
		{
			if (settingsList != null)
			{
				settingsList.set(row, set);
				fireTableRowsUpdated(row, row);
			}
		}
		
		public List getChannelSettings()
		{
			return settingsList;
		}
		
		public AnalogChannelSettings [] getChannelSettingAsArray()
		{
			AnalogChannelSettings[] settings = new AnalogChannelSettings[settingsList.size()];
			
			int i=0;
			for (ListIterator iter = settingsList.listIterator(); iter.hasNext();)
				settings[i++] = (AnalogChannelSettings)iter.next();
			
			return settings;
		}

		public void setChannelSettings(List settingsList)
		{
			this.settingsList = settingsList;
			// Replaces the list reference rather than its contents and redraws the whole table,
			// which also clears the selection.
			fireTableDataChanged();
		}

		/**
		 * Clears this model by erasing its entire contents
		 */
		public void clear()
		{
			if (settingsList != null)
			{
				settingsList.clear();
				fireTableDataChanged();
			}
		}
		
		
		/**
		 * Returns the display text for a cell of the channel settings table
		 */
		public Object getValueAt(int row, int column) 
		{
			// Empty text is shown when no list is loaded, for a null trigger, beep level or
			// extension, and for any column past the sixth.
			String NA_VALUE = new String(""); //$NON-NLS-1$
			if (settingsList == null) return  NA_VALUE;

			AnalogChannelSettings cs = (AnalogChannelSettings)settingsList.get(row);
			
			switch (column)
			{
				case 0: return (String.valueOf(cs.getId()));
				case 1: return (cs.getTrigger() == null ? NA_VALUE: cs.getTrigger().toString());
				case 2: return (cs.getBeepLevel() == null ? NA_VALUE: cs.getBeepLevel().toString());
				case 3: return (cs.getDetectDtmf() ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
				case 4: return (String.valueOf(cs.getVoxTimeout()));
				case 5: return (cs.getExtension() == null ? NA_VALUE : cs.getExtension());
				default: return (NA_VALUE);
			}

		}
	}



}
