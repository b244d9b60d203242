/*
 * Turns one fixed-width SMDR text line into an Smdr record, configured by a Parser XML element.
 * The constructor reads a whole-line regex (default ".*"), the fields of the first Fields element,
 * an optional exclusion Filter and the CallTypeString map. parse returns null for null, filtered
 * or non-matching lines; otherwise each attribute cuts its column range from the line and sets one
 * record field. handleLine forwards non-null records to the single listener.
 */
package org.brinelio.parser;

import com.talnetix.app.bom.Smdr;
import com.talnetix.app.bom.SmdrAttributeType;
import com.talnetix.app.bom.SmdrCallType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a line handed to it and returns a CDR, or null if the line should be ignored.
 * Doesn't currently have a way to specify what types of exceptions are thrown on failure.
 * 
 * Also handles determining if a line is valid in the first place
 * 
 */
public class FixedWidthParser implements SMDRParser {
  private ArrayList attributeList;
  private SMDRParserListener listener;
  private Filter filter;
  /**
   * The same map object is given to each CallTypeAttribute before the entries below are added, so
   * they see the filled map when parsing.
   */
  private Map callTypeMap = new HashMap();
  private Pattern lineMatch;
  
  /**
   *  Built from the Parser element of the XML configuration
   *  e.g. <Parser type="Fixed Width">
   */
  public FixedWidthParser(Element parserElement) {
    attributeList = new ArrayList();

    String lineMatchStr = parserElement.getAttribute("lineMatch");
    if ( (lineMatchStr == null) || lineMatchStr.equals("") ) 
      lineMatchStr = ".*";

    // Compiled without DOTALL, so '.' stops at line terminators: "abc" followed by a carriage
    // return fails the default ".*" and the line is dropped.
    this.lineMatch = Pattern.compile(lineMatchStr);

    NodeList fieldNodes = parserElement.getElementsByTagName("Fields");
    if (fieldNodes.getLength() == 0) {
      System.out.println("No Fields");
      // Returning here leaves the filter and call type map unset, so any matching line gives an
      // empty record.
      return;
    }
    // Only the first Fields element is used
    Element fieldElt = (Element) fieldNodes.item(0);
    createAttrListFromElement(fieldElt);    
    
    // Filtering to decide if a particular line should be parsed or not
    NodeList filterNodes = parserElement.getElementsByTagName("Filter");
    if (filterNodes.getLength() == 0) {
      System.out.println("No Filter");
    } else {
      // Only the first Filter element is read; its rows name lines to exclude.
      filter = new Filter( (Element) filterNodes.item(0));
    }

    // Call Type String mapping
    NodeList typeStringElts = parserElement.getElementsByTagName("CallTypeString");
    if (typeStringElts.getLength() == 0) {
      System.out.println("No TypeMap");
    } else {
      for (int i=0; i<typeStringElts.getLength(); i++) {
        Element typeElt = (Element) typeStringElts.item(i);
        String key = typeElt.getAttribute("string");
        String type = typeElt.getAttribute("type");
        System.out.println("Add TypeMap Entry " + key + "->" + type);
        // A repeated string key replaces the earlier type.
        callTypeMap.put(key, type);
      }
    }
  }
/**
 * @see SMDRParser#parse(String)
 */
public Smdr parse(String line) {

  if (line == null) return null;
  
  System.out.println("Handling line: " + line);
  
  // Check to see if the line is a valid line for this parser

  if ( (filter != null) && !filter.isValid(line)) return null;
  
  Matcher m = lineMatch.matcher(line);
  if (!m.matches()) {
    return null;
  }
    
  Smdr cdr = new Smdr();
  
  // Attributes run in document order, and the time branch builds on the date set by an earlier
  // answered-date attribute, so that field must be configured first.
  for (int i=0; i<attributeList.size(); i++) {
    AttributeBase attr = null;
    
    // Only index errors are caught, logged and skipped so a partial record still returns; a
    // NumberFormatException from a duration, or any other exception, leaves parse.
    try {
    
      attr = (AttributeBase) attributeList.get(i);
      SmdrAttributeType type = SmdrAttributeType.lookup(attr.getType());
     
      // Only these six types reach the record; the casts assume the element name produced the
      // matching subclass.
      if (type == SmdrAttributeType.CALLING_NUMBER) {
        cdr.setCallingNumber(attr.getValueString(line));
      } else if (type == SmdrAttributeType.CALLED_NUMBER) {
        cdr.setCalledNumber(attr.getValueString(line));
      } else if (type == SmdrAttributeType.DURATION_ANSWERED) {
        cdr.setDurationAnswered(((DurationAttribute)attr).getDurationSeconds(line));
      } else if (type == SmdrAttributeType.CALL_TYPE) {
        cdr.setCallType(SmdrCallType.lookup(((CallTypeAttribute)attr).getTypeString(line)));
      } else if (type == SmdrAttributeType.DATE_ANSWERED) {    
        cdr.setDateTimeAnswered(((DateAttribute)attr).getDate(line));
      } else if (type == SmdrAttributeType.TIME_ANSWERED) {
        cdr.setDateTimeAnswered(((TimeAttribute)attr).getDate(cdr.getDateTimeAnswered(), line));
      }
    // Some of these don't map well to a column
    } catch (StringIndexOutOfBoundsException e) {
      System.out.println("Failed to parser attr " + attr + "for line " + line);
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("Failed to parser attr " + attr + "for line " + line);        
    } 
  }
  return cdr;  
}
  
