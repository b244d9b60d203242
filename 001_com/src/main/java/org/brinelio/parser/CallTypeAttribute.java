package org.brinelio.parser;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Maps the Call Type field value to a call type string using the configured type map.
 *
 */
public class CallTypeAttribute extends AttributeBase {
  Map map;
  
  public CallTypeAttribute(Element e, Map map) {
    super(e);
    this.map = map;
  }
  
  public String getTypeString(String line) {
    // Returns null when the trimmed field value has no entry in the map; the map is shared with
    // the parser, so later additions are visible.
    return (String) map.get(super.getValueString(line).trim());
  }  
    
  public String getTypeString(String [] lineParts) {
    return (String) map.get(super.getValueString(lineParts).trim());
  }
  
}
