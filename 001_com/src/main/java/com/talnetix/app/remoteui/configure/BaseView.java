package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.settings.TRProfile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The base class for configuration views. Provides most of
 * the controls that are common to all extenders.
 */
public abstract class BaseView extends JPanel implements ActionListener {
    /**
     * This is fixed so the serialized form stays the same when the class changes.
     */
    private static final long serialVersionUID = 4720697588337417736L;

    /**
     * Set up the log4j logging device.
     */
    private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui.configure"); //$NON-NLS-1$

    public static final int APPLY_SUCCESS = 0;
    public static final int APPLY_PENDING = 1;
    public static final int APPLY_FAILED = 2;

    protected JButton btnAdvanced, btnApply, btnRestore;
    protected JPanel thePanel;
    protected TRLanApplicationControl control;

    /**
     * Constructs a new BaseView.
     */
    public BaseView(TRLanApplicationControl control) {
        this.control = control;

        thePanel = new JPanel();
        thePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        btnAdvanced = new JButton(Messages.getString("BaseView.Advanced_1")); //$NON-NLS-1$
        btnRestore = new JButton(Messages.getString("BaseView.Restore_Previous_1")); //$NON-NLS-1$
        btnApply = new JButton(Messages.getString("BaseView.Apply_3")); //$NON-NLS-1$

        btnAdvanced.addActionListener(this);
        btnApply.addActionListener(this);
        btnRestore.addActionListener(this);

        JPanel buttonPanel = new JPanel();

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnAdvanced);
        buttonPanel.add(btnRestore);
        buttonPanel.add(btnApply);

        setLayout(new BorderLayout());

        add(thePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // The Advanced button starts hidden, and subclasses show it with enabledAdvancedButton.
        btnAdvanced.setVisible(false);
    }

    /**
     * Makes the advanced button visible.  This function should be called
     * by all classes that wanted the Advanced button visible.  By default
     * the button is hidden.
     */
    protected void enabledAdvancedButton() {
        btnAdvanced.setVisible(true);
    }

    public void handleLeavingTab() {
        // Default implementation is to do nothing unless the view decides to do something here.
    }

    /**
     * Nested JPanels are walked recursively and are not themselves enabled or disabled. Only their
     * leaf components change state.
     */
    public void doSetEnabled(JPanel panel, boolean enable) {
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JPanel) {
                doSetEnabled((JPanel) components[i], enable);
            } else {
                components[i].setEnabled(enable);
            }
        }
    }

    protected void enableButtons(boolean enable) {
        btnApply.setEnabled(enable);
        btnRestore.setEnabled(enable);
    }

    /**
     * Convenience method that enables or disables the Apply and Restore buttons.  Calls
     * <code>enableView()</code> as well to enable any other controls that a sub-class might have added.
     * @param flag the flag to indicate if update should be enabled
     * @see #enableView(boolean)
     */
    protected void allowUpdate(boolean flag) {
        btnApply.setEnabled(flag);
        btnRestore.setEnabled(flag);

        // enableView runs after the buttons change, so a subclass override can change their state
        // again.
        enableView(flag);
    }

    /**
     * If the method is overridden be sure to call <code>super.actionPerformed(event)</code>
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnApply) {
            // The selection maps each profile to a comma-separated string of line ids. Every
            // selected profile is applied in turn.
            HashMap map = control.getConfigureControl().treeView.getTRSelectionModel();
            TRProfile trProfile = null;

            try {
                for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                    trProfile = (TRProfile) it.next();
                    Connection con = ConnectionManager.getConnection(trProfile);
                    String lineId = (String) map.get(trProfile);
                    // Line ids are split on commas with no trimming, so "1, 2" gives " 2" as the
                    // second id.
                    String[] lineIds = lineId.split(",");
                    
                    int applyResult = handleApply(con, lineIds);
                    
                    // APPLY_PENDING shows no dialog and triggers no restore.
                    if (applyResult == APPLY_SUCCESS) {
	                    JOptionPane.showMessageDialog(control.getRootFrame(),
	                            Messages.getString("BaseView.SettingsUpdatedSuccessfully"), //$NON-NLS-1$
	                            Messages.getString("BaseView.SettingsUpdatedSuccessfully"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                    } else if (applyResult == APPLY_FAILED) {
                    	// A failed apply puts the view back to its stored settings, so the edits
                    	// for the current profile are lost.
                    	handleRestore();
                    	break;
                    }
                }            
            } catch (ConnectionException ce) {
                // trProfile holds the profile whose apply threw, or null when the error came
                // before the first profile.
                handleConnectionException(ce, trProfile);
            } catch (com.talnetix.base.exception.SecurityException ase) {
            	JOptionPane.showMessageDialog(null, ase.getMessage(), Messages.getString("SearchController.NotAuthorized"), // $NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
            } catch (RemoteException re) {
                handleRemoteException(re, trProfile);
            }
        } else if (e.getSource() == btnRestore) {
        	handleRestore();
        } else if (e.getSource() == btnAdvanced) {
        	handleAdvanced();
        }
    }

    /**
     * This routine is defined for the sub-classed object to do its specific
     * updating of configuration settings when the apply button is pressed in
     * the base view.
     * @param con - the connection to the device to send the data to
     * @param lineIds - the lines to which the settings are applied
     * @throws ConnectionException
     * @throws com.talnetix.base.exception.SecurityException
     * @throws RemoteException
     */
    abstract int handleApply(Connection con, String[] lineIds) throws com.talnetix.base.exception.SecurityException,
            RemoteException, ConnectionException;

    /**
     * Back to saved state without contacting TRLans.
     */
    abstract void handleRestore();

    /**
     * Possible actions for advanced settings.
     */
    void handleAdvanced() {
        // Does nothing by default.  Sub-classes need to override.
    }

    /**
     * If the sub-class wants to do UI enabling, override this routine.
     * By default, <code>BaseView</code> does nothing here.
     */
    public void enableView(boolean enable) {
        // Overridden by sub-class
    }

    void handleConnectionException(ConnectionException e, TRProfile profile) {
        control.getConfigureControl().handleConnectionException(e, profile, true);
    }

    /**
     * Passes the remote exception on to the configure control.
     * 
     * @param e the remote exception
     */
    void handleRemoteException(RemoteException e, TRProfile profile) {
        control.getConfigureControl().handleRemoteException(e, profile, true);
    }

    void handleSecurityException(com.talnetix.base.exception.SecurityException e, TRProfile profile) {
        control.getConfigureControl().handleSecurityException(e, profile, true);
    }
}
