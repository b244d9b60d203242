package org.brinelio.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * A time of day field, e.g. format="HH:mm:ss". The time read is set on the date of an earlier
 * date field; with no date yet, the time alone (on 1 January 1970) is returned.
 */
public class TimeAttribute extends AttributeBase {
  private SimpleDateFormat timeFormat;
  private static Logger logger = Logger.getLogger("org.brinelio.parser");

  public TimeAttribute(Element e) {
    super(e);
    // The format is a SimpleDateFormat pattern.
    timeFormat = new SimpleDateFormat(getFormat());
  }

  public Date getDate(Date base, String line) {
    return combine(base, getValueString(line));
  }

  public Date getDate(Date base, String [] lineParts) {
    return combine(base, getValueString(lineParts));
  }

  /**
   * On a value that does not parse, the date is returned unchanged after a warning.
   */
  private Date combine(Date base, String value) {
    Date time;
    try {
      time = timeFormat.parse(value);
    } catch (ParseException e) {
      logger.warning("Cannot parse time of " + getFormat() + " from " + value);
      return base;
    }
    if (base == null) {
      return time;
    }

    Calendar timeCal = Calendar.getInstance();
    timeCal.setTime(time);
    Calendar cal = Calendar.getInstance();
    cal.setTime(base);
    cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
    cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
    cal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
    return cal.getTime();
  }
}
