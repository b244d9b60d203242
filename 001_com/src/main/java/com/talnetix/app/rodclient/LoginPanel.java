/*
 * Builds a bordered panel with an agent combo box and Login, Logout and Refresh buttons. The combo
 * box stays empty until setAgentHistory fills it with AgentSettings items. A Login click needs a
 * selected agent and a confirmed password dialog before it is passed on to the one registered
 * ActionListener, which can then read getPassword. Logout and Refresh clicks are passed on at
 * once. setEnabled switches the buttons between the logged-in state (only Logout active) and the
 * logged-out state.
 */
package com.talnetix.app.rodclient;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.dlg.EnterPasswordDlg;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AgentSettings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Agent interface panel which contains controls for logging
 * in and out as an agent.
 */

public class LoginPanel extends JPanel implements ActionListener
{

  private JLabel               agentNameLbl;
  private JComboBox            agentNameCbo;
  private JButton              loginAgentBtn;
  private JButton              logoutAgentBtn;
  private JButton              refreshAgentsBtn;

  /**
   * Replaced in the constructor by the model's history and again by setAgentHistory. The
   * constructor does not put these agents into the combo box.
   */
  private AgentConfiguration   comboHistory = new AgentConfiguration();
  private ActionListener       listener;
  private JFrame               frame;
  /**
   * The password from the last confirmed login dialog. It is null before any login and is kept
   * after a logout.
   */
  private String               password;

  public LoginPanel(JFrame frame)
  {
    super();
    this.frame = frame;

    agentNameLbl = new JLabel(Messages.getString("LoginPanel.AgentName")); //$NON-NLS-1$
    comboHistory = RODModel.getInstance().getAgentHistory();

    agentNameCbo = new JComboBox();
    // The maximum sizes stop SpringLayout from stretching the combo box and buttons past 250x25.
    agentNameCbo.setMaximumSize(new Dimension(250, 25));
    agentNameCbo.setEditable(false);

    setLayout(new SpringLayout());

    loginAgentBtn = new JButton(Messages.getString("LoginPanel.Login")); //$NON-NLS-1$
    loginAgentBtn.setToolTipText(Messages.getString("LoginPanel.LoginToTR")); //$NON-NLS-1$
    loginAgentBtn.addActionListener(this);
    loginAgentBtn.setMaximumSize(new Dimension(250, 25));

    logoutAgentBtn = new JButton(Messages.getString("LoginPanel.Logout")); //$NON-NLS-1$
    logoutAgentBtn.setToolTipText(Messages.getString("LoginPanel.LogoutFromTR")); //$NON-NLS-1$
    logoutAgentBtn.setMaximumSize(new Dimension(250, 25));
    logoutAgentBtn.addActionListener(this);

    refreshAgentsBtn = new JButton(Messages.getString("LoginPanel.Refresh")); //$NON-NLS-1$
    refreshAgentsBtn.setToolTipText(Messages.getString("LoginPanel.RefreshAgentList")); //$NON-NLS-1$
    refreshAgentsBtn.addActionListener(this);
    refreshAgentsBtn.setMaximumSize(new Dimension(250, 25));

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new SpringLayout());
    buttonPanel.add(loginAgentBtn);
    buttonPanel.add(logoutAgentBtn);
    buttonPanel.add(refreshAgentsBtn);

    // In Spanish the buttons go in a 2x2 grid, with a blank label filling the fourth cell.
    // Otherwise they sit in one row of three.
    if (LanguageBundle.getInstance().isSpanish())
    {
      buttonPanel.add(new JLabel(" ")); //$NON-NLS-1$
      SpringUtilities.makeCompactGrid(buttonPanel, 2, 2, 3, 0, 3, 0);
    } 
    else
      SpringUtilities.makeCompactGrid(buttonPanel, 1, 3, 3, 0, 3, 0);

    add(agentNameLbl);
    add(agentNameCbo);
    add(buttonPanel);

