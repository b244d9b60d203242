/*
 * Shows a modal dialog that lists user profiles in a single-selection table, with buttons that
 * add, remove or edit users through ConfigUserDlg. Edits go into the UsersTableModel at once.
 * Pressing OK writes the model's UIConfigurationSettings to the RemoteUIDB singleton and hides the
 * dialog, while Cancel only hides it. The logged-in user's name is captured at construction and is
 * used both to block removing that user and to push edits of that user into the application state.
 * Callers read isOK(), isCurrentUserSettingsChanged() and getUIConfigurationSettings() once the
 * dialog is hidden.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationState;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.app.remoteui.settings.RemoteUIDB;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for adding, modifying and removing users.
 */
public class ConfigureUsersDlg extends TalnetixDlg implements ActionListener {

    private JButton btnAdd;
    private JButton btnRemove;
    private JButton btnProperties;
    private JButton btnOK;
    private JButton btnCancel;
    private boolean okPressed;
    /**
     * Set only when the properties dialog confirms an edit of the logged-in user, and it stays
     * true even if the whole dialog is later cancelled.
     */
    private boolean currentUserSettingsChanged = false;
    /**
     * Captured once, so if the current user is renamed through Properties, later comparisons still
     * use the old name.
     */
    private String currentUserName;

    private UsersTableModel tableModel;
    private JTable usersTable;
    private JFrame rootFrame;
    private TRLanApplicationState appState;

    public ConfigureUsersDlg(JFrame rootFrame, TRLanApplicationState appState) {
        super(rootFrame, true);

        this.rootFrame = rootFrame;
        this.appState = appState;

        currentUserName = CurrentUser.getCurrentUser().getUserName();

        //-- Create components --
        btnAdd = new JButton(Messages.getString("ConfigureUsersDlg.Add_1")); //$NON-NLS-1$
        btnRemove = new JButton(Messages.getString("ConfigureUsersDlg.Remove_2")); //$NON-NLS-1$
        btnProperties = new JButton(Messages.getString("ConfigureUsersDlg.Properties_3")); //$NON-NLS-1$
        btnOK = new JButton(Messages.getString("ConfigureUsersDlg.OK_4")); //$NON-NLS-1$
        btnCancel = new JButton(Messages.getString("ConfigureUsersDlg.Cancel_5")); //$NON-NLS-1$

        btnAdd.addActionListener(this);
        btnRemove.addActionListener(this);
        btnProperties.addActionListener(this);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        //-- Create the heading --
        JPanel pHeading = PanelFactory.getLabelPanel("users.gif",
                 Messages.getString("ConfigureUsersDlg.Update_Users_7"), //$NON-NLS-1$
                 Messages.getString("ConfigureUsersDlg.Add,_Modify_or_Remove_Users_8")); //$NON-NLS-1$

        //Create a panel to hold the buttons, and add the buttons to it.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        buttonPanel.add(btnAdd);
        buttonPanel.add(btnRemove);
        buttonPanel.add(btnProperties);


        JPanel okButtonPanel = new JPanel();
        okButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        okButtonPanel.add(btnOK);

        //-- Create the users table --
        JTable table = createTable();

        //--- Put all controls into a panel ----
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        p.setLayout(new BorderLayout());
        p.add(pHeading, BorderLayout.NORTH);
        p.add(new JScrollPane(table), BorderLayout.CENTER);
        p.add(buttonPanel, BorderLayout.SOUTH);

        //--- Put all controls into a panel ----
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(p, BorderLayout.CENTER);
        mainPanel.add(okButtonPanel, BorderLayout.SOUTH);

        //--- Set the content pane ----
        setTitle(Messages.getString("ConfigureUsersDlg.Users_9")); //$NON-NLS-1$
        getContentPane().add(mainPanel);
        setSize(400, 480);
        setResizable(false);
        setModal(true);
    }

    public boolean isCurrentUserSettingsChanged() {
        return currentUserSettingsChanged;
    }



