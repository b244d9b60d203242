package org.brinelio.parser;

import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Treats a call as answered when the field value matches the format regex.
 *
 */
public class AnsweredAttribute extends AttributeBase {  
  Pattern answerPattern; 
    
  public AnsweredAttribute(Element e) {
    super(e);
    answerPattern = Pattern.compile(getFormat());    
  }
  
  public boolean isAnsweredCall(String [] line) {
    // Both overloads require the whole field value to match the pattern, since matches() anchors
    // at both ends; a partial match counts as unanswered.
    return answerPattern.matcher(getValueString(line)).matches();
  }
  
  public boolean isAnsweredCall(String line) {
    return answerPattern.matcher(getValueString(line)).matches();
  }
  
}
