/*
 * Edits a list of agent accounts in a Swing view. setConfig fills the list with the agents of a
 * configuration, and the buttons add, remove, clear, re-password or re-language entries in that
 * list. handleApply sends the list as a new agent configuration to the remote configuration
 * service, so until it runs, changes live only in the list model. handleRestore refills the list
 * from the configuration last given to setConfig.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.AddAgentDlg;
import com.talnetix.app.remoteui.common.dlg.ChangePasswordDialog;
import com.talnetix.app.remoteui.common.dlg.PickLanguageDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AgentSettings;
import com.talnetix.base.settings.LanguageType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class AgentView extends BaseView implements ActionListener
{
    JButton addAgentBtn;
    JButton removeAgentBtn;
    JButton removeAllBtn;
    JButton changePasswordBtn;
    JButton changeLanguageBtn;

    /**
     * Created here as a DefaultListModel, and every method casts the model back to that type, so
     * swapping in another kind of model breaks them.
     */
    JList agentList = new JList(new DefaultListModel());
    /**
     * The configuration last passed to setConfig with a non-null value; handleRestore reloads from
     * it and does nothing while it is still null.
     */
    AgentConfiguration oldConfig;

	public AgentView(TRLanApplicationControl control) {

		super(control);

		// add button panel

        addAgentBtn = new JButton(Messages.getString("AgentView.AddAgent")); //$NON-NLS-1$
        removeAgentBtn = new JButton(Messages.getString("AgentView.RemoveAgent")); //$NON-NLS-1$
        removeAllBtn = new JButton(Messages.getString("AgentView.RemoveAll")); //$NON-NLS-1$
        changePasswordBtn = new JButton(Messages.getString("AgentView.ChangePassword")); //$NON-NLS-1$
        changeLanguageBtn = new JButton(Messages.getString("AgentView.ChangeLanguage")); //$NON-NLS-1$

        addAgentBtn.addActionListener(this);
        removeAgentBtn.addActionListener(this);
        removeAllBtn.addActionListener(this);
        changePasswordBtn.addActionListener(this);
        changeLanguageBtn.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new SpringLayout());
        buttonPanel.add(addAgentBtn);
        buttonPanel.add(removeAgentBtn);
        buttonPanel.add(removeAllBtn);
        buttonPanel.add(changePasswordBtn);
        buttonPanel.add(changeLanguageBtn);

        // Lays the five buttons out as 5 rows by 1 column, starting 30 pixels right and 10 pixels
        // down, with 25 pixels of horizontal and 3 of vertical padding; the row count must match
        // the number of buttons added above.
        SpringUtilities.makeCompactGrid(buttonPanel, 5, 1, 30, 10, 25, 3);

        JScrollPane agentListPane = new JScrollPane(agentList);
        agentListPane.setPreferredSize(new Dimension(200, 400));
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(agentListPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 20));

		thePanel.setLayout(new BorderLayout());
		thePanel.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Switches all five buttons and the list together, so none of the list actions is reachable
	 * while the view is disabled.
	 */
	public void enableView(boolean enable) {

		addAgentBtn.setEnabled(enable);
		removeAgentBtn.setEnabled(enable);
		removeAllBtn.setEnabled(enable);
		changePasswordBtn.setEnabled(enable);
		changeLanguageBtn.setEnabled(enable);
        agentList.setEnabled(enable);
    }

    public void setConfig(AgentConfiguration aConfig, TRProfile aProfile)
    {
        // A null configuration is ignored, leaving both the list and oldConfig as they were.
        if (aConfig == null)
            return;

        oldConfig = aConfig;

        DefaultListModel model = (DefaultListModel)agentList.getModel();
        model.removeAllElements();
        AgentSettings[] agents = aConfig.getAgents();
        for (int i = 0; i < agents.length; i++) {
            model.addElement(agents[i]);
        }

        allowUpdate(true);
    }


    int handleApply(Connection con, String[] lines)
        throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException {
        DefaultListModel model = (DefaultListModel)agentList.getModel();
        // Agents are sent in the order they appear in the list; an empty list produces an empty
        // array.
        AgentSettings[] agents = new AgentSettings[model.size()];
        model.copyInto(agents);

        AgentConfiguration agentConfiguration = new AgentConfiguration();
        agentConfiguration.setAgents(agents);

        try {
            con.getConfigurationService().setAgentConfiguration(con.getSecurityKey(), agentConfiguration);
        } catch (InvalidSettingsException e) {
            // Only InvalidSettingsException becomes APPLY_FAILED, and no message is shown;
            // security, remote and connection errors propagate to the caller.
            return APPLY_FAILED;
        }
        return APPLY_SUCCESS;
    }

    void handleRestore() {
        if (oldConfig != null) {
            setConfig(oldConfig, null);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // BaseView's own handling of the event runs first, before any change to the agent list.
        super.actionPerformed(e);
        if (e.getSource() == addAgentBtn) {
            AddAgentDlg dlg = new AddAgentDlg(control);
            dlg.setVisible(true);
            // A confirmed dialog appends the new agent at the end of the list; names already in
            // the list are not checked for duplicates.
            if (dlg.isOK()) {
                AgentSettings agentSettings =
                    new AgentSettings(dlg.getAgentName(), dlg.getAgentPassword(),
                    LanguageType.lookup(dlg.getSelectedLanguage()));
                ((DefaultListModel)agentList.getModel()).addElement(agentSettings);
            }
        } else if (e.getSource() == removeAgentBtn) {
            // getSelectedIndex returns the lowest selected index, so with several rows selected
            // only the first of them is removed.
            if (agentList.getSelectedIndex() >= 0) {
                ((DefaultListModel)agentList.getModel()).remove(agentList.getSelectedIndex());
            }
        } else if (e.getSource() == removeAllBtn) {
            ((DefaultListModel)agentList.getModel()).removeAllElements();
        } else if (e.getSource() == changePasswordBtn) {
            // With no agent selected, the dialog is not opened at all.
            if (agentList.getSelectedIndex() < 0) return;
            ChangePasswordDialog dlg = new ChangePasswordDialog(control.getRootFrame(), false, false);
            dlg.setVisible(true);
            if (dlg.isConfirmed()) {
                System.out.println("updating password");
                DefaultListModel model = (DefaultListModel)agentList.getModel();
                AgentSettings settings = (AgentSettings)model.get(agentList.getSelectedIndex());
                // The password is set on the agent object held by the list model, so it goes out
                // with the next apply.
                settings.setAgentPassword(dlg.getPassword());
            }
        } else if (e.getSource() == changeLanguageBtn) {
            if (agentList.getSelectedIndex() < 0) return;
            DefaultListModel model = (DefaultListModel)agentList.getModel();
            AgentSettings settings = (AgentSettings)model.get(agentList.getSelectedIndex());
            // The agent's stored language number is used directly as an index into
            // LanguageType.types.
            LanguageType initialLangugage = LanguageType.types[settings.getLanguage()];
            PickLanguageDlg dlg = new PickLanguageDlg(control.getRootFrame(), initialLangugage);
            dlg.setVisible(true);
            String language = dlg.getSelectedLanguage();
            // The chosen language name is mapped back to its type number and written into the same
            // agent object.
            settings.setLanguage(LanguageType.lookup(language).getType());
        }
    }
}
