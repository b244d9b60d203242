/*
 * Builds and checks fixed-layout license keys for either a channel allowance or a set of feature
 * flags, tied to the last octet of a network hardware address. The generating constructors pack
 * dates, counts or flag digits, three hardware digits and a two-digit Adler-32 checksum into a
 * 23-digit string, then encrypt it with LicenseNumberEncrypter into the stored key. The String
 * constructor reverses this: it decrypts, checks length, checksum and hardware digits, then fills
 * the fields from fixed character positions. Hardware digits that match the encrypted VIRTUAL_MAC
 * bypass the machine check, and the machine address is read once and cached in a static field
 * shared by every instance. isValid adds an expiry test at call time on top of the stored flag.
 */
package com.talnetix.base.security;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.SimpleHexAddressEncrypter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.Adler32;

public class License
{
  /**
   * The stored key is handled as six groups of four characters for display, and KEY_LENGTH (24) is
   * the only key length the parsing constructor accepts; the plain digit string is always one
   * shorter, 23 characters.
   */
  public static final int SEGMENT_SIZE = 4;
  public static final int NUMBER_OF_SEGMENTS = 6;
  public static final int KEY_LENGTH = NUMBER_OF_SEGMENTS * SEGMENT_SIZE;

  /**
   * Each constant is all zero characters and matches the sizes above: four for a segment and
   * KEY_LENGTH for a whole key.
   */
  public static final String NULL_SEGMENT = "0000";
  public static final String NULL_LICENSE = "000000000000000000000000";

  /**
   * Keys built from the encrypted form of this address carry its last-octet digits, and any parsed
   * key holding those digits skips the local hardware match; it also serves as the machine address
   * on non-Linux hosts.
   */
  public static final String VIRTUAL_MAC = "00:05:FF:00:A9:52";

  /**
   * Encrypted key, 24 characters when accepted by the parsing constructor; getKeySegment and
   * printKey slice this string.
   */
  private String licenseKey;
  /**
   * Result of construction or of the parse checks alone, with expiry left out; callers should ask
   * isValid, which adds the expiry test at call time.
   */
  private boolean valid;

  /**
   * The generating constructors set exactly one of these two flags, and the parsing constructor
   * sets one only after the length checks pass, so a rejected key reports neither type.
   */
  private boolean channelLicense;
  private boolean featureLicense;

  /**
   * Null means the key held the "000000" marker or had an issue date that could not be parsed.
   */
  private Date issueDate;
  /**
   * Counts are meaningful only for channel licenses and stay 0 otherwise; each is written as
   * exactly three digits, so only values 0 to 999 fit the layout.
   */
  private short voipChannels;
  private short isdnChannels;

  /**
   * Null means the key never expires, which isExpired treats as not expired.
   */
  private Date expiryDate;

  /**
   * The seven flags are packed into three digits of the plain key, as bit values 1, 2 and 4 per
   * digit, and are all false for channel licenses.
   */
  private boolean extensionRecordingPolicyAllowed;
  private boolean signallingMappingAllowed;
  private boolean internalDialPlanAllowed;
  private boolean cdrParsingAllowed;
  private boolean snmpAlarmsAllowed;
  private boolean networkArchiveAllowed;
  private boolean rodAgentsAllowed;

  /**
   * Both formatters are static and shared by every instance: dates become six digits as day,
   * month, two-digit year, and numbers are zero-padded to three digits.
   */
  private static SimpleDateFormat dateFormat;
  private static DecimalFormat numberFormat;
  static
  {
    // Date Format will be DDMMYY
    dateFormat = new SimpleDateFormat("ddMMyy");

    // Will force to three digits with 0's
    numberFormat = new DecimalFormat("000");
  }

  /**
   * Reused by getSimpleChecksum, which resets it before each use, so results never carry over
   * between checksums.
   */
  private Adler32 adler;
  private LicenseNumberEncrypter encrypter;

