/*
 * Digit entry field with the same last-length-characters window as the keypad field; hash clears
 * the text, and the first key after focus clears it only when enabled and after handleFocusGained
 * has been called.
 */
package com.talnetix.app.embeddedui.common;

public class SwAnyNumberField extends SwField {

  private static final long serialVersionUID = -7055783332943209347L;
  /**
   * Set only by handleFocusGained; no focus listener is added here.
   */
  private boolean firstKeyStroke = false;
  
  private boolean clearOnFirstkeyStroke = false;
  
  private int length;

  /**
   * Constructor  
   **/
  public SwAnyNumberField(int aLength) {
    length = aLength;
  }
  
  public void setClearOnFirstkeyStroke(boolean b){
    clearOnFirstkeyStroke = b;
  }
  
  public int getFieldLength(){
    return length;
  }

  public void handleNumberKeyPressed(char c) {
    
    if(clearOnFirstkeyStroke && firstKeyStroke){
      setText("");
      firstKeyStroke = false;
    }
    
    String combined = getText() + String.valueOf(c);
    
    if (combined.length()>=length+1){
      combined = combined.substring(1);
    }
    setText(combined);
  }

  public void handleHashKeyPressed() {
    setText("");
  }
  
  public void  handleFocusGained(){
    firstKeyStroke = true;
  }
  
  public int getNumber(){
      try {
        return Integer.parseInt(super.getText());
      } catch (NumberFormatException e) {
        // Returns -1 for empty or non-integer text.
        return -1;
      }
  }
}
