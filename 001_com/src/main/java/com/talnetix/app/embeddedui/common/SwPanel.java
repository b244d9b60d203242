package com.talnetix.app.embeddedui.common;

import javax.swing.JPanel;

/**
 * SwPanel is the base class of all Embedded UI panels.
 * 
 */
public class SwPanel extends JPanel
{

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -4099330821438423824L;
}
