/*
 * Swing view for editing a device's global network settings (gateway, name server, host name), its
 * per-interface address table and its remote manager settings, and for sending them over a
 * Connection. setConfig fills the form and records each value in an old* snapshot field, and
 * handleRestore reloads the form from that snapshot. handleApply checks the form and asks the user
 * to confirm risky changes, then copies the form into the snapshot fields. It then starts a worker
 * that pushes the snapshot to the configuration service step by step, and a second worker that
 * drops the connection and reconnects to the new address and port. The snapshot fields,
 * currentConnection and progressMonitor are shared between the apply path and both workers.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.EditInetDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.table.AbstractTableModel;

/**
 * View all network settings.
 */
public class NetworkSettingsView extends BaseView {

	private static final long serialVersionUID = -2004838038432661110L;

	/**
	 * Choices "0" to "99" for the max-sessions combo; each entry's index equals its value, so
	 * setSelectedItem(String.valueOf(n)) finds n for 0..99.
	 */
	private static final String[] sessionNumber;

	/**
	 * Session lengths in hours, in half-hour steps; index i stands for (i + 1) * 1800 seconds,
	 * e.g. index 2 is "1.5", which is 5400 s.
	 */
	private static final String[] sessionDuration;

	static {
		sessionNumber = new String[100];
		
		for (int i = 0; i < sessionNumber.length; i++) {
			sessionNumber[i] = String.valueOf(i); 
		}
		
		sessionDuration = new String[5];
		sessionDuration[0] = "0.5";
		sessionDuration[1] = "1";
		sessionDuration[2] = "1.5";
		sessionDuration[3] = "2";
		sessionDuration[4] = "2.5";

	}

	private JLabel lblGateway;

	private IPFields txtGateway;

	private JLabel lblNameServer;

	private IPFields txtNameServer;

	private JLabel lblHostName;

	private JTextField txtHostName;

	private JTable inetTable;

	private InetTableModel inetTableModel;

	private JLabel lblRmiIpAddress;

	private JComboBox cboRmiIpAddress;

	private JLabel lbpRmiPortBase;

	private IntegerField txtRmiPortBase;

	private JLabel lblRmiHostName;

	private JTextField txtRmiHostName;

	private JLabel lblRmiMaxSessions;

	private JComboBox cboRmiMaxSession;

	private JLabel lblRmiSessionDuration;

	private JComboBox cboRmiSessionDuration;

	/**
	 * The old* fields hold the values last loaded by setConfig or last accepted by handleApply;
	 * handleRestore reloads them, and the apply workers read them instead of the form.
	 */
	private String oldDefaultGwy;

	private String oldHostName;

	private String oldDnsServer;

	/**
	 * Separate InetSettings built from the loaded one, because the table model keeps and edits the
	 * object passed to setConfig.
	 */
	private InetSettings oldInetSettings;

	private RemoteManagerSettings oldRemoteManagerSettings;

	/**
	 * Profile given to setConfig; the apply worker passes it to handleRemoteException when a
	 * remote call fails.
	 */
	private TRProfile trProfile;

	private TRLanApplicationControl control;

	/**
	 * Created anew on each apply; closed by the first worker on error, otherwise by the reconnect
	 * worker when it finishes.
	 */
	private ProgressMonitor progressMonitor;

	/**
	 * Set by handleApply and read later by both workers, so they use the connection the apply
	 * started with.
	 */
	private Connection currentConnection;

