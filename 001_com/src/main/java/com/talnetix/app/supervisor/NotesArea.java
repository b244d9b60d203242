/*
 * Provides a titled notes panel: a yellow, word-wrapped text area above a Clear button, with typed
 * input held to 256 characters. The panel listens to its own button to clear the text, and to key
 * presses in the text area to enforce the limit. Other code reads the notes through getText.
 */
package com.talnetix.app.supervisor;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class NotesArea extends JPanel implements ActionListener, KeyListener {

	private JTextArea	txtNotes = null;
	private JButton		btnClear = null;

	private void initialize() {

		this.txtNotes = new JTextArea();
		this.txtNotes.setRows(4);
		this.txtNotes.setLineWrap(true);
		this.txtNotes.setWrapStyleWord(true);
		this.txtNotes.setBackground(new Color(255, 255, 180));
		this.txtNotes.setBorder(BorderFactory.createLoweredBevelBorder());
		this.txtNotes.addKeyListener(this);

		this.btnClear = new JButton(Messages.getString("SupervisorNotesArea.Clear_Button"));
		this.btnClear.setPreferredSize(new Dimension(90, 25));
		this.btnClear.addActionListener(this);

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        btnPanel.add(this.btnClear);

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(),
							Messages.getString("SupervisorNotesArea.Title"),
							TitledBorder.LEFT, 
							TitledBorder.TOP,
							Font.getFont("Aharoni"),
							Color.BLUE));

		this.add("Center", this.txtNotes);
		this.add("South", btnPanel);
		this.validate();

	}


	/**
	 * Empties the notes and puts focus back in the text area so typing can resume at once.
	 */
	private void btnClear_actionPerformed(ActionEvent e) {

		this.txtNotes.setText("");
		this.txtNotes.requestFocus();

	}


	public NotesArea() {

		this.initialize();

	}


	public String getText() {

		return this.txtNotes.getText();

	}


	@Override
	public void actionPerformed(ActionEvent e) {

		if( e.getSource() == this.btnClear ) {

			this.btnClear_actionPerformed(e);

		}

	}


	// Manage input limit
	@Override
	public void keyPressed(KeyEvent ke) {

		final int MAX_CHARS = 256;

		// Only keys that insert text count toward the limit: printable characters, newline and
		// tab. Meta-key shortcuts and keys with no character, such as the arrow keys, do not
		// count.
		char c = ke.getKeyChar();
		boolean addsChar = c != KeyEvent.CHAR_UNDEFINED && !ke.isMetaDown()
				&& ( !Character.isISOControl(c) || c == '\n' || c == '\t' );

		// keyPressed arrives before the typed character is inserted. At 256 characters, the last
		// character is dropped first and the new one takes its place, so the length stays at 256.
		if( addsChar && this.txtNotes.getText().length() >= MAX_CHARS ) { 
			this.txtNotes.setText(this.txtNotes.getText().substring(0, this.txtNotes.getText().length()-1));	// remove last char
		}

	}

	@Override
	public void keyReleased(KeyEvent ke) {}

	@Override
	public void keyTyped(KeyEvent ke) {}

	
}	// end class NotesArea
