/*
 * JMX notification of type jmx.application.property.change describing one property update. It
 * carries the key with its previous and new values, alongside the standard source, sequence number
 * and timestamp. Either value may be null, such as the old value when the key did not exist
 * before.
 */
package com.dorlatro.config;

import javax.management.Notification;

public class ApplicationPropertyChangeNotification extends Notification {

  private static final long serialVersionUID = -1743109105648218360L;

  public final static String PROPERTY_CHANGE = "jmx.application.property.change";

  private String key;

  private String oldValue;

  private String newValue;

  public ApplicationPropertyChangeNotification(Object source, 
                                               long sequenceNumber, long timeStamp, 
                                               String key, String oldValue, String newValue) {
    super(PROPERTY_CHANGE, source, sequenceNumber, timeStamp);
    this.key = key;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public String getKey() {
    return key;
  }

  public String getOldValue() {
    return oldValue;
  }

  public String getNewValue() {
    return newValue;
  }
  
  /**
   * Prints the type, sequence number and timestamp, then the change, for example
   * "jmx.application.property.change [3, 42]: version, null -> 1.2".
   */
  @Override
  public String toString() {    
    StringBuffer sb = new StringBuffer();
    sb.append(getType() + " [" + getSequenceNumber() + ", " + getTimeStamp() + "]: ");
    sb.append(getKey() + ", " + getOldValue() + " -> " + getNewValue());
    
    return sb.toString();
  }
}
