/*
 * Builds and drives a Swing panel for editing SNMP agent settings: an enable checkbox, agent
 * address, port and community fields, system name, location and contact fields, and a table of
 * trap hosts with add, edit and remove buttons. setConfig loads a settings object into the widgets
 * and keeps it as the baseline, and getConfig reads the widgets back into a new SNMPSettings.
 * handleApply sends getConfig() to the remote configuration service and, on success, makes that
 * result the new baseline, while handleRestore reloads the baseline into the widgets. The
 * checkbox's item listener and enableView together decide which widgets are enabled. Trap host
 * rows live in an inner table model that holds its own list and is changed through the
 * dialog-driven button handlers.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.SNMPTraphostDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SNMPSystemSettings;
import com.talnetix.base.settings.SNMPTrapType;
import com.talnetix.base.settings.SNMPTraphost;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * This class implements the SNMP view in the "Configure" card
 *  
 */
public class SNMPSettingsView extends BaseView implements ItemListener {

  /**
   * The enable SNMP checkbox
   */
  private JCheckBox cbEnableSnmp;

  /**
   * The IP address lable and combo box
   */
  private JLabel lblIpAddress;
  /**
   * Refilled by getComboModel with one entry per network interface address each time setConfig
   * runs; the selected entry becomes the agent address in getConfig.
   */
  private JComboBox cboIpAddress;

  /**
   * The port label and field
   */
  private JLabel lblPort;
  private IntegerField ifldPort;

  /**
   * The read community string label and field
   */
  private JLabel lblReadCommunity;
  private JTextField txtReadCommunity;

  /**
   * the read/write community string label and field
   */
  private JLabel lblReadWriteCommunity;
  private JTextField txtReadWriteCommunity;

  /**
   * the system name label and field
   */
  private JLabel lblSysName;
  private JTextField txtSysName;

  /**
   * the system location 
   */
  private JLabel lblSysLocation;
  private JTextField txtSysLocation;

  /**
   * the system contact label and field
   */
  private JLabel lblSysContact;
  private JTextField txtSysContact;

  /**
   * the table for holding traphosts
   */
  private SNMPTraphostTableModel trapHostTableModel;
  private JTable trapHostTable;
  private JButton addBtn;
  private JButton editBtn;
  private JButton removeBtn;

  // internal
  /**
   * the object containing the original SNMP settings
   */
  private SNMPSettings snmpSettings = null;
  /**
   * Kept so handleRestore can rebuild the address combo box from the same interface list.
   */
  private InetSettings inetSettings = null;
  /**
   * Stored by setConfig and passed back to it on restore; nothing else here reads it.
   */
  private TRProfile trProfile = null;

