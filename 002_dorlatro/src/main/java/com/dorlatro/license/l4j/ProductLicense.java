/*
 * Wraps a license4j license bound to this machine's hardware. The constructors parse a license
 * string or file through getLicense, which validates it against the subclass's product key and id
 * and logs hardware and user details. Every read accessor goes through the shared license field
 * and answers with a null, false, zero or empty default when it is absent. activate validates a
 * token with the product key, then the virtual key, and auto-activates it online. Only if that
 * completed within the last minute does it call createLicense, which posts user and hardware data
 * to a generator and validates the returned text into license.
 */
package com.dorlatro.license.l4j;

import com.license4j.ActivationStatus;
import com.license4j.HardwareID;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;
import com.dorlatro.license.License;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Automatically using the Hardware ID.
 *
 */
public abstract class ProductLicense implements License {
  private static Logger logger = LoggerFactory.getLogger(ProductLicense.class);

  /**
   * Current parsed license, or null when no usable text was given; every accessor checks it first,
   * and activate overwrites it with the result of createLicense, which may be null.
   */
  protected com.license4j.License license;

  protected ActivationStatus lastActivationStatus;
  protected ValidationStatus lastValidationStatus;

  /**
   * Per-product settings supplied by subclasses; the product key and id feed validation, and
   * getVirtualEncryptionKey may return null to turn off the fallback key in activate.
   */
  protected abstract String getProductId();
  protected abstract String getProductEncryptionKey();
  protected abstract String getVirtualEncryptionKey();
  protected abstract String getTrialTokenString();
  
  /**
   * URL handed to LicenseValidator.autoActivate in activate.
   */
  protected abstract String getTokenActivateUrl();

  /**
   * createLicense uses its isTrial flag to pick the trial or full variant of both the generator
   * URL and the sc security code.
   */
  protected abstract String getTrialLicenseGenerateUrl();
  protected abstract String getLicenseGenerateUrl();
  protected abstract String getTrialLicenseGenerateSecurityCode();
  protected abstract String getLicenseGenerateSecurityCode();

  /**
   * All checks are done against the hardware properties.
   * 
   * @param licenseString
   * @return null if the passed-in string is null or empty
   */
  protected com.license4j.License getLicense(String licenseString) {
    // Null and empty input stop before any hardware lookup or logging, so a constructor given no
    // text leaves license null.
    if (licenseString==null || "".compareTo(licenseString)==0) return null;
    
    // Each local hardware ID component is logged so it can be compared with the hardware ID
    // carried in the license text, logged below.
    logger.info("HID host: "+HardwareID.getHardwareIDFromHostName());
    logger.info("HID network: "+HardwareID.getHardwareIDFromEthernetAddress());
    logger.info("HID volume: "+HardwareID.getHardwareIDFromVolumeSerialNumber());
    logger.info("HID disk: "+HardwareID.getHardwareIDFromHDDSerial());
    logger.info("HID virtual: "+HardwareID.getVirtualizationSoftwareName());

    // Only the product key and product id are checked; the other arguments are passed as null. The
    // result can carry an invalid status, so callers test getValidationStatus, not just nullness.
    com.license4j.License validated=
        LicenseValidator.validate(licenseString,
                                  getProductEncryptionKey(),
                                  getProductId(),
                                  null,
                                  null,
                                  null,
                                  null);
    if (validated!=null) {
      LicenseText lt=validated.getLicenseText();
      if (lt!=null) {
        logger.info("HID license: "+lt.getLicenseHardwareID());
        logger.info("License full name: "+lt.getUserFullName());
        logger.info("License registred to: "+lt.getUserRegisteredTo());
        logger.info("License company: "+lt.getUserCompany());
        logger.info("License e-mail: "+lt.getUserEMail());
      }
      
      logger.info("License status: "+validated.getValidationStatus());
    }
    return validated;
  }
  
  protected LicenseText getLicenseText() {
    if (license==null) return null;
    return license.getLicenseText();
  }
  
