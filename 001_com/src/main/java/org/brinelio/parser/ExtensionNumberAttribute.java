/*
 * Narrows an extension field to the characters whose positions are marked 'D' or 'd' in the format
 * string; both value readers apply this mask, so every caller of getValueString gets the masked
 * text.
 */
package org.brinelio.parser;

import org.w3c.dom.Element;

public class ExtensionNumberAttribute extends AttributeBase {
  public ExtensionNumberAttribute(Element e) {
    super(e);
  }
  
  @Override
  public String getValueString(String [] line) {
    String valStr = super.getValueString(line);
    return getFilteredValString(valStr);
  }
  
  @Override
  public String getValueString(String line) {
    String valStr = super.getValueString(line);
    return getFilteredValString(valStr);
  }
  
  public String getFilteredValString(String valStr) {
    String format = getFormat();
    System.out.println("Format=" + format + ", len=" + format.length());
    StringBuffer numberBuffer = new StringBuffer();
    // Characters past the end of the format are dropped: format "XDD" on "91234" gives "12".
    for (int i=0; i<valStr.length(); i++) {
      System.out.println(valStr.charAt(i));
      if ( i<format.length() && ((format.charAt(i) == 'D') || (format.charAt(i) == 'd')) ) 
        numberBuffer.append(valStr.charAt(i));
    }
    return numberBuffer.toString();
  }
}
