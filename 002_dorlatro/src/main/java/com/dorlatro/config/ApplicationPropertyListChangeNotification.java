/*
 * JMX notification of type jmx.application.property.list.change reporting that a numbered property
 * group was rewritten. It carries the base key plus the value lists from before and after the
 * change, which ApplicationConfiguration builds from the keys that start with that base and a dot.
 */
package com.dorlatro.config;

import java.util.List;

import javax.management.Notification;

public class ApplicationPropertyListChangeNotification extends Notification {

  private static final long serialVersionUID = 802057050269033692L;

  /**
   * Named PROPERTY_CHANGE like the single-value constant, but holding a different type string, so
   * listeners can tell the two kinds apart through getType.
   */
  public final static String PROPERTY_CHANGE = "jmx.application.property.list.change";

  private String key;

  private List<String> oldValue;

  private List<String> newValue;

  public ApplicationPropertyListChangeNotification(Object source, 
                                                   long sequenceNumber, long timeStamp, 
                                                   String key, List<String> oldValue, List<String> newValue) {
    super(PROPERTY_CHANGE, source, sequenceNumber, timeStamp);
    this.key = key;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public String getKey() {
    return key;
  }

  public List<String> getOldValue() {
    return oldValue;
  }

  public List<String> getNewValue() {
    return newValue;
  }
  
  /**
   * Prints only the type, sequence number, timestamp and base key; the value lists are left out.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getType() + " [" + getSequenceNumber() + ", " + getTimeStamp() + "]: ");
    sb.append(getKey());
    
    return sb.toString();
  }


}
