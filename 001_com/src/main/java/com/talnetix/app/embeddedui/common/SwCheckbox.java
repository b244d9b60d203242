/*
 * Checkbox that is its own key and focus listener, toggling its selection when Enter is pressed
 * but ignoring keys entirely while the session manager reports a timed-out session; the focus
 * methods and the other key methods do nothing.
 */
package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;

public class SwCheckbox extends JCheckBox implements KeyListener, FocusListener {
  
  private static final long serialVersionUID = 7546507917761895430L;
  
  /**
   * Constructor  
   **/
  public SwCheckbox(String label) {
    super(label);
    this.addKeyListener(this);
    this.addFocusListener(this);
    // Uses the shared heading font in black.
    this.setFont(LabelGenerator.HEADING);
    this.setForeground(Color.BLACK);
    this.paintBorder(this.getGraphics());
  }
  
  

  public void keyPressed(KeyEvent e) {
    
    // Returns before any key handling while the session is timed out; the first call also creates
    // the SessionManager singleton.
    if (SessionManager.getInstance().isSessionTimedOut()) return;  
    
    if(e.getKeyCode()==KeyEvent.VK_ENTER){
      // setSelected fires itemStateChanged to the registered listeners.
      this.setSelected(!this.isSelected());
    }
  }

  
  /* (non-Javadoc)
   * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
   */
  public void keyReleased(KeyEvent e) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
   */
  public void keyTyped(KeyEvent e) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
   */
  public void focusGained(FocusEvent e) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
   */
  public void focusLost(FocusEvent e) {
  }

  
}
