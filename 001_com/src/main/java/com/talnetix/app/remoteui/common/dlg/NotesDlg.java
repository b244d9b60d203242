/*
 * A small modal dialog for editing a note of up to 80 characters. The given text is cut to its
 * first 80 characters before display. OK and Cancel hide the dialog and record which one was
 * pressed, while Clear only empties the text. Callers check okPressed and then read getNotes,
 * which returns the trimmed text.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.LimitedTextArea;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class NotesDlg extends TalnetixDlg implements ActionListener {

    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnClear;
    private JTextArea txtNotes;
    private boolean ok = false;

    public NotesDlg(JFrame root, String notes) {
        super(root, true);
        
        setTitle(Messages.getString("NotesDlg.Add_note_dialog_1")); //$NON-NLS-1$

        btnOk = new JButton(Messages.getString("NotesDlg.OK"));                     //$NON-NLS-1$
        btnCancel = new JButton(Messages.getString("NotesDlg.Cancel_3"));               //$NON-NLS-1$
        btnClear = new JButton(Messages.getString("NotesDlg.Clear_4"));                 //$NON-NLS-1$
        // 80 is passed to the text area, the same number used to cut the initial text below.
        txtNotes = new LimitedTextArea(80);
        
        // Cuts longer notes, e.g. a 100-character note keeps characters 0 to 79. The note cannot
        // be null, since length() is called on it.
        int length = (notes.length() < 80)? notes.length():80;
        
        txtNotes.setText(notes.substring(0,length));
        
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnClear.addActionListener(this);

        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p1.add(btnClear);
        p1.add(btnOk);
        p1.add(btnCancel);

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.setLayout(new BorderLayout());
        p.add(txtNotes, BorderLayout.CENTER);
        p.add(p1, BorderLayout.SOUTH);

        setSize(270, 140);
        setResizable(true);
        setContentPane(p);
        setModal(true);
        
        btnOk.setDefaultCapable(true);
        // Enter triggers OK.
        getRootPane().setDefaultButton(btnOk);
    }
    
    public String getNotes() {
        // Trimmed, so a note of only spaces comes back empty.
        return txtNotes.getText().trim();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk) {
            ok = true;
            setVisible(false);
        } else if (e.getSource() == btnCancel) {
            ok = false;
            setVisible(false);
        } else if (e.getSource() == btnClear) {
            txtNotes.setText(""); //$NON-NLS-1$
        }
    }

    public boolean okPressed() {
        return ok;
    }
}
