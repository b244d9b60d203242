/*
 * Base controller that turns failures from a remote unit into error dialogs over the application's
 * root frame, which comes from the TRLanApplicationControl passed to the constructor. The handlers
 * differ in whether they mark the TRProfile inactive, call the notifyTreesOfConnectionFailure hook
 * (empty here, for subclasses to override), print a stack trace, and honour a reportToUser flag;
 * handleLeavingTab and handleEnteringTab are likewise empty hooks.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.tech.util.StringUtils;

import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TalnetixControl
{

    /**
     * Builds the cannot-connect text from two message keys, filling the profile description and
     * address into the first.
     */
    private String getFailedToConnectMgs(String description, String address)
    {
        return StringUtils.printf(Messages.getString("TalnetixControl.Cannot_connect_to_Total_Recall_%s_(%s).__nPlease_ensure_the_Total_Recall_is_turned_on,_1"), description, address) + Messages.getString("TalnetixControl._and_functioning_correctly._n_Check_the_network_cabling_etc,_and_if_problem_persists_contact_your_network_administrator_2");
    }

    private String getInvalidPinMgs(String description, String address)
    {
        return StringUtils.printf(Messages.getString("TalnetixControl.PIN_invalid_for_this_operation_on_Total_Recall_%s_(%s)_3"), description, address);
    }

    public TalnetixControl(TRLanApplicationControl control)
    {
        this.control = control;
    }

    public JFrame getRootFrame()
    {
        return control.getRootFrame();
    }

    public void handleLeavingTab()
    {
    }

    public void handleEnteringTab()
    {
    }

    public void notifyTreesOfConnectionFailure()
    {
    }

    public TRLanApplicationControl getAppControl()
    {
        return control;
    }

    /**
     * Chooses the PIN message when the exception text contains "PIN" or "Password"
     * (case-sensitive), otherwise the connection message; e.g. "Invalid PIN" gives the PIN text.
     * Needs a non-null exception message and profile, and never deactivates the profile; the hook
     * is notified even when nothing is shown.
     */
    public void handleConnectionException(ConnectionException ce, TRProfile trProfile, boolean reportToUser)
    {
        notifyTreesOfConnectionFailure();

        String errorMsg = null;
        if(ce.getMessage().indexOf("PIN") < 0 && ce.getMessage().indexOf("Password") < 0)
            errorMsg = getFailedToConnectMgs(trProfile.getDescription(), trProfile.getAddress());
        else
            errorMsg = getInvalidPinMgs(trProfile.getDescription(), trProfile.getAddress());
        if(reportToUser)
            JOptionPane.showMessageDialog(getRootFrame(), errorMsg, Messages.getString("TalnetixControl.Error_Occurred_2"), JOptionPane.ERROR_MESSAGE);
    }

    public void handleBusyException(DbBusyException e)
    {
        String msg = Messages.getString("TalnetixControl.BusyMessage");
        // Reason types 0, 1 and 3 pick specific texts; any other value, including 2, keeps the
        // generic busy message. The dialog is always shown.
        switch(e.getReasonType())
        {
        default:
            break;

        case 0:
            msg = Messages.getString("TalnetixControl.BusyArchiving");
            break;

        case 1:
            msg = Messages.getString("TalnetixControl.BusyRebuilding");
            break;

        case 3:
            msg = Messages.getString("TalnetixControl.BusyHousekeeping");
            break;
        }
        JOptionPane.showMessageDialog(getRootFrame(), msg, Messages.getString("TalnetixControl.BusyError"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Marks the profile inactive when one is given, then prints the trace and shows the
     * exception's own message.
     */
    public void handleException(Exception ce, TRProfile trProfile, boolean reportToUser)
    {
        if(trProfile != null)
            trProfile.setActive(false);
        ce.printStackTrace();
        if(reportToUser)
            JOptionPane.showMessageDialog(getRootFrame(), ce.getMessage(), Messages.getString("TalnetixControl.Error_Occurred_2"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Leaves the profile as it is and prints nothing; the profile argument is not read.
     */
    public void handleExceptionNoDisconnect(Exception ce, TRProfile trProfile, boolean reportToUser)
    {
        if(reportToUser)
            JOptionPane.showMessageDialog(getRootFrame(), ce.getMessage(), Messages.getString("TalnetixControl.Error_Occurred_2"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Always shows str instead of the exception message; there is no flag to suppress it.
     */
    public void handleExceptionNoDisconnect(Exception ce, TRProfile trProfile, String str)
    {
        JOptionPane.showMessageDialog(getRootFrame(), str, Messages.getString("TalnetixControl.Error_Occurred_2"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a fixed permission text rather than the exception message.
     */
    public void handleSecurityException(com.talnetix.base.exception.SecurityException ase, TRProfile trProfile, boolean reportToUser)
    {
        if(trProfile != null)
            trProfile.setActive(false);
        notifyTreesOfConnectionFailure();

        ase.printStackTrace();
        if(reportToUser)
            JOptionPane.showMessageDialog(getRootFrame(), Messages.getString("TalnetixControl.You_do_not_have_permission_to_perform_this_operation_on_this_Total_Recall_5"), Messages.getString("TalnetixControl.Error_Occurred_2"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Unlike handleException this does not deactivate the profile; the profile must be non-null
     * because its description and address go into the message.
     */
    public void handleRemoteException(RemoteException e, TRProfile trProfile, boolean reportToUser)
    {
        notifyTreesOfConnectionFailure();
        if(reportToUser)
            JOptionPane.showMessageDialog(getRootFrame(), getFailedToConnectMgs(trProfile.getDescription(), trProfile.getAddress()), Messages.getString("TalnetixControl.Error_Occurred_2"), JOptionPane.ERROR_MESSAGE);
    }

    private TRLanApplicationControl control;
}
