/*
 * Lets the user view and change the device's DNS name server and its network interfaces. The
 * constructor builds a form with the name server address and a read-only hostname, a table of
 * interfaces, and OK and Cancel buttons, then fills them from NetworkService. Selecting a table
 * row opens NetworkSettingEditDlg on a copy of that interface. If the edit is accepted and passes
 * the mandatory-IP check, the interface is audited, saved through NetworkService, and its row is
 * refreshed with the returned value. Interface changes are saved at once, so Cancel does not undo
 * them. OK audits and saves the name server and closes; Cancel only closes.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwIPAddress;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwInetDeviceTable;
import com.talnetix.app.embeddedui.common.table.SwInetDeviceTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.app.services.NetworkService;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.os.NetworkInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class NetworkSettingDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = -8741352724289705081L;

	private JLabel lblNameServer;
	private SwIPAddress txtNameServer;
	private JLabel lblHostname;
	private JLabel txtHostname;
	private SwInetDeviceTable table;
	/**
	 * Holds the InetInterface rows shown in the table; the selected row index from the table is
	 * used directly against it.
	 */
	private SwInetDeviceTableModel model;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the parent frame
	 */
	public NetworkSettingDlg(Frame owner) {
		super(owner, Messages.getTitleString("NetworkSettingDlg.Network_Settings"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(472, 220);
		lblNameServer = LabelGenerator.createJHeading(Messages.getString("NetworkSettingDlg.Name_server"));
		lblNameServer.setFocusable(false);
		txtNameServer = new SwIPAddress();

		// Clear the field on the first key stroke
		txtNameServer.setClearOnFirstKeystroke(true);

		lblHostname = LabelGenerator.createJHeading(Messages.getString("NetworkSettingDlg.Hostname"));
		lblHostname.setFocusable(false);
		// Shown as a non-focusable value label, so the hostname can be read here but not edited.
		txtHostname = LabelGenerator.createJValue("");
		txtHostname.setFocusable(false);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblNameServer, txtNameServer);
		paramsPanel.addComponentLine(lblHostname, txtHostname);
		paramsPanel.finishedAddingComponents(true);
		getContentPane().add(paramsPanel, BorderLayout.NORTH);

		model = new SwInetDeviceTableModel();
		table = new SwInetDeviceTable();
		table.setModel(model);
		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

		// Set the preferred column widths from the model
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++) {
			TableColumn column = table.getColumnModel().getColumn(columnIdx);
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
		}

		JScrollPane scroller = new JScrollPane(table);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		getContentPane().add(scroller, BorderLayout.CENTER);

		btnOk = new SwButton(Messages.getString("NetworkSettingDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("NetworkSettingDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
		// Key navigation runs through the four octet fields of the name server, then the table,
		// then OK and Cancel.
		tabSequence = new TabSequence();
		tabSequence.add(txtNameServer.getIP1());
		tabSequence.add(txtNameServer.getIP2());
		tabSequence.add(txtNameServer.getIP3());
		tabSequence.add(txtNameServer.getIP4());
		tabSequence.add(table);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// Runs last, so every component it writes to already exists.
		retrieveSettings();
	}

	@Override
	protected void setDefaultFocus() {
		txtNameServer.getIP1().requestFocus();
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				// Save the settings
				try {
					// Write in one audit message
					String primaryDns = txtNameServer.getIP();
					// The audit entry is skipped when the field is empty or reads all zeros, but
					// the save below still runs with that value.
					if (primaryDns != null && primaryDns.compareTo("0.0.0.0") != 0)
						GenVAuditUtility.logUpdateSettings("admin", "NameServer", primaryDns);

					// Only the primary server is passed; the second argument is null.
					NetworkService.getInstance().setDNSServers(txtNameServer.getIP(), null);
				} catch (SettingsUpdateException e) {
					e.printStackTrace();
					// The dialog stays open, so the user sees that the name server was not saved.
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("NetworkSettingDlg.Name_server"));
					errorDlg.setMessage(e.getMessage());
					errorDlg.setVisible(true);
					return;
				}
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if (table.hasFocus()) {
				int row = table.getSelectedRow();
				// -1 means no row is selected, and then the select key does nothing.
				if (row != -1) {
					InetInterface inetInterface = model.getInetInterface(row);

					// The edit dialog gets a copy, so the model's object stays unchanged if the
					// user cancels. The edit dialog is modal, so setVisible blocks until it is
					// disposed, and isOkSelected is read only after the user has finished.
					NetworkSettingEditDlg nseDlg = new NetworkSettingEditDlg(this, new InetInterface(inetInterface));
					nseDlg.setVisible(true);
					if (nseDlg.isOkSelected()) {
						inetInterface = nseDlg.getInetInterface();

						boolean okToChange = true;
						// An interface that requires an IP cannot be saved without one. The edit
						// dialog stores an all-zero address as null, so that is the case caught
						// here.
						if (inetInterface.getIpAddress() == null && inetInterface.isIPMandatory()) {
							MessageOkDlg errorDlg = new MessageOkDlg(this);
							errorDlg.setHeading(Messages.getTitleString("NetworkSettingDlg.Bad_IP_address"));
							errorDlg.setMessage(Messages.getString("NetworkSettingDlg.Specify_IP_address"));
							errorDlg.setVisible(true);
							okToChange = false;
						}

						if (okToChange) {
							// Save the settings
							try {
								// The audit entry is written before the save, so it is logged even
								// when the save then fails.
								GenVAuditUtility.logUpdateSettings("admin", inetInterface.getClass().getSimpleName(),
										inetInterface);
								// The service returns the interface as saved, and that object
								// replaces the edited copy in the table.
								inetInterface = NetworkService.getInstance().setInetInterface(inetInterface);
							} catch (SettingsUpdateException e) {
								e.printStackTrace();
								// The user is told, and the row keeps the interface as it was.
								MessageOkDlg errorDlg = new MessageOkDlg(this);
								errorDlg.setHeading(Messages.getTitleString("NetworkSettingEditDlg.Network_device_settings"));
								errorDlg.setMessage(e.getMessage());
								errorDlg.setVisible(true);
								inetInterface = model.getInetInterface(row);
							}
							// Reached both after a successful save and after a failure; after a
							// failure it rewrites the row with its old value.
							model.setInetInterface(row, inetInterface);
							model.fireTableRowsUpdated(row, row);
						}
					}

					// Reselects the same row once any dialogs have closed, including when the edit
					// was cancelled.
					table.changeSelection(row, 0, false, false);
				}
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			// The menu key jumps straight to the OK and Cancel buttons.
			tabSequence.tabToOkCancel();
		}
	}

	/*
	 * Load up the settings onto the dialog for display.
	 */
	private void retrieveSettings() {
		// The hostname stays blank if either the network info or its hostname is null.
		NetworkInfo networkInfo = NetworkService.getInstance().getNetworkInfo();

		if (networkInfo != null && networkInfo.getHostname() != null) {
			txtHostname.setText(networkInfo.getHostname());
		}
		String[] dnsServers = NetworkService.getInstance().getDNSServers();
		// Only the first DNS server is shown; when there are none, the address field keeps its
		// initial value.
		if (dnsServers != null && dnsServers.length > 0) {
			txtNameServer.setIP(dnsServers[0]);
		}
	}
}
