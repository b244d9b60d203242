/*
 * Converts a duration field into whole seconds, choosing the text layout once in the constructor
 * from the format attribute: no colon means plain seconds, and "mm:ss" or "hh:mm:ss" in any case
 * mean colon-separated parts.
 */
package org.brinelio.parser;

import java.util.logging.Logger;

import org.w3c.dom.Element;

public class DurationAttribute extends AttributeBase {
  private static Logger logger = Logger.getLogger("org.brinelio.parser");
  
  private String durationFormatString;
  private int durationType = SECONDS;

  public static final int SECONDS = 0;
  public static final int MINUTES_SECONDS = 1;
  public static final int HOURS_MINUTES_SECONDS = 2;
  
  public DurationAttribute(Element e) {
    super(e);
    durationFormatString = getFormat();
    if (durationFormatString.indexOf(":") < 0) {
      durationType = SECONDS;
    } else if (durationFormatString.equalsIgnoreCase("mm:ss")) {
      durationType = MINUTES_SECONDS;
    } else if (durationFormatString.equalsIgnoreCase("hh:mm:ss")) {
      durationType = HOURS_MINUTES_SECONDS;        
    } else {
      // Any other colon format keeps the SECONDS default from the field initializer, so a value
      // like "1:30" then fails Integer.parseInt.
      logger.warning("Unkown duration format " + durationFormatString);
    }
  }

  public int getDurationSeconds(String line) {
    return getDurationForValue(super.getValueString(line));
  }
  
  public int getDurationSeconds(String [] lineParts) {
    return getDurationForValue(super.getValueString(lineParts));
  }

  private int getDurationForValue(String val) {

    int durationSeconds = -1;
    int hours = 0, minutes = 0, seconds = 0;
    
    // Bad digits surface as NumberFormatException and too few colon parts as
    // ArrayIndexOutOfBoundsException; both propagate to the caller.
    switch (durationType) {
      case DurationAttribute.SECONDS: {
        durationSeconds = Integer.parseInt(val);
        break;
      }
      case DurationAttribute.MINUTES_SECONDS: {
        String[] parts = val.split(":");
        minutes = Integer.parseInt(parts[0]);
        seconds = Integer.parseInt(parts[1]);
        
        // Minutes are not bounded: "2:05" gives 125 and "90:00" gives 5400.
        durationSeconds = minutes * 60 + seconds;
        break;
        }
      case DurationAttribute.HOURS_MINUTES_SECONDS: {
        String[] parts = val.split(":");
        hours = Integer.parseInt(parts[0]);
        minutes = Integer.parseInt(parts[1]);
        seconds = Integer.parseInt(parts[2]);
        
        // "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
        durationSeconds = hours * 60 * 60 + minutes * 60 + seconds;
        break;
        }
      default: {
        // Error condition
      }
    }
    return durationSeconds;
  }
}