    private JTable createTable() {
        tableModel = new UsersTableModel();

        usersTable = new JTable(tableModel);

        // Single selection keeps getSelectedRow and getMinSelectionIndex pointing at the one row
        // that Remove and Properties act on.
        usersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Ask to be notified of selection changes.
        ListSelectionModel rowSM = usersTable.getSelectionModel();

        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events sent while the selection is still being dragged,
                // so only the final one updates the button.
                if (e.getValueIsAdjusting())
                    return;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                if (!lsm.isSelectionEmpty()) {
                    int selectedRow = lsm.getMinSelectionIndex();
                    UserProfile user = tableModel.getUser(selectedRow);

                    // Disables Remove on the logged-in user's row so that account cannot be
                    // deleted here, and any other row re-enables it; an empty selection leaves the
                    // button as it was.
                    if (currentUserName.equals(user.getUserName()))
                        btnRemove.setEnabled(false);
                    else
                        btnRemove.setEnabled(true);
                }
            }
        });

        return usersTable;
    }


    private void actionAddUser() {
        ConfigUserDlg dlg = new ConfigUserDlg(rootFrame, null, true);

        // show() blocks until the modal ConfigUserDlg is hidden, so okPressed() below reads its
        // final state.
        dlg.show();
        if (dlg.okPressed()) {
            UserProfile profile = dlg.getUserProfile();
            // Duplicates are detected by user name only; in that case a message is shown and the
            // table stays unchanged.
            if (tableModel.containsUser(profile.getUserName()))
                JOptionPane.showMessageDialog(getOwner(),
                         Messages.getString("ConfigureUsersDlg.Sorry_this_user_already_exists_10")); //$NON-NLS-1$
            else {
                tableModel.addUser(dlg.getUserProfile());
                // Notifies the JTable so that the new row is drawn.
                tableModel.fireTableDataChanged();
            }
        }
    }


    private void actionRemoveUser() {
        int selectedRow = usersTable.getSelectedRow();

        // A value of -1 means that no row is selected, in which case Remove does nothing.
        if (selectedRow >= 0) {
            tableModel.removeUser(selectedRow);
            tableModel.fireTableDataChanged();
        }
    }


    private void actionUserProperties() {
        int selectedRow = usersTable.getSelectedRow();

        if (selectedRow < 0)
            return;
        UserProfile profile = tableModel.getUser(selectedRow);
        // The edit dialog receives a new UserProfile built from the selected one rather than the
        // row's own object, and the row is updated here only through setUser after OK.
        ConfigUserDlg dlg = new ConfigUserDlg(rootFrame, new UserProfile(profile), true);

        dlg.show();
        if (dlg.okPressed()) {
            UserProfile updatedUser = dlg.getUserProfile();

            // Compares the name the row had before editing, so a rename of the logged-in user is
            // still recognised, and the new profile becomes the application's current user
            // straight away.
            if (profile.getUserName().equals(currentUserName)) {
                currentUserSettingsChanged = true;
                appState.setCurrentUser(updatedUser);
            }
            tableModel.setUser(updatedUser);
            tableModel.fireTableDataChanged();
        }
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            // Settings are saved only on OK; Cancel hides the dialog without writing, although the
            // table model keeps any changes that were made.
            RemoteUIDB.getInstance().setUIConfigurationSettings(tableModel.getUIConfigSettings());
            okPressed = true;
            setVisible(false);
        } else if (e.getSource() == btnCancel) {
            okPressed = false;
            setVisible(false);
        } else if (e.getSource() == btnAdd) {
            actionAddUser();
        } else if (e.getSource() == btnRemove) {
            actionRemoveUser();
        } else if (e.getSource() == btnProperties) {
            actionUserProperties();
        }
    }

    public UIConfigurationSettings getUIConfigurationSettings() {
        // Returns the model's settings whether or not OK was pressed.
        return tableModel.getUIConfigSettings();
    }

    /**
     * Return true if the "OK" button was pressed.
     */
    public boolean isOK() {
        return okPressed;
    }


}
