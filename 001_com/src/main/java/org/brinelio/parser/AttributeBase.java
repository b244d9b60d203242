/*
 * Holds the layout of one configured record field, read from an XML element's startCol, endCol,
 * position and format attributes, with its type looked up from the element name. Fixed-width
 * callers read a field by an inclusive column range, delimited callers by index into split parts,
 * and subclasses add typed conversions on top of these raw strings.
 */
package org.brinelio.parser;

import com.talnetix.app.bom.SmdrAttributeType;

import org.w3c.dom.Element;

public class AttributeBase {
  int startCol, endCol, position;
  String format;
  SmdrAttributeType type;

  public AttributeBase(Element e) {
    
    // DOM getAttribute returns an empty string for a missing attribute, so the empty check skips
    // it; endCol is read only when startCol is set.
    if ( (e.getAttribute("startCol") != null) && !e.getAttribute("startCol").equals("") ) {
      startCol = Integer.parseInt(e.getAttribute("startCol"));
      endCol = Integer.parseInt(e.getAttribute("endCol"));      
    }
    if ( (e.getAttribute("position") != null) && !e.getAttribute("position").equals("") ) {
      position = Integer.parseInt(e.getAttribute("position"));      
    }
    format = e.getAttribute("format");
    
    // Look up the field type via its element name (e.g. "CallingNumber")
    type = SmdrAttributeType.lookup(e.getNodeName());
    
  }

  public boolean isValid() {
    // A field configured with neither a position nor an endCol other than 0 reports itself
    // invalid.
    return(position != 0 || endCol != 0);    
  }

  public String toString() {
    return "ATTR: " + type + ", startCol=" + startCol + ", endCol=" + endCol + ", position=" + position + ", format=" + format;
  }
  
  public SmdrAttributeType getType() { 
    return type; 
  }
  
  public String getFormat() { return format; }
  
  public String getValueString(String [] line) {
    // Returns the split part as it is, without the trimming the column form applies.
    return line[position];
  }
  
  public String getValueString(String line) {
    // endCol is inclusive: startCol=3, endCol=6 on "ABC12345" takes indexes 3 to 6, giving "1234",
    // which is then trimmed.
    return line.substring(startCol, endCol+1).trim();
  }
  
  public int getIntValue(String line) {
    String value = "";
    
    try {
      value = line.substring(startCol, endCol+1).trim();
      return Integer.parseInt(value);
    } catch(NumberFormatException e) {
      System.out.println(getType().toString() + " - Cannot parse int from " + value);
      System.out.println("Line=" + line);
      System.out.println("SubString=" + line.substring(startCol, endCol+1));
      System.out.println("StartCol=" + startCol);
      System.out.println("EndCol=" + endCol);
      return 0;
    }
  }
  
  public int getIntValue(String [] lineParts) {
    return Integer.parseInt(getValueString(lineParts));    
  }  
}