  protected com.license4j.License createLicense(final String registeredTo,
                                                final String fullName,
                                                final String email,
                                                final String company,
                                                final boolean isTrial)
  {
    // The hardware ID sent to the generator joins four components with "||" in the order host
    // name, ethernet, volume serial, disk serial; the virtualization name is not included.
    final String hid=
        HardwareID.getHardwareIDFromHostName()+"||"+
        HardwareID.getHardwareIDFromEthernetAddress()+"||"+
        HardwareID.getHardwareIDFromVolumeSerialNumber()+"||"+
        HardwareID.getHardwareIDFromHDDSerial();

    // The generation date is stamped one hour before now in the JVM default time zone; for
    // example, at 14:30:00 local time gdate is 13:30:00 of the same day.
    final Date hourAgo=new Date(System.currentTimeMillis()-3600*1000);
    final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final String gdate=sdf.format(hourAgo);

    // The form body carries rname, fname, email, cn, hid, gdate and sc, each URL-encoded as UTF-8,
    // with null user values sent as empty strings.
    String postParams="";
    try {
      postParams="rname="+URLEncoder.encode((registeredTo==null) ? "" : registeredTo , "UTF-8")+
                 "&fname="+URLEncoder.encode((fullName==null) ? "" : fullName , "UTF-8")+
                 "&email="+URLEncoder.encode((email==null) ? "" : email , "UTF-8")+  
                 "&cn="+URLEncoder.encode((company==null) ? "" : company , "UTF-8")+
                 "&hid="+URLEncoder.encode(hid, "UTF-8")+
                 "&gdate="+URLEncoder.encode(gdate, "UTF-8")+
                 "&sc="+URLEncoder.encode((isTrial) ? getTrialLicenseGenerateSecurityCode() : getLicenseGenerateSecurityCode(), "UTF-8");
    }
    catch (final UnsupportedEncodingException ex) {
      return null;
    }

    URL urlObj;
    try {
      urlObj = new URL((isTrial) ? getTrialLicenseGenerateUrl() : getLicenseGenerateUrl());
    }
    catch (MalformedURLException ex) {
      return null;
    }

    final StringBuffer sb=new StringBuffer();
    try {
      final HttpURLConnection con=(HttpURLConnection)urlObj.openConnection();

      con.setRequestMethod("POST");
      con.setRequestProperty("User-Agent", "TRVRPCApplication/1.0");

      // setDoOutput must be called before getOutputStream so the connection can carry the POST
      // body.
      con.setDoOutput(true);
      final DataOutputStream dos=new DataOutputStream(con.getOutputStream());
      try {
        // writeBytes keeps only the low byte of each char, which is enough here because
        // URL-encoded text is plain ASCII.
        dos.writeBytes(postParams);
        dos.flush();
      }
      catch (final IOException ex) {
        return null;
      }
      finally {
        dos.close();
      }

      final int responseCode=con.getResponseCode();
      // Only HTTP 200 is accepted; any other status, like a failure to build, connect or send,
      // makes createLicense return null.
      if (responseCode!=200) {
        return null;
      }

      // Response lines are concatenated without separators, so line breaks in the returned text
      // are dropped. A read error midway keeps whatever was already read.
      final BufferedReader br=new BufferedReader(new InputStreamReader(con.getInputStream()));
      try {
        for(;;) {
          final String line=br.readLine();
          if (line==null) break;
          sb.append(line);
        }
      }
      catch (final IOException ex) {
        // noop
      }
      finally {
        br.close();
      }
    }
    catch (final IOException ex) {
      return null;
    }

    // The collected text goes through getLicense, so an empty response also gives null.
    return getLicense(sb.toString());
  }

  /**
   * Starts without a license, because getLicense returns null for the empty string.
   */
  public ProductLicense() {
    this("");
  }

  public ProductLicense(final String licenseString) {
    license=getLicense((licenseString==null) ? "" : licenseString);
  }

