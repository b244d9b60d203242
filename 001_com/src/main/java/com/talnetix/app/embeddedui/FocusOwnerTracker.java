/*
 * Logs the full focus traversal order of a frame and the current focus owner each time keyboard
 * focus moves. The constructor sends all java.util.logging output to a file and raises AWT focus
 * logging to FINEST. start and stop attach and detach the listener on the current
 * KeyboardFocusManager, so nothing is logged until start is called.
 */
package com.talnetix.app.embeddedui;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class FocusOwnerTracker
    implements PropertyChangeListener {

  /**
   * The property watched is "focusOwner", so the listener fires on every focus owner change.
   */
  private static final String FOCUS_OWNER = "focusOwner";

  private KeyboardFocusManager focusManager;
  private JFrame root;
  private static Logger logger = Logger.getLogger("com.talnetix.app.embeddedui");

  public FocusOwnerTracker(JFrame root) {
    focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    this.root = root;
      // A failure to open the log file is only printed; the tracker is still created and logs
      // through the remaining handlers.
      try {
          Logger.getLogger("").addHandler(new FileHandler("/home/totalrecall/tmp/jre.log"));
          Logger.getLogger("java.awt.focus.Component").setLevel(Level.FINEST);
      } catch (SecurityException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
  }

  public void start() {
    focusManager.addPropertyChangeListener(FOCUS_OWNER, this);
  }

  public void stop() {
    focusManager.removePropertyChangeListener(FOCUS_OWNER, this);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // A null new value means focus left a component with no new owner, so no report is written.
    if (evt.getNewValue() == null) {
      return;
    }
    logger.log(Level.INFO, "FOCUS POLICY START");
    FocusTraversalPolicy p = focusManager.
        getDefaultFocusTraversalPolicy();
    Component c = p.getFirstComponent(root);
    Component lc = p.getLastComponent(root);
    if (c != null && lc != null) {
      // Walks the default policy from first to last component, logging each; the last one is
      // logged after the loop because the condition stops on it.
      while (!c.equals(lc)) {
        logger.log(Level.INFO, "FOCUS POLICY: " + c.toString());
        c = p.getComponentAfter(root, c);
      }
      logger.log(Level.INFO, "FOCUS POLICY: " + c.toString());
    }
    logger.log(Level.INFO, "FOCUS POLICY END");

    Component fc = focusManager.getFocusOwner();
    if (fc != null) {
      logger.log(Level.INFO, "FOCUS: " + fc.toString());
    } else {
      logger.log(Level.INFO, "FOCUS owned by null");
    }
  }
}
