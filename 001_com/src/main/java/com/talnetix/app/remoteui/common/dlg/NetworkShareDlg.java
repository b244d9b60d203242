/*
 * A modal form dialog that edits the network share fields of an ArchiveSettings: share type, path,
 * user name and password. It works on a new ArchiveSettings built from the one passed in, fills
 * the form from it, and writes the form back only when OK is handled. getArchiveSettings therefore
 * returns the edited object after OK and the values as loaded otherwise. The user and password
 * rows are enabled only for the WIN share type and follow each change of the type combo.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class NetworkShareDlg extends TalnetixFormDlg implements ItemListener
{
    private JLabel lblNsType;
    private JComboBox cboNsType;
    private JLabel lblNsPath;
    private JTextField txtNsPath;
    private JLabel lblNsUser;
    private JTextField txtNsUser;
    private JLabel lblNsPassword;
    private JPasswordField txtNsPassword;
    
    private ArchiveSettings as;
    
    public NetworkShareDlg(ArchiveSettings as)
    {
        super(BaseFrame.getFrame(), true, Messages.getString("NetworkShareDlg.Title")); //$NON-NLS-1$
        setPreferredSize(new Dimension(400, 200));
        // handleOKButton writes its edits into this new instance, not into the object the caller
        // passed.
        this.as = new ArchiveSettings(as);
        
        lblNsType = new JLabel(Messages.getString("NetworkShareDlg.NS_Type")); //$NON-NLS-1$
        cboNsType = new JComboBox(NetworkShareType.getNames());
        lblNsPath = new JLabel(Messages.getString("NetworkShareDlg.NS_Path")); //$NON-NLS-1$
        txtNsPath = new JTextField();
        lblNsUser = new JLabel(Messages.getString("NetworkShareDlg.NS_User")); //$NON-NLS-1$
        txtNsUser = new JTextField();
        lblNsPassword = new JLabel(Messages.getString("NetworkShareDlg.NS_Password")); //$NON-NLS-1$
        txtNsPassword = new JPasswordField();
        
        this.setColumns(2);
        addComponentLine(lblNsType, cboNsType);
        addComponentLine(lblNsPath, txtNsPath);
        addComponentLine(lblNsUser, txtNsUser);
        addComponentLine(lblNsPassword, txtNsPassword);
        
        addOKAndCancelButtons();
        finishedAddingComponents(false);
        
        // The listener is added after the form is built. retrieveSettings then selects the stored
        // type, and updateEnabling runs directly so the rows match even if that selection fired no
        // event.
        cboNsType.addItemListener(this);
        
        retrieveSettings();
        updateEnabling();
    }

    public ArchiveSettings getArchiveSettings()
    {
        return as;
    }

    public void itemStateChanged(ItemEvent e)
    {
        updateEnabling();
    }

    protected void handleOKButton()
    {
        // The combo holds display names, so the type is found by name and stored as its numeric
        // type code; the password chars become a String for the settings.
        as.setNsType(NetworkShareType.lookup((String)cboNsType.getSelectedItem()).getType());
        as.setNsPath(txtNsPath.getText());
        as.setNsUserName(txtNsUser.getText());
        as.setNsPassword(new String(txtNsPassword.getPassword()));
        super.handleOKButton();
    }

    /**
     * Only WIN shares take credentials. Other types grey out the user and password rows but keep
     * their text, which handleOKButton still saves.
     */
    private void updateEnabling()
    {
        NetworkShareType nst = 
            NetworkShareType.lookup((String)cboNsType.getSelectedItem());

        if (nst.getType() == NetworkShareType.WIN.getType())
        {
            lblNsUser.setEnabled(true);
            txtNsUser.setEnabled(true);
            lblNsPassword.setEnabled(true);
            txtNsPassword.setEnabled(true);
        }
        else
        {
            lblNsUser.setEnabled(false);
            txtNsUser.setEnabled(false);
            lblNsPassword.setEnabled(false);
            txtNsPassword.setEnabled(false);
        }
    }
    
    private void retrieveSettings()
    {
        // The stored type code is used as an index into getNames(), so type codes have to match
        // name positions.
        cboNsType.setSelectedItem(NetworkShareType.getNames()[as.getNsType()]);
        txtNsPath.setText(as.getNsPath());
        txtNsUser.setText(as.getNsUserName());
        txtNsPassword.setText(as.getNsPassword());
    }
}
