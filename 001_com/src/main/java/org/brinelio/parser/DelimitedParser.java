/*
 * Turns one delimited SMDR text line into an Smdr record, configured by a Parser XML element. The
 * constructor reads a whole-line regex (default ".*"), a split regex (default "\\s"), the fields
 * of the first Fields element, an optional exclusion Filter and the CallTypeString map. parse
 * returns null for null, filtered or non-matching lines, then splits the line and lets each
 * attribute set one record field by position. handleLine passes each non-null record to the single
 * listener.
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
public class DelimitedParser implements SMDRParser {
  private ArrayList attributeList;
  private String delimiter;
  private SMDRParserListener listener;
  private Filter filter;
  /**
   * Shared by reference with every CallTypeAttribute; those are built before the map is filled,
   * yet they still see the entries at parse time.
   */
  private Map callTypeMap = new HashMap();
  private Pattern lineMatch;
  
  /**
   *  Built from the Parser element of the XML configuration
   *  e.g. <Parser type="Delimited">
   */
   public DelimitedParser(Element parserElement) {
    attributeList = new ArrayList();

    String lineMatchStr = parserElement.getAttribute("lineMatch");
    if ( (lineMatchStr == null) || lineMatchStr.equals("") ) 
      lineMatchStr = ".*";

    System.out.println("LineMatchStr=" + lineMatchStr);
    // DOTALL lets '.' match line terminators too, so a line ending in a carriage return still
    // matches the default pattern.
    this.lineMatch = Pattern.compile(lineMatchStr, Pattern.DOTALL);

    this.delimiter = parserElement.getAttribute("delimiter");

    // Make sure it's not the empty string
    if ( (this.delimiter == null) || this.delimiter.equals("") ) {
      // The delimiter is a regex for String.split; with this default "a  b" splits into "a", "",
      // "b", so repeated whitespace counts as empty fields when positions are numbered.
      this.delimiter = "\\s";
    }
    
    System.out.println("Delimiter=" + delimiter);
    
    // Field level parsing information
    NodeList fieldNodes = parserElement.getElementsByTagName("Fields");
    if (fieldNodes.getLength() == 0) {
      System.out.println("No Fields");
      // Returning here also skips the Filter and the call type map, so every line matching
      // lineMatch yields an empty record.
      return;
    }
    Element fieldElt = (Element) fieldNodes.item(0);
    createAttrListFromElement(fieldElt);    
    
    // Filtering to decide if a particular line should be parsed or not
    NodeList filterNodes = parserElement.getElementsByTagName("Filter");
    if (filterNodes.getLength() == 0) {
      System.out.println("No Filter");
    } else {
      filter = new Filter( (Element) filterNodes.item(0));
    }
    
    // Call Type String mapping
    NodeList typeStringElts = parserElement.getElementsByTagName("CallTypeString");
    if (typeStringElts.getLength() == 0) {
      System.out.println("No TypeMap");
    } else {
      // A repeated string key overwrites the earlier entry, so the last CallTypeString wins.
      for (int i=0; i<typeStringElts.getLength(); i++) {
        Element typeElt = (Element) typeStringElts.item(i);
        String key = typeElt.getAttribute("string");
        String type = typeElt.getAttribute("type");
        System.out.println("Add TypeMap Entry " + key + "->" + type);
        callTypeMap.put(key, type);
      }
    }
   }
   
/**
 * @see SMDRParser#parse(String)
 */
