/*
 * Swing panel with a port field and a local address combo box for a server socket, titled by the
 * type code given to the constructor. Its values move between the widgets and either an XML
 * Element, through the port and address attributes, or SMDRCollectorSettings, whose address
 * choices come from InetSettings.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class ServerSocketParametersPanel extends JPanel {

  /**
   * Constructor type codes that choose the border title; any other value leaves the panel without
   * a titled border.
   */
  public static final int SP_UDP = 0;
  public static final int SP_TCP_SERVER = 2;

  private JLabel portLbl;
  private JLabel addressLbl;

  private IntegerField portFld;
  private JComboBox addressFld;

  public ServerSocketParametersPanel(int type) {
    super();
    portFld = new IntegerField(5);
    addressFld = new JComboBox();

    FormPanel p = new FormPanel();
    p.setColumns(2);
    p.addComponentLine("SocketParametersPanel.Port", portFld); //$NON-NLS-1$
    p.addComponentLine("SocketParametersPanel.Address", addressFld); //$NON-NLS-1$
    p.finishedAddingComponents(false);

    add(p);

    switch (type) {
      case SP_UDP:
        setBorder(BorderFactory.createTitledBorder(Messages.getString("SocketParametersPanel.UDPServerParameters"))); //$NON-NLS-1$
        break;
      case SP_TCP_SERVER:
        setBorder(BorderFactory.createTitledBorder(Messages.getString("SocketParametersPanel.ServerSocketParameters"))); //$NON-NLS-1$
        break;
    }
  }

  @Override
  public void setEnabled(boolean enable) {
    portFld.setEnabled(enable);
    addressFld.setEnabled(enable);
  }

  public void saveSettings(Element e) {
    e.setAttribute("port", portFld.getText()); //$NON-NLS-1$
    e.setAttribute("address", (String) addressFld.getSelectedItem()); //$NON-NLS-1$
  }

  /**
   * The address is selected by its text; with the default non-editable combo box, an address not
   * in the current list leaves the selection unchanged.
   */
  public void loadSettings(Element e) {
    portFld.setText(e.getAttribute("port")); //$NON-NLS-1$
    addressFld.setSelectedItem(e.getAttribute("address"));     //$NON-NLS-1$
  }

  public void updateSettingsFromWidgets(SMDRCollectorSettings settings) {
    // Takes the integer value of the port field, where saveSettings stores its raw text.
    settings.setPort(portFld.getIntValue());
    settings.setAddress((String) addressFld.getSelectedItem());
  }

  public void loadSettings(SMDRCollectorSettings cdrSettings, InetSettings inets) {
    portFld.setText(Integer.toString(cdrSettings.getPort()));
    // The address list is replaced with all addresses from InetSettings before the stored address
    // is selected, so that selection can match an entry.
    addressFld.setModel(new DefaultComboBoxModel(inets.getAllIPAddresses()));
    addressFld.setSelectedItem(cdrSettings.getAddress());
  }

  /**
   * Shows a SocketParametersPanel built with type 0 in a frame that is disposed on close.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.getContentPane().add(new SocketParametersPanel(0));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }
}
