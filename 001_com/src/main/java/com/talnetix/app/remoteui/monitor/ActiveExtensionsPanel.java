package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.recordings.CallDirection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the calls currently being recorded as a filtered table and reports the selected recording
 * to a single listener. Disabling the panel clears the table and blocks any later non-empty
 * update.
 */
public class ActiveExtensionsPanel extends JPanel
{
	private JTextField extFilterFld;
	private JTextField numberFilterFld;
	private JTable table;
	private ActiveExtensionsTableModel tableModel;
	private ExtensionsTableListener listener;
	private boolean enabled = true;

	public ActiveExtensionsPanel()
	{
		super();
		setBorder(BorderFactory.createTitledBorder(Messages.getString("ActiveExtensionsPanel.ActiveExtensions"))); //$NON-NLS-1$
		setLayout(new BorderLayout());

		// create the top panel of filters
		JPanel filterPanel = createFilterPanel();
		add(filterPanel, BorderLayout.NORTH);

		// create a table to display the currently active calls
		tableModel = new ActiveExtensionsTableModel();
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane pane = new JScrollPane(table);
		add(pane, BorderLayout.CENTER);

		// listen for changes in the extensions table
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Ignore extra messages.
				if (e.getValueIsAdjusting())
				{
					return;
				}

				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty())
				{
					int selectedRow = lsm.getMinSelectionIndex();
					handleTableRowSelected(selectedRow);
				}
			}
		});
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;

		// If the panel is disabled, then clear the table
		if (!enabled)
		{
			// Passing an empty list is the one update that setRecordings still accepts while
			// disabled, so this clears the table even though enabled is already false.
			setRecordings(new ArrayList(), -1, null);
		}
	}

	public void addListener(ExtensionsTableListener listener)
	{
		// Only one listener is kept, so a second call replaces the first.
		this.listener = listener;
	}

	/**
	 * Notifies the listener of this change
	 * 
	 * @param selectedRow
	 */
	public void handleTableRowSelected(int selectedRow)
	{
		if (listener == null)
		{
			return;
		}

		// The row is read from the table again rather than taken from selectedRow. The index is
		// into the filtered list, so it only matches while the filters are unchanged since the
		// selection was made.
		Recording rec = tableModel.getSelectedRecording(table.getSelectedRow());
		listener.handleTableSelection(rec);
	}

	public void clearSelection()
	{
		table.clearSelection();
	}

	public boolean setSelectedChannel(int channel)
	{
		// Returns true only when the channel is among the rows that pass the current filters. A
		// channel hidden by the filters clears the selection and returns false.
		boolean extensionEntrySelected = false;
		int index = tableModel.getIndexForChannel(channel);
		if (index != -1)
		{
			table.getSelectionModel().setSelectionInterval(index, index);
			extensionEntrySelected = true;
		}
		else
		{
			// aokay, we didn't find this channel in the table, so clear the
			// selection
			table.getSelectionModel().clearSelection();
			extensionEntrySelected = false;
		}

		return extensionEntrySelected;
	}

	/**
	 * Holds every recording last supplied plus the subset that passes both prefix filters. Row
	 * indexes always refer to the filtered subset.
	 */
	class ActiveExtensionsTableModel extends AbstractTableModel
	{
		private List recordings;
		private List filteredRecordings;

		private String extensionFilter;
		private String numberFilter;

		private String[] columnNames = { Messages.getString("ActiveExtensionsPanel.FromNumber"), //$NON-NLS-1$
				Messages.getString("ActiveExtensionsPanel.ToNumber"), //$NON-NLS-1$
				Messages.getString("ActiveExtensionsPanel.Direction"), Messages.getString("ActiveExtensionsPanel.AgentName"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("ActiveExtensionsPanel.Channel"), Messages.getString("ActiveExtensionsPanel.Extension") //$NON-NLS-1$ //$NON-NLS-2$
		};

		/**
		 * Throws if index is -1 or past the filtered rows, so callers must check that a row is
		 * selected.
		 */
		public Recording getSelectedRecording(int index)
		{
			return (Recording) filteredRecordings.get(index);
		}

		public int getIndexForChannel(int channel)
		{
			for (int i = 0; i < filteredRecordings.size(); i++)
			{
				Recording rec = (Recording) filteredRecordings.get(i);
				if (rec.getChannelNumber() == channel)
				{
					return i;
				}
			}

			return -1;
		}

		public ActiveExtensionsTableModel()
		{
			super();
			recordings = new ArrayList();
			filteredRecordings = new ArrayList();
			extensionFilter = ""; //$NON-NLS-1$
			numberFilter = ""; //$NON-NLS-1$
		}

		public void clear()
		{
			// Only the full list is cleared here. The filtered list keeps its rows until
			// updateFilteredList runs again.
			recordings.clear();
			fireTableDataChanged();
		}

		public void setRecordings(List recordingsList)
		{
			// keep a reference to the list of all recordings received from the
			// monitor. Update the filtered list which will perform the search
			// on this list
			recordings = recordingsList;
			updateFilteredList();
			fireTableDataChanged();
		}

		public void setFilters(String extFilter, String numFilter)
		{
			System.out.println("Set Filters: extFilter=" + extFilter + " numFilter=" + numFilter); //$NON-NLS-1$ //$NON-NLS-2$
			extensionFilter = extFilter;
			numberFilter = numFilter;

			updateFilteredList();
			fireTableDataChanged();
		}

		private void updateFilteredList()
		{
			filteredRecordings.clear();

			for (int i = 0; i < recordings.size(); i++)
			{
				Recording rec = (Recording) recordings.get(i);

				// Empty filters match everything. Otherwise the filter must be a prefix of either
				// extension: "12" matches "1234" but not "3120". Null extensions never match a
				// non-empty filter.
				boolean passesExtensionFilter = extensionFilter.equals("") || (rec.getToExtension() != null && rec.getToExtension().startsWith(extensionFilter))
						|| (rec.getFromExtension() != null && rec.getFromExtension().startsWith(extensionFilter));

				boolean passesNumberFilter = numberFilter.equals("") || (rec.getMapToCli() != null && rec.getMapToCli().startsWith(numberFilter))
						|| (rec.getMapFromCli() != null && rec.getMapFromCli().startsWith(numberFilter));

				// A recording must pass both filters to be shown.
				if (passesExtensionFilter && passesNumberFilter)
				{
					filteredRecordings.add(rec);
				}
			}
		}

		public int getRowCount()
		{
			return filteredRecordings.size();
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Recording rec = (Recording) filteredRecordings.get(rowIndex);
			Object obj = ""; //$NON-NLS-1$
			switch (columnIndex)
			{

				case 0: // from number
					obj = rec.getMapFromCli();
					break;
				case 1: // to number
					obj = rec.getMapToCli();
					break;
				case 2: // direction
					// Throws if lookup returns null for an unknown direction code.
					obj = CallDirection.lookup(rec.getCallDirection()).toString();
					break;
				case 3: // agent name
					obj = rec.getAgentName();
					break;
				case 4: // channel
					obj = new Integer(rec.getChannelNumber());
					break;
				case 5: // The extension
				{
					String ext = ""; //$NON-NLS-1$
					if (rec.getFromExtension() != null)
					{
						ext += rec.getFromExtension();
					}
					// The comma is added only when a non-empty to-extension follows a non-empty
					// from-extension. With from "100" and to "200" this gives "100,200".
					if (rec.getToExtension() != null && !rec.getToExtension().equals("")) //$NON-NLS-1$
					{
						// separate the from and to extensions when both are present
						if (ext.length() > 0)
						{
							ext += ","; //$NON-NLS-1$
						}
					}
					if (rec.getToExtension() != null)
					{
						ext += rec.getToExtension();
					}
					// show a single extension when from and to are the same
					if (rec.getToExtension() != null && rec.getFromExtension() != null)
					{
						// When both extensions are equal, say "100", the joined "100,100" is
						// replaced by "100".
						if (rec.getToExtension().equals(rec.getFromExtension()))
						{
							ext = rec.getFromExtension();
						}
					}
					obj = ext;
					break;
				}
			}
			return obj;
		}

	}

	public JPanel createFilterPanel()
	{
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout());
		extFilterFld = new JTextField(10);
		extFilterFld.addKeyListener(new KeyListener()
		{
			// keyTyped fires before the field's text is updated. Deferring the call lets getText
			// see the new keystroke.
			public void keyTyped(KeyEvent e)
			{
				// The text field doesn't immediately the display the keystroke
				// so
				// we need to wait for the event dispatch thread...
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						handleFilterModified();
					}
				});
			}

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
			}

		});
		numberFilterFld = new JTextField(15);
		numberFilterFld.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
				// The text field doesn't immediately the display the keystroke
				// so
				// we need to wait for the event dispatch thread...
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						handleFilterModified();
					}
				});
			}

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
			}

		});

		filterPanel.add(new JLabel(Messages.getString("ActiveExtensionsPanel.MatchExtensions"))); //$NON-NLS-1$
		filterPanel.add(extFilterFld);
		filterPanel.add(new JLabel(Messages.getString("ActiveExtensionsPanel.MatchNumbers"))); //$NON-NLS-1$
		filterPanel.add(numberFilterFld);

		return filterPanel;
	}

	public void handleFilterModified()
	{
		// filter text field modified. Make sure there is no
		// selection in the table and if a selection exists,
		// then inform user selection will be cleared if
		// they update the filter. Maybe there is a nicer way
		// to do all of this - like right click context menu on panel
		// that configures filters. Or add 'Apply' button.
		int selectedIndex = table.getSelectedRow();
		// While a row is selected, a filter change could move or hide that row. The edit is
		// rejected, and the fields are reset to the filters still in force.
		if (selectedIndex >= 0)
		{
			JOptionPane.showMessageDialog(this, Messages.getString("ActiveExtensionsPanel.CantModifyFilters2"), //$NON-NLS-1$
					Messages.getString("ActiveExtensionsPanel.CantModifyFilters1"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

			// put the original filters back into the filter fields
			numberFilterFld.setText(tableModel.numberFilter);
			extFilterFld.setText(tableModel.extensionFilter);
			return;
		}
		else
		{
			// Filtering runs only when nothing is selected, so no row index is invalidated.
			tableModel.setFilters(extFilterFld.getText(), numberFilterFld.getText());
		}
	}

	// Prune ourselves down to those extensions the user is authorized to see
	private List pruneForAuthorizedExtensions(List recordings, TRProfile profile)
	{
		// With no profile, no authorisation or bandwidth pruning is done.
		if (profile == null)
		{
			return recordings;
		}

		AuthorisedExtensionsSet extensions = profile.getAuthorizedExtensions();
		ArrayList recs = new ArrayList();
		for (int i = 0; i < recordings.size(); i++)
		{
			Recording rec = (Recording) recordings.get(i);
			// A recording is kept only if it is authorised and the profile is on a LAN or its
			// encoding is not high bandwidth. High-bandwidth calls are dropped on non-LAN
			// profiles.
			if (extensions.isAuthorized(rec))
			{
				// Check for low bandwidth
				if (!(profile.isLan() || (!EncoderNames.isHighBandwidthEncoderValue(rec.getAudioEncoding()))))
				{
					continue;
				}
				recs.add(rec);
			}
		}
		return recs;
	}

	public void setRecordings(List recordings, int channelNumber, TRProfile profile)
	{
		// Make sure we don't set recordings when we aren't enabled - unless it
		// is to clear the display
		if (!enabled && (recordings.size() != 0))
		{
			return;
		}

		tableModel.setRecordings(pruneForAuthorizedExtensions(recordings, profile));
		// A negative channel number means there is no channel to select.
		if (channelNumber >= 0)
		{
			setSelectedChannel(channelNumber);
		}
		else
		{
			// we don't have a selected channel. make sure there is nothing
			// selected in this view
			table.getSelectionModel().clearSelection();
		}
	}
}
