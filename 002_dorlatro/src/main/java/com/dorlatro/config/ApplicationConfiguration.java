/*
 * Reads, checks and updates application settings held in an ApplicationProperties store, and
 * announces each change as a JMX notification. Subclasses use the protected getAs helpers to fetch
 * a key as a trimmed string, a non-negative integer or a boolean. They use the validateAs helpers
 * to check values, and every failure is reported as IllegalArgumentException. The public setters
 * first write to the store, then emit a notification carrying the old and new values with an
 * increasing sequence number, and only then persist the store, so listeners hear of a change
 * before the file is written.
 */
package com.dorlatro.config;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.regex.PatternSyntaxException;

import javax.management.NotificationBroadcasterSupport;

public class ApplicationConfiguration extends NotificationBroadcasterSupport {

  /*
   * Regular expressions for IPv4 addresses = a.b.c.d
   * One through three digits < 256
   */
  private static final String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)"
                                           + "|(2[0-4][0-9]\\.)"
                                           + "|(25[0-5]\\.)){3}"
                                           + "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";

  /*
   * Regular expression for alphanumeric plus period (fully qualified name)
   */
  private static final String ALPHANUMERIC = "^[a-zA-Z0-9\\.]+$";

  /* Application properties */
  private ApplicationProperties appProperties;

  /* Notification sequence number */
  private int nSeqNo;

  /**
   * The separator is a regular expression for String.split, so a literal "." or "|" must be
   * escaped, and trailing empty tokens are dropped.
   */
  protected String[] getAsTokens(String value, String separator) {
    return value.split(separator);
  }

  /**
   * Null or whitespace-only values count as missing: an optional key yields null and a required
   * one throws. Any other value comes back trimmed, so "  abc " gives "abc".
   */
  protected String getAsString(String key, boolean isOptional) {
    String value = getProperty(key);
    if(value == null || "".compareTo(value.trim())==0) {
      if (isOptional) {
        return null;
      } else {
        throw new IllegalArgumentException("Missing value for " + key);
      }
    }
    return value.trim();
  }

  protected String getAsString(String key) {
    return getAsString(key, false);
  }

  /**
   * Missing values follow the same optional/required rule as getAsString; text that does not parse
   * is rethrown as IllegalArgumentException naming the key.
   */
  protected Integer getAsUnsignedInt(String key, boolean isOptional) {
    String value = getProperty(key);
    if(value == null || "".compareTo(value.trim())==0) {
      if (isOptional) {
        return null;
      } else {
        throw new IllegalArgumentException("Missing value for " + key);
      }
    }

    try {
      int i = Integer.parseInt(value.trim());
      // A negative number is made positive rather than rejected, so "-42" yields 42.
      if (i < 0) {
        i *= -1;
      }
      return i;
    } catch(NumberFormatException nfe) {
      throw new IllegalArgumentException("Invalid value for " + key, nfe);
    }
  }

  protected Integer getAsUnsignedInt(String key) {
    return getAsUnsignedInt(key, false);
  }

  /**
   * With includeZero the allowed range starts at 0, otherwise at 1; there is no upper bound.
   */
  protected void validateAsUnsignedInt(int i, boolean includeZero) {
    if (includeZero) {
      if (i < 0) {
        throw new IllegalArgumentException("Invalid. Positive integers are permited.");
      }
    } else {
      if (i < 1) {
        throw new IllegalArgumentException("Invalid. Positive integers > 0 are permited.");
      }
    }
  }

  protected void validateAsUnsignedInt(int i) {
    validateAsUnsignedInt(i, true);
  }

  protected Boolean getAsBoolean(String key, boolean isOptional) {
    String value = getProperty(key);
    if(value == null || "".compareTo(value.trim())==0) {
      if (isOptional) {
        return null;
      } else {
        throw new IllegalArgumentException("Missing value for " + key);
      }
    }
    // After trimming, only the exact, case-sensitive strings "yes" and "true" give true; "TRUE",
    // "1" or any other non-blank text gives false rather than an error.
    return new Boolean("yes".compareTo(value.trim())==0 ||
                       "true".compareTo(value.trim())==0);
  }
  
  protected Boolean getAsBoolean(String key) {
    return getAsBoolean(key, false);
  }
  

  /**
   * Both ends are inclusive: 0 and 100 pass, while -1 and 101 throw.
   */
  protected void validateAsPercent(int i) {
    if (i < 0 || i > 100) {
      throw new IllegalArgumentException("Invalid. 0% to 100% are permited.");
    }
  }

  protected void validateAsId(String id) {
    if (id == null || "".compareTo(id)==0) {
      throw new IllegalArgumentException("Specify an ID");
    }
    // String.matches must match the whole ID, so "node.1" passes while "node-1" and "node 1"
    // throw.
    if (!id.matches(ALPHANUMERIC)) {
      throw new IllegalArgumentException("Invalid ID. Only letters, numbers and . are permited.");
    }
  }

  protected void validateAsUser(String user) {
    // Only null or empty is rejected; a whitespace-only user passes.
    if (user == null || "".compareTo(user)==0) {
      throw new IllegalArgumentException("Specify a user");
    }
  }

  protected void validateAsPassword(String password) {
    // Only null or empty is rejected; a whitespace-only password passes.
    if (password == null || "".compareTo(password)==0) {
      throw new IllegalArgumentException("Specify a password");
    }
  }

  protected void validateAsNetworkInterface(String niName) {
    /*
     * Only fails if the interface lookup itself raises an error.
     */
    try {
      // getByName returns null for a name with no matching interface, and that result is
      // discarded, so such names pass.
      NetworkInterface.getByName(niName);
    }catch (SocketException se) {
      throw new IllegalArgumentException(se.getMessage(), se);
    }
  }

  protected void validateAsIp(String ipAddress) {
    if (ipAddress == null || ""
    .compareTo(ipAddress)==0) {
      throw new IllegalArgumentException("Specify an IP address");
    }
    if (!ipAddress.matches(IPV4_REGEX)) {
      throw new IllegalArgumentException("Invalid IP address format. Should be a.b.c.d");
    }
    try {
      /* Requests a host lookup so we can catch errors */
      InetAddress.getByName(ipAddress);
    }catch (UnknownHostException uhe) {
      throw new IllegalArgumentException(uhe.getMessage(), uhe);
    }
  }

  protected void validateAsMulticastIp(String ipAddress) {
    if (ipAddress == null || ""
    .compareTo(ipAddress)==0) {
      throw new IllegalArgumentException("Specify an IP address");
    }
    if (!ipAddress.matches(IPV4_REGEX)) {
      throw new IllegalArgumentException("Invalid IP address format. Should be a.b.c.d");
    }
    try {
      /* Requests a host lookup so we can catch errors */
      InetAddress ia = InetAddress.getByName(ipAddress);
      
      // The UnknownHostException handler below does not catch this IllegalArgumentException, so it
      // reaches the caller unchanged.
      if (!ia.isMulticastAddress()) {
        throw new IllegalArgumentException("Specify a multicast IP address");
      }
    }catch (UnknownHostException uhe) {
      throw new IllegalArgumentException(uhe.getMessage(), uhe);
    }
  }


  /**
   * Accepts 1 through 65535; 0 and negative numbers throw.
   */
  protected void validateAsPort(int port) {
    if (port <= 0 || port > 65535){
      throw new IllegalArgumentException("Invalid port. Must be between 0 and 65535 inclusive.");
    }
  }

  /**
   * The range is checked first, then parity: 5004 passes, 5005 throws with the even-port message,
   * and 0 throws from validateAsPort.
   */
  protected void validateAsEvenPort(int port) {
    validateAsPort(port);
    if ((port % 2) != 0) {
      throw new IllegalArgumentException("Invalid port. Must be between 0 and 65535 inclusive and even.");
    }
  }

  /**
   * Tests the decimal string of every port from 1 to 65535 against the regex with String.matches,
   * so the pattern must match the whole number. "500[0-9]" yields 5000 to 5009, while "500" yields
   * only port 500. A malformed pattern throws PatternSyntaxException on the first match attempt.
   */
  private List<Integer> getPortList(String portRegex) throws PatternSyntaxException {
    List<Integer> portsList = new ArrayList<Integer>();
    for (int portIdx = 1; portIdx <= 65535; portIdx++) {
      Integer port = new Integer(portIdx);

      if (port.toString().matches(portRegex)) {
        portsList.add(port);
      }
    }
    return portsList;
  }

  /**
   * Rejects, each as IllegalArgumentException, a null or empty regex, a regex that does not
   * compile, and one that matches no port from 1 to 65535.
   */
  protected void validateAsPortRegex(String portRegex) {
    if(portRegex == null || "".compareTo(portRegex)==0){
      throw new IllegalArgumentException("Specify a port regex");
    }
    try {
      List<Integer> portList =  getPortList(portRegex);

      if (portList.isEmpty()) {
        throw new IllegalArgumentException("Invalid port regex " + portRegex);
      }

      for (Integer port: portList) {
        validateAsPort(port);
      }
    }catch(PatternSyntaxException pse) {
      throw new IllegalArgumentException("Invalid port regex " + portRegex, pse);
    }
  }

  protected void validateAsEvenPortRegex(String portRegex) {

    // Must run first. It turns empty or malformed patterns into IllegalArgumentException, so the
    // second getPortList call below only sees patterns that compile and match at least one port.
    validateAsPortRegex(portRegex);

    List<Integer> portList =  getPortList(portRegex);

    // Every matched port must be even: "500[0-9]" fails at 5001, while "500[02468]" passes.
    for (Integer port: portList) {
      validateAsEvenPort(port);
    }
  }

  /**
   * Both -1 and 127 are accepted; anything below -1 or above 127 throws.
   */
  protected void validateAsRtpPt(int payloadType) {
    if (payloadType < -1 || payloadType > 127) {
      throw new IllegalArgumentException("Invalid RTP payload type. Must be between -1 and 127 inclusive.");
    }
  }

  /**
   * Uses the range 0 through Integer.MAX_VALUE, so any non-negative timeout passes.
   */
  protected void validateAsTimeout(int timeout) {
    validateAsTimeout(timeout, 0, Integer.MAX_VALUE);
  }

  /**
   * min and max are inclusive: with min 100 and max 5000, both 100 and 5000 pass, while 99 throws.
   */
  protected void validateAsTimeout(int timeout, int min, int max) {
    if (timeout < min || timeout > max){
      throw new IllegalArgumentException("Invalid timeout. Must be between " + min + " and " + max + " inclusive.");
    }
  }

  protected void validateAsDir(String dirName) {
    if (dirName == null || "".compareTo(dirName)==0) {
      throw new IllegalArgumentException("Specify a directory name");
    }
    Path dir = Paths.get(dirName);
    // With NOFOLLOW_LINKS, a symbolic link counts as existing even when its target is missing. The
    // isDirectory check below follows links, so a link to a directory passes and a dangling link
    // fails as not a directory.
    if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
      throw new IllegalArgumentException("Directory does not exist");
    }
    if (!Files.isDirectory(dir)) {
      throw new IllegalArgumentException("Not a directory: " + dir.toString());
    }
  }

  protected void validateAsUrl(String url) {
    if (url == null || "".compareTo(url)==0) {
      throw new IllegalArgumentException("Specify a URL");
    }

    // Only URI syntax is checked: relative references such as "path/page" parse and pass, and
    // nothing is contacted.
    try {
      new URI(url);
    }catch (URISyntaxException use) {
      throw new IllegalArgumentException("Bad URL: " + use.getMessage(), use);
    }
  }

  protected void validateAsHttpUrl(String url) {
    if (url == null || "".compareTo(url)==0) {
      throw new IllegalArgumentException("Specify a URL");
    }

    try {
      URI uri = new URI(url);

      // The scheme comparison is exact and case-sensitive, so "https" and "HTTP" URLs throw, as
      // does a relative URI whose scheme is null.
      if (!"http".equals(uri.getScheme()))
        throw new IllegalArgumentException("Not an HTTP URL");
    }catch (URISyntaxException use) {
      throw new IllegalArgumentException("Bad URL: " + use.getMessage(), use);
    }
  }

  public ApplicationConfiguration(ApplicationProperties appProperties) {
    // A single-thread executor makes NotificationBroadcasterSupport deliver notifications on one
    // thread, off the caller's thread, in the order they were sent.
    super(Executors.newSingleThreadExecutor());
    if (appProperties == null) {
      throw new IllegalArgumentException("Specify application properties");
    }
    this.appProperties = appProperties;
    // Sequence numbers start at 1 and go up by one for each notification sent by the setters.
    nSeqNo = 1;
  }

  public String getProperty(String key) {
    return appProperties.getProperty(key);
  }

  public String getProperty(String key, String defaultValue) {
    return appProperties.getProperty(key, defaultValue);
  }

  public Vector<String> getPropertyList(String keyBase) {
    Vector<String> valueList = new Vector<String>();

    // The trailing dot keeps prefixes apart: base "codec" collects "codec.0" and "codec.1" but
    // neither "codecs.0" nor "codec" itself.
    String dottedKeyBase = keyBase + ".";
    Set<Object> keySet = appProperties.keySet();
    for (Object key: keySet) {
      String skey = (String) key;
      if (skey.startsWith(dottedKeyBase)) {
        String val = appProperties.getProperty(skey);
        valueList.add(val);
      }
    }

    return valueList;
  }

  /**
   * Returns the previous value, or null if the key was new. The notification reads the new value
   * back from the store before the whole store is persisted.
   */
  public String setProperty(String key, String value) {
    String oldValue = (String) appProperties.setProperty(key, value);

    sendNotification(new ApplicationPropertyChangeNotification(this, 
                                                               nSeqNo++, 
                                                               System.currentTimeMillis(), 
                                                               key, oldValue, getProperty(key)));

    appProperties.store();

    return oldValue;
  }

  /**
   * Replaces every key under keyBase plus a dot with keys numbered from 0 in list order. For
   * example, base "codec" with ["a", "b"] leaves exactly codec.0=a and codec.1=b, even if codec.5
   * existed before, and an empty list removes the whole group. The old list is captured first so
   * it can be returned and reported.
   */
  public Vector<String> setPropertyList(String keyBase, Vector<String> valueList) {
    Vector<String> oldValueList = getPropertyList(keyBase);

    String dottedKeyBase = keyBase + ".";
    Set<Object> keySet = appProperties.keySet();
    Iterator<Object> keySetIter = keySet.iterator();
    while (keySetIter.hasNext()) {
      String skey = (String) keySetIter.next();
      if (skey.startsWith(dottedKeyBase)) {
        // Removal goes through the iterator so the loop can keep walking the key set it is
        // changing.
        keySetIter.remove();
      }
    }

    int idx = 0;
    for (String value: valueList) {
      String key = dottedKeyBase + idx;
      appProperties.setProperty(key, value);
      idx++;
    }

    // The new list is read back from the store so the notification shows what was actually stored.
    Vector<String> newValueList = getPropertyList(keyBase);
    sendNotification(new ApplicationPropertyListChangeNotification(this, 
                                                                   nSeqNo++, 
                                                                   System.currentTimeMillis(), 
                                                                   keyBase, oldValueList, newValueList));
    // The store is persisted once, after all keys are rewritten and the notification is sent.
    appProperties.store();

    return oldValueList;
  }
}
