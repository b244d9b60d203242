/*
 * A panel with a port field and an IP address field for one socket endpoint, titled by the
 * connection type passed to the constructor. Values move between the fields and either XML element
 * attributes or an SMDRCollectorSettings object. For UDP and TCP server types the address starts
 * as the local host's address; the client type leaves it blank.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.SMDRCollectorSettings;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class SocketParametersPanel extends JPanel {
	private static final long serialVersionUID = -4207925779868666124L;
	JLabel portLbl, addressLbl;
	IntegerField portFld = new IntegerField(5);
	IPFields addressFld = new IPFields();
	
	public static final int SP_UDP = 0;//UDP is Connectionless
	public static final int SP_TCP_CLIENT = 1;//Type of Client to Server TCP connection 
	public static final int SP_TCP_SERVER = 2;//Type of Server to Client TCP Connection
	
	public SocketParametersPanel(int type) {
		FormPanel p = new FormPanel();
		p.setColumns(2);
		p.addComponentLine("SocketParametersPanel.Port", portFld);
		p.addComponentLine("SocketParametersPanel.Address", addressFld);
		p.finishedAddingComponents(false);
		
		add(p);
		
		// A type other than the three constants gets no titled border and a blank address.
		switch (type) {
		case SP_UDP:
			setBorder(BorderFactory.createTitledBorder(Messages.getString("SocketParametersPanel.UDPServerParameters")));
			try {
				// If the local host cannot be resolved, the stack trace is printed and the address
				// field is left as constructed.
				addressFld.setAddress(InetAddress.getLocalHost().getHostAddress());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			break;
			
		case SP_TCP_CLIENT:
			setBorder(BorderFactory.createTitledBorder(Messages.getString("SocketParametersPanel.ClientSocketParameters")));
			//leave address blank
			break;
			
		case SP_TCP_SERVER: 
			setBorder(BorderFactory.createTitledBorder(Messages.getString("SocketParametersPanel.ServerSocketParameters")));
			try {
				addressFld.setAddress(InetAddress.getLocalHost().getHostAddress());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			break;
		}
		
		
	}
	
	/**
	 * Only the two fields are switched; the panel's own enabled state is not changed.
	 */
	@Override
	public void setEnabled(boolean enable) {
		portFld.setEnabled(enable);
		addressFld.setEnabled(enable);
	}
	
	public void saveSettings(Element element){
		// The port is stored as raw text, so an empty field gives an empty attribute; loadSettings
		// reads the same two attribute names back.
		element.setAttribute("port", portFld.getText());
		element.setAttribute("address", addressFld.getAddress());
	}
	
	public void loadSettings(Element element){
		portFld.setText(element.getAttribute("port"));
		addressFld.setAddress(element.getAttribute("address"));
	}
	
	public void updateSettingsFromWidgets(SMDRCollectorSettings settings) {
		settings.setPort(portFld.getIntValue());		
		settings.setAddress(addressFld.getAddress());
	}

	public void loadSettings(SMDRCollectorSettings cdrSettings) {
		// The integer port is turned back into text so that the field shows it the same way as a
		// value read from XML.
		portFld.setText(Integer.toString(cdrSettings.getPort()));
		addressFld.setAddress(cdrSettings.getAddress());
	}
	
	/**
	 * Shows a UDP panel in its own frame.
	 */
	public static void main (String [] args) {
		JFrame frame = new JFrame();		
		frame.getContentPane().add(new SocketParametersPanel(SocketParametersPanel.SP_UDP));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	} //EO Main
}
