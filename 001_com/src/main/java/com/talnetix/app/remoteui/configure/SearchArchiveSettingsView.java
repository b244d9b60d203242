/*
 * Edits the search archive settings in a Swing form: the archive device type and, for a network
 * share, its type, path, user name and password. setConfig stores the settings, license, hardware
 * key and profile, rebuilds the device list from the license and fills the fields. getConfig reads
 * the fields back into a new SearchArchiveSettings, which handleApply sends to the configuration
 * service. The enable flag and the two combo box selections decide through updateEnabling which
 * widgets are active, and an item change in either combo box reruns it.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SearchArchiveSettingsView extends BaseView implements ItemListener {

  private JLabel lblAarchiveDeviceType = new JLabel(Messages.getString("SearchArchiveSettingsView.Archive_Device_Type")); //$NON-NLS-1$
  /**
   * Starts with every device type name; setConfig replaces this list with only the ones the
   * license permits.
   */
  private JComboBox<String> cboArchiveDeviceType = new JComboBox<String>(ArchiveDeviceType.getNames());

  private JLabel lblNsType = new JLabel(Messages.getString("SearchArchiveSettingsView.NS_Type")); //$NON-NLS-1$
  private JComboBox<String> cboNsType = new JComboBox<String>(NetworkShareType.getNames());

  private JLabel lblNsPath = new JLabel(Messages.getString("SearchArchiveSettingsView.NS_Path")); //$NON-NLS-1$
  private JTextField txtNsPath = new JTextField();

  private JLabel lblNsUser = new JLabel(Messages.getString("SearchArchiveSettingsView.NS_User")); //$NON-NLS-1$
  private JTextField txtNsUser = new JTextField();

  private JLabel lblNsPassword = new JLabel(Messages.getString("SearchArchiveSettingsView.NS_Password")); //$NON-NLS-1$
  private JPasswordField txtNsPassword = new JPasswordField();

  private int modelType;
  private SearchArchiveSettings sas;
  private License featureLicense;
  private String hardwareKey;
  private TRProfile trProfile;
  /**
   * Set by enableView and read by updateEnabling; it starts false, so every widget stays disabled
   * until enableView(true) is called.
   */
  private boolean enable;

  public SearchArchiveSettingsView(TRLanApplicationControl control) {
    super(control);

    FormPanel p1 = new FormPanel();
    p1.setColumns(2);

    p1.addComponentLine(this.lblAarchiveDeviceType, this.cboArchiveDeviceType);
    p1.addComponentLine(this.lblNsType, this.cboNsType);
    p1.addComponentLine(this.lblNsPath, this.txtNsPath);
    p1.addComponentLine(this.lblNsUser, this.txtNsUser);
    p1.addComponentLine(this.lblNsPassword, this.txtNsPassword);
    p1.finishedAddingComponents(true);

    this.thePanel.setLayout(new BorderLayout());
    this.thePanel.add(p1, BorderLayout.NORTH);

    // Both combo boxes report item changes to itemStateChanged, so switching the device or share
    // type at once enables or disables the dependent fields.
    this.cboArchiveDeviceType.addItemListener(this);
    this.cboNsType.addItemListener(this);
  }

  public void handleTabActive() {
    this.updateEnabling();
  }

  @Override
  public void enableView(boolean enable) {
    // Stored before updateEnabling runs, because that method reads the flag instead of taking a
    // parameter.
    this.enable = enable;
    super.enableButtons(enable);
    this.updateEnabling();
  }

  /**
   * All arguments are kept in fields so handleRestore can call this method again with the same
   * values.
   */
  public void setConfig(int modelType, SearchArchiveSettings aConfig, License featureLicense, String hardwareKey, TRProfile aProfile) {
    this.modelType = modelType;
    this.sas = aConfig;
    this.featureLicense = featureLicense;
    this.hardwareKey = hardwareKey;
    this.trProfile = aProfile;

    // Network share is offered only when the license matches hardwareKey, has not expired and
    // allows network archiving; otherwise only CD and USB are listed.
    boolean licenseValid = featureLicense.isValidForHardware(hardwareKey) && !featureLicense.isExpired();
    boolean networkArchiveAllowed = licenseValid && featureLicense.isNetworkArchiveAllowed();

    // Clearing and refilling the list fires item events, so updateEnabling also runs during this
    // rebuild.
    this.cboArchiveDeviceType.removeAllItems();
    this.cboArchiveDeviceType.addItem(ArchiveDeviceType.CD.toString());
    this.cboArchiveDeviceType.addItem(ArchiveDeviceType.USB.toString());
    if (networkArchiveAllowed)
      this.cboArchiveDeviceType.addItem(ArchiveDeviceType.NETWORK_SHARE.toString());

    // The stored device type number is used as an index into the names array. If that name is not
    // in the rebuilt list, for example network share without a license, a non-editable JComboBox
    // ignores the call and keeps the first added entry, CD, selected.
    this.cboArchiveDeviceType.setSelectedItem(ArchiveDeviceType.getNames()[this.sas.getDeviceType()]);
    this.cboNsType.setSelectedItem(NetworkShareType.getNames()[this.sas.getNsType()]);
    this.txtNsPath.setText(this.sas.getNsPath());
    this.txtNsUser.setText(this.sas.getNsUserName());
    this.txtNsPassword.setText(this.sas.getNsPassword());
  }

  /**
   * Builds a fresh object from the current widget contents without touching sas; the displayed
   * names are turned back into type numbers through lookup.
   */
  public SearchArchiveSettings getConfig() {
    SearchArchiveSettings sasTmp = new SearchArchiveSettings();
    sasTmp.setDeviceType(ArchiveDeviceType.lookup((String) this.cboArchiveDeviceType.getSelectedItem()).getType());
    sasTmp.setNsType(NetworkShareType.lookup((String) this.cboNsType.getSelectedItem()).getType());
    sasTmp.setNsPath(this.txtNsPath.getText());
    sasTmp.setNsUserName(this.txtNsUser.getText());
    // The password field returns a char array, which is converted to a String here for the
    // settings object.
    sasTmp.setNsPassword(new String(this.txtNsPassword.getPassword()));
    return sasTmp;
  }

  /*
   * ItemListener methods
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    updateEnabling();
  }

  /**
   * lineIds is not used here. Security, connection and remote errors go to the caller; only
   * InvalidSettingsException is handled in this method.
   */
  int handleApply(Connection con, String[] lineIds) throws com.talnetix.base.exception.SecurityException, ConnectionException, RemoteException {
    SearchArchiveSettings sasTmp = getConfig();

    try {
      con.getConfigurationService().setSearchArchiveSettings(con.getSecurityKey(), sasTmp);
    } catch (InvalidSettingsException e) {
      JOptionPane.showMessageDialog(null,
          StringUtils.printf(Messages.getString("BaseView.CouldNotUpdateSettings"), e.getMessage()), Messages.getString("BaseView.SettingsUpdateFailed"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
      // sas still holds the last accepted settings, so a later restore discards the rejected
      // input.
      return APPLY_FAILED;
    }

    // Only after the service accepts the settings do they become the values that handleRestore
    // returns to.
    this.sas = sasTmp;
    return APPLY_SUCCESS;
  }

  /**
   * Reloads the widgets from the last applied or loaded settings, rebuilding the device list from
   * the stored license.
   */
  void handleRestore() {
    this.setConfig(this.modelType, this.sas, this.featureLicense, this.hardwareKey, this.trProfile);
  }

  private void updateEnabling() {
    if (!this.enable) {
      this.lblAarchiveDeviceType.setEnabled(false);
      this.cboArchiveDeviceType.setEnabled(false);

      this.lblNsType.setEnabled(false);
      this.cboNsType.setEnabled(false);

      this.lblNsPath.setEnabled(false);
      this.txtNsPath.setEnabled(false);

      this.lblNsUser.setEnabled(false);
      this.txtNsUser.setEnabled(false);
      this.lblNsPassword.setEnabled(false);
      this.txtNsPassword.setEnabled(false);
      return;
    }

    this.lblAarchiveDeviceType.setEnabled(true);
    this.cboArchiveDeviceType.setEnabled(true);

    // If the selected text matches no device type, the method returns here and the share widgets
    // keep whatever state they had before.
    ArchiveDeviceType adt = ArchiveDeviceType.lookup((String) this.cboArchiveDeviceType.getSelectedItem());
    if (adt == null)
      return;
    if (adt.getType() == ArchiveDeviceType.NETWORK_SHARE.getType()) {
      this.lblNsType.setEnabled(true);
      this.cboNsType.setEnabled(true);

      this.lblNsPath.setEnabled(true);
      this.txtNsPath.setEnabled(true);

      NetworkShareType nst = NetworkShareType.lookup((String) this.cboNsType.getSelectedItem());
      // User name and password are enabled only for the WIN share type; any other share type
      // disables them while type and path stay editable.
      if (nst.getType() == NetworkShareType.WIN.getType()) {
        this.lblNsUser.setEnabled(true);
        this.txtNsUser.setEnabled(true);
        this.lblNsPassword.setEnabled(true);
        this.txtNsPassword.setEnabled(true);
      } else {
        this.lblNsUser.setEnabled(false);
        this.txtNsUser.setEnabled(false);
        this.lblNsPassword.setEnabled(false);
        this.txtNsPassword.setEnabled(false);
      }
    } else {
      // Device types other than network share need no share details, so all share widgets are
      // disabled.
      this.lblNsType.setEnabled(false);
      this.cboNsType.setEnabled(false);

      this.lblNsPath.setEnabled(false);
      this.txtNsPath.setEnabled(false);

      this.lblNsUser.setEnabled(false);
      this.txtNsUser.setEnabled(false);
      this.lblNsPassword.setEnabled(false);
      this.txtNsPassword.setEnabled(false);
    }

  }
}