public Smdr parse(String line) {
  System.out.println("Handling line: " + line);
  
  // Check to see if the line is a valid line for this parser
  if (line == null) return null;
  
  // Filter.isValid is false when any FilterRow regex matches the whole line, so filter rows name
  // lines to drop.
  if ( (filter != null) && !filter.isValid(line)) return null;
  
  Matcher m = lineMatch.matcher(line);
  if (!m.matches()) {
    System.out.println("Line " + line + " doesn't match " + m.pattern().pattern());
    return null;
  }
  
  // split drops trailing empty strings: "a,b,,".split(",") gives two parts, so a position on a
  // trailing empty field raises ArrayIndexOutOfBoundsException, which is caught below.
  String [] lineParts = line.split(delimiter);

  Smdr cdr = new Smdr();
  
  // attributeList keeps document order, and the time branch combines its time with
  // cdr.getDateTimeAnswered(), so the answered date field must come before the answered time field
  // in the configuration.
  for (int i=0; i<attributeList.size(); i++) {
    AttributeBase attr = null;
    
    // Index and number errors from one attribute are logged and the loop moves on, so a partly
    // filled record is still returned; other exceptions leave parse.
    try {
    
      attr = (AttributeBase) attributeList.get(i);
      SmdrAttributeType type = SmdrAttributeType.lookup(attr.getType());
     
      // Only attributes with one of these six types reach the record; the casts rely on
      // createAttrListFromElement having built the matching subclass for that element name.
      if (type == SmdrAttributeType.CALLING_NUMBER) {
        cdr.setCallingNumber(attr.getValueString(lineParts));
      } else if (type == SmdrAttributeType.DATE_ANSWERED) {    
        cdr.setDateTimeAnswered(((DateAttribute)attr).getDate(lineParts));
      } else if (type == SmdrAttributeType.TIME_ANSWERED) {
        cdr.setDateTimeAnswered(((TimeAttribute)attr).getDate(cdr.getDateTimeAnswered(), lineParts));
      } else if (type == SmdrAttributeType.CALL_TYPE) {
        // A field value with no CallTypeString entry passes null to SmdrCallType.lookup.
        cdr.setCallType(SmdrCallType.lookup(((CallTypeAttribute)attr).getTypeString(lineParts)));
      } else if (type == SmdrAttributeType.CALLED_NUMBER) {
        cdr.setCalledNumber(attr.getValueString(lineParts));
      } else if (type == SmdrAttributeType.DURATION_ANSWERED) {
        cdr.setDurationAnswered(((DurationAttribute)attr).getDurationSeconds(lineParts));
      }
    // Some of these don't map well to a column
    } catch (StringIndexOutOfBoundsException e) {
      System.out.println("Failed to parser attr " + attr + "for line " + line);
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("Failed to parser attr " + attr + "for line " + line);        
    } catch (NumberFormatException e) {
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
   
  /**
   * getElementsByTagName("*") returns every descendant element in document order, nested ones
   * included; names match case-insensitively, unknown names become plain AttributeBase, and every
   * element is kept whether or not it has a position.
   */
  private void createAttrListFromElement(Element e) {
    
    NodeList elementList = e.getElementsByTagName("*");
    
    for (int i=0; i<elementList.getLength(); i++) {
      Element fieldElt = (Element) elementList.item(i);
      String type = fieldElt.getNodeName();
      if ( (type != null) && !(type.equals("")) ) {
        if (type.equalsIgnoreCase("dateAnswered")) {
          attributeList.add(new DateAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("answered")) {
          attributeList.add(new AnsweredAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("dateDialled")) {
          attributeList.add(new DateAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("timeDialled")) {
          attributeList.add(new TimeAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("timeAnswered")) {
          attributeList.add(new TimeAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("durationOverall")) {
          attributeList.add(new DurationAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("durationAnswered")) {
          attributeList.add(new DurationAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("CallType")) {
          attributeList.add(new CallTypeAttribute(fieldElt, callTypeMap));
        } else if (type.equalsIgnoreCase("Cost")) {
          attributeList.add(new CostAttribute(fieldElt));
        } else if (type.equalsIgnoreCase("extensionNumber")) {
          attributeList.add(new ExtensionNumberAttribute(fieldElt));
        } else {
          attributeList.add(new AttributeBase(fieldElt));
        }
      } else {
        attributeList.add(new AttributeBase(fieldElt));  
      }
    }
  }
  
  
  public void handleCollectorFailure(String message) {
    if (listener != null)
      listener.handleCollectorFailure(message);    
  }

  /**
   * Only one listener is kept; a later call replaces the earlier one.
   */
  public void addListener(SMDRParserListener listener) {
    this.listener = listener;    
  }
}
