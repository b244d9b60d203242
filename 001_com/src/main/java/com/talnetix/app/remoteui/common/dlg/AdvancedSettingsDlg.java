/*
 * Modal dialog for editing two connection settings held in a UIConfigurationSettings object: the
 * local IP address, chosen from the addresses the host name resolves to, and the manager base
 * port. The constructor copies the current values into the controls. actionPerformed writes them
 * back to that same object only on OK, so the caller sees the changes through its own reference
 * and checks isOK to learn whether they were applied. Load Default changes only what the controls
 * show.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class AdvancedSettingsDlg extends TalnetixDlg 
	implements ActionListener
{

    private static final long serialVersionUID = 6120974095407619403L;
    private JComboBox cboIpAddress;
    private IntegerField managerBasePort;
    private JButton btnOK;
	private JButton btnCancel;
	private JButton btnLoadDefault;
	/**
	 * The caller's settings object, edited in place on OK rather than copied.
	 */
	private UIConfigurationSettings settings;
    /**
     * False until OK is pressed.
     */
    private boolean ok;
    
	/**
	 * Lists, as text, every address the local host's canonical name resolves to. Returns an empty
	 * array when the name cannot be resolved.
	 */
	private String [] getAllIPAddresses(){
	    InetAddress [] allMyIps = null;
	    
	    try{
		    allMyIps = InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName());
	    } catch (UnknownHostException e) {
	        return new String[0];
	    }
	    
	    String [] ipAddresses = null;
	    
        if (allMyIps != null && (allMyIps.length > 0)){
            ipAddresses = new String[allMyIps.length];
            for (int i = 0; i < allMyIps.length; i++){
            	ipAddresses[i] = allMyIps[i].getHostAddress();
            }
        }
	    	    	    
	    return ipAddresses;
	}

    
	public AdvancedSettingsDlg(JFrame frame, UIConfigurationSettings settings)
	{
		super(frame, true);
		
		this.settings = settings;
		
		cboIpAddress = new JComboBox();
		cboIpAddress.setMaximumSize(new Dimension(220,25));
		
		// The list comes from a live host lookup each time the dialog is constructed, so it can
		// differ from one opening to the next.
		cboIpAddress.setModel(new DefaultComboBoxModel(getAllIPAddresses()));
        cboIpAddress.setSelectedItem(settings.getLocalIPAddress());
        		
		managerBasePort = new IntegerField(5,0,Short.MAX_VALUE);
		managerBasePort.setMaximumSize(new Dimension(220,25));
		managerBasePort.setIntValue(settings.getManagerBasePort());
				
		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		p1.setLayout(new SpringLayout());
		
		p1.add(new JLabel(Messages.getString("AdvancedSettingsDlg.LocalIPAddress")));		 //$NON-NLS-1$
		p1.add(cboIpAddress);		
		
		p1.add(new JLabel(Messages.getString("AdvancedSettingsDlg.ManagerBasePort")));	 //$NON-NLS-1$
		p1.add(managerBasePort);
		
		SpringUtilities.makeCompactGrid(p1,
		        2, 2, //rows, cols
		        10, 5,        //initX, initY
		        15, 10);       //xPad, yPad
		
		//Add buttons
       
        btnLoadDefault = new JButton(Messages.getString("AdvancedSettingsDlg.LoadDefault")); //$NON-NLS-1$
        btnLoadDefault.addActionListener(this);
      
        btnOK = new JButton(Messages.getString("AdvancedSettingsDlg.OK")); //$NON-NLS-1$
        btnOK.addActionListener(this);
        
        btnCancel = new JButton(Messages.getString("AdvancedSettingsDlg.Cancel")); //$NON-NLS-1$
        btnCancel.addActionListener(this);
    
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        buttonPanel.add(btnLoadDefault);
        buttonPanel.add(btnOK);
        buttonPanel.add(btnCancel);        
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,20));
		
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        
        p.add(p1, BorderLayout.CENTER);
        p.add(buttonPanel, BorderLayout.SOUTH);
        
        setTitle(Messages.getString("AdvancedSettingsDlg.AdvancedSettings")); //$NON-NLS-1$
		getContentPane().add(p);
		setSize(380, 180);
		setLocation(150,150);
	}
	
	public boolean isOK()
	{
	    return ok;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    // if ok button is pressed
	    if (e.getSource() == btnOK)
	    {
	        // Settings change only here. Cancel and Load Default leave the passed object
	        // untouched. With no address listed, the stored address stays.
	        if (cboIpAddress.getSelectedItem() != null)
	            settings.setLocalIPAddress(cboIpAddress.getSelectedItem().toString());
	        // The port is saved unconditionally, as whatever integer the field holds when OK is
	        // pressed.
	        settings.setManagerBasePort(managerBasePort.getIntValue());
	        
	        ok = true;
			
			this.setVisible(false);
	    }
	    else if (e.getSource() == btnCancel)
	    {
			// not okay is pressed
			ok = false;
			this.setVisible(false);
	    }else if (e.getSource() == btnLoadDefault){
	        try{
		        // Index 0 is the first address the host lookup returned. On an empty list,
		        // setSelectedIndex(0) throws IllegalArgumentException before the port line runs,
		        // and the catch leaves both controls as they were.
		        cboIpAddress.setSelectedIndex(0);		        		        
		        // Restores only the port display to the class default; the settings receive it
		        // only if OK follows.
		        managerBasePort.setIntValue(UIConfigurationSettings.DEFAULT_MANAGER_BASE_PORT);
	        } catch (Exception e2){
	            
	        }        
	    }
	}
	
	
		
}
