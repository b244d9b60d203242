package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.security.PasswordChecker;
import com.talnetix.tech.util.Beep;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal Dialog supporting hardware based navigation.
 */
public class SwDlg
    extends JDialog
    implements
        ContainerListener,
        KeyListener {

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");

    private Vector listenerList = new Vector();
    /**
     * Creates a modal dialog for the given owner and title.
     * This dialog listens for KeyEvents from the hardware.
     * @param owner     The parent frame for this dialog.
     * @param title     The title.
     */
    public SwDlg(Frame owner, String title) {
        super(owner, title, true);
        init();
    }
    
    /**
     * Creates a modal dialog for the given owner and title.
     * This dialog listens for KeyEvents from the hardware.
     * @param owner     The parent dialog for this dialog.
     * @param title     The title.
     */
    public SwDlg(Dialog owner, String title) {
        super(owner, title, true);
        init();
    }
    
    /**
     * Runs from both constructors, so every dialog starts with the cursor hidden and watches its
     * content pane for added components.
     */
    private void init() {
        hideCursor();
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                // Deferred so focus is set after the show event has finished; requesting focus
                // inside componentShown can be overridden by the window's own focus handling.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setDefaultFocus();
                    }
                });
            }
        });
        // Every component added to the content pane later gets this dialog as key listener through
        // componentAdded.
        getContentPane().addContainerListener(this);
    }
    
    /**
     * This will set the default component which has focus. Sub-classes
     * should always override this to ensure clear focus scheme.
     */ 
    protected void setDefaultFocus() {
        
    }
    
    protected void hideCursor() {
        CursorHandler.getInstance().hideCursor(this);
    }
    
    /**
     * Call this method to inform the dialog that the Session has timed out.
     * If this method returns <i>true</i> then the dialog is disposed of. Sub-classes
     * override this method if they want to be told when the session has timed out.
     * @return boolean true to close the dialog.
     */
    public boolean onSessionTimout() {
        return true;
    }
    
    /**
     * Overriding <code>setVisible</code> to add this dialog to the SwDlgMgr.
     * In order to maintain a list of all displayable dialogs.
     */
    public void setVisible(boolean flag) {
        // The dialog is registered with SwDlgMgr before it is shown, because a modal
        // setVisible(true) blocks until the dialog closes.
        if ( flag == true) {
            SwDlgMgr.getInstance().openingDlg(this);
                        
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension s = getSize();
            // Centres on the screen using the current size, so size the dialog before showing it;
            // for example, a 1024x768 screen and a 400x300 dialog give (312, 234).
            int x = d.width/2 - s.width/2;
            int y = d.height/2 - s.height/2;
            setLocation(x,y);

            
        } else {
            SwDlgMgr.getInstance().closingDlg(this);
        }
        super.setVisible(flag);
    }
    
    /**
     * Factory method to make a button.
     * @param name      The label.
     * @param l         The layout manager.
     * @param c         The constraints.
     * @return SwButton A shiny button.
     */
    protected SwButton makeButton(String name, GridBagLayout l, GridBagConstraints c) {
        SwButton button = new SwButton(name);
        // Size for grid-bag layouts; the overload without constraints gives a smaller 90x25
        // button.
        button.setPreferredSize(new Dimension(190, 28));
        l.setConstraints(button, c);
        return button;
    }
    
    protected SwButton makeButton(String name) {
        
        SwButton button = new SwButton(name);
        button.setPreferredSize(new Dimension(90, 25));
        return button;
    }

    
    /**
     * Override dispose to remove this class from the SwDlgMgr.
     * When a dialog is destroyed call this method to clean up references
     * to this dialog.
     */
    public void dispose() {
        // Removing a dialog that is not registered leaves the manager list unchanged, so dispose
        // after setVisible(false) is harmless.
        SwDlgMgr.getInstance().closingDlg(this);
        // Navigate listeners registered on this dialog are dropped and are not notified after
        // dispose.
        listenerList.removeAllElements();
        super.dispose();
    }
    
    ///////////////////////////////////////////////////////////////
    // Key listeners. Used to detect hardware key presses and 
    // trigger the appropriate actions.
    ///////////////////////////////////////////////////////////////
    
    public void componentAdded(ContainerEvent e) {
        Component c = e.getChild();
        addKeyListenerForComponent(c);
    }

    public void componentRemoved(ContainerEvent e) {
    }
    
    /**
     * Walks the whole subtree, because a container added as one event does not raise
     * componentAdded for its children.
     */
    public void addKeyListenerForComponent(Component c) {

        c.addKeyListener(this);
        CursorHandler.getInstance().hideCursor(c);
        if ( c instanceof Container) {
            Container con = (Container)c;

            Component[] kids = con.getComponents();
            for ( int i=0; i<kids.length; i++ ) {
                addKeyListenerForComponent(kids[i]);
            }
        }
    }

    public void addNavigateListener(TRKeyListener nl) {
        listenerList.add(nl);
    }
    
    public void removeNavigateListener(TRKeyListener nl) {
        listenerList.remove(nl);
    }
    
    /**
     * Any exception is logged and swallowed, so a failing listener stops delivery to later
     * listeners but does not reach the AWT event thread.
     */
    public void keyPressed(KeyEvent e) {

    	try {
        TRKeyEvent keyEvent = new TRKeyEvent(this, e);        
        if ( !keyEvent.isWantedKey() ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug("SwDlg ignoring key: " + e.getKeyCode() + " " + KeyEvent.getKeyText(e.getKeyCode()));
            }
            return;
        }
        
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwDlg accepting key: " + e.getKeyCode() + " " + KeyEvent.getKeyText(e.getKeyCode()));
        }

        // Every wanted key beeps and restarts the session timer before any routing, including keys
        // that only trigger a password request.
        Beep.beep();
        SessionManager.getInstance().resetTimer();
        
        // While the password box is open, keys go to the listeners even if the session has timed
        // out.
        if ( PasswordChecker.isBoxOpen() ) {
            for ( int i=0; i<listenerList.size(); i++ ) {            
                TRKeyListener nl = (TRKeyListener)listenerList.get(i);
                nl.trKeyPressed(keyEvent);
            }
        } else if (  SessionManager.getInstance().isSessionTimedOut() ) {
            // Ask for the password again on the owner, or on this dialog for any other owner.
            if ( getOwner() instanceof Frame ) {
                PasswordChecker.requestPassword((Frame)getOwner());
            } else if ( getOwner() instanceof SwDlg ) {
                PasswordChecker.requestPassword((SwDlg)getOwner());
            } else {
                // A plain Dialog owner has no matching request, so this dialog is used instead.
                PasswordChecker.requestPassword(this);
            }
        } else {
            for ( int i=0; i<listenerList.size(); i++ ) {            
                TRKeyListener nl = (TRKeyListener)listenerList.get(i);
                nl.trKeyPressed(keyEvent);
            }
        }
    	} catch (Exception ex) {
    		logger.error("Error processing key press",ex);
    	}
    }
    
    public void keyTyped(KeyEvent e) {
        
    }
    public void keyReleased(KeyEvent e) {
        
    }
}
