package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.EmbedTable;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Derivation of JFrame which implements ContainerListener and KeyListener.
 * This frame supports the hardware based navigation.
 */
public class SwFrame
    extends JFrame
    implements
        ContainerListener,
        KeyListener {

	private static final long serialVersionUID = 7058097826199523431L;
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");

    /**
     * Static, so navigate listeners are shared by every SwFrame instance and receive keys from any
     * frame.
     */
    private static Vector listenerList = new Vector();

    /**
     * Creates a frame. And sets the font.
     * Also adds a container listener to allow the attaching
     * of key listeners to every sub-component.
     * @param title
     */
    public SwFrame(String title) {
        super(title);
        getContentPane().addContainerListener(this);
        getContentPane().setFont(LabelGenerator.HEADING);
    }
    
    ///////////////////////////////////////////////////////////////
    // Key listeners. Used to detect hardware key presses and 
    // trigger the appropriate actions.
    ///////////////////////////////////////////////////////////////
    
    public void componentAdded(ContainerEvent e) {
        Component c = e.getChild();
        // The added component itself gets the listener even if it is an EmbedTable; only
        // descendants are skipped.
        c.addKeyListener(this);
        if ( c instanceof Container) {
            attachListener((Container)c);
        }
    }

    private void attachListener(Container con) {
        Component[] kids = con.getComponents();
        for ( int i=0; i<kids.length; i++ ) {
            // EmbedTable children are skipped along with their whole subtree.
            if ( kids[i] instanceof EmbedTable ) {
                // Do not support the addition of this key listener to EmbedTable so 
                // that we can use a custom key listener instead.
            } else {
                kids[i].addKeyListener(this);
                if ( kids[i] instanceof Container) {
                    attachListener((Container)kids[i]);
                }
            }
        }
    }
    
    public void componentRemoved(ContainerEvent e) {
        
    }
    
    public void addNavigateListener(TRKeyListener nl) {
        listenerList.add(nl);
    }
    
    public void removeNavigateListener(TRKeyListener nl) {
        listenerList.remove(nl);
    }
    
    public void keyPressed(KeyEvent e) {

        try {
        TRKeyEvent keyEvent = new TRKeyEvent(this, e);        
        if ( !keyEvent.isWantedKey() ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug("SwFrame ignoring key: " + e.getKeyCode() + " " + KeyEvent.getKeyText(e.getKeyCode()));
            }
            return;
        }
        
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwFrame accepting key: " + e.getKeyCode() + " " + KeyEvent.getKeyText(e.getKeyCode()));
        }

        // No session or password check is made here, unlike SwDlg; every wanted key goes straight
        // to the listeners.
        for ( int i=0; i<listenerList.size(); i++ ) {            
            TRKeyListener nl = (TRKeyListener)listenerList.get(i);
            nl.trKeyPressed(keyEvent);
        }
        } catch (Exception ex ) {
        	logger.error("Error during key press",ex);
        }
    }
    
    public void keyTyped(KeyEvent e) {
        
    }
    public void keyReleased(KeyEvent e) {
        
    }
}