  /**
   * Feature-license constructor whose plain layout is issue date (0-5), the marker '9' (6), three
   * flag digits (7-9), filler "00" (10-11), expiry (12-17), hardware digits (18-20) and checksum
   * (21-22). It marks itself valid without running any of the parse checks.
   */
  public License(
    Date issueDate,
    boolean extensionRecordingPolicyAllowed,
    boolean signallingMappingAllowed,
    boolean internalDialPlanAllowed,
    boolean cdrParsingAllowed,
    boolean snmpAlarmsAllowed,
    boolean networkArchiveAllowed,
    boolean rodAgentsAllowed,
    Date expiryDate,
    String hardwareKey)
  {
    adler = new Adler32();
    encrypter = new LicenseNumberEncrypter();

    channelLicense = false;
    featureLicense = true;
    voipChannels = 0;
    isdnChannels = 0;

    this.issueDate = issueDate;
    this.expiryDate = expiryDate;

    this.extensionRecordingPolicyAllowed = extensionRecordingPolicyAllowed;
    this.signallingMappingAllowed = signallingMappingAllowed;
    this.internalDialPlanAllowed = internalDialPlanAllowed;
    this.cdrParsingAllowed = cdrParsingAllowed;
    this.snmpAlarmsAllowed = snmpAlarmsAllowed;
    this.networkArchiveAllowed = networkArchiveAllowed;
    this.rodAgentsAllowed = rodAgentsAllowed;

    // Capacity 23 matches the plain layout length, which is KEY_LENGTH minus one.
    StringBuffer unencryptedBuffer = new StringBuffer(KEY_LENGTH - 1);

    unencryptedBuffer.append(getDateString(issueDate));
    // Index 6 holds '9' only for feature licenses; the parser uses this single character to tell
    // the two license types apart.
    unencryptedBuffer.append('9');

    // Flags combine as bit values, for example extension recording and internal dial plan give 1 +
    // 4 = 5, and the parser recovers them by subtracting 4, 2 and 1 in that order.
    int featureDigit = 0;
    if(extensionRecordingPolicyAllowed == true) featureDigit += 1;
    if(signallingMappingAllowed == true) featureDigit += 2;
    if(internalDialPlanAllowed == true) featureDigit += 4;
    unencryptedBuffer.append(featureDigit);

    featureDigit = 0;
    if(cdrParsingAllowed == true) featureDigit += 1;
    if(snmpAlarmsAllowed == true) featureDigit += 2;
    if(networkArchiveAllowed == true) featureDigit += 4;
    unencryptedBuffer.append(featureDigit);

    featureDigit = 0;
    // Only bit value 1 is used in this third digit, so it is always 0 or 1.
    if(rodAgentsAllowed == true) featureDigit = 1;
    unencryptedBuffer.append(featureDigit);

    // Filler
    unencryptedBuffer.append("00");

    // The filler keeps the expiry date at indexes 12-17 in both layouts, since the feature part
    // (marker, three digits, filler) spans six characters just like the two channel counts.
    unencryptedBuffer.append(getDateString(expiryDate));
    // Three decimal digits for the last octet of the decrypted hardware address; the parser and
    // isValidForHardware compare indexes 18-20 against this.
    unencryptedBuffer.append(getHardwareKeyString(hardwareKey));

    // Simple checksum
    String chksum = getSimpleChecksum(unencryptedBuffer.toString());
    // The checksum covers the first 21 characters, and the parser recomputes it over exactly that
    // prefix, so any change to the fields must keep the checksum last.
    unencryptedBuffer.append(chksum);

    licenseKey = encrypter.encryptNumber(unencryptedBuffer.toString());
    valid = true;
  }

