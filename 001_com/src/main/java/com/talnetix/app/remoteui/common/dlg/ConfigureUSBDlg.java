/*
 * Shows a modal dialog with a drop-down of drive letters D: to Z: and OK and Cancel buttons. The
 * caller builds it with an optional current letter, shows it, then reads okPressed() and
 * getDriveLetter() once it is hidden. Both buttons go to the same actionPerformed, which records
 * whether OK was the source and then hides the dialog, so the result methods are meaningful only
 * after the dialog has closed.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for selecting the drive letter of the USB drive.
 */
public class ConfigureUSBDlg extends TalnetixDlg implements ActionListener {
    private JButton btnOk;
    private JButton btnCancel;

    /**
     * Starts false, so closing the window without pressing a button reports that OK was not
     * pressed.
     */
    private boolean okPressed = false;

    private JComboBox cboDrives;
    /**
     * Fixed choice list: the combo box shows these entries in this order, and getDriveLetter
     * always returns one of them.
     */
    private String[] drives = {"D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:", "L:", "M:", "N:", "O:", "P:",
                               "Q:", "R:", "S:", "T:", "U:", "V:", "W:", "X:", "Y:", "Z:"};


    public ConfigureUSBDlg(JFrame parent, String driveLetter) {
        super(parent, true);

        btnOk = new JButton(Messages.getString("ConfigureUSBDlg.OK_24")); //$NON-NLS-1$
        btnCancel = new JButton(Messages.getString("ConfigureUSBDlg.Cancel_25")); //$NON-NLS-1$
        cboDrives = new JComboBox(drives);
        if (driveLetter != null) {
            // A non-editable combo box ignores a value that is not in its list, so passing "C:"
            // leaves the first entry, "D:", selected.
            cboDrives.setSelectedItem(driveLetter);
        }
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);

        //-- Create the title panel --
        JPanel pTitle = PanelFactory.getLabelPanel("usbdrv.gif", Messages.getString("ConfigureUSBDlg.Configure_USB_27"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("ConfigureUSBDlg.Select_USB_Drive_and_hit_OK._28")); //$NON-NLS-1$


        FormPanel p1 = new FormPanel();

        p1.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));

        p1.addComponentLine(new JLabel(Messages.getString("ConfigureUSBDlg.USB_Driver_Letter__29")), cboDrives); //$NON-NLS-1$
        p1.finishedAddingComponents(true);
        ((GridLayout)p1.getLayout()).setHgap(20);

        //-- Add buttons --
        JPanel p2 = new JPanel();

        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p2.add(btnOk);
        p2.add(btnCancel);

        //-- Panel for the form --
        JPanel p3 = new JPanel();

        p3.add(p1);

        //-- Compose the dialog --
        JPanel p = new JPanel();

        p.setLayout(new BorderLayout());
        p.add(pTitle, BorderLayout.NORTH);
        p.add(p3, BorderLayout.CENTER);
        p.add(p2, BorderLayout.SOUTH);

        setResizable(false);
        setContentPane(p);
        pack();
        setModal(true);

        // Making OK the root pane's default button lets Enter confirm the current choice.
        btnOk.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(btnOk);
    }


    public void actionPerformed(ActionEvent e) {
        // Reset first so that any source other than OK, here Cancel, leaves the flag false.
        okPressed = false;
        if (e.getSource() == btnOk) {
            okPressed = true;
        }
        setVisible(false);
    }


    public boolean okPressed() {
        return okPressed;
    }


    public String getDriveLetter() {
        // The cast holds because the model contains only the Strings from drives; the selection is
        // returned even after Cancel, so callers check okPressed() first.
        return (String)cboDrives.getSelectedItem();
    }



}