  public SNMPSettingsView(TRLanApplicationControl aControl) {
    super(aControl);

    // the input fields
    lblIpAddress = new JLabel(Messages.getString("SNMPSettingsView.IpAddress"));
    cboIpAddress = new JComboBox();
    lblPort = new JLabel(Messages.getString("SNMPSettingsView.Port"));
    ifldPort = new IntegerField(6);
    lblReadCommunity = new JLabel(Messages
        .getString("SNMPSettingsView.ReadCommunity"));
    txtReadCommunity = new JTextField();
    lblReadWriteCommunity = new JLabel(Messages
        .getString("SNMPSettingsView.ReadWriteCommunity"));
    txtReadWriteCommunity = new JTextField();

    FormPanel genFormPanel = new FormPanel(0, 40, 0, 40);
    genFormPanel.setColumns(2);
    genFormPanel.addComponentLine(lblIpAddress, cboIpAddress);
    genFormPanel.addComponentLine(lblPort, ifldPort);
    genFormPanel.addComponentLine(lblReadCommunity, txtReadCommunity);
    genFormPanel.addComponentLine(lblReadWriteCommunity, txtReadWriteCommunity);
    genFormPanel.finishedAddingComponents(true);

    JPanel genSettingsPannel = new JPanel(new BorderLayout());
    genSettingsPannel.setBorder(BorderFactory.createTitledBorder(Messages
        .getString("SNMPSettingsView.AgentConfiguration")));
    genSettingsPannel.add(genFormPanel, BorderLayout.CENTER);

    // system settings
    lblSysName = new JLabel(Messages.getString("SNMPSettingsView.SystemName"));
    // The argument sets the preferred width in columns for JTextField, not a limit on how many
    // characters can be typed.
    txtSysName = new JTextField(255);
    lblSysLocation = new JLabel(Messages
        .getString("SNMPSettingsView.SystemLocation"));
    txtSysLocation = new JTextField(255);
    lblSysContact = new JLabel(Messages.getString("SNMPSettingsView.SytemContact"));
    txtSysContact = new JTextField(255);

    FormPanel sysFormPanel = new FormPanel(0, 40, 0, 40);
    sysFormPanel.setColumns(2);
    sysFormPanel.addComponentLine(lblSysName, txtSysName);
    sysFormPanel.addComponentLine(lblSysLocation, txtSysLocation);
    sysFormPanel.addComponentLine(lblSysContact, txtSysContact);
    sysFormPanel.finishedAddingComponents(true);

    JPanel sysSettingsPannel = new JPanel(new BorderLayout());
    sysSettingsPannel.setBorder(BorderFactory.createTitledBorder(Messages
        .getString("SNMPSettingsView.SystemInfo")));
    sysSettingsPannel.add(sysFormPanel, BorderLayout.CENTER);

    // Create the table and buttons
    JPanel buttonPanel = new JPanel(new FlowLayout());
    addBtn = new JButton(Messages.getString("SNMPSettingsView.AddButton"));
    // Each button only forwards to a handler method; the handlers work on the table's selected row
    // and the inner model.
    addBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleAddButton();
      }
    });
    editBtn = new JButton(Messages.getString("SNMPSettingsView.EditButton"));
    editBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleEditButton();
      }
    });
    removeBtn = new JButton(Messages.getString("SNMPSettingsView.RemoveButton"));
    removeBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleRemoveButton();
      }
    });
    buttonPanel.add(addBtn);
    buttonPanel.add(editBtn);
    buttonPanel.add(removeBtn);

    trapHostTableModel = new SNMPTraphostTableModel();
    trapHostTable = new JTable(trapHostTableModel);
    trapHostTable.setPreferredScrollableViewportSize(new Dimension(500, 90));
    JScrollPane tablePannel = new JScrollPane(trapHostTable);

    JPanel trapHostPanel = new JPanel(new BorderLayout());
    trapHostPanel.setBorder(BorderFactory.createTitledBorder(Messages
        .getString("SNMPSettingsView.Traphosts")));
    trapHostPanel.add(tablePannel, BorderLayout.CENTER);
    trapHostPanel.add(buttonPanel, BorderLayout.SOUTH);

    // top level snmp panel
    JPanel snmpSettingsPanel = new JPanel(new BorderLayout());
    snmpSettingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 20));
    snmpSettingsPanel.add(genSettingsPannel, BorderLayout.NORTH);
    snmpSettingsPanel.add(sysSettingsPannel, BorderLayout.CENTER);
    snmpSettingsPanel.add(trapHostPanel, BorderLayout.SOUTH);

    // enable snmp check box
    cbEnableSnmp = new JCheckBox(Messages.getString("SNMPSettingsView.EnableSNMP"));

    // set the main panel layout
    thePanel.setLayout(new BorderLayout());
    thePanel.add(cbEnableSnmp, BorderLayout.NORTH);
    thePanel.add(snmpSettingsPanel, BorderLayout.CENTER);
    // The listener is added after every widget exists, because itemStateChanged touches all of
    // them; from here on, each change of the checkbox selection, including one made by setConfig,
    // re-runs the enable logic.
    cbEnableSnmp.addItemListener(this);
  }

  /**
   * When the client is not ready, every widget, the checkbox included, is disabled. When ready,
   * the checkbox is re-enabled and the other widgets are enabled only if SNMP is selected; with
   * SNMP unselected they keep whatever enabled state they already had.
   */
  public void enableView(boolean isClientReady) {
    if (isClientReady == false) {
      // client not ready - disable whole view
      cbEnableSnmp.setEnabled(false);
      lblIpAddress.setEnabled(false);
      cboIpAddress.setEnabled(false);
      lblPort.setEnabled(false);
      ifldPort.setEnabled(false);
      lblReadCommunity.setEnabled(false);
      txtReadCommunity.setEnabled(false);
      lblReadWriteCommunity.setEnabled(false);
      txtReadWriteCommunity.setEnabled(false);
      lblSysName.setEnabled(false);
      txtSysName.setEnabled(false);
      lblSysLocation.setEnabled(false);
      txtSysLocation.setEnabled(false);
      lblSysContact.setEnabled(false);
      txtSysContact.setEnabled(false);
      trapHostTable.setEnabled(false);
      addBtn.setEnabled(false);
      editBtn.setEnabled(false);
      removeBtn.setEnabled(false);
    } else {
      cbEnableSnmp.setEnabled(true);
      if (cbEnableSnmp.isSelected()) {
        lblIpAddress.setEnabled(true);
        cboIpAddress.setEnabled(true);
        lblPort.setEnabled(true);
        ifldPort.setEnabled(true);
        lblReadCommunity.setEnabled(true);
        txtReadCommunity.setEnabled(true);
        lblReadWriteCommunity.setEnabled(true);
        txtReadWriteCommunity.setEnabled(true);
        lblSysName.setEnabled(true);
        txtSysName.setEnabled(true);
        lblSysLocation.setEnabled(true);
        txtSysLocation.setEnabled(true);
        lblSysContact.setEnabled(true);
        txtSysContact.setEnabled(true);
        trapHostTable.setEnabled(true);
        addBtn.setEnabled(true);
        editBtn.setEnabled(true);
        removeBtn.setEnabled(true);
      }
    }
  }

  /**
   * Loads the given settings into every widget and stores them as the baseline for restore and
   * apply.
   */
  public void setConfig(InetSettings inetSettings, SNMPSettings aConfig, TRProfile aProfile) {
    this.inetSettings = new InetSettings(inetSettings);
    this.snmpSettings = new SNMPSettings(aConfig);
    this.trProfile = aProfile;

    // Changing the checkbox state fires itemStateChanged, which enables or disables the other
    // widgets to match; if the state is already the same, no event fires and their enabled state
    // is left as it is.
    this.cbEnableSnmp.setSelected(snmpSettings.isSnmpEnabled());
    // The combo model is rebuilt before the address is selected, so the selection is made against
    // the current interface list.
    this.cboIpAddress.setModel(getComboModel(inetSettings));
    this.cboIpAddress.setSelectedItem(snmpSettings.getIpAddress());
    this.ifldPort.setIntValue(snmpSettings.getPort());
    this.txtReadCommunity.setText(snmpSettings.getReadCommunity());
    this.txtReadWriteCommunity.setText(snmpSettings.getReadWriteCommunity());

    SNMPSystemSettings snmpSysSettings = snmpSettings.getSnmpSystemSettings();
    this.txtSysName.setText(snmpSysSettings.getSysName());
    this.txtSysLocation.setText(snmpSysSettings.getSysLocation());
    this.txtSysContact.setText(snmpSysSettings.getSysContact());
    
    // The model builds its own list of new trap host objects, so table edits do not reach the
    // baseline's list.
    this.trapHostTableModel.setTrapHosts(snmpSettings.getSnmpTraphosts());
    
    allowUpdate(true);
  }

  /**
   * Builds a new settings object from the widgets without touching the baseline. The system
   * settings start from the baseline's system settings, so any of their values not shown here
   * carry over; the top-level object starts from SNMPSettings' default constructor, so only the
   * fields set below come from the widgets.
   */
  public SNMPSettings getConfig() {
    SNMPSystemSettings snmpSysSettings = new SNMPSystemSettings(snmpSettings
        .getSnmpSystemSettings());
    snmpSysSettings.setSysName(txtSysName.getText());
    snmpSysSettings.setSysLocation(txtSysLocation.getText());
    snmpSysSettings.setSysContact(txtSysContact.getText());
    
    SNMPSettings newSnmpSettings = new SNMPSettings();
    newSnmpSettings.setSnmpEnabled(cbEnableSnmp.isSelected());
    newSnmpSettings.setIpAddress(cboIpAddress.getSelectedItem().toString());
    newSnmpSettings.setPort(ifldPort.getIntValue());
    newSnmpSettings.setReadCommunity(txtReadCommunity.getText());
    newSnmpSettings.setReadWriteCommunity(txtReadWriteCommunity.getText());
    newSnmpSettings.setSnmpSystemSettings(snmpSysSettings);
    // A copy of the model's list is handed over, so later table edits do not change the
    // returned settings object.
    newSnmpSettings.setSnmpTraphosts(new ArrayList(trapHostTableModel.getTrapHosts()));
    return newSnmpSettings;
  }

  /**
   * Override the handleApply to apply the SNMP settings
   * 
   * @throws com.talnetix.base.exception.SecurityException
   * @throws RemoteException
   * @throws ConnectionException
   */
  int handleApply(Connection con, String[] lines)
      throws com.talnetix.base.exception.SecurityException, RemoteException,
      ConnectionException {
    // Only an InvalidSettingsException from the service becomes APPLY_FAILED; security, remote and
    // connection failures propagate to the caller. In both cases the baseline is left unchanged.
    try {
      con.getConfigurationService().setSNMPSettings(con.getSecurityKey(), getConfig());
    } catch (InvalidSettingsException e) {
      return APPLY_FAILED;
    }
    // Runs only after the service accepted the settings, so a later restore returns to what was
    // last applied rather than what was first loaded. It rebuilds from the widgets, which hold the
    // values that were just sent.
    this.snmpSettings = getConfig();
    return APPLY_SUCCESS;
  }

  /**
   * Override the handleRestore to restore the original SNMP configuration
   */
  void handleRestore() {
    // Clears the row selection before the model's list is replaced, so no selected index refers to
    // a row of the list being discarded.
    trapHostTable.getSelectionModel().clearSelection();
    // Reuses setConfig with the stored baseline objects, which reloads every widget, the combo
    // list and the trap host table.
    setConfig(inetSettings, snmpSettings, trProfile);
  }

  /**
   * Override the itemStateChange to enable/disable components
   * 
   *  
   */
  public void itemStateChanged(ItemEvent e) {
    // Both branches set the same widgets; the checkbox itself is not touched, so it stays usable
    // to turn SNMP back on.
    if (cbEnableSnmp.isSelected()) {
      lblIpAddress.setEnabled(true);
      cboIpAddress.setEnabled(true);
      lblPort.setEnabled(true);
      ifldPort.setEnabled(true);
      lblReadCommunity.setEnabled(true);
      txtReadCommunity.setEnabled(true);
      lblReadWriteCommunity.setEnabled(true);
      txtReadWriteCommunity.setEnabled(true);
      lblSysName.setEnabled(true);
      txtSysName.setEnabled(true);
      lblSysLocation.setEnabled(true);
      txtSysLocation.setEnabled(true);
      lblSysContact.setEnabled(true);
      txtSysContact.setEnabled(true);
      trapHostTable.setEnabled(true);
      addBtn.setEnabled(true);
      editBtn.setEnabled(true);
      removeBtn.setEnabled(true);
    } else {
      lblIpAddress.setEnabled(false);
      cboIpAddress.setEnabled(false);
      lblPort.setEnabled(false);
      ifldPort.setEnabled(false);
      lblReadCommunity.setEnabled(false);
      txtReadCommunity.setEnabled(false);
      lblReadWriteCommunity.setEnabled(false);
      txtReadWriteCommunity.setEnabled(false);
      lblSysName.setEnabled(false);
      txtSysName.setEnabled(false);
      lblSysLocation.setEnabled(false);
      txtSysLocation.setEnabled(false);
      lblSysContact.setEnabled(false);
      txtSysContact.setEnabled(false);
      trapHostTable.setEnabled(false);
      addBtn.setEnabled(false);
      editBtn.setEnabled(false);
      removeBtn.setEnabled(false);
    }
  }

  /**
   * Event handler for the add button
   */
  public void handleAddButton() {
    // The OK state is read as soon as setVisible returns; the new host is appended to the end of
    // the table only when OK was pressed.
    SNMPTraphostDlg dlg = new SNMPTraphostDlg(control.getRootFrame());
    dlg.setVisible(true);
    if (dlg.isOKButtonPressed()) {
      trapHostTableModel.addTrapHost(dlg.getTrapHost());
    }
  }

  /**
   * Event handler for the edit button
   */
  public void handleEditButton() {
    // No sorter is installed on this table, so the view row index is used directly as the index
    // into the model's list.
    int selectedRow = trapHostTable.getSelectedRow();
    // check to see if a row has been selected
    if (selectedRow < 0)
      return;

    SNMPTraphostDlg dlg = new SNMPTraphostDlg(control.getRootFrame(),
        trapHostTableModel.getTrapHost(selectedRow));
    dlg.setVisible(true);
    if (dlg.isOKButtonPressed()) {
      // The edited host replaces the one at the same row, keeping the order of the other rows.
      trapHostTableModel.updateTrapHost(selectedRow, dlg.getTrapHost());
    }
  }

  /**
   * Event handler for the remove button
   */
  public void handleRemoveButton() {
    int selectedRow = trapHostTable.getSelectedRow();
    // check to see if a row has been selected
    if (selectedRow < 0)
      return;

    // Later rows shift up by one; e.g. removing row 0 of three leaves the former rows 1 and 2 at
    // indexes 0 and 1.
    trapHostTableModel.removeTrapHost(selectedRow);
  }

  /*
   * return a combo box model filled with the IP addresses of the interfaces
   */
  private DefaultComboBoxModel getComboModel(InetSettings inetSettings) {
    ArrayList inetInts = inetSettings.getInetList();
    String comboStrings[] = new String[inetInts.size()];

    for (int i = 0; i < inetInts.size(); i++) {
      String ipAddress = ((InetInterface) inetSettings.getInetList().get(i))
          .getIpAddress();
      if (ipAddress == null)
        ipAddress = "";
      comboStrings[i] = new String(ipAddress);
    }

    return new DefaultComboBoxModel(comboStrings);
  }
  
  /********************************
   * Private Classes 
   ********************************/

  /**
   * Table model for SNMP Traphosts
   */
  private class SNMPTraphostTableModel extends AbstractTableModel {

    /**
     * Column titles are looked up from the message resources when the model is created; their
     * order must match the column cases in getValueAt.
     */
    private String[] COLUMNS = { Messages.getString("SNMPTraphostTableModel.Traphost"),
        Messages.getString("SNMPTraphostTableModel.Community"),
        Messages.getString("SNMPTraphostTableModel.TrapType") };

    /**
     * One width per column, in the same order as COLUMNS.
     */
    private int[] COLUMN_WIDTH = { 120, 120, 120 };

    /**
     * The rows shown by the table, in display order; replaced as a whole by setTrapHosts and
     * changed in place by the add, update and remove methods.
     */
    private List trapHosts = new ArrayList();

    public SNMPTraphostTableModel() {
    }

    /**
     * Each element must be an SNMPTraphost, since it is cast before a new one is built from it; an
     * empty list gives an empty table. fireTableDataChanged makes the JTable reread every row.
     */
    public void setTrapHosts(List trapHosts) {
      this.trapHosts = new ArrayList();
      for (int idx = 0; idx < trapHosts.size(); idx++) {
        this.trapHosts.add(new SNMPTraphost((SNMPTraphost)trapHosts.get(idx)));
      }
      fireTableDataChanged();
    }

    /**
     * Returns the model's own list, not a copy, so a caller that keeps it sees later table
     * changes.
     */
    public List getTrapHosts() {
      return trapHosts;
    }

    public SNMPTraphost getTrapHost(int row) {
      return (SNMPTraphost) trapHosts.get(row);
    }

    public void addTrapHost(SNMPTraphost trapHost) {
      trapHosts.add(trapHost);
      fireTableDataChanged();
    }

    /**
     * Removing and then inserting at the same index swaps one element in place: updating row 1 of
     * [a, b, c] with x gives [a, x, c].
     */
    public void updateTrapHost(int row, SNMPTraphost trapHost) {
      trapHosts.remove(row);
      trapHosts.add(row, trapHost);
      fireTableDataChanged();
    }

    public void removeTrapHost(int row) {
      trapHosts.remove(row);
      fireTableDataChanged();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public Class getColumnClass(int columnIndex) {
      return String.class;
    }

    public String getColumnName(int columnIndex) {
      return COLUMNS[columnIndex];
    }

    public int getColumnWidth(int columnIndex) {
      return COLUMN_WIDTH[columnIndex];
    }

    /**
     * Total of all column widths; with three columns of 120 this is 360.
     */
    public int getColumnWidth() {
      int width = 0;
      for (int columnIdx = 0; columnIdx < COLUMN_WIDTH.length; columnIdx++) {
        width += COLUMN_WIDTH[columnIdx];
      }
      return width;
    }

    public int getRowCount() {
      return trapHosts.size();
    }

    public Object getValueAt(int row, int column) {
      // Guards against a row index beyond the current list, returning null instead of throwing.
      if (row >= getRowCount())
        return null;

      SNMPTraphost host = (SNMPTraphost) trapHosts.get(row);
      switch (column) {
      case 0:
        return host.getListeningAddress();

      case 1:
        return host.getCommunity();

      case 2:
        // The stored trap type is used as an index into SNMPTrapType.types, and the cell shows
        // that entry's string.
        return SNMPTrapType.types[host.getTrapType()].toString();
            
      default:
        return null;
      }
    }
  }
}