  /**
   * Builds a feature license bound to the virtual hardware address, so the key passes the hardware
   * checks on any machine.
   */
  public License(
    Date issueDate,
    boolean extensionRecordingPolicyAllowed,
    boolean signallingMappingAllowed,
    boolean internalDialPlanAllowed,
    boolean cdrParsingAllowed,
    boolean snmpAlarmsAllowed,
    boolean networkArchiveAllowed,
    boolean rodAgentsAllowed,
    Date expiryDate)
  {
    this(
      issueDate,
      extensionRecordingPolicyAllowed,
      signallingMappingAllowed,
      internalDialPlanAllowed,
      cdrParsingAllowed,
      snmpAlarmsAllowed,
      networkArchiveAllowed,
      rodAgentsAllowed,
      expiryDate,
      SimpleHexAddressEncrypter.getInstance().encrypt(VIRTUAL_MAC));
  }

  /**
   * Channel-license constructor with plain layout issue date (0-5), VoIP count (6-8), ISDN count
   * (9-11), expiry (12-17), hardware digits (18-20) and checksum (21-22). Like the feature
   * constructor, it sets valid without checking anything.
   */
  public License(Date issueDate, short voipChannels, short isdnChannels, Date expiryDate, String hardwareKey)
  {
    adler = new Adler32();
    encrypter = new LicenseNumberEncrypter();

    channelLicense = true;
    featureLicense = false;

    this.voipChannels = voipChannels;
    this.isdnChannels = isdnChannels;

    this.issueDate = issueDate;
    this.expiryDate = expiryDate;

    extensionRecordingPolicyAllowed = false;
    signallingMappingAllowed = false;
    internalDialPlanAllowed = false;
    cdrParsingAllowed = false;
    snmpAlarmsAllowed = false;
    networkArchiveAllowed = false;
    rodAgentsAllowed = false;

    StringBuffer unencryptedBuffer = new StringBuffer(KEY_LENGTH - 1);

    unencryptedBuffer.append(getDateString(issueDate));
    // A count of 74 becomes "074". The VoIP count must stay in 0 to 899 for the parser to read the
    // key back as a channel license, because a leading 9 at index 6 is the feature marker.
    unencryptedBuffer.append(numberFormat.format(voipChannels));
    unencryptedBuffer.append(numberFormat.format(isdnChannels));
    unencryptedBuffer.append(getDateString(expiryDate));
    unencryptedBuffer.append(getHardwareKeyString(hardwareKey));

    // Simple checksum
    String chksum = getSimpleChecksum(unencryptedBuffer.toString());
    unencryptedBuffer.append(chksum);

    licenseKey = encrypter.encryptNumber(unencryptedBuffer.toString());
    valid = true;
  }

  /**
   * Builds a channel license bound to the virtual hardware address, so the key passes the hardware
   * checks on any machine.
   */
  public License(Date issueDate, short voipChannels, short isdnChannels, Date expiryDate)
  {
    this(
      issueDate,
      voipChannels,
      isdnChannels,
      expiryDate,
      SimpleHexAddressEncrypter.getInstance().encrypt(VIRTUAL_MAC));
  }

