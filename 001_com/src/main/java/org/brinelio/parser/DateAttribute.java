/*
 * Turns a date field into a Date with a SimpleDateFormat built from the format attribute, reading
 * the field either by columns or by split position.
 */
package org.brinelio.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class DateAttribute extends AttributeBase {
  private SimpleDateFormat dateFormat;
  private static Logger logger = Logger.getLogger("org.brinelio.parser");

  public DateAttribute(Element e) {
    super(e);
    dateFormat = new SimpleDateFormat(getFormat());
  }
  
  public Date getDate(String line) {

    try {
      if (dateFormat == null)
        return null;

      // In the column form getValueString has already trimmed the field.
      Date theDate = dateFormat.parse(getValueString(line));
      return theDate;
    } catch (ParseException e) {
      logger.warning("Cannot parse date from of " + getFormat() + " from " + getValueString(line));
      return null;
    }
  }
  
  public Date getDate(String [] lineParts) {

    try {
      if (dateFormat == null)
        return null;

      Date theDate = dateFormat.parse(getValueString(lineParts));
      return theDate;
    } catch (ParseException e) {
      logger.warning("Cannot parse date of " + getFormat() + " from "  + getValueString(lineParts));
      return null;
    }
  }
}
