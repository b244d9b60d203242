/*
 * Shows a modal dialog with one check box per column name, so the user can choose which columns to
 * display. The caller fills the list with setColumnList, shows the dialog, then checks okPressed()
 * and reads the choice back from getSelection() as a BitSet. The bit positions in that BitSet
 * follow the order of the check boxes.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CustomiseSelectionDlg extends TalnetixDlg implements ActionListener {
    /**
     * Set as the buttons' action commands, although actionPerformed tells the buttons apart by
     * event source.
     */
    public final static String ACTION_OK = "ACTION_OK"; //$NON-NLS-1$
    public final static String ACTION_CANCEL = "ACTION_CANCEL"; //$NON-NLS-1$

    private JButton btnOk = new JButton(Messages.getString("CustomiseSelectionDlg.OK_3")); //$NON-NLS-1$
    private JButton btnCancel;
    private JPanel pSelectionList;
    /**
     * False until OK is pressed; closing the window without a button keeps the last value.
     */
    private boolean okPressed;


    public CustomiseSelectionDlg(JFrame parent) {
        super(parent, true);

        btnOk.setActionCommand(ACTION_OK);

        btnCancel = new JButton(Messages.getString("CustomiseSelectionDlg.Cancel_4")); //$NON-NLS-1$
        btnCancel.setActionCommand(ACTION_CANCEL);

        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);

        // -- Create the title panel --
        JPanel pTitle = PanelFactory.getLabelPanel("table.gif", Messages.getString("CustomiseSelectionDlg.Customise_Display_JapTable_6"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("CustomiseSelectionDlg.Check_the_column_names_for_display._7")); //$NON-NLS-1$

        pSelectionList = new JPanel();
        // Y_AXIS stacks the check boxes vertically in the order they are added, which is the order
        // getSelection reads them back in.
        pSelectionList.setLayout(new BoxLayout(pSelectionList, BoxLayout.Y_AXIS));

        JPanel p = new JPanel();

        p.setBorder(BorderFactory.createEmptyBorder(5, 50, 5, 50));
        p.setLayout(new BorderLayout());
        p.add(new JScrollPane(pSelectionList));

        // -- Add the buttons --
        JPanel p2 = new JPanel();

        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p2.add(btnOk);
        p2.add(btnCancel);

        // -- Add everything together --
        setSize(450, 400);
        setResizable(false);
        setModal(true);
        getContentPane()
                .setLayout(new BorderLayout());
        getContentPane()
                .add(pTitle, BorderLayout.NORTH);
        getContentPane()
                .add(p, BorderLayout.CENTER);
        getContentPane()
                .add(p2, BorderLayout.SOUTH);
    }

    /**
     * Adds one check box per name, ticked when the matching bit is set: for columns
     * {"Name","Date","Size"} and bits {0,2}, Name and Size start checked. Each call appends to any
     * boxes already present.
     */
    public void setColumnList(String[] columns, BitSet columnEnabler) {
        for (int i = 0; i < columns.length; i++) {
            if (columnEnabler.get(i)) {
                pSelectionList.add(new JCheckBox(columns[i], true));
            } else {
                pSelectionList.add(new JCheckBox(columns[i], false));
            }
        }
    }

    public BitSet getSelection() {
        HashMap map = new HashMap();
        // Every child of the list panel is cast to JCheckBox, which relies on setColumnList being
        // the only code here that adds to the panel.
        Component[] checks = pSelectionList.getComponents();
        BitSet bs = new BitSet(checks.length);

        // Bit j mirrors check box j; in the example above, unticking Size returns {0}.
        for (int j = 0; j < checks.length; j++) {
            JCheckBox checkBox = (JCheckBox)checks[j];
            if (checkBox.isSelected()) {
                bs.set(j, true);
                map.put(checkBox.getText(), checkBox.getText());
            } else {
                bs.set(j, false);
            }
            System.out.println("SETTING " + j + " = " + bs.get(j)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return bs;
    }

    public boolean okPressed() {
        return okPressed;
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnOk) {
            okPressed = true;
        } else if (ae.getSource() == btnCancel) {
            okPressed = false;
        }

        // Both buttons hide the dialog, so a modal show() returns either way.
        setVisible(false);
    }

}