  /**
   * Parses an encrypted key: it resets every field to its default, rejects wrong lengths, then
   * checks the checksum and hardware and decodes fields by fixed position. Decoding continues
   * after a failed check, so getters can return values taken from a key that is not valid.
   */
  public License(String licenseKey)
  {
    adler = new Adler32();
    encrypter = new LicenseNumberEncrypter();

    this.licenseKey = licenseKey;
    valid = false;

    channelLicense = false;
    featureLicense = false;
    voipChannels = 0;
    isdnChannels = 0;

    issueDate = null;
    expiryDate = null;

    extensionRecordingPolicyAllowed = false;
    signallingMappingAllowed = false;
    internalDialPlanAllowed = false;
    cdrParsingAllowed = false;
    snmpAlarmsAllowed = false;
    networkArchiveAllowed = false;
    rodAgentsAllowed = false;

    // A null key or one not exactly 24 characters long returns at once, leaving valid false,
    // neither type flag set and all dates null.
    if((licenseKey == null) || (licenseKey.length() != KEY_LENGTH))
    {
      return;
    }

    String unencryptedKey = encrypter.decryptNumber(licenseKey);

    // The decrypted form must be 23 characters; otherwise the fixed substring positions below
    // could fall outside the string.
    if((unencryptedKey == null) || (unencryptedKey.length() != KEY_LENGTH - 1))
    {
      return;
    }

    // Valid is set here once, and every later check can only clear it, so one failed check is
    // enough to reject the key.
    valid = true;

    // Verify checksum
    String checkSum = getSimpleChecksum(unencryptedKey.substring(0, unencryptedKey.length() - 2));

    if(!checkSum.equals(unencryptedKey.substring(unencryptedKey.length() - 2)))
    {
      valid = false;
    }

    // Verify hardware key
    if(!isUsingVirtualHardwareKey() && !getNetworkHardwareKey().equals(unencryptedKey.substring(18, 21)))
    {
      // Reached when the hardware digits at 18-20 match neither the virtual address nor this
      // machine's address; getNetworkHardwareKey returns an empty string when it finds neither
      // eth1 nor eth0, so on such a Linux host every non-virtual key fails here.
      valid = false;
    }

    // See if this is a channel license or a feature license
    if(unencryptedKey.charAt(6) == '9')
    {
      // Any character other than '9' at index 6 is taken as the first VoIP count digit, which
      // makes the key a channel license.
      featureLicense = true;
    }
    else
    {
      channelLicense = true;
    }

    // Get issue date
    String issueDateStr = unencryptedKey.substring(0, 6);
    // "000000" is the marker getDateString writes for a null date, so it maps back to null here
    // instead of being parsed.
    if(issueDateStr.equals("000000"))
    {
      issueDate = null; // Issue Date is null
    }
    else
    {
      try
      {
        // Yields midnight local time of that day, with the two-digit year placed in a century by
        // SimpleDateFormat's default rule.
        issueDate = dateFormat.parse(issueDateStr);
      }
      catch(ParseException px)
      {
        issueDate = null;
        valid = false;
      }
    }

    if(isChannelLicense())
    {
      // Get purchased channels
      String numStr = unencryptedKey.substring(6, 9);
      try
      {
        // parseShort accepts a leading sign and digits only, so any other character in the slice
        // clears valid.
        voipChannels = Short.parseShort(numStr);
      }
      catch (NumberFormatException nfx)
      {
        valid = false;
      }

      // ISDN count occupies indexes 9-11, directly after the VoIP digits.
      numStr = unencryptedKey.substring(9, 12);
      try
      {
        isdnChannels = Short.parseShort(numStr);
      }
      catch (NumberFormatException nfx)
      {
        valid = false;
      }
    }
    else
    {
      // Must be a feature license!

      // Get features
      int featureDigit = 0;
      try
      {
        // Index 7 holds the first flag digit; for a value of 5, the checks below set internal dial
        // plan (5 - 4 = 1), skip signalling mapping, then set extension recording.
        featureDigit = Short.parseShort(""+unencryptedKey.charAt(7));

        // Flags must be tested from the highest bit value down, because each step subtracts its
        // value before the next comparison.
        if(featureDigit >= 4)
        {
          internalDialPlanAllowed = true;
          featureDigit -= 4;
        }
        else
        {
          internalDialPlanAllowed = false;
        }

        if(featureDigit >= 2)
        {
          signallingMappingAllowed = true;
          featureDigit -= 2;
        }
        else
        {
          signallingMappingAllowed = false;
        }

        if(featureDigit >= 1)
        {
          extensionRecordingPolicyAllowed = true;
        }
        else
        {
          extensionRecordingPolicyAllowed = false;
        }

      }
      catch (NumberFormatException nfx)
      {
        valid = false;
      }

      try
      {
        // Index 8 holds the second flag digit; for a value of 6, network archive and SNMP alarms
        // are set (6 - 4 = 2, 2 - 2 = 0) and CDR parsing is not.
        featureDigit = Short.parseShort(""+unencryptedKey.charAt(8));

        if(featureDigit >= 4)
        {
          networkArchiveAllowed = true;
          featureDigit -= 4;
        }
        else
        {
          networkArchiveAllowed = false;
        }

        if(featureDigit >= 2)
        {
          snmpAlarmsAllowed = true;
          featureDigit -= 2;
        }
        else
        {
          snmpAlarmsAllowed = false;
        }

        if(featureDigit >= 1)
        {
          cdrParsingAllowed = true;
        }
        else
        {
          cdrParsingAllowed = false;
        }
      }
      catch (NumberFormatException nfx)
      {
        valid = false;
      }

      try
      {
        // Index 9 is the third flag digit, and any value of 1 or more grants RoD agents.
        featureDigit = Short.parseShort(""+unencryptedKey.charAt(9));

        if(featureDigit >= 1)
        {
          rodAgentsAllowed = true;
        }
        else
        {
          rodAgentsAllowed = false;
        }
      }
      catch (NumberFormatException nfx)
      {
        valid = false;
      }

      // Get expiry date
      String expiryDateStr = unencryptedKey.substring(12, 18);
      // The expiry date at indexes 12-17 is decoded here inside the feature branch, again treating
      // "000000" as no expiry.
      if(expiryDateStr.equals("000000"))
      {
        expiryDate = null; // No expiry Date
      }
      else
      {
        try
        {
          expiryDate = dateFormat.parse(expiryDateStr);
        }
        catch(ParseException px)
        {
          expiryDate = null;
          valid = false;
        }
      }
    }
  }