  public void handleLine(String line)  {
    Smdr cdr = parse(line);
    if ( (cdr != null) && (listener != null) )
      listener.handleCDR(cdr);
  }
   
  private void createAttrListFromElement(Element fieldElement) {
    // getElementsByTagName("*") gives every descendant element in document order, nested ones
    // included; element names are matched case-insensitively.
    NodeList elements = fieldElement.getElementsByTagName("*");
    
    for (int i=0; i<elements.getLength(); i++) {
      AttributeBase attr = null;
    
      Element e = (Element) elements.item(i);
      String type = e.getNodeName();
    
      if (type.equalsIgnoreCase("dateDialled")) {
        attr = new DateAttribute(e);
      } else if (type.equalsIgnoreCase("dateAnswered")) {
        attr = new DateAttribute(e);
      } else if (type.equalsIgnoreCase("timeAnswered")) {
        attr = new TimeAttribute(e);
      } else if (type.equalsIgnoreCase("timeDialled")) {
        attr = new TimeAttribute(e);
      } else if (type.equalsIgnoreCase("durationOverall")) {
        attr = new DurationAttribute(e);
      } else if (type.equalsIgnoreCase("durationAnswered")) {
        attr = new DurationAttribute(e);
      } else if (type.equalsIgnoreCase("CallType")) {
        attr = new CallTypeAttribute(e, callTypeMap);
      } else if (type.equalsIgnoreCase("Cost")) {
        attr = new CostAttribute(e);
      } else if (type.equalsIgnoreCase("extensionNumber")) {
        attr = new ExtensionNumberAttribute(e);
      } else if (type.equalsIgnoreCase("answered")) {
        attr = new AnsweredAttribute(e);
      } else {
        attr = new AttributeBase(e);
      }
    
      // An attribute with position 0 and endCol 0 is dropped, which also drops a one-character
      // field at column 0 configured as startCol=0, endCol=0.
      if (attr.isValid()) {
        System.out.println("Adding " + attr);
        attributeList.add(attr);
      }
    }
    
  }  
  
  public void handleCollectorFailure(String message) {
    if (listener != null)
      listener.handleCollectorFailure(message);
    
  }
  /**
   * Only one listener is kept; a later call replaces it.
   */
  public void addListener(SMDRParserListener listener) {
    this.listener = listener;    
  }
}
