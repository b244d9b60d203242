/*
 * Modal dialog that collects a new agent's name, password (typed twice) and language, checks them
 * when OK is pressed, and leaves the answers in its controls for the caller to read after it
 * hides. The language combo shows display names, while supportedLanguages holds the matching codes
 * at the same indices, so getSelectedLanguage can map the chosen row back to a code. Only
 * actionPerformed changes ok, so the caller reads isOK and then the getters once the modal dialog
 * has been hidden.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.tech.util.SetupEnv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class AddAgentDlg
    extends TalnetixDlg
    implements ActionListener
{
    private static final long serialVersionUID = -7996803023694260940L;
    private JLabel agentNameLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.AgentName")); //$NON-NLS-1$
    private JLabel agentPasswordLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.AgentPassword")); //$NON-NLS-1$
    private JLabel confirmAgentPasswordLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.ConfirmAgentPassword")); //$NON-NLS-1$
    private JLabel messageLbl;
    private JLabel languageLbl = new JLabel(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.Language")); //$NON-NLS-1$
    private JTextField agentNameTxt = new JTextField();
    private JPasswordField agentPasswordField;
    private JPasswordField confirmAgentPasswordField;
    private JComboBox cboLanguage;
    private JButton btnOK;
    private JButton btnCancel;
    /**
     * Language codes in the same order as the combo's display names; the shared index is the only
     * link between a shown name and its code.
     */
    private String[] supportedLanguages;

    /**
     * Set only by the OK and Cancel buttons; closing the window with its title-bar button leaves
     * it unchanged, which is false on a fresh dialog.
     */
    private boolean ok;    
    
    public AddAgentDlg(TRLanApplicationControl parent)
    {
        super(parent.getRootFrame(), true);

        agentNameTxt.setPreferredSize(new Dimension(150,25));
        agentPasswordField = new JPasswordField();
        agentPasswordField.setPreferredSize(new Dimension(150,25));
        confirmAgentPasswordField = new JPasswordField();
        confirmAgentPasswordField.setPreferredSize(new Dimension(150,25));
        
        supportedLanguages = LanguageBundle.getInstance().getSupportedLanguages();
        // Built in step with supportedLanguages, so row i of the combo always names
        // supportedLanguages[i].
        String[] dislayLanguages = new String[supportedLanguages.length];
        
        for (int i = 0; i < supportedLanguages.length; i++){        	
        	dislayLanguages[i] = LanguageBundle.getInstance().getLanguageName(supportedLanguages[i]);
        }
        
        cboLanguage = new JComboBox(dislayLanguages);
        // Preselects the language from the install_language setup property, falling back to
        // English. The code is turned into its display name because the combo holds names, not
        // codes.
        cboLanguage.setSelectedItem(LanguageBundle.getInstance().getLanguageName(SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH))); //$NON-NLS-1$

        
        messageLbl = new JLabel();
        // Validation errors appear here in red; the label starts empty, so the row shows nothing
        // until a check on OK fails.
        messageLbl.setForeground(Color.red);
        
        btnOK = new JButton(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.OK")); //$NON-NLS-1$
        btnOK.addActionListener(this);
        
        btnCancel = new JButton(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.Cancel")); //$NON-NLS-1$
        btnCancel.addActionListener(this);
    
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        buttonPanel.add(btnOK);
        buttonPanel.add(btnCancel);
        
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new SpringLayout());
                
        fieldsPanel.add(agentNameLbl);
        fieldsPanel.add(agentNameTxt);
        
        fieldsPanel.add(agentPasswordLbl);
        fieldsPanel.add(agentPasswordField);

        fieldsPanel.add(confirmAgentPasswordLbl);
        fieldsPanel.add(confirmAgentPasswordField);
        
        fieldsPanel.add(languageLbl);
        fieldsPanel.add(cboLanguage);
        
        // The blank label fills the label column of the fifth row, so the ten components exactly
        // fill the 5-by-2 grid given to makeCompactGrid and messageLbl sits under the input
        // fields.
        fieldsPanel.add(new JLabel(" "));         //$NON-NLS-1$
        fieldsPanel.add(messageLbl);
        
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
        
        // Arguments are rows, columns, initial x and y, then x and y padding; components are
        // placed row by row in the order they were added above.
        SpringUtilities.makeCompactGrid(fieldsPanel,
                5, 2, 
                20, 10,
        	    40, 10);  
    	
        JPanel pHeading = PanelFactory.getLabelPanel("users.gif", Messages.getString("AddAgentDlg.AddAgent"), Messages.getString("AddAgentDlg.PleaseProvide"));  //$NON-NLS-1$//$NON-NLS-2$
        
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(pHeading, BorderLayout.NORTH);
        mainPanel.add(fieldsPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        getContentPane().add(mainPanel);
        
        setTitle(Messages.getString("AddAgentDlg.AddAgent")); //$NON-NLS-1$
        getContentPane().add(mainPanel);
        
        setSize(385, 350);
    }

    /**
     * Called through the TalnetixDlg window hook when the dialog first opens, so typing starts in
     * the name field.
     */
    public void onOpen() {
        agentNameTxt.grabFocus();
    }

    
    public boolean isOK()
    {
        return ok;
    }

    public String getAgentName(){
        return agentNameTxt.getText();
    }

    public String getAgentPassword(){
        // Builds a new String from the field's character array on each call.
        return new String(agentPasswordField.getPassword());
    }
    
    public String getSelectedLanguage(){
    	// Maps the selected combo row back to its language code through the shared index.
    	return supportedLanguages[cboLanguage.getSelectedIndex()];
    }
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // if ok button is pressed
        if (e.getSource() == btnOK){
            // Checks run in the order name, password, confirmation. The first failure shows its
            // message and returns with the dialog still open and ok untouched. A name or password
            // made only of spaces is rejected because of the trim.
            if (getAgentName() == null || getAgentName().trim().length() == 0){
                messageLbl.setText(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.MustProvideName")); //$NON-NLS-1$
                return;
            }    
            else if (getAgentPassword() == null || getAgentPassword().trim().length() == 0){
                messageLbl.setText(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.MustProvidePassword")); //$NON-NLS-1$
                return;
            }    
            else if (!new String(confirmAgentPasswordField.getPassword()).equals(getAgentPassword())){
                messageLbl.setText(com.talnetix.app.common.property.Messages.getString("AddAgentDlg.PasswordsDoNotMatch")); //$NON-NLS-1$
                return;
            }    
                
            // Hiding the modal dialog returns control to the code that showed it, which then reads
            // isOK.
            ok = true;        
            this.setVisible(false);
        }
        else if (e.getSource() == btnCancel){
            ok = false;            
            this.setVisible(false);
        }
        
    }

}