  /**
   * Combines the stored check result with expiry at call time, so a key that parsed cleanly
   * becomes invalid once its expiry passes.
   */
  public boolean isValid()
  {
    return (valid && !isExpired());
  }

  public boolean isChannelLicense()
  {
    return channelLicense;
  }

  public boolean isFeatureLicense()
  {
    return featureLicense;
  }

  public boolean isExtensionRecordingPolicyAllowed()
  {
    return extensionRecordingPolicyAllowed;
  }

  public boolean isSignallingMappingAllowed()
  {
    return signallingMappingAllowed;
  }

  public boolean isInternalDialPlanAllowed()
  {
    return internalDialPlanAllowed;
  }

  public boolean isCdrParsingAllowed()
  {
    return cdrParsingAllowed;
  }

  public boolean isSnmpAlarmsAllowed()
  {
    return snmpAlarmsAllowed;
  }

  public boolean isNetworkArchiveAllowed()
  {
    return networkArchiveAllowed;
  }

  public boolean isRodAgentsAllowed()
  {
    return rodAgentsAllowed;
  }

  public String getKey()
  {
    return licenseKey;
  }

  /**
   * Returns four characters of the encrypted key, for example i = 2 gives characters 8 to 11; i
   * outside 0 to 5 exceeds the 24-character key.
   */
  public String getKeySegment(int i)
  {
    return licenseKey.substring(i * SEGMENT_SIZE, (i + 1) * SEGMENT_SIZE);
  }

  public int getNumberOfKeySegments()
  {
    return NUMBER_OF_SEGMENTS;
  }

  /**
   * Prints all six segments, each followed by a space, on one line.
   */
  public void printKey()
  {
    String str = "";
    for(int i = 0; i < NUMBER_OF_SEGMENTS; i++)
    {
      str += (getKeySegment(i) + " " );
    }
    System.out.println( str );
  }

  /**
   * A parsed expiry is midnight at the start of its day, so such a key counts as expired from that
   * midnight on; a key just built keeps the exact Date passed to its constructor.
   */
  public boolean isExpired()
  {
    if(expiryDate == null) { return false; }
    Date nowDate = new Date();
    return (expiryDate.getTime() < nowDate.getTime());
  }

  public Date getExpiryDate()
  {
    return expiryDate;
  }

  public Date getIssueDate()
  {
    return issueDate;
  }

  public short getIsdnChannels()
  {
    return isdnChannels;
  }

  public short getVoipChannels()
  {
    return voipChannels;
  }

