package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Derivation of JLabel which implements KeyListener and FocusListeners.
 * This label supports the hardware based navigation.
 */
public class SwField
    extends JLabel
    implements
        KeyListener,
        FocusListener {

	private static final long serialVersionUID = -981028636932711192L;
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");
    private boolean clearOnEntry = false;
    
    private Color backgroundColour;

    /**
     * Gets constructed with setFont.
     * And automatically registers as a KeyListener.
     */
    public SwField() {
        this("");
    }

    /**
     * Gets constructed with setFont of value.
     * And automatically registers as a KeyListener.
     * @param txt   String for the label.
     */
    public SwField(String txt) {
        super(txt);
        // VALUE font is the enabled look; setEnabled switches between VALUE and DISABLE_VALUE.
        setFont( LabelGenerator.VALUE);
        addKeyListener(this);
        addFocusListener(this);

        // Need to do the following to enable the painting of the
        // background on the label.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5)); 
        
        // Captured after setOpaque so focusLost can restore the look-and-feel background after the
        // black focus highlight.
        backgroundColour = getBackground();
    }

    /**
     * When the SELECT (ENTER) key is pressed this method is invoked.
     * Override this method. This implementation logs.
     */
    public void handleSelectKeyPressed() {
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwField handle Select key.");
        }
    }

    /**
     * When the MENU key is pressed this method is invoked.
     * Override this method. This implementation logs.
     */
    public void handleMenuKeyPressed() {
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwField handle Menu key.");
        }
    }

    /**
     * When a number is pressed this method is invoked.
     * Override this method. This implementation logs.
     * @param c char The number pressed.
     */
    public void handleNumberKeyPressed(char c) {
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwField handle a number key.");
        }
    }

    /**
     * When the * (ASTERIX) key is pressed this method is invoked.
     * Override this method. This implementation logs.
     */
    public void handleAsterixKeyPressed() {
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwField handle asterix key.");
        }
    }

    /**
     * When the # (HASH) key is pressed this method is invoked.
     * Override this method. This implementation logs.
     */
    public void handleHashKeyPressed() {
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwField handle hash key.");
        }
    }

    /**
     * When the field becomes the focus owner this method is invoked 
     * just after the background is changed. Override this method. 
     */
    public void handleFocusGained() {
    }
    
    ///////////////////////////////////////////////////////////////
    // Key listeners. Used to detect hardware key presses and 
    // trigger the appropriate actions.
    ///////////////////////////////////////////////////////////////
    public void keyPressed(KeyEvent e) {

        // Keys are ignored entirely after a timeout; the owning SwDlg handles the password request
        // for the same key press.
        if ( SessionManager.getInstance().isSessionTimedOut()) {
            return;
        }
        
        TRKeyEvent keyEvent = new TRKeyEvent(this, e);        
        if ( !keyEvent.isWantedKey() ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug("SwField ignoring key: " + e.getKeyCode() + " " + KeyEvent.getKeyText(e.getKeyCode()));
            }
            return;
        }
        
        if ( logger.isDebugEnabled() ) {
            logger.debug("SwField accepting key: " + e.getKeyCode() + " " + KeyEvent.getKeyText(e.getKeyCode()));
        }
        
        // Checked in this order and only the first match runs, so a key that answers more than one
        // test goes to the earliest handler.
        if ( keyEvent.isSelectKey() ) {
            handleSelectKeyPressed();
        } else if ( keyEvent.isMenuKey() ) {
            handleMenuKeyPressed();
        } else if ( keyEvent.isNumberKey() ) {
            // Passes the key character rather than the key code, so handlers receive the digit as
            // typed.
            handleNumberKeyPressed(e.getKeyChar());
        } else if ( keyEvent.isAsteriskKey()) {
            handleAsterixKeyPressed();
        } else if ( keyEvent.isHashKey()) {
            handleHashKeyPressed();
        }
    }

    public void keyReleased(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
    }

    ///////////////////////////////////////////////////////////////
    // Focus listeners. Used to change the background when 
    // the field has focus.
    ///////////////////////////////////////////////////////////////
    public void focusGained(FocusEvent e) {
        // Focus is shown with inverted colours, and the font is switched to SIZE11, not VALUE;
        // focusLost also leaves SIZE11, so the VALUE font is not restored after the first focus.
        setBackground(Color.BLACK);
        setForeground(Color.WHITE);
        setFont(LabelGenerator.SIZE11);
        if ( clearOnEntry ) {
            // Clearing happens before handleFocusGained, so overrides see the empty text.
            setText(new String());
        }
        handleFocusGained();
        CursorHandler.getInstance().hideCursor(this);
    }

    public void focusLost(FocusEvent e) {
        setBackground(backgroundColour);
        setForeground(Color.BLACK);
        setFont(LabelGenerator.SIZE11);
    }
    
    /**
     * Override default enabling to change the font colour.
     * Overide to change the shade of the label according to the
     * enabling of the label. When disabled the value is greyed.
     */
    public void setEnabled(boolean yes) {
        // The font is set before the enabled state so the disabled look applies together with the
        // change.
        if ( yes ) {
            setFont(LabelGenerator.VALUE);
        } else {
            setFont(LabelGenerator.DISABLE_VALUE);
        }
        super.setEnabled(yes);
    }

    /**
     * Call this method to clear the contents of the field when in gets focus.
     * Contents are cleared when in Focus Gained. 
     * @param clearOnEntry boolean true clears the contents on entry.
     */
    public void setClearOnEntry(boolean clearOnEntry) {
        this.clearOnEntry = clearOnEntry;
    }

}
