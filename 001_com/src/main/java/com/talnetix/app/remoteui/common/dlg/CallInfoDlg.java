/*
 * Modal dialog that asks for free-form call information in a scrollable text area, with a
 * read-only prompt above it and OK/Cancel buttons below. Each button records the choice in ok and
 * hides the dialog, and the caller then reads isOK and getCallInfo.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CallInfoDlg extends TalnetixDlg {
    private static final long serialVersionUID = -6762144110426141920L;

    private JButton okButton;
    private JButton cancelButton;
    private JTextArea callInformation;
    /**
     * Stays false when the window is closed without either button, so callers see that as a
     * cancel.
     */
    private boolean ok;

    public CallInfoDlg(JFrame owner) {
        super(owner,true);

        setTitle(Messages.getTitleString("CallInfoDlg.Title")); //$NON-NLS-1$

        setLayout(new BorderLayout());

        JTextArea introTxt = new JTextArea(Messages.getString("CallInfoDlg.EnterCallInformation")); //$NON-NLS-1$
        introTxt.setBorder(BorderFactory.createEmptyBorder(5,10,10,10));
        introTxt.setEditable(false);
        add(introTxt, BorderLayout.NORTH);

        // The area starts with a localized default text, which getCallInfo returns unchanged if
        // the user types nothing.
        callInformation = new JTextArea(Messages.getString("CallInfoDlg.CallInformation")); //$NON-NLS-1$
        JScrollPane pane = new JScrollPane(callInformation);
        add(pane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        okButton = new JButton(Messages.getString("CallInfoDlg.OK")); //$NON-NLS-1$
        cancelButton = new JButton(Messages.getString("CallInfoDlg.Cancel")); //$NON-NLS-1$
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);

        //setup the text area background to be the same as the dialog
        introTxt.setBackground(okButton.getBackground());


        okButton.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
             ok = true;
             setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e){
              ok = false;
              setVisible(false);
           }
        });

        // Sizes the dialog to the preferred sizes of the prompt, the text area and the buttons
        // instead of fixed dimensions.
        pack();
    }

    public String getCallInfo() {
      return callInformation.getText();
    }

    public boolean isOK() {
       return ok;
    }
}