  /**
   * Checks the key against a given encrypted hardware address instead of the local interface. A
   * key bound to the virtual address returns true before any decryption or checksum test;
   * otherwise decryption, length, checksum and hardware digits must all match.
   */
  public boolean isValidForHardware(String hardwareKey)
  {
    if(isUsingVirtualHardwareKey()) return true;

    String unencryptedKey = encrypter.decryptNumber(licenseKey);
    if(unencryptedKey == null) { return false; }
    if(unencryptedKey.length() != KEY_LENGTH - 1) { return false; }

    // Verify checksum
    String checkSum = getSimpleChecksum(unencryptedKey.substring(0, unencryptedKey.length() - 2));
    if(!checkSum.equals(unencryptedKey.substring(unencryptedKey.length() - 2))) { return false; }

    // Verify hardware key
    if(!getHardwareKeyString(hardwareKey).equals(unencryptedKey.substring(18, 21))) { return false; }

    return true;
  }

  /**
   * Decrypts the key and reports whether its hardware digits equal the digits derived from the
   * encrypted VIRTUAL_MAC; a key that fails decryption or has the wrong length counts as not
   * virtual.
   */
  private boolean isUsingVirtualHardwareKey()
  {
    String unencryptedKey = encrypter.decryptNumber(licenseKey);
    if(unencryptedKey == null) { return false; }
    if(unencryptedKey.length() != KEY_LENGTH - 1) { return false; }

    // Compare the key's hardware part against the virtual hardware address
    String hardwareKey = SimpleHexAddressEncrypter.getInstance().encrypt(VIRTUAL_MAC);
    if(!getHardwareKeyString(hardwareKey).equals(unencryptedKey.substring(18, 21))) { return false; }

    return true;
  }

  /**
   * Returns the last two decimal digits of the Adler-32 value of the string's bytes in the
   * platform default charset; a value of 123456789 gives "89".
   */
  private String getSimpleChecksum(String str)
  {
    adler.reset();
    adler.update(str.getBytes());
    String checkSum = Long.toString(adler.getValue());
    return checkSum.substring(checkSum.length() - 2);
  }

  /**
   * Null dates are written as "000000", which the parser maps back to null.
   */
  private String getDateString(Date d)
  {
    if(d == null) { return "000000"; }
    return dateFormat.format(d);
  }

  /**
   * Machine address, cached in a static field on first successful lookup and shared by every
   * instance; an empty string means no lookup has succeeded yet.
   */
  private static String hardwareAddress = ""; // No hardware address
  private String getNetworkHardwareKey()
  {
    // The lookup repeats only while no address has been cached, so a failed lookup is tried again
    // on the next call.
    if("".compareTo(hardwareAddress) == 0)
    {
      // Get hardware address
      if(Environment.getInstance().isLinux())
      {
        // Get first hardware device
        InetInterface eth = SystemInfo.getInstance().getInetInterface("eth1");
        // eth1 is tried first and eth0 only when eth1 is missing.
        if(eth == null) { eth = SystemInfo.getInstance().getInetInterface("eth0"); }
        // Returning the empty string without caching makes the hardware comparison in the parsing
        // constructor fail, since the expected value is always three digits.
        if(eth == null) { return ""; }
        hardwareAddress = eth.getHardwareAddress();
      }
      else
      {
        // On non-Linux hosts the virtual address stands in for the machine, so its last-octet
        // digits are expected there.
        hardwareAddress = VIRTUAL_MAC;
      }
    }

    // Remove the colons (:)
    String [] parts = hardwareAddress.split(":");

    // Return the last section as digits
    return numberFormat.format(Integer.parseInt(parts[parts.length-1], 16));
  }

  /**
   * Decrypts an encrypted address with SimpleHexAddressEncrypter and converts its last
   * colon-separated hex group to three decimal digits; for example a last group "1F" gives 31,
   * formatted as "031".
   */
  private String getHardwareKeyString(String hardwareKey)
  {
    String ethAddr = SimpleHexAddressEncrypter.getInstance().decrypt(hardwareKey);

    // Remove the colons (:)
    String [] parts = ethAddr.split(":");

    // Return the last section as digits
    return numberFormat.format(Integer.parseInt(parts[parts.length-1], 16));
  }

