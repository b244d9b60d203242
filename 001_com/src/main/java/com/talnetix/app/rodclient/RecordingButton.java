/*
 * Provides a record toggle button that never stays selected and whose icon blinks while RODModel
 * reports that recording is going on. Each click is passed to exactly one of two listeners:
 * doProgrammaticClick clears the manualClick flag before clicking, and actionPerformed sets it
 * back afterwards. A Swing timer started in the constructor calls handleTimer every 800 ms for the
 * whole life of the button.
 */
package com.talnetix.app.rodclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import com.talnetix.app.common.property.Messages;

/**
 * Toggle button whose icon blinks on a Swing timer while recording.
 */
public class RecordingButton extends JToggleButton implements ActionListener {

    /**
     * The icons are looked up relative to RODTray's package, which is the same package as this
     * class.
     */
    ImageIcon redGlobe = new ImageIcon(RODTray.class.getResource("images/red-ball.gif"));
    ImageIcon emptyGlobe = new ImageIcon(RODTray.class.getResource("images/empty-ball.gif"));
    /**
     * Starts as true to match the red icon that both constructors set.
     */
    private boolean usingRedGlobe = true;

    private ActionListener listener = null;
    /**
     * Each slot holds one listener, so setting it again replaces the earlier one.
     */
    private ActionListener pListener = null;

    private boolean manualClick = true;

    public RecordingButton(String text) {
        super(text);
        this.setIcon(redGlobe);
        setSelected(false);
        this.addActionListener(this);

        int delay = 800;
        ActionListener taskPerformer = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    handleTimer();
                }
            };

        // The timer is never stopped or kept, so it keeps ticking for as long as the application
        // runs.
        new Timer(delay, taskPerformer).start();
    }

    // so we can differentiate from a manual or a programmatic click
    public void addManualClickOnlyActionListener(ActionListener listener) {
        this.listener = listener;
    }

    // so we can differentiate from a manual or a programmatic click
    public void addProgrammaticClickOnlyActionListener(ActionListener listener) {
        pListener = listener;
    }

    public RecordingButton() {
        super(Messages.getString("TalnetixRecordButton.Recording"));
        this.setIcon(redGlobe);
        setSelected(false);

        this.addActionListener(this);

        int delay = 800;
        ActionListener taskPerformer = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    handleTimer();
                }
            };

        new Timer(delay, taskPerformer).start();
    }

    // so we can differentiate from a manual or a programmatic click
    public void doProgrammaticClick() {
        manualClick = false;
        doClick();
    }

    /**
     * The button is forced back to unselected so it acts like a push button. Each listener must
     * have been set before the matching kind of click happens.
     */
    public void actionPerformed(ActionEvent e) {
        setSelected(false);

        if (manualClick) {
            listener.actionPerformed(e);
        } else {
            pListener.actionPerformed(e);

            // set to true for the next manual click
            manualClick = true;
        }

    }

    /**
     * While recording, each 800 ms tick alternates red and empty, giving one full blink every 1.6
     * s. When not recording, at most one tick moves the icon to empty, and it stays empty. A
     * disabled button keeps whatever icon it had.
     */
    private void handleTimer() {
        if (!isEnabled()) {
            return;
        }

        if (RODModel.getInstance().isRecording()) {
            if (!usingRedGlobe) {
                setIcon(redGlobe);
                usingRedGlobe = true;

            } else {
                setIcon(emptyGlobe);
                usingRedGlobe = false;
            }
        } else {
            if (usingRedGlobe) {
                setIcon(emptyGlobe);
                usingRedGlobe = false;
            }
        }

    }
}