    // Three rows in one column: the label, the combo box and the button panel.
    SpringUtilities.makeCompactGrid(this, 3, 1, 10, 5, 10, 5);
    setBorder(BorderFactory.createEtchedBorder());
  }

  public void setAgentHistory(AgentConfiguration conf)
  {
    // Clears the combo box first, so each call replaces the list. A null or empty agent array
    // leaves it empty.
    DefaultComboBoxModel model = (DefaultComboBoxModel) agentNameCbo.getModel();
    model.removeAllElements();

    if (conf.getAgents() != null && conf.getAgents().length > 0)
      for (int i = 0; i < conf.getAgents().length; i++)
        model.addElement(conf.getAgents()[i]);

    this.comboHistory = conf;
  }

  public AgentSettings getSelectedAgentSettings()
  {
    // Returns null when nothing is selected. Every item must be an AgentSettings, or the cast
    // fails.
    return (AgentSettings) agentNameCbo.getSelectedItem();
  }
  
  public String getSelectedAgent()
  {
    if (agentNameCbo.getSelectedIndex() < 0)
      return null;
    // The agent's text is its AgentSettings.toString().
    return agentNameCbo.getSelectedItem().toString();
  }

  public void setSelectedAgent(String agent)
  {
    if (agent == null)
      return;

    AgentSettings selectedAgentSettings = null;
    
    DefaultComboBoxModel model = (DefaultComboBoxModel) agentNameCbo.getModel();

    // The loop does not stop at a match, so if several agents share a name the last one is
    // selected. A name that isn't found leaves the current selection as it is.
    for (int i = 0; i < model.getSize(); i++)
      if (((AgentSettings) model.getElementAt(i)).getAgentName().equals(agent))
        selectedAgentSettings = (AgentSettings) model.getElementAt(i);
      
    if (selectedAgentSettings != null)
      setSelectedAgent(selectedAgentSettings);
  }
    
  public void setSelectedAgent(AgentSettings agentSettings)
  {
    agentNameCbo.setSelectedItem(agentSettings);
  }

  /**
   * Only one listener is held, and a later call replaces it.
   */
  public void addActionListener(ActionListener listener)
  {
    this.listener = listener;
  }

  public JButton getLoginButton()
  {
    return loginAgentBtn;
  }

  public JButton getRefreshButton()
  {
    return refreshAgentsBtn;
  }

  public JButton getLogoutButton()
  {
    return logoutAgentBtn;
  }

  public String getPassword()
  {
    return password;
  }

  public void actionPerformed(ActionEvent e)
  {
    // for login button, make sure an agent is selected first and
    // use the agent password dialog
    
    if (e.getSource() == loginAgentBtn)
    {
      // Without a selection the click stops here with an error message, and the listener is not
      // told.
      if (getSelectedAgent() == null)
      {
        JOptionPane.showMessageDialog(this, Messages.getString("LoginPanel.SelectAgentBeforeLogin"), //$NON-NLS-1$
            Messages.getString("LoginPanel.SelectedAgent"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        return;
      }
      
      EnterPasswordDlg dlg = new EnterPasswordDlg(frame, getSelectedAgent());

      dlg.setVisible(true);

      // If the password dialog is cancelled, the listener is not told and the earlier password
      // stays in place.
      if (!dlg.isOK()) return;      

      password = dlg.getPassword();
    }

    // The original event is passed on, so the listener can tell the buttons apart by comparing
    // getSource() with the button getters.
    if (listener != null)
      listener.actionPerformed(e);
    
  }

  /**
   * Does not call super.setEnabled, so the panel's own enabled state and the combo box stay as
   * they are. true means logged in: only Logout is enabled.
   */
  public void setEnabled(boolean b)
  {
    if (b)
    {
      logoutAgentBtn.setEnabled(true);
      loginAgentBtn.setEnabled(false);
      refreshAgentsBtn.setEnabled(false);
    } 
    else
    {
      logoutAgentBtn.setEnabled(false);
      loginAgentBtn.setEnabled(true);
      refreshAgentsBtn.setEnabled(true);
    }
  }
}
