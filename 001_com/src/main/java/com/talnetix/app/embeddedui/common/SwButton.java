/*
 * Etched-border button that shows focus by switching to a raised bevel border and, when a
 * description area is set, bolding its font; it also carries OK and cancel flags that only its
 * setters change.
 */
package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class SwButton extends JButton implements FocusListener{

  private static final long serialVersionUID = -1469809583968810823L;
  
  
  
  /**
   * Constructor  
   **/
  public SwButton(String txt, String iconFileName) {
    super(txt);
    this.setBorder(BorderFactory.createEtchedBorder());
    // The icon is read from an images folder under the current working directory, not from the
    // classpath.
    this.setIcon(new ImageIcon("images"+File.separator+iconFileName));
    this.setFont(LabelGenerator.BUTTON_FONT);
    this.addFocusListener(this);
  }
  
  public SwButton(String txt) {
    super(txt);
    this.setBorder(BorderFactory.createEtchedBorder());
    // Only the text-only constructor fixes the size at 90 by 25.
    this.setPreferredSize(new Dimension(90,25));
    this.addFocusListener(this);
  }
  
  

  public void focusGained(FocusEvent e) {
    this.setBorder(BorderFactory.createRaisedBevelBorder());
    
    if (description!=null){
      description.setFont(description.getFont().deriveFont(Font.BOLD));
    }
  }

  public void focusLost(FocusEvent e) {
    // Undoes focusGained by restoring the etched border and the plain description font.
    this.setBorder(BorderFactory.createEtchedBorder());
    
    if (description!=null){
      description.setFont(description.getFont().deriveFont(Font.PLAIN));
    }
  }

  
  public boolean isCancelButton() {
    return cancelButton;
  }

  public boolean isOkButton() {
    return okButton;
  }

  public void setCancelButton(boolean b) {
    cancelButton = b;
  }

  public void setOkButton(boolean b) {
    okButton = b;
  }

  private boolean okButton = false;
  
  private boolean cancelButton = false;
  
  private SwTextArea description;
}
