/*
 * Modal dialog that edits one user account, or creates one when no profile is passed, and hands
 * the edited values back as a new UserProfile. The constructor builds the General tab from the
 * profile. It adds the TR Connectivity tab only when editing an existing user with editCredentials
 * set, and locks the rights check boxes to suit the mode. One actionPerformed routes every button
 * and the admin check box, and OK is refused while the user name or password is empty. After the
 * dialog closes, callers read okPressed and then getUserProfile, which rebuilds a profile from the
 * widgets, the TR table model and settings copied from the current user.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.SetupEnv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ConfigUserDlg extends TalnetixDlg implements ActionListener
{
  private JTextField txtUserName;
  private JPasswordField txtPassword;
  private JComboBox cboLanguage;
  private JLabel lblMessage;
  private JButton btnOk, btnCancel, btnAdd, btnRemove, btnProperties, btnChangePassword;
  private JTable trTable;
  private JCheckBox cbAdminUser, cbAllowMonitor, cbAllowPlay, cbAllowConfigure, cbAllowLogView;
  /**
   * Holds the TR profiles shown in the table. It is created in every mode, so getUserProfile can
   * read it even when the TR tab is not added.
   */
  private TRProfileTableModel trModel;

  /**
   * okPressed is set true only by an accepted OK and false by Cancel. allowUserEntry makes the
   * user name field editable and is set only when adding a user.
   */
  private boolean okPressed = false, allowUserEntry = false;

  /**
   * Language codes in the same order as the combo box's display names, so a combo index maps
   * straight back to a code.
   */
  private String[] supportedLanguages;
  private JFrame rootFrame;

  private boolean addingUser = false;
  /**
   * The profile the dialog was opened with, or a fresh one when adding. getUserProfile compares
   * the password field against its stored password to tell an unchanged password from a new one.
   */
  private UserProfile userProfile = null;


  /**
   * Opens the dialog in add mode, then forces and locks every right, so a user created here is
   * always an admin. Because cbAdminUser is disabled, its handler can never unlock the other
   * boxes.
   */
  public ConfigUserDlg(JFrame rootFrame)
  {
    this(rootFrame, null, true);

    // force the new user to be an admin with all rights
    cbAdminUser.setSelected(true);
    cbAdminUser.setEnabled(false);
    cbAllowMonitor.setSelected(true);
    cbAllowMonitor.setEnabled(false);
    cbAllowPlay.setSelected(true);
    cbAllowPlay.setEnabled(false);
    cbAllowConfigure.setSelected(true);
    cbAllowConfigure.setEnabled(false);
    cbAllowLogView.setSelected(true);
    cbAllowLogView.setEnabled(false);
  }

  /**
   * A null profile selects add mode. For an existing user, editCredentials false locks all rights
   * check boxes and hides the TR tab. editCredentials true leaves the boxes under the admin rule
   * in createConfigUserPanel and shows the TR tab.
   */
  public ConfigUserDlg(JFrame rootFrame, UserProfile up, boolean editCredentials)
  {
    super(rootFrame, true);
    this.rootFrame = rootFrame;

    addingUser = (up == null);
    if (addingUser)
    {
      // a new user is being added, so allow the user name to be entered
      allowUserEntry = true;

      userProfile = new UserProfile();
      // A new profile starts with the installation language from the setup properties, falling
      // back to English.
      userProfile.setLanguage(SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH));
    }
    else
    {
      userProfile = up;
    }

    // create tabbed pane
    JTabbedPane tab = new JTabbedPane();

    // create the config user panel
    tab.addTab(Messages.getString("ConfigUserDlg.General_1"), createConfigUserPanel(userProfile));

    if (!addingUser && !editCredentials)
    {
      // don't allow user to change admin, monitor, play, configure, or log view status
      cbAdminUser.setEnabled(false);
      cbAllowMonitor.setEnabled(false);
      cbAllowPlay.setEnabled(false);
      cbAllowConfigure.setEnabled(false);
      cbAllowLogView.setEnabled(false);
    }

    // create the configure TR panel
    trModel = new TRProfileTableModel(userProfile.getTRProfilesVector());
    if (!addingUser && editCredentials)
      tab.addTab(Messages.getString("ConfigUserDlg.TR_Connectivity_2"), createConfigTRPanel());

    tab.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

    // create the heading panel
    JPanel pHeading = null;

    if (addingUser)
      pHeading = PanelFactory.getLabelPanel("users.gif",
          Messages.getString("ConfigUserDlg.Add_User_2"),
          Messages.getString("ConfigUserDlg.Creates_a_new_user_account_3"));
    else
      pHeading = PanelFactory.getLabelPanel("users.gif",
          Messages.getString("ConfigUserDlg.Modify_User_5"),
          Messages.getString("ConfigUserDlg.Modifies_the_settings_for_the_user._6"));

    // create the ok cancel button panel
    btnOk = new JButton(Messages.getString("ConfigUserDlg.Ok_6"));
    btnCancel = new JButton(Messages.getString("ConfigUserDlg.Cancel_7"));
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);

    // create button panel
    JPanel p3 = new JPanel();
    p3.setLayout(new FlowLayout(FlowLayout.RIGHT));
    p3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    p3.add(btnOk);
    p3.add(btnCancel);

    // create main panel
    JPanel p = new JPanel();
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    p.setLayout(new BorderLayout());
    p.add(pHeading, BorderLayout.NORTH);
    p.add(tab, BorderLayout.CENTER);
    p.add(p3, BorderLayout.SOUTH);

    setTitle(Messages.getString("ConfigUserDlg.User_Properties_8"));
    getContentPane().add(p);
    setSize(370, 450);
    setLocation(150, 150);
    setResizable(false);
    setModal(true);
  }

  /**
   * Puts focus on the user name field when adding, the only mode where it is editable, and on
   * Change Password otherwise.
   */
  protected void onOpen()
  {
    if (addingUser)
      txtUserName.grabFocus();
    else
      btnChangePassword.grabFocus();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Ticking Admin checks and locks the four rights. Unticking only unlocks them, and each stays
    // ticked until the user clears it.
    if (e.getSource() == cbAdminUser)
    {
      if (cbAdminUser.isSelected())
      {
        cbAllowMonitor.setSelected(true);
        cbAllowMonitor.setEnabled(false);
        cbAllowPlay.setSelected(true);
        cbAllowPlay.setEnabled(false);
        cbAllowConfigure.setSelected(true);
        cbAllowConfigure.setEnabled(false);
        cbAllowLogView.setSelected(true);
        cbAllowLogView.setEnabled(false);
      }
      else
      {
        cbAllowMonitor.setEnabled(true);
        cbAllowPlay.setEnabled(true);
        cbAllowConfigure.setEnabled(true);
        cbAllowLogView.setEnabled(true);
      }
    }
    else if (e.getSource() == btnOk)
    {
      // Example: when adding, the password field starts empty and cannot be typed into, so OK
      // shows this error until Change Password supplies a password. Returning here leaves the
      // dialog open.
      if (txtUserName.getText().length() == 0)
      {
        lblMessage.setText(Messages.getString("ConfigUserDlg.Must_enter_a_user_name._9"));
        return;
      }

      if (txtPassword.getPassword().length == 0)
      {
        lblMessage.setText(Messages.getString("ConfigUserDlg.Must_enter_a_password._10"));
        return;
      }

      okPressed = true;
      setVisible(false);
    }
    else if (e.getSource() == btnCancel)
    {
      okPressed = false;
      setVisible(false);
    }
    else if (e.getSource() == btnAdd)
    {
      actionAdd();
    }
    else if (e.getSource() == btnRemove)
    {
      actionRemove();
    }
    else if (e.getSource() == btnProperties)
    {
      actionProperties();
    }
    else if (e.getSource() == btnChangePassword)
    {
      actionChangePassword();
    }
  }

  private JPanel createConfigUserPanel(UserProfile up)
  {
    // create the change password button
    btnChangePassword = new JButton(Messages.getString("ConfigUserDlg.Change_Password_7"));
    btnChangePassword.addActionListener(this);

    // create the main gui components
    txtUserName = new JTextField();
    // An existing user's name cannot be changed here; the field is editable only when adding.
    if (!allowUserEntry)
      txtUserName.setEditable(false);

    txtPassword = new JPasswordField();
    // Typing is blocked, so the password can only be set through Change Password.
    txtPassword.setEditable(false);

    supportedLanguages = LanguageBundle.getInstance().getSupportedLanguages();
    String[] displayLanguages = new String[supportedLanguages.length];
    // Display names are built in the same order as supportedLanguages, which getUserProfile relies
    // on to map the selection back.
    for (int i = 0; i < supportedLanguages.length; i++)
    {
      displayLanguages[i] = LanguageBundle.getInstance().getLanguageName(supportedLanguages[i]);
    }
    cboLanguage = new JComboBox(displayLanguages);

    cbAdminUser = new JCheckBox();
    cbAdminUser.setEnabled(true);
    cbAdminUser.addActionListener(this);

    cbAllowMonitor = new JCheckBox();
    cbAllowMonitor.setEnabled(true);

    cbAllowPlay = new JCheckBox();
    cbAllowPlay.setEnabled(true);

    cbAllowConfigure = new JCheckBox();
    cbAllowConfigure.setEnabled(true);

    cbAllowLogView = new JCheckBox();
    cbAllowLogView.setEnabled(true);

    lblMessage = new JLabel();
    lblMessage.setForeground(Color.red);

    // create the gui components in a form panel
    FormPanel p = new FormPanel();
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.User_name___11")), txtUserName);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Password___12")), txtPassword);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Admin_User_8")), cbAdminUser);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Allow_Monitor")), cbAllowMonitor);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Allow_Play")), cbAllowPlay);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Allow_Configure")), cbAllowConfigure);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Allow_Log_View")), cbAllowLogView);
    p.addComponentLine(new JLabel(Messages.getString("ConfigUserDlg.Language_preference___13")), cboLanguage);
    p.addComponentLine(btnChangePassword, new JLabel(""));
    p.addComponentLine(new JLabel(""), lblMessage);
    p.finishedAddingComponents(true);
    p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

    JPanel p2 = new JPanel();
    p2.setLayout(new BorderLayout());
    p2.add(p, BorderLayout.NORTH);

    txtUserName.setText(up.getUserName());
    // The stored password is kept hashed and cannot be read back, so the field holds the stored
    // form (left empty for the empty password), and getUserProfile hashes only a new password.
    txtPassword.setText(up.checkPassword("") ? "" : up.getPassword());

    // The combo box holds display names, so the profile's language code is turned into its name
    // before it is selected.
    cboLanguage.setSelectedItem(LanguageBundle.getInstance().getLanguageName(up.getLanguage()));
    cboLanguage.setEditable(false);

    cbAdminUser.setSelected(up.isAdminUser());
    cbAllowMonitor.setSelected(up.isAllowMonitor());
    cbAllowPlay.setSelected(up.isAllowPlay());
    cbAllowConfigure.setSelected(up.isAllowConfigure());
    cbAllowLogView.setSelected(up.isAllowLogView());

    // disable all except admin checkbox
    if (up.isAdminUser())
    {
      cbAllowMonitor.setEnabled(false);
      cbAllowPlay.setEnabled(false);
      cbAllowConfigure.setEnabled(false);
      cbAllowLogView.setEnabled(false);
    }

    return p2;
  }

  private JPanel createConfigTRPanel()
  {
    // create the buttons
    btnAdd = new JButton(Messages.getString("ConfigUserDlg.Add..._16"));
    btnRemove = new JButton(Messages.getString("ConfigUserDlg.Remove_17"));
    btnProperties = new JButton(Messages.getString("ConfigUserDlg.Properties_18"));

    btnAdd.addActionListener(this);
    btnRemove.addActionListener(this);
    btnProperties.addActionListener(this);

    // create the button panel
    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
    p2.add(btnAdd);
    p2.add(btnRemove);
    p2.add(btnProperties);

    // create the table
    trTable = new JTable(trModel);
    trTable.setGridColor(Color.white);
    // Single selection fits actionRemove and actionProperties, which each act on one selected row.
    trTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    trTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // allow user to see the properties of the TR profile
        if (e.getClickCount() == 2)
        {
          actionProperties();
        }
      }
    });

    // create the gui components
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
    p.add(new JScrollPane(trTable), BorderLayout.CENTER);
    p.add(p2, BorderLayout.SOUTH);

    return p;
  }

  /**
   * Builds a fresh profile rather than changing userProfile. Example: an untouched field still
   * equals userProfile.getPassword() and is passed through as is. Plain text set by Change
   * Password does not match it, so it goes through hashPassword.
   */
  public UserProfile getUserProfile()
  {
    UserProfile oldProfile = CurrentUser.getCurrentUser();

    String userName = txtUserName.getText();
    String password = new String(txtPassword.getPassword());
    // The parallel arrays turn the selected display index back into a language code.
    String language = supportedLanguages[cboLanguage.getSelectedIndex()];
    UserProfile up = new UserProfile(userName, password.equals(userProfile.getPassword()) ? password : UserProfile.hashPassword(password), language);
    up.setAdminUser(cbAdminUser.isSelected());
    up.setAllowMonitor(cbAllowMonitor.isSelected());
    up.setAllowPlay(cbAllowPlay.isSelected());
    up.setAllowConfigure(cbAllowConfigure.isSelected());
    up.setAllowLogView(cbAllowLogView.isSelected());

    if (trModel != null)
      up.setTRProfiles(trModel.getAllTRs());

    //copy all the properties that are not configurable by this dialog such as the cd drive and resource path
    if (oldProfile != null)
    {
      up.setResourceCD(oldProfile.findCDDrive());
      up.setResourcePathsList(oldProfile.getResourcePathsList());
      // Cloning the BitSet stops later changes to the returned profile's column preferences from
      // changing the current user's.
      up.setColumnPreferences((BitSet) oldProfile.getColumnPreferences().clone());
      up.setNetworkArchiveList(oldProfile.getNetworkArchiveList());
    }
    return up;
  }

  public boolean okPressed()
  {
    return okPressed;
  }

  private void actionRemove()
  {
    // getSelectedRow returns -1 when no row is selected.
    int rowIndex = trTable.getSelectedRow();

    if (rowIndex == -1)
    {
      JOptionPane.showMessageDialog(getOwner(), Messages.getString("ConfigUserDlg.Must_select_an_item_from_the_table._19"));
      return;
    }

    // A false result from removeTR is reported as cascaded TRs that must be removed first. The
    // table is refreshed in both cases.
    if (!trModel.removeTR(rowIndex))
    {
      JOptionPane.showMessageDialog(getOwner(), Messages.getString("ConfigUserDlg.First_remove_cascaded_TR__s_from_this_TR_1"));
    }

    trModel.fireTableDataChanged();
  }

  private void actionAdd()
  {
    // The false flag and the current user name are passed to AddTRDlg for a new entry. The
    // returned profile is added only when that dialog ends with OK.
    AddTRDlg dlg = new AddTRDlg(rootFrame, false, txtUserName.getText());
    dlg.show();

    if (dlg.okPressed())
    {
      trModel.addTR(dlg.getTRProfile());
      trModel.fireTableDataChanged();
    }
  }

  private void actionChangePassword()
  {
    // A new password is held in plain text in the field and is only hashed when getUserProfile
    // is called. Clearing lblMessage removes any earlier "must enter a password" error.
    ChangePasswordDialog dlg = new ChangePasswordDialog(this, false, false);
    dlg.show();

    if (dlg.isConfirmed())
    {
      txtPassword.setText(dlg.getPassword());
      lblMessage.setText("");
    }
  }

  private void actionProperties()
  {
    AddTRDlg dlg = new AddTRDlg(rootFrame, true, txtUserName.getText());

    int rowIndex = trTable.getSelectedRow();

    if (rowIndex == -1)
    {
      JOptionPane.showMessageDialog(getOwner(), Messages.getString("ConfigUserDlg.Must_select_an_item_from_the_table._20"));
      return;
    }

    // The selected row's profile is loaded into the dialog. On OK, the edited result replaces that
    // same row in the model.
    dlg.setTRProfile(trModel.getTR(rowIndex));
    dlg.show();

    if (dlg.okPressed())
    {
      trModel.setTR(dlg.getTRProfile(), rowIndex);
      trModel.fireTableDataChanged();
    }
  }
}
