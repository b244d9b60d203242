/*
 * Builds a note-entry panel: a word-wrapping text area in a scroll pane above a row with add and
 * clear buttons, with typing held near 256 characters. Both buttons report to this panel, which
 * first forwards the event to one outside listener and then acts itself: add returns focus to the
 * text area, clear empties it and refocuses. So the outside listener always sees the text before a
 * clear empties it. setEnabled switches editing and both buttons together.
 */
package com.talnetix.app.rodclient;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class NotesPanel extends JPanel implements ActionListener, KeyListener
{
	private JTextArea    	noteTxtArea;
	private JButton     	addNoteButton;
        private JButton     	clearNoteButton;
	/**
	 * Holds a single forwarded listener; a later addActionListener call replaces it, and passing
	 * null stops forwarding.
	 */
	private ActionListener 	listener = null;

	public NotesPanel(JFrame frame)
	{
		noteTxtArea = new JTextArea();
		noteTxtArea.setWrapStyleWord(true);
		noteTxtArea.setLineWrap(true);
		noteTxtArea.setRows(20);
		noteTxtArea.setBackground(new Color(255, 255, 188));
		noteTxtArea.setBorder(BorderFactory.createEtchedBorder());
		// The panel listens to its own text area so that keyPressed can apply the length cap.
		noteTxtArea.addKeyListener(this);

		JScrollPane scrollPane = new JScrollPane(noteTxtArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		addNoteButton = new JButton(Messages.getString("RODFrame.AddNote"));
		addNoteButton.setToolTipText(Messages.getString("RODFrame.AddsANote"));
		addNoteButton.setMaximumSize(new Dimension(250,25));
		addNoteButton.addActionListener(this);
                
                clearNoteButton = new JButton(Messages.getString("RODFrame.ClearNote"));
		clearNoteButton.setToolTipText(Messages.getString("RODFrame.ClearsANote"));
		clearNoteButton.setMaximumSize(new Dimension(250,25));
		clearNoteButton.addActionListener(this);
    
		setLayout(new SpringLayout());

                // The Button Panel
                JPanel buttonPanel = new JPanel();
                buttonPanel.setLayout(new SpringLayout());
		buttonPanel.add(addNoteButton);
                buttonPanel.add(clearNoteButton);
                

                if (LanguageBundle.getInstance().isSpanish())
                {
                    SpringUtilities.makeCompactGrid(buttonPanel,1, 2, 3, 0, 3, 0);
                }
                else
                {
                    SpringUtilities.makeCompactGrid(buttonPanel,1, 2, 3, 0, 3, 0);
                }
              
		add(scrollPane);
                add(buttonPanel);
                
		// Stacks the scroll pane and the button row, in the order they were added, as a grid of
		// two rows and one column.
		SpringUtilities.makeCompactGrid(this, 2,1, 10,5, 10,5);
		setBorder(BorderFactory.createEtchedBorder());
	}

	public void actionPerformed(ActionEvent e)
	{
		// Forwarding comes first, so for the clear button the outside listener still reads the old
		// text before it is emptied below.
		if(listener != null)
			listener.actionPerformed(e);
		if(e.getSource()==addNoteButton)
		{	
			noteTxtArea.grabFocus();
		}
		else if(e.getSource()==clearNoteButton)
		{
			noteTxtArea.setText("");
			noteTxtArea.grabFocus();
		}
	}

	public void keyPressed(KeyEvent ke) 
	{
		// This runs on every key press, whatever the key. At 256 or more characters it drops the
		// last one, so 256 becomes 255, and 300 pasted characters shrink by one per press until
		// 255 remain.
		int MAX_CHARS = 256;
        if(noteTxtArea.getText().length() >= MAX_CHARS)
           noteTxtArea.setText(noteTxtArea.getText().substring(0,noteTxtArea.getText().length()-1));
    }
	
	public void keyReleased(KeyEvent ke) {}

	public void keyTyped(KeyEvent ke) {}	
	
	public void setEnabled(boolean b)
	{
		// The text area is made read-only rather than disabled, so an existing note stays visible.
		// The panel's own enabled flag is left unchanged because super is not called.
		noteTxtArea.setEditable(b);
		addNoteButton.setEnabled(b);
                clearNoteButton.setEnabled(b);
	}

	public void addActionListener(ActionListener listener)
    {
        this.listener = listener;
    }

	public JTextArea getNoteTxtArea() 
	{
		return noteTxtArea;
	}

	public void setNoteTxtArea(JTextArea noteTxtArea) 
	{
		// This replaces only the field; the component already shown in the scroll pane and its key
		// listener stay as they were.
		this.noteTxtArea = noteTxtArea;
	}

	public JButton getAddNoteButton() 
	{
		return addNoteButton;
	}

	public void setAddNoteButton(JButton addNoteButton) 
	{
		this.addNoteButton = addNoteButton;
	}
        
        public JButton getClearNoteButton()
        {
            return this.clearNoteButton;
        }
        
        public void setClearNoteButton(JButton clearNoteButton)
        {
            this.clearNoteButton = clearNoteButton;
        }
}