  /**
   * Reads the whole file using the platform default charset and validates it. A file that does not
   * exist raises IOException before anything is read.
   */
  public ProductLicense(final Path licenseFilePath) throws IOException {
    if (licenseFilePath==null || !Files.exists(licenseFilePath, LinkOption.NOFOLLOW_LINKS)) {
      throw new IOException("Missing license file "+licenseFilePath.toAbsolutePath().toString());
    }

    byte[] licenseFileContent=Files.readAllBytes(licenseFilePath);
    license=getLicense(new String(licenseFileContent));
  }
  
  /**
   * Each line is trimmed, lines starting with # are dropped and the rest are joined with no
   * separator; for example, "# header", " ABC ", "DEF" gives "ABCDEF". With no license or no text
   * the result is "".
   */
  public String getLicenseString() {
    if (license==null) return "";
    
    String licenseString=license.getLicenseString();
    if (licenseString==null) return "";
    
    StringBuffer sb=new StringBuffer();
    BufferedReader br=new BufferedReader(new StringReader(licenseString));
    try {
      for(;;) {
        String line=br.readLine();
        if (line==null) break;
        
        line=line.trim();
        if (line.startsWith("#")) continue;
        
        sb.append(line);
      }
    }
    catch (IOException ex) {
      // noop
    }
    try {
      br.close();
    }
    catch (IOException ex) {
      // noop
    }
    return sb.toString();
  }

  /**
   * Writes the raw license string, comment lines and line breaks included, in the platform default
   * charset. With no license the file is created or truncated to empty. Write failures are logged
   * and rethrown.
   */
  public void writeToFile(final Path licenseFilePath) throws IOException {
    String licenseString="";
    if (license!=null && "".compareTo(license.getLicenseString())!=0) licenseString=license.getLicenseString();
    
    try {
      Files.write(licenseFilePath,
                  licenseString.getBytes(),
                  StandardOpenOption.CREATE,
                  StandardOpenOption.TRUNCATE_EXISTING,
                  StandardOpenOption.WRITE);
    }
    catch (IOException ex) {
      logger.error("Could not write to license file "+licenseFilePath.toAbsolutePath().toString(), ex);
      throw ex;
    }
    
  }

  @Override
  public boolean isValid() {
    // Only LICENSE_VALID counts; a null license is never valid.
    return (license==null) ? false : (license.getValidationStatus()==ValidationStatus.LICENSE_VALID);
  }

  public ValidationStatus getValidationStatus() {
    // Reports LICENSE_INVALID when no license was parsed.
    return (license==null) ? ValidationStatus.LICENSE_INVALID : license.getValidationStatus();
  }

  @Override
  public boolean isTrial() {
    // A license counts as trial exactly when it carries an expiry date.
    LicenseText licenseText=getLicenseText();
    return (licenseText==null) ? false : licenseText.getLicenseExpireDate()!=null;
  }

  @Override
  public boolean isExpired() {
    // A license with no expiry date never expires; otherwise its expiry is compared with the
    // current time in milliseconds.
    Date expiryDate=getExpiryDate();
    if (expiryDate==null) return false;
    
    return expiryDate.getTime() < new Date().getTime();
  }

  @Override
  public Date getIssueDate() {
    LicenseText licenseText=getLicenseText();
    // The generation time is a millisecond timestamp, wrapped in a new Date on each call.
    return (licenseText==null) ? null : new Date(licenseText.getLicenseGenerationDateTime());
  }

  @Override
  public Date getExpiryDate() {
    LicenseText licenseText=getLicenseText();
    return (licenseText==null) ? null : licenseText.getLicenseExpireDate();
  }

  /**
   * Gets custom string values.  Parsing into proper numbers and such
   * is left for the caller.
   */
  public String getCustomFeature(String name) {
    // A null or empty name returns null without touching the license; a missing license also
    // returns null.
    if (name==null || "".compareTo(name)==0) return null;
    
    LicenseText licenseText=getLicenseText();
    if (licenseText==null) return null;
    return licenseText.getCustomSignedFeature(name);
  }

  @Override
  public int getSessions() {
    // Reads the feature named by ProductLicenseConstants.SCF_SESSIONS.
    return getSessions(ProductLicenseConstants.SCF_SESSIONS);
  }

