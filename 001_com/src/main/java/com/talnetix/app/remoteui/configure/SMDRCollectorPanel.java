/*
 * Builds a Swing panel where the user picks a collector type (UDP, TCP client or TCP server),
 * edits that type's parameters on a matching card, and views live text lines with buttons for
 * fetching, saving and emailing them. The combo box's action listener switches a CardLayout whose
 * card names are the same type strings the combo holds. loadSettings fills every parameter panel
 * and then selects the combo entry, while updateSettings reads the combo back and copies only the
 * chosen panel's widgets into the settings. The buttons are exposed through getters so an outside
 * controller attaches their actions.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SMDRCollectorPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	JLabel collectorTypeLbl;
	/**
	 * Entry order fixes the numbering used by loadSettings and updateSettings: index 0 is UDP, 1
	 * is TCP client and 2 is TCP server, and the stored type is always the index plus one.
	 */
	JComboBox collectorTypeBox;
	JButton requestCollectedBtn;
	JButton saveAsBtn;
	JButton emailBtn;
	JTextArea liveStrings;

	/**
	 * Switches parametersPanel between cards keyed by SMDRCollectorType.toString(), the same
	 * strings placed in collectorTypeBox.
	 */
	CardLayout cardLayout;
	
	ServerSocketParametersPanel udpPanel;
	SocketParametersPanel clientSocketPanel;
	ServerSocketParametersPanel serverSocketPanel;
	JPanel simPanel;
	JPanel parametersPanel; 
	
	public SMDRCollectorPanel(){
		
		JPanel topPanel = new JPanel();
		collectorTypeLbl = new JLabel(Messages.getString("SMDRCollectorPanel.CollectorType")); //$NON-NLS-1$
		collectorTypeBox = new JComboBox(new String[]{
				SMDRCollectorType.UDP.toString(), SMDRCollectorType.TCP_CLIENT.toString(), 
				SMDRCollectorType.TCP_SERVER.toString() });
		topPanel.add(collectorTypeLbl);
		topPanel.add(collectorTypeBox);

		JPanel bottomButtonPanel = new JPanel();
		requestCollectedBtn = new JButton(Messages.getString("SMDRCollectorPanel.GetCollected")); //$NON-NLS-1$
		saveAsBtn = new JButton(Messages.getString("SMDRCollectorPanel.SaveAs")); //$NON-NLS-1$
		emailBtn =  new JButton(Messages.getString("SMDRCollectorPanel.Email")); //$NON-NLS-1$
		bottomButtonPanel.add(requestCollectedBtn);
		bottomButtonPanel.add(saveAsBtn);
		bottomButtonPanel.add(emailBtn);
	
		JPanel liveStringsPanel = new JPanel();
		liveStringsPanel.setLayout(new BorderLayout());
		liveStringsPanel.setBorder(BorderFactory.createTitledBorder("Live Data")); //$NON-NLS-1$
		liveStrings = new JTextArea(3, 80);
		liveStrings.setLineWrap(true);
		liveStrings.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane liveStringsPane = new JScrollPane(liveStrings);
		liveStringsPanel.add(liveStringsPane, BorderLayout.CENTER);
		
		JPanel liveStringsAndButtonsPanel = new JPanel();
		liveStringsAndButtonsPanel.setLayout(new BorderLayout());
		liveStringsAndButtonsPanel.add(liveStringsPanel, BorderLayout.CENTER);
		liveStringsAndButtonsPanel.add(bottomButtonPanel, BorderLayout.SOUTH);
		
		udpPanel = new ServerSocketParametersPanel(0);
		clientSocketPanel = new SocketParametersPanel(1);
		serverSocketPanel = new ServerSocketParametersPanel(2);
		
		simPanel = new JPanel();
		simPanel.setBorder(BorderFactory.createTitledBorder("SIM Parameters"));
		
		parametersPanel = new JPanel();
		cardLayout = new CardLayout();
		parametersPanel.setLayout(cardLayout);
		// The simulator card is added first, so CardLayout shows it until a combo selection event
		// arrives, and the combo has no simulator entry that would switch back to it.
		parametersPanel.add(simPanel, SMDRCollectorType.SIMULATOR.toString());
		parametersPanel.add(clientSocketPanel, SMDRCollectorType.TCP_CLIENT.toString());
		parametersPanel.add(serverSocketPanel, SMDRCollectorType.TCP_SERVER.toString());
		parametersPanel.add(udpPanel, SMDRCollectorType.UDP.toString());
		
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(parametersPanel, BorderLayout.CENTER);
		add(liveStringsAndButtonsPanel, BorderLayout.SOUTH);
		
		setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
		
		// Passes the selected string straight through as the card name, so a combo entry with no
		// matching card name would leave the current card shown.
		collectorTypeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String selection = (String)cb.getSelectedItem();
				handleComboSelection(selection);
			}
		});	
	}
	
    private void handleComboSelection(String selection) {
    	cardLayout.show(parametersPanel, selection);
   }

	public JButton getRequestCollectedBtn() {
		return requestCollectedBtn;
	}

	public JButton getSaveAsBtn() {
		return saveAsBtn;
	}

	public JButton getEmailBtn() {
		return emailBtn;
	}

	public void setLiveStrings(String[] strings) {
		// Clears the area, then appends each string on its own line, so {"a","b"} yields "a\nb\n";
		// an empty array leaves the area empty and a null array throws NullPointerException at
		// strings.length.
		liveStrings.setText(""); //$NON-NLS-1$
		for (int i = 0; i < strings.length; i++) {
			liveStrings.append(strings[i] + "\n"); //$NON-NLS-1$
		}
	}

	public String getLiveStrings() {
		return liveStrings.getText();
	}
	
	/**
	 * JComponent.setEnabled does not cascade to children, so each label, button, text area and
	 * sub-panel is toggled one by one.
	 */
	public void setEnabled(boolean enable) {
		collectorTypeLbl.setEnabled(enable);
		collectorTypeBox.setEnabled(enable);
		requestCollectedBtn.setEnabled(enable);
		saveAsBtn.setEnabled(enable);
		emailBtn.setEnabled(enable);
		liveStrings.setEnabled(enable);
		udpPanel.setEnabled(enable);
		clientSocketPanel.setEnabled(enable);
		serverSocketPanel.setEnabled(enable);
		simPanel.setEnabled(enable);
		parametersPanel.setEnabled(enable);
	}

	/**
	 * The sub-panels are filled before the index is set. Type 1 selects UDP and type 3 selects TCP
	 * server; type 0 gives index -1, which clears the selection, and any type above 3 makes
	 * JComboBox throw IllegalArgumentException.
	 */
	public void loadSettings(SMDRCollectorSettings cdrSettings, InetSettings inetSettings) {
		clientSocketPanel.loadSettings(cdrSettings);
		serverSocketPanel.loadSettings(cdrSettings, inetSettings);
		udpPanel.loadSettings(cdrSettings, inetSettings);
		collectorTypeBox.setSelectedIndex(cdrSettings.getCollectorType()-1);
	}

	public void updateSettings(SMDRCollectorSettings settings) {
		// With the TCP client entry at index 1 this stores type 2, and a cleared selection (index
		// -1) stores 0. Only the panel matching the stored type writes its widgets, so values
		// belonging to the other types stay as they were in settings.
		int collectorType = collectorTypeBox.getSelectedIndex()+1;
		settings.setCollectorType(collectorType);
		if (collectorType == SMDRCollectorType.TCP_CLIENT.getType()) {
			clientSocketPanel.updateSettingsFromWidgets(settings);
		} else if (collectorType == SMDRCollectorType.TCP_SERVER.getType()) {
			serverSocketPanel.updateSettingsFromWidgets(settings);
		} else if (collectorType == SMDRCollectorType.UDP.getType()) {
			udpPanel.updateSettingsFromWidgets(settings);
		}
	}
}