	public NetworkSettingsView(TRLanApplicationControl control) {

		super(control);

		this.control = control;

		// create global network settings components

		lblGateway = new JLabel(Messages.getString("NetworkSettingsView.Default_gateway")); //$NON-NLS-1$

		txtGateway = new IPFields();

		lblNameServer = new JLabel(Messages.getString("NetworkSettingsView.Name_server")); //$NON-NLS-1$

		txtNameServer = new IPFields();

		lblHostName = new JLabel(Messages.getString("NetworkSettingsView.Hostname")); //$NON-NLS-1$

		txtHostName = new JTextField();

		FormPanel topFormPanel = new FormPanel();

		topFormPanel.setColumns(2);

		topFormPanel.addComponentLine(lblGateway, txtGateway);

		topFormPanel.addComponentLine(lblNameServer, txtNameServer);

		topFormPanel.addComponentLine(lblHostName, txtHostName);

		topFormPanel.finishedAddingComponents(false);

		// create interface editing panel

		inetTableModel = new InetTableModel();

		inetTable = new JTable(inetTableModel);

		inetTable.getTableHeader().setReorderingAllowed(false);

		inetTable.setPreferredScrollableViewportSize(new Dimension(100, 50));

		inetTable.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				// A double click edits the currently selected row; a click with no row selected
				// does nothing.
				if (e.getClickCount() == 2) {

					handleEditInetInterface();

				}

			}

		});

		JPanel topPanel = new JPanel(new BorderLayout());

		topPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("NetworkSettingsView.NetworkInterfaces"))); //$NON-NLS-1$

		topPanel.add(topFormPanel, BorderLayout.NORTH);

		topPanel.add(new JScrollPane(inetTable), BorderLayout.CENTER);

		// create remote manager interface settings

		lblRmiIpAddress = new JLabel(Messages.getString("NetworkSettingsView.IPAddress")); //$NON-NLS-1$

		cboRmiIpAddress = new JComboBox();

		lbpRmiPortBase = new JLabel(Messages.getString("NetworkSettingsView.PortBase")); //$NON-NLS-1$

		txtRmiPortBase = new IntegerField(6);

		lblRmiHostName = new JLabel(Messages.getString("NetworkSettingsView.Hostname")); //$NON-NLS-1$

		txtRmiHostName = new JTextField();

		lblRmiMaxSessions = new JLabel(Messages.getString("NetworkSettingsView.MaxSessions")); //$NON-NLS-1$

		cboRmiMaxSession = new JComboBox(sessionNumber);

		lblRmiSessionDuration = new JLabel(Messages.getString("NetworkSettingsView.SessionDuration")); //$NON-NLS-1$

		cboRmiSessionDuration = new JComboBox(sessionDuration);

		FormPanel innerBotPanel = new FormPanel(15, 15, 15, 15);

		innerBotPanel.setColumns(2);

		innerBotPanel.addComponentLine(lblRmiIpAddress, cboRmiIpAddress);

		innerBotPanel.addComponentLine(lbpRmiPortBase, txtRmiPortBase);

		innerBotPanel.addComponentLine(lblRmiHostName, txtRmiHostName);

		innerBotPanel.addComponentLine(lblRmiMaxSessions, cboRmiMaxSession);

		innerBotPanel.addComponentLine(lblRmiSessionDuration,
				cboRmiSessionDuration);

		innerBotPanel.finishedAddingComponents(true);

		JPanel botPanel = new JPanel(new BorderLayout());

		botPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("NetworkSettingsView.RemoteManagerInterfaceSettings"))); //$NON-NLS-1$

		botPanel.add(innerBotPanel, BorderLayout.CENTER);

		// add components to this panels

		thePanel.setLayout(new BorderLayout());

		thePanel.add(topPanel, BorderLayout.CENTER);

		thePanel.add(botPanel, BorderLayout.SOUTH);

	}

	public void setConfig(String defaultGwy, String hostName, String dnsServer,
			InetSettings is, RemoteManagerSettings rs, TRProfile aProfile) {

		trProfile = aProfile;

		if (defaultGwy != null) {

			oldDefaultGwy = defaultGwy;

			txtGateway.setAddress(defaultGwy);

		} else {

			oldDefaultGwy = "0.0.0.0"; //$NON-NLS-1$

			txtGateway.setAddress("0.0.0.0"); //$NON-NLS-1$

		}

		if (dnsServer != null) {

			oldDnsServer = dnsServer;

			txtNameServer.setAddress(dnsServer);

		} else {

			oldDnsServer = "0.0.0.0"; //$NON-NLS-1$

			txtNameServer.setAddress("0.0.0.0"); //$NON-NLS-1$

		}

		oldHostName = hostName;

		if (hostName != null) {

			txtHostName.setText(hostName);

		} else {

			txtHostName.setText(""); //$NON-NLS-1$

		}

		oldInetSettings = new InetSettings(is);

		inetTableModel.setInetSettings(is);

		oldRemoteManagerSettings = rs;

		// The IP combo lists only the addresses of the given interfaces; if rs's address is not
		// among them, this non-editable combo keeps its current selection.
		cboRmiIpAddress.setModel(new DefaultComboBoxModel(is
				.getAllIPAddresses()));

		cboRmiIpAddress.setSelectedItem(rs.getIpAddress());

		txtRmiHostName.setText(rs.getHostName());

		txtRmiPortBase.setIntValue(rs.getPortBase());

		// Shows the stored session limit by matching its string form against the "0".."99"
		// entries.
		cboRmiMaxSession
				.setSelectedItem(String.valueOf(rs.getMaxRemoteSessions()));

		// rs.getMaxSessionDuration in seconds
		cboRmiSessionDuration.setSelectedIndex(rs.getMaxSessionDuration()
				/ 1800 - 1);

		allowUpdate(true);

	}

	/**
	 * Gives the dialog a copy of the selected interface, so Cancel leaves the row unchanged. On
	 * OK, an interface with no IP address is rejected if any service (remote manager, remote
	 * sniffer, RTP streams or stream pairs) uses it. Otherwise the row is replaced and the IP
	 * combo is rebuilt from the edited settings.
	 */
	private void handleEditInetInterface() {

		int index = inetTable.getSelectedRow();

		if (index >= 0) {

			InetInterface inetf = inetTableModel.getInetInterface(index);

			// make copy object

			EditInetDlg dlg = new EditInetDlg(control.getRootFrame(), new InetInterface(inetf));

			dlg.setVisible(true);

			// if OK is pressed save new inetf settings

			if (dlg.isOKButtonPressed()) {

				inetf = dlg.getInetInterface();

				// validate and save inetf settings

				if ((inetf.getIpAddress() == null)
						&& (inetf.isUsedByRmi()
								|| inetf.isUsedByRemoteSniffer()
								|| inetf.isUsedByRtpStreams() || inetf
								.isUsedByRtpStreamPairs())) {

					JOptionPane.showMessageDialog(control
							.getConfigureControl().getRootFrame(),
							Messages.getString("NetworkSettingDlg.Specify_IP_address"), //$NON-NLS-1$
							Messages.getString("NetworkSettingDlg.Bad_IP_address"), //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);

				} else { // everything ok - save setting

					inetTableModel.setInetInterface(index, inetf);

					// The selection is restored by position, not by value, so an edited address at
					// the selected position stays selected under its new text.
					int selectedIndex = cboRmiIpAddress.getSelectedIndex();

					cboRmiIpAddress.setModel(new DefaultComboBoxModel(
							inetTableModel.getInetSettings()
									.getAllIPAddresses()));

					cboRmiIpAddress.setSelectedIndex(selectedIndex);

				}

			}

		}

	}

	/**
	 * Enables or disables every label and input together; disabling also empties the interface
	 * table, which clears the list of the InetSettings object the model holds.
	 */
	public void enableView(boolean enable) {

		lblGateway.setEnabled(enable);

		txtGateway.setEnabled(enable);

		lblNameServer.setEnabled(enable);

		txtNameServer.setEnabled(enable);

		lblHostName.setEnabled(enable);

		txtHostName.setEnabled(enable);

		if (!enable) {

			// no communication with trLAN possible -> clear table

			inetTableModel.clear();

		}

		lblRmiIpAddress.setEnabled(enable);

		cboRmiIpAddress.setEnabled(enable);

		lbpRmiPortBase.setEnabled(enable);

		txtRmiPortBase.setEnabled(enable);

		lblRmiHostName.setEnabled(enable);

		txtRmiHostName.setEnabled(enable);

		lblRmiMaxSessions.setEnabled(enable);

		cboRmiMaxSession.setEnabled(enable);

		cboRmiSessionDuration.setEnabled(enable);

		lblRmiSessionDuration.setEnabled(enable);

		thePanel.setEnabled(enable);

	}

	/**
	 * Returns APPLY_FAILED without changing any state for cascaded or dial-up profiles, or when
	 * the user declines a host name or IP change. Otherwise it saves the form into the snapshot
	 * fields, starts the update worker and returns APPLY_PENDING at once, before any remote call
	 * has run.
	 */
	protected int handleApply(Connection con, String[] lineIds)
			throws SecurityException, ConnectionException, RemoteException {

		currentConnection = con;

		TRProfile profile = currentConnection.getProfile();

		if (profile.isCascaded() || profile.isDialup()) {

			JOptionPane.showMessageDialog(control
					.getConfigureControl().getRootFrame(), Messages
					.getString("NetworkSettingsView.NotSupported"), Messages //$NON-NLS-1$
					.getString("NetworkSettingsView.NotSupported2"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);

			return APPLY_FAILED;

		} else {

			String defaultGwy = txtGateway.getAddress();

			String dnsServer = txtNameServer.getAddress();

			String hostName = txtHostName.getText();

			InetSettings inetSettings = inetTableModel.getInetSettings();

			RemoteManagerSettings remoteManagerSettings = new RemoteManagerSettings();

			// The combo holds only digit strings "0".."99", so this parse cannot meet a
			// non-number.
			int maxSession = Integer.parseInt((String) cboRmiMaxSession
					.getSelectedItem());

			// session duration in seconds
			int sessionDuration = (cboRmiSessionDuration.getSelectedIndex() + 1) * 1800;

			remoteManagerSettings.setHostName(txtRmiHostName.getText());

			remoteManagerSettings.setMaxRemoteSessions(maxSession);

			remoteManagerSettings.setMaxSessionDuration(sessionDuration);

			remoteManagerSettings.setIpAddress(cboRmiIpAddress.getSelectedItem()
					.toString());

			remoteManagerSettings.setPortBase(txtRmiPortBase.getIntValue());

			// An empty host name, or one equal to the snapshot, needs no confirmation; only a new
			// non-empty name asks first.
			if ((remoteManagerSettings.getHostName() != null)
					&& (remoteManagerSettings.getHostName().length() > 0)
					&& (!remoteManagerSettings.getHostName()
							.equals(oldRemoteManagerSettings.getHostName()))) {

				int option = JOptionPane
						.showConfirmDialog(
								control.getConfigureControl()
										.getRootFrame(),
								Messages.getString("NetworkSettingsView.ChangeHostContactAdministrator"), Messages.getTitleString("NetworkSettingsView.ConfirmChangeHostName"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.YES_NO_OPTION);

				if (option != JOptionPane.YES_OPTION) {

					return APPLY_FAILED;

				}

			}

			// Same rule for the remote manager IP address, checked after the host name, so both
			// may be asked for in turn.
			if ((remoteManagerSettings.getIpAddress() != null)
					&& (remoteManagerSettings.getIpAddress().length() > 0)
					&& (!remoteManagerSettings.getIpAddress()
							.equals(oldRemoteManagerSettings.getIpAddress()))) {

				int option = JOptionPane.showConfirmDialog(control
						.getConfigureControl().getRootFrame(), Messages
						.getString("NetworkSettingsView.ChangeIPDangerous"), //$NON-NLS-1$
						Messages.getTitleString("NetworkSettingsView.ConfirmChangeIPAddress"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION);

				if (option != JOptionPane.YES_OPTION) {

					return APPLY_FAILED;

				}

			}

			// The snapshot is updated before the remote calls run, so a later handleRestore shows
			// the applied values even if the update fails.
			oldDefaultGwy = defaultGwy;

			oldHostName = hostName;

			oldDnsServer = dnsServer;

			oldInetSettings = new InetSettings(inetSettings);

			oldRemoteManagerSettings = new RemoteManagerSettings(
					remoteManagerSettings);

			// start progress bar to inform user

			progressMonitor = new ProgressMonitor(control
					.getConfigureControl().getRootFrame(), Messages.getString("NetworkSettingsView.UpdatingNetworkSettings"), //$NON-NLS-1$
					"", 0, 5); //$NON-NLS-1$

			progressMonitor.setMillisToPopup(0);

			progressMonitor.setMillisToDecideToPopup(0);

			SwingWorker worker = new SwingWorker(null) {

				// Set by construct and read by finished; a reconnect is attempted only when every
				// required remote call succeeded.
				private boolean isOk;

				public Object construct() {

					isOk = true;

					try {

						progressMonitor.setProgress(1);

						// set dns server

						currentConnection.getConfigurationService()
								.setNameServer(
										currentConnection.getSecurityKey(),
										oldDnsServer);

						progressMonitor.setProgress(2);

						currentConnection.getConfigurationService()
								.setHostName(currentConnection.getSecurityKey(),
										oldHostName);

						progressMonitor.setProgress(3);

						currentConnection.getConfigurationService()
								.setInetSettings(
										currentConnection.getSecurityKey(),
										oldInetSettings, oldDefaultGwy);

						// wait for trLAN to be ready with network setting
						// i.e route settings...takes time

						try {

							// Fixed 30 second pause before the remote manager settings are sent;
							// an interrupt just ends the pause early and the steps go on.
							Thread.sleep(30000);

						} catch (InterruptedException e) {

						}

						progressMonitor.setProgress(4);

						try {

							// A RemoteException from this last call is swallowed, so isOk stays
							// true and the reconnect still runs.
							currentConnection
									.getConfigurationService()
									.setRemoteManagerSettings(
											currentConnection
													.getSecurityKey(),
											oldRemoteManagerSettings);

						} catch (java.rmi.RemoteException Ex) {

							// ignore -- trLAN will soon be disconnected

						}

					} catch (RemoteException e) {

						// An error in the first three calls closes the monitor, reports the error
						// and blocks the reconnect in finished.
						isOk = false;

						progressMonitor.close();

						handleRemoteException(e, trProfile);

					} catch (SecurityException se) {

						isOk = false;

						progressMonitor.close();

						JOptionPane.showMessageDialog(null,
								se.getMessage(), Messages
										.getString("SearchController.NotAuthorized"), //$NON-NLS-1$
								JOptionPane.ERROR_MESSAGE);

					} catch (Exception ex) {

						isOk = false;

						progressMonitor.close();

						JOptionPane.showMessageDialog(null, ex.getMessage(),
								"Unexpected Problem", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

					}

					return null;

				}

				// should now connect to new AM using new IP address

				public void finished() {

					// Runs after construct; it returns early when the update failed, so the old
					// connection is left in place.
					if (!isOk) {

						return;

					}

					// Disposes the current connection and rebuilds the profile's address and RMI
					// port from the applied remote manager settings, then reconnects.
					SwingWorker worker = new SwingWorker(null) {

						public Object construct() {

							// This local trProfile hides the field of the same name and is the
							// profile of the connection being replaced.
							TRProfile trProfile = currentConnection
									.getProfile();

							ConnectionManager.disposeConnection(trProfile);

							// Uses the new host name when one is set and the profile is not set to
							// connect by IP; otherwise it uses the selected IP address.
							if ((oldRemoteManagerSettings.getHostName() != null)
									&& (oldRemoteManagerSettings.getHostName()
											.length() > 0)
									&& (!currentConnection.getProfile()
											.isConnectUsingIPAddress())) {

								trProfile
										.setAddress(oldRemoteManagerSettings
												.getHostName());

							} else {

								trProfile
										.setAddress(oldRemoteManagerSettings
												.getIpAddress());

							}

							trProfile.setRmiPort(oldRemoteManagerSettings
									.getPortBase());

							try {

								// Connection and security failures are ignored here; finished
								// still closes the progress monitor in every case.
								ConnectionManager.getNewConnection(trProfile);

							} catch (ConnectionException ce) {

							} catch (SecurityException se) {

							}

							return null;

						}

						public void finished() {

							progressMonitor.close();

						}

					};

					worker.start();

					return;

				}

			};

			worker.start();

			return APPLY_PENDING;

		}

	}

	/**
	 * Reloads the last loaded or applied snapshot into every field, discarding unapplied edits.
	 */
	protected void handleRestore() {

		setConfig(oldDefaultGwy, oldHostName, oldDnsServer, oldInetSettings,
				oldRemoteManagerSettings, trProfile);

	}

	/**
	 * Table model over the interface list of one InetSettings; each row is one interface, and the
	 * columns are device, IP address, netmask, VLAN id and usage.
	 */
	public class InetTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -6608771870947325726L;

		/**
		 * Starts empty, so the table shows no rows until setConfig supplies settings.
		 */
		private InetSettings inetSettings = new InetSettings();

		private String columnNames[] = { Messages.getString("SwInetDeviceTableModel.Device"), //$NON-NLS-1$
				Messages.getString("SwInetDeviceTableModel.IP_address"), //$NON-NLS-1$
				Messages.getString("SwInetDeviceTableModel.Netmask"), Messages.getString("NetworkSettingsView.VlanId"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("NetworkSettingsView.Usage") }; //$NON-NLS-1$

		public void clear() {

			inetSettings.getInetList().clear();

			fireTableDataChanged();

		}

		public InetSettings getInetSettings() {

			return inetSettings;

		}

		public InetInterface getInetInterface(int index) {

			return (InetInterface) inetSettings.getInetList().get(index);

		}

		/**
		 * Writes into the list of the held InetSettings, which is the object handleApply sends.
		 */
		public void setInetInterface(int index, InetInterface intf) {

			inetSettings.getInetList().set(index, intf);

			fireTableDataChanged();

		}

		/**
		 * Keeps the given object as it is, so row edits change the caller's InetSettings.
		 */
		public void setInetSettings(InetSettings settings) {

			inetSettings = settings;

			fireTableDataChanged();

		}

		/**
		 * The argument is not used; the method only tells the table to redraw all rows.
		 */
		public void updateInet(InetInterface inet) {

			fireTableDataChanged();

		}

		public int getRowCount() {

			return inetSettings.getInetList().size();

		}

		public int getColumnCount() {

			return columnNames.length;

		}

		public String getColumnName(int column) {

			return columnNames[column];

		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			InetInterface inet = (InetInterface) inetSettings.getInetList().get(
					rowIndex);

			String retVal = ""; //$NON-NLS-1$

			switch (columnIndex) {

			case 0:

				// Reads the single character at index 3 of the interface name and adds one, e.g. a
				// name whose fourth character is "0" shows as LAN 1; the name must have a digit
				// there.
				retVal = StringUtils.printf(Messages.getString("InetTabelModel.LAN_d"), new Integer( //$NON-NLS-1$
						Integer.parseInt(inet.getName().substring(3, 4)) + 1) );

				break;

			case 1:

				if (inet.getIpAddress() == null) {

					retVal = "0.0.0.0"; //$NON-NLS-1$

					break;

				}

				retVal = inet.getIpAddress();

				break;

			case 2:

				if (inet.getIpAddress() == null) {

					retVal = "0.0.0.0"; //$NON-NLS-1$

					break;

				}

				retVal = inet.getNetmask();

				break;

			case 3:

				retVal = inet.getVlanId();

				break;

			case 4:

				// The usage column shows the interface description; any other column index returns
				// an empty string.
				retVal = inet.getDescription();

				break;

			}

			return retVal;

		}

	}

}