  @Override
  public int getSessions(String scfSessions) {
    // A missing or non-numeric value counts as 0; for example, "5" gives 5 and "five" gives 0.
    final String sessionCnt=getCustomFeature(scfSessions);
    if (sessionCnt==null) return 0;
    
    try {
      return Integer.parseInt(sessionCnt);
    }
    catch (final NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * This getter and the three after it return null when there is no license.
   */
  public String getRegisteredTo() {
    LicenseText licenseText=getLicenseText();
    return (licenseText==null) ? null : licenseText.getUserRegisteredTo();
  }

  public String getFullName() {
    LicenseText licenseText=getLicenseText();
    return (licenseText==null) ? null : licenseText.getUserFullName();
  }

  public String getEmail() {
    LicenseText licenseText=getLicenseText();
    return (licenseText==null) ? null : licenseText.getUserEMail();
  }

  public String getComapany() {
    LicenseText licenseText=getLicenseText();
    return (licenseText==null) ? null : licenseText.getUserCompany();
  }

  public void activateTrial(final String registeredTo,
                            final String fullName,
                            final String email,
                            final String company) {
    // Uses the subclass's fixed trial token; activate recognizes it again by string equality and
    // then requests a trial license.
    activate(getTrialTokenString(), registeredTo, fullName, email, company);
  }
  
  public void activate(final String tokenString,
                       final String registeredTo,
                       final String fullName,
                       final String email,
                       final String company)
  {
    // A null token, or one whose length is not ACTIVATION_TOKEN_LENGTH, is ignored silently and
    // leaves license unchanged.
    if (tokenString==null || tokenString.length()!=ProductLicenseConstants.ACTIVATION_TOKEN_LENGTH) return;

    /**
     * First try the product license; if that does not work then try virtual key.
     */
    com.license4j.License token=LicenseValidator.validate(tokenString, getProductEncryptionKey(), null, null, null, 0);
    logger.info("Product token status: "+token.getValidationStatus());
    // If the product key rejects the token, the virtual key is tried only when the subclass
    // provides one; otherwise activation stops.
    if (token.getValidationStatus()!=ValidationStatus.LICENSE_VALID) {
      if (getVirtualEncryptionKey()==null) return;
      
      token=LicenseValidator.validate(tokenString, getVirtualEncryptionKey(), null, null, null, 0);
      logger.info("Virtual token status: "+token.getValidationStatus());
      if (token.getValidationStatus()!=ValidationStatus.LICENSE_VALID) return;
    }

    // A null result, or anything other than a completed and valid activation, ends the method
    // without changing license.
    com.license4j.License activatedToken=
        LicenseValidator.autoActivate(token, getTokenActivateUrl());

    if (activatedToken==null) {
      logger.error("Could not auto-activate token");
      return;
    }
    logger.info("Activated token status: "+activatedToken.getValidationStatus());

    if (activatedToken.getActivationStatus()!=ActivationStatus.ACTIVATION_COMPLETED ||
        activatedToken.getValidationStatus()!=ValidationStatus.LICENSE_VALID) return;
    
    LicenseText activatedTokenText=activatedToken.getLicenseText();

    // make sure that this is being called shortly after token is activated
    final long nowMs=System.currentTimeMillis();
    final long activationMs=activatedTokenText.getActivationCompletedDateTime();

    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    logger.info("Client time: "+sdf.format(new Date(nowMs)));
    logger.info("Token activation time: "+sdf.format(new Date(activationMs)));

    // For example, a token activated at 10:00:00 and checked at 10:01:05 is 65000 ms old and is
    // rejected; the limit is 60000 ms measured against the local clock.
    if ((nowMs-activationMs) > 60*1000) {
      logger.warn("Re-activation attempt detected. Abandoning creation of an activation license.");
      logger.info("Contact support to recover existing license.");
      return;
    }

    // Only an exact match with getTrialTokenString requests a trial license; any other valid token
    // requests a full one. license is replaced even when createLicense returns null.
    final boolean isTrial=(tokenString.compareTo(getTrialTokenString())==0);
    license=createLicense(registeredTo, fullName, email, company, isTrial);
  }
}