  /**
   * Test driver that builds channel and feature keys with and without an expiry date, then
   * rebuilds each key from its encrypted string and prints every field, so each pair of outputs
   * should match.
   */
  public static void main(String [] args)
  {
    Calendar cal = Calendar.getInstance();
    Date today = cal.getTime();
    cal.set(2015, Calendar.DECEMBER, 31);
    Date expiryDate = cal.getTime();
    License lic = null;
    String key = null;

    // Channel license with 74 VoIP and 19 ISDN channels, today's issue date and a fixed expiry,
    // bound to the given encrypted hardware address.
    lic = new License(today, (short)74, (short)19, expiryDate, "UDGJ DAUB DAAA");
    System.out.println("TEST 1");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    // Round trip through the parsing constructor; the printed validity depends on whether the
    // hardware digits match this machine or the virtual address.
    lic = new License(key);
    System.out.println("TEST 2");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    // No expiry: the date becomes "000000" in the key and isExpired stays false.
    lic = new License(today, (short)74, (short)19, null, "UDGJ DAUB DAAA");
    System.out.println("TEST 3");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    lic = new License(key);
    System.out.println("TEST 4");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    // Feature license with every flag off, so all three flag digits are 0.
    lic = new License(today, false, false, false, false, false, false, false, expiryDate, "UDGJ DAUB DAAA");
    System.out.println("TEST 5");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    lic = new License(key);
    System.out.println("TEST 6");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    // Feature license with no flags and no expiry date.
    lic = new License(today, false, false, false, false, false, false, false, null, "UDGJ DAUB DAAA");
    System.out.println("TEST 7");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    lic = new License(key);
    System.out.println("TEST 8");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    // Every flag on, giving flag digits 7, 7 and 1.
    lic = new License(today, true, true, true, true, true, true, true, expiryDate, "UDGJ DAUB DAAA");
    System.out.println("TEST 9");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    lic = new License(key);
    System.out.println("TEST 10");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    // Channel license bound to the virtual hardware address and with no expiry, so its parsed copy
    // passes the hardware check on any host.
    lic = new License(today, (short)74, (short)19, null);
    System.out.println("TEST 11");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    lic = new License(key);
    System.out.println("TEST 12");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    // Mixed flags bound to the virtual address: extension recording and internal dial plan give 5,
    // SNMP alarms gives 2 and RoD agents gives 1.
    lic = new License(today, true, false, true, false, true, false, true, expiryDate);
    System.out.println("TEST 13");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

    key = lic.getKey();
    lic = new License(key);
    System.out.println("TEST 14");
    System.out.println("Encrypted Key=" + lic.getKey());
    System.out.println("Key is valid? " + lic.isValid());
    System.out.println("Is channel key? " + lic.isChannelLicense());
    System.out.println("Is feature key? " + lic.isFeatureLicense());
    System.out.println("Key issue date? " + (lic.getIssueDate() == null ? "No" : lic.getIssueDate().toString()));
    System.out.println("Key expires? " + (lic.getExpiryDate() == null ? "No" : lic.getExpiryDate().toString()));
    System.out.println("Key VoIP channels? " + lic.getVoipChannels());
    System.out.println("Key ISDN channels? " + lic.getIsdnChannels());
    System.out.println("Extension Recording Policy? " + lic.isExtensionRecordingPolicyAllowed());
    System.out.println("Signalling Mapping? " + lic.isSignallingMappingAllowed());
    System.out.println("Internal Dial Plan? " + lic.isInternalDialPlanAllowed());
    System.out.println("CDR Parsing? " + lic.isCdrParsingAllowed());
    System.out.println("SNMP Alarms? " + lic.isSnmpAlarmsAllowed());
    System.out.println("Network Archive? " + lic.isNetworkArchiveAllowed());
    System.out.println("RoD Agents? " + lic.isRodAgentsAllowed());

    System.out.println("");

  }
}
