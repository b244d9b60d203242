package org.brinelio.parser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds a list of filters (regexes) and provides an interface to check to see if the provided string is valid or not 
 *
 */
public class Filter {
  ArrayList patterns;
  
  /**
   * Each FilterRow regex is an exclusion pattern.
   */
  public Filter(Element filterElement) {
    patterns = new ArrayList();
    NodeList filterRows = filterElement.getElementsByTagName("FilterRow");
    for (int i=0; i<filterRows.getLength(); i++) {
      String regex = ((Element)filterRows.item(i)).getAttribute("regex");
      patterns.add(Pattern.compile(regex));
    }
  }
  
  /**
   * A line is valid only if it fully matches none of the patterns; with no rows, every line
   * passes.
   */
  public boolean isValid(String line) {
    for (int i=0; i<patterns.size(); i++) {
      Pattern p = (Pattern)patterns.get(i);
      Matcher m = p.matcher(line);
      if (m.matches()) {
        return false;
      }
    }
    return true;
  }
}
