package com.talnetix.os;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.redhat.ClockFileReader;
import com.talnetix.os.redhat.InetConfigFileWriter;
import com.talnetix.os.redhat.InetRouteFileWriter;
import com.talnetix.os.redhat.InetRuleFileWriter;
import com.talnetix.os.redhat.NetworkFileReader;
import com.talnetix.os.redhat.NetworkFileWriter;
import com.talnetix.os.redhat.ZonetabFileReader;
import com.talnetix.os.unix.CredentialsFileReader;
import com.talnetix.os.unix.CredentialsFileWriter;
import com.talnetix.os.unix.FstabFileReader;
import com.talnetix.os.unix.FstabFileWriter;
import com.talnetix.os.unix.SMBShareInfo;
import com.talnetix.tech.util.CmdLine;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileFinder;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.ID3Tags;
import com.talnetix.tech.util.MP3Encoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jtux.UErrorException;
import jtux.UFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs system scripts and edits OS config files. Scripts named "./..." resolve against the working
 * directory of the process. Most methods return fixed values or do nothing when the os property is
 * not "linux".
 */
public class SystemInfo {

  public static final String START_ACTION = "start";

  public static final String STOP_ACTION = "stop";

  public static final String RESTART_ACTION = "restart";

  public static final String NTP_SERVICE = "ntpd";

  /**
   * String used by SimpleProcessParser to detect that a command has failed
   */

  private static final String FAILED = "FAILED";

  // pick up logger for com.talnetix.os
  private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

  /* config file locations */

  private static String DNS_CONFIG_FILE = System.getProperty(
      "dns.config", "/etc/resolv.conf");

  /**
   * Like the other locations here, this is read from its system property once, when the class
   * loads. Setting the property later has no effect.
   */
  private static String NTP_CONFIG_FILE = System.getProperty(
      "ntp.config", "/etc/ntp.conf");

  private static String NETWORK_CONFIG_FILE = System.getProperty(
      "network.config", "/etc/sysconfig/network");

  private static String INET_INTERFACE_CONFIG_FILE_PREFIX =
      System.getProperty("ethernet.config",
          "/etc/sysconfig/network-scripts/ifcfg-");

  private static String INET_INTERFACE_ROUTE_FILE_PREFIX =
      System.getProperty("ethernet.route",
          "/etc/sysconfig/network-scripts/route-");

  private static String INET_INTERFACE_RULE_FILE_PREFIX =
      System.getProperty("ethernet.rule",
          "/etc/sysconfig/network-scripts/rule-");

  private static String ZONE_TAB_CONFIG_FILE = System.getProperty(
      "zonetab.config", "/usr/share/zoneinfo/zone.tab");

  private static String CLOCK_CONFIG_FILE = System.getProperty(
      "clock.config", "/etc/sysconfig/clock");

  private static String CREDENTIALS_CONFIG_FILE = System.getProperty(
      "credentials.config", "/etc/smbcredentials");

  private static String FSTAB_CONFIG_FILE = System.getProperty(
      "fstab.config", "/etc/fstab");

  /**
   * Mount point of the DVD drive.
   */
  public static final String DVD_MOUNT_POINT =
      System.getProperty("dvd.mountpoint", "/media/dvd");

  /**
   * Mount point of the USB drive.
   */
  public static final String USB_MOUNT_POINT =
      System.getProperty("usb.mountpoint", "/media/usb");

  /**
   * Mount point of the archiver drive.
   */
	public static final String ARCHIVER_MOUNT_POINT = 
				System.getProperty("archiver.mountpoint", "/mnt/archiver");

  /**
   * Singleton instance.
   */

  private static SystemInfo singleton = new SystemInfo();

  /**
   * Shared by every config read and write. Each call sets the file name and the reader or writer
   * before use, so such calls must not overlap.
   */
  private ConfigFileEditor configFileEditor;

  /**
   * Shared across calls. Some methods set its error string to FAILED around a run and reset it to
   * null after.
   */
  private SimpleProcessParser parser;

  private SingleStringParser stringParser;

  /**
   * Gets the single instance of SystemInfo.
   *
   * @return single instance of SystemInfo
   */
  public static SystemInfo getInstance() {
    return singleton;
  }

  /**
   * The constructor is public, so instances besides the singleton can be made. Each one gets its
   * own editor and parsers.
   */
  public SystemInfo() {
    configFileEditor = new ConfigFileEditor();
    parser = new SimpleProcessParser();
    stringParser = new SingleStringParser();
  }

  /**
   * Report the amount of disk used in a specific file system.
   *
   * @param fileSystem The path name of the file system to report on.
   * @return Percentage of space used in the file system.
   */

  public int getDiskUsedPercentage(String fileSystem) {
    // Off linux this is always 30, without looking at the file system. The result is -1 when
    // statvfs fails.
    String os = Environment.getInstance().getProperty("os", "linux");
    if (!os.equals("linux")) {
      return 30;
    }

    UFile.s_statvfs buf = new UFile.s_statvfs();

    try {
      UFile.statvfs(fileSystem, buf);
    } catch (UErrorException e) {
      e.printStackTrace();

      _log.error("statvfs on " + fileSystem + " failed", e);
      return -1;
    }

    // statvfs's f_bavail counts only blocks open to unprivileged users, so blocks reserved for
    // root count as used. For example, 1000 blocks with 254 available give 1 - 0.254 = 0.746, and
    // 74.6 + 0.5 truncates to 75.
    double fraction = 1.0 - (double)buf.f_bavail / (double)buf.f_blocks;
    int percent = (int)(fraction * 100.0 + 0.5);

    _log.debug("Disk Space from statvfs = " + percent);
    return percent;
  }

  /**
   * Get the list of disk devices attached to the system.
   *
   * @return	List of Disk Information objects ot null on error.
   */

  public List getDiskInfo() {
    // Returns null on any nonzero status. The cast below is made only after that check.
    DiskInfoParser parser = new DiskInfoParser();
    String [] cmdLine = new String [] {"./diskList.sh"};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() == 0) {
      DiskInfoProcessObject dipo = (DiskInfoProcessObject) processObject;
      return dipo.getDiskInfoList();
    } else {
      _log.warn("error with diskList.sh" +
          processObject.getErrorMessage() + "\"");
      return null;
    }
  } //end of getDiskInfo


  /**
   * Get the disk report for a given disk (identified by SCSI udev).
   *
   * @param	udev	SCSI udev for the disk device
   *
   * @return	List of Disk Report objects or null on error.
   */

  public List getDiskReport(String udev) {
    DiskReportParser parser = new DiskReportParser();
    String [] cmdLine = new String [] {"./diskReport.sh", udev};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() == 0) {
      DiskReportProcessObject drpo = (DiskReportProcessObject) processObject;
      return drpo.getDiskReport();
    } else {
      _log.warn("error with diskReport.sh" +
          processObject.getErrorMessage() + "\"");
      return null;
    }
  } //end of getDiskReport


  /**
   * Blink the SCSI disk light for a disk identified by its SCSI udev.
   *
   * @param	udev	Disks SCSI udev.
   *
   */

  public void blinkDisk(String udev) {
    SimpleProcessParser parser = new SimpleProcessParser();
    String [] cmdLine = new String [] {"./diskBlink.sh", udev};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() != 0) {
      _log.warn("error with diskBlink.sh" +
          processObject.getErrorMessage() + "\"");
    }
  } //end of blinkDisk


  /**
   * Run diskAttach.sh to attach/re-attach a SCSI disk device
   * using the SCSI udev number.
   *
   * @param	udev	This is the SCSI udev number for the disk.
   *
   */

  public void attachDisk(String udev) {
    SimpleProcessParser parser = new SimpleProcessParser();
    String [] cmdLine = new String [] {"./diskAttach.sh", udev};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() != 0) {
      _log.warn("error with diskAttach.sh" +
          processObject.getErrorMessage() + "\"");
    }
  } //end of attachDisk


  /**
   * Run diskDetach.sh to deliberately detach a SCSI disk device,
   * then remove it with scsiDelete().
   * This is done by using the SCSI udev number, however you should
   * verify that it identifies the correct disk by running comparing
   * the SCSI serial number with that obtained using getDiskReport()
   *
   * @param	udev	This is the SCSI udev number for the disk.
   *
   */

  public void detachDisk(String udev) {
    SimpleProcessParser parser = new SimpleProcessParser();
    String [] cmdLine = new String [] {"./diskDetach.sh", udev};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() != 0) {
      _log.warn("error with diskDetach.sh" +
          processObject.getErrorMessage() + "\"");
    } else {
      // The SCSI entry is deleted only after a successful detach.
      scsiDelete(udev);
    }
  } //end of detachDisk


  /**
   * Load a bootstrap image onto the disk identified by its SCSI udev
   * by running diskBootstrap.sh.
   *
   * @param	udev	SCSI udev for the disk device
   */

  public void bootstrapDisk(String udev) {
    SimpleProcessParser parser = new SimpleProcessParser();
    String [] cmdLine = new String [] {"./diskBootstrap.sh", udev};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() != 0) {
      _log.warn("error with diskBootstrap.sh" +
          processObject.getErrorMessage() + "\"");
      return;
    }
  } //end of bootstrapDisk


  /**
   * Get the RAID information for any existing RAID arrays.
   *
   * @return RAID info in a DiskRaidInfoProcessObject.
   */

  public DiskRaidInfoProcessObject getRaidInfo() {
    DiskRaidInfoParser parser = new DiskRaidInfoParser();
    String [] cmdLine = new String [] {"./diskRaidInfo.sh"};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    // Returns null on any nonzero status. The cast is made only after that check.
    if (processObject.getStatus() == 0) {
      return (DiskRaidInfoProcessObject) processObject;
    } else {
      _log.warn("error with diskRaidInfo.sh" +
          processObject.getErrorMessage() + "\"");
      return null;
    }
  } //end of getRaidInfo


  /**
   * Refresh the SCSI disk resources available to the system.
   *
   */

  public void scsiRefresh() {
    SimpleProcessParser parser = new SimpleProcessParser();
    String [] cmdLine = new String [] {"./diskScsiRefresh.sh"};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() != 0) {
      _log.warn("error with diskScsiRefresh.sh" +
          processObject.getErrorMessage() + "\"");
    }
  } //end of scsiRefresh


  /**
   * Remove the SCSI disk driver from the given SCSI udev.
   * This is usually used to remove devices which have been manually
   * detached previously to prevent this disk being re-attached
   * at a refresh.
   *
   * @param	udev	SCSI udev
   *
   */

  public void scsiDelete(String udev) {
    SimpleProcessParser parser = new SimpleProcessParser();
    String [] cmdLine = new String [] {"./diskScsiDelete.sh", udev};
    ProcessObject processObject = ProcessManager.executeProcess(
        cmdLine, parser);
    if (processObject.getStatus() != 0) {
      _log.warn("error with diskScsiDelete.sh" +
          processObject.getErrorMessage() + "\"");
    }
  } //end of scsiDelete


  /**
   * Call the Windows profileDir command via ProcessManager.
   *
   * @return Returns profile directory.
   */
  public String getProfileDir() {
    ProcessObject processObject = ProcessManager.executeProcess(
        "profileDir.bat", stringParser);
    // Returns null on failure. On success the output is trimmed.
    if (processObject.getStatus() == 0) {
      return processObject.getOutput().trim();
    }
    return null;
  }

  /**
   * Converts a wav file to mp3 and writes the ID3 tags.
   *
   * @param wav file name of wav file
   * @param title title to use
   * @param album album to use
   * @param artist artist to use
   * @param note note to use
   */
  public void convertWaveToMp3(String wav, String title,
                               String album, String artist, String note) {
    MP3Encoder.convertToMP3(wav);
    // ".wav" becomes ".mp3" and ".WAV" becomes ".MP3". Any other name gets ".mp3" appended, so
    // "a.Wav" gives "a.Wav.mp3". The tags are written to this derived name.
    String mp3Name = wav.replaceFirst("\\.wav$", ".mp3");
    mp3Name = mp3Name.replaceFirst("\\.WAV$", ".MP3");
    if (mp3Name.equals(wav)) {
      mp3Name = wav + ".mp3";
    }
    try {
      ID3Tags.updateID3Tags(mp3Name,
          title, album, artist, note);
    }
    catch (java.io.IOException e) {
      // A tag failure is logged at debug level only, and the converted file is kept.
      _log.debug("Writing ID3 tags failed ", e);
    }

  }

  public ArrayList getTableMainDBQuery(String query) throws SQLException {
    System.out.println("getTableMainDBQuery " + query);
    //Linux only method
    String os = Environment.getInstance().getProperty("os", "linux");
    if (!os.equals("linux")) {
      return null;
    }
    FileWriter outFile = null;
    BufferedReader inFile = null;

    try {
      // The query goes to tmp/sql.txt behind an .output line, so the rows land in tmp/out.txt,
      // which is read back below. Both paths are relative to the working directory and are shared
      // with getMultiValueMainDBQuery, so these calls must not overlap.
      outFile = new FileWriter("tmp/sql.txt");
      outFile.write(".output tmp/out.txt\n");
      outFile.write(query + ";");
      outFile.close();
      // Cleared after closing so the finally block does not close it a second time.
      outFile = null;

      ProcessObject processObject =
          ProcessManager.executeProcess("./getMultiLineMainDBQuery.sh", stringParser);
      System.out.println("Returned");
      if (processObject.getStatus() != 0) {
        throw new SQLException(processObject.getErrorMessage());
      }

      ArrayList result = new ArrayList();

      inFile = new BufferedReader(new FileReader("tmp/out.txt"));
      String row;
      while ((row = inFile.readLine()) != null) {
        // Each line becomes one row split on '|'. String.split drops trailing empty fields, so
        // "a|b||" gives {"a", "b"} and a blank line gives {""}.
        String[] rowStrs = row.split("\\|");
        result.add(rowStrs);
      }
      inFile.close();
      return result;
    } catch (IOException e) {
      throw new SQLException("Cannot write to SQL file tmp/sql.txt " + e.getMessage());
    } finally {
      if (outFile != null) {
        try {
          outFile.close();
        } catch (IOException e) {
          // Do Nothing
        }
      }
      if (inFile != null) {
        try {
          inFile.close();
        } catch (IOException e) {
          // Do Nothing
        }
      }

    }
  }

  public String[] getMultiValueMainDBQuery(String query) throws SQLException {
    //Linux only method
    String os = Environment.getInstance().getProperty("os", "linux");
    if (!os.equals("linux")) {
      return null;
    }
    FileWriter outFile = null;

    try {
      outFile = new FileWriter("tmp/sql.txt");

      // There is no .output line here, so the result comes back through the process output rather
      // than a file.
      outFile.write(query + ";");
      outFile.close();
      outFile = null;

      ProcessObject processObject =
          ProcessManager.executeProcess("./getMultiLineMainDBQuery.sh", stringParser);

      if (processObject.getStatus() != 0) {
        throw new SQLException(processObject.getErrorMessage());
      }
      // Trimmed and then split on '|', so empty output gives {""}.
      return processObject.getOutput().trim().split("\\|");
    } catch (IOException e) {
      throw new SQLException("Cannot write to SQL file tmp/sql.txt " + e.getMessage());
    } finally {
      if (outFile != null) {
        try {
          outFile.close();
        } catch (IOException e) {
          // Do Nothing
        }
      }
    }
  }

  public int getMainDBRowCount() throws Exception {
    //Linux only method
    String os = Environment.getInstance().getProperty("os", "linux");
    // Returns -1 off linux. On linux a failed script throws instead.
    if (!os.equals("linux")) {
      return -1;
    }
    ProcessObject processObject =
        ProcessManager.executeProcess("./getMainDBRowCount.sh", stringParser);
    if (processObject.getStatus() == 0) {
      // Output that is not a number makes parseInt throw NumberFormatException, which is not
      // caught here.
      return Integer.parseInt(processObject.getOutput().trim());
    }
    throw new Exception("= getMainDBRowCount failed " +
        processObject.getErrorMessage());
  }


  public int getRebuildCount(String dir) {
    // Off linux, .TRC files are counted in Java. On linux the script prints the count, and
    // parseInt may throw if that output is not a number.
    String os = Environment.getInstance().getProperty("os", "linux");
    if (!os.equals("linux")) {
      try {
        _log.debug("getRebuildCount=" + dir);
        FileFinder finder = new FileFinder();
        return finder.findFiles(dir, ".TRC", FileMgr.getFullTempPath("trcFiles.txt"));
      } catch (IOException e1) {
        _log.error("Exception getting file count " + e1.getMessage());
        return -1;
      }
    }
    ProcessObject processObject =
        ProcessManager.executeProcess(
            new String [] {"./findAllTRCFiles.sh", dir}, stringParser);
    if (processObject.getStatus() == 0) {
      return Integer.parseInt(processObject.getOutput().trim());
    }
    _log.debug("rebuildCout error=" + processObject.getErrorMessage());
    return -1;
  }

  /**
   * Counts .TRC files with FileFinder on every platform, unlike getRebuildCount.
   */
  public int getFolderCount(String dir) {
    try {
      _log.debug("getFolderCount=" + dir);
      FileFinder finder = new FileFinder();
      return finder.findFiles(dir, ".TRC", FileMgr.getFullTempPath("trcFiles.txt"));
    } catch (IOException e1) {
      _log.error("Exception getting file count " + e1.getMessage());
      return -1;
    }
  }

  /**
   * Query the system to see what network interfaces
   * it has defined. The format returned is a String
   * containing a list of the interface names separated
   * by spaces.
   *
   * @return Returns the inet device list.
   */

  public String getInetDevices() {
    // the following functionality is unix-specific

    String os = Environment.getInstance().getProperty(
        "os", "linux");

    // Off linux the list is always "eth0".
    if (!os.equals("linux")) {
      return new String("eth0");
    }

    NetworkDevicesParser parser = new NetworkDevicesParser();
    String deviceList = "";

    String [] cmdLine = new String [] {"/sbin/ifconfig", "-a"};
    ProcessObject result =
        ProcessManager.executeProcess(cmdLine, parser);

    // A failed ifconfig gives an empty string, not null.
    if (result.getStatus() != 0) {
      return new String("");  // no inet device!
    }
    NetworkDevicesProcessObject processObject = (NetworkDevicesProcessObject) result;

    /* If we have a list of VLAN devices, we need to run through it
     * and replace any refs to the physical device with the VLAN *
     * device, since the VLAN device will generally be the 
     * "primary" in this instance (i.e., ifconfig will show eth0.1
     * and eth0, but since eth0 is only active because of the VLAN 
     * device, then we only want to show eth0.1 it and hide eth0). 
     */

    if("".compareTo(processObject.getVlanDevices()) == 0) {
      // With no VLAN devices, the list from ifconfig is returned as it is.
      deviceList = processObject.getInetDevices();
    } else {
      // Each physical device is replaced by the first VLAN device whose name starts with it. For
      // example, devices "eth0 eth1 lo" and VLAN devices "eth0.1" give "eth0.1 eth1 lo". Matching
      // is by plain prefix, and a VLAN device with no listed physical device is not added.
      StringTokenizer idTokenizer = 
        new StringTokenizer(processObject.getInetDevices());
      while(idTokenizer.hasMoreTokens()) {
        String inetDevice = idTokenizer.nextToken();
        StringTokenizer vdTokenizer = 
          new StringTokenizer(processObject.getVlanDevices());

        while(vdTokenizer.hasMoreTokens()) {
          String vlanDevice = vdTokenizer.nextToken();
          if(vlanDevice.startsWith(inetDevice)) {
            // we have a substitution
            inetDevice = vlanDevice;
            break;
          }
        }

        if (deviceList.length() != 0) {
          deviceList += " ";
        }
        deviceList += inetDevice;
      }
    }

    _log.debug("Final inet device list: |" + deviceList + "|");
    return deviceList;
  } // end of getInetDevices

  /**
   * Get the info about the inet interface.
   *
   * @param inetDevice Device to get info on.
   * @return returns the inet device info.
   */

  public InetInterface getInetInterface(String inetDevice) {
    // the following functionality is
    // Unix-specific

    String os = Environment.getInstance().getProperty(
        "os", "linux");

    // Off linux the same fixed values are always returned.
    if (!os.equals("linux")) {
      InetInterface eth0 = new InetInterface();
      eth0.setIpAddress("192.168.3.25");
      eth0.setNetmask("255.255.255.0");
      eth0.setHardwareAddress("00:D0:C9:93:6A:16");
      return eth0;
    }

    NetworkInterfaceParser parser = new
        NetworkInterfaceParser(inetDevice);

    String [] cmdLine = new String [] {"./inetConfig.sh", inetDevice};

    // A command that could not run comes back as a plain ProcessObject with status -1
    ProcessObject processObject =
        ProcessManager.executeProcess(cmdLine, parser);

    // The cast below depends on a zero status.
    if (processObject.getStatus() != 0) {
      return null; // no network interface for this device
    }
    InetInterface inetInterface = ((NetworkInfoProcessObject) processObject).getInetInterface();
    _log.debug(inetInterface.toString());
    return inetInterface;
  }

  /**
   * Set info for the new inet device.
   *
   * @param inetInterface Inet device to set
   * @throws SettingsUpdateException Error writing config to the config files
   */

  public void setInetInterface(InetInterface inetInterface) 
      throws SettingsUpdateException {

    // write the INET_INTERFACE_CONFIG_FILE_PREFIX file
    configFileEditor.setFileName(INET_INTERFACE_CONFIG_FILE_PREFIX + inetInterface.getName());
    // The three files are written in turn. If one write throws, the files written before it stay
    // as written.
    configFileEditor.setConfigFileWriter(new InetConfigFileWriter(inetInterface));
    configFileEditor.writeConfig();

    // write the INET_INTERFACE_ROUTE_FILE_PREFIX file
    configFileEditor.setFileName(INET_INTERFACE_ROUTE_FILE_PREFIX + inetInterface.getName());
    configFileEditor.setConfigFileWriter(new InetRouteFileWriter(inetInterface));
    configFileEditor.writeConfig();

    // write the INET_INTERFACE_RULE_FILE_PREFIX file
    configFileEditor.setFileName(INET_INTERFACE_RULE_FILE_PREFIX + inetInterface.getName());
    configFileEditor.setConfigFileWriter(new InetRuleFileWriter(inetInterface));
    configFileEditor.writeConfig();
  }

  // ***** Network info methods *****

  /**
   * Get the network info on the network configuration.
   *
   * @return Returns the networkinfo object.
   */

  public NetworkInfo getNetworkInfo() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return new NetworkInfo("TestHost", null);
    }

    configFileEditor.setFileName(NETWORK_CONFIG_FILE);
    configFileEditor.setConfigFileReader(new
        NetworkFileReader());
    try {
      Map values = configFileEditor.readConfig();
      _log.debug("values=" + values);
      return NetworkInfo.create(values);
    } catch (IOException ioe) {
      _log.warn("IOException caught", ioe);
      return null;
    }
  }

  /**
   * Write the network info.
   *
   * @param networkInfo The network info object.
   * @throws com.talnetix.base.exception.SettingsUpdateException Error writing config to the config files
   */

  public void setNetworkInfo(NetworkInfo networkInfo) throws SettingsUpdateException {
    _log.info("Writing network info: " + networkInfo);

    NetworkFileWriter networkFileWriter = new NetworkFileWriter(networkInfo);
    // A new editor replaces the shared one, so state set on the old one, such as its comment, does
    // not carry over.
    configFileEditor = new ConfigFileEditor();
    configFileEditor.setFileName(NETWORK_CONFIG_FILE);
    configFileEditor.setConfigFileWriter(networkFileWriter);
    configFileEditor.writeConfig();
  }

  /**
   * Cause the changes to the network device just saved to be made active again.
   *
   * @param inetDevice The interface to reset.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void resetNetworkDevice(String inetDevice) 
      throws SettingsUpdateException 
  {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    // A dot marks a VLAN device. The physical device is everything before the first dot, so
    // "eth0.1" gives "eth0".
    boolean isVlanInterface = (inetDevice.indexOf('.') >= 0);
    String nonVlanInetDevice = null;

    if(isVlanInterface) {
      nonVlanInetDevice = 
        inetDevice.substring(0, inetDevice.indexOf('.'));
    }

    // The steps run in this order: ifdown the device; for a VLAN, ifdown and then ifup the
    // physical device; then ifup the device. The first step that fails ends the sequence, and its
    // message is thrown.
    String [] cmdLine = new String [] {"/sbin/ifdown", inetDevice};

    // FAILED is set just around each run and cleared after it, because the parser is shared with
    // the other methods.
    parser.setErrorString(FAILED);
    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);
    parser.setErrorString(null);

    if (processObject.getStatus() == 0) {
      if(isVlanInterface) {
        // restart the underlying physical device as well
        parser.setErrorString(FAILED);
        // cmdLine is reused between steps, so each step overwrites the slots it needs. The final
        // ifup step sets both the command and the VLAN device name again.
        cmdLine[1] = nonVlanInetDevice;
        processObject = ProcessManager.executeProcess(cmdLine, parser);
        parser.setErrorString(null);
        if (processObject.getStatus() == 0) {
          parser.setErrorString(FAILED);
          cmdLine[0] = "/sbin/ifup";
          processObject = ProcessManager.executeProcess(cmdLine, parser);
          parser.setErrorString(null);
        }
      }
      // For a VLAN device this is the status of the last physical-device step. A failed ifdown or
      // ifup there skips bringing the VLAN device up and falls through to the exception.
      if (processObject.getStatus() == 0) {
        parser.setErrorString(FAILED);
        cmdLine[0] = "/sbin/ifup";
        cmdLine[1] = inetDevice;
        processObject = ProcessManager.executeProcess(cmdLine, parser);
        parser.setErrorString(null);

        if (processObject.getStatus() == 0) {
          _log.info("Reset network interfaces " + inetDevice);
          return;
        }
      }
    }

    _log.warn("Network interface reset failed :" +
        processObject.getErrorMessage());
    throw new SettingsUpdateException(processObject.getErrorMessage());
  }

  /**
   * Activate the network device.
   *
   * @param inetDevice Network device to activate.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void activateNetworkDevice(String inetDevice)
      throws SettingsUpdateException {

    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    parser.setErrorString(FAILED);

    String [] cmdLine = new String [] {"/sbin/ifup", inetDevice};
    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);

    parser.setErrorString(null);
    if (processObject.getStatus() != 0) {
      _log.warn("Failed to activate network interface: " +
          processObject.getErrorMessage());
      throw new SettingsUpdateException(processObject.getErrorMessage());
    }

    _log.info("Activated network interface: " + inetDevice);
  }

  /**
   * Shutdown the network device.
   *
   * @param inetDevice Network device to shutdown.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void shutdownNetworkDevice(String inetDevice) 
      throws SettingsUpdateException {
    // linux only

    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    parser.setErrorString(FAILED);

    String [] cmdLine = new String [] {"/sbin/ifdown", inetDevice};
    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);

    parser.setErrorString(null);
    if (processObject.getStatus() != 0) {
      _log.warn("Failed to shutdown network interface: "
          + processObject.getErrorMessage());
      throw new SettingsUpdateException(processObject.getErrorMessage());
    }

    _log.info("Shutdown network interface: " + inetDevice);
  }

  /**
   * Remove the network device and the associated config files.
   *
   * @param inetDevice Network device to remove.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void removeNetworkDevice(String inetDevice) throws SettingsUpdateException
  {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    // delete device config files.

    String fileName = INET_INTERFACE_CONFIG_FILE_PREFIX + inetDevice;
    // Missing files are skipped, and a failed delete is not reported.
    File file = new File(fileName);
    if (file.exists()) {
      file.delete();
    }

    fileName = INET_INTERFACE_ROUTE_FILE_PREFIX + inetDevice;
    file = new File(fileName);
    if (file.exists()) {
      file.delete();
    }

    fileName = INET_INTERFACE_RULE_FILE_PREFIX + inetDevice;
    file = new File(fileName);
    if (file.exists()) {
      file.delete();
    }

    _log.info("Removed network interface: " + inetDevice);
  }

  // DNSInfo

  /**
   * Get the DNS info.
   *
   * @return Returns the dnsinfo object.
   */

  public DNSInfo getDNSInfo() {
    configFileEditor.setFileName(DNS_CONFIG_FILE);
    configFileEditor.setConfigFileReader(new DNSFileReader());
    try {
      Map values = configFileEditor.readConfig();
      return DNSInfo.create(values);
    } catch (IOException ioe) {
      _log.warn("IOException caught", ioe);
      return null;
    }
  }

  /**
   * Write the DNS info.
   *
   * @param dnsInfo The object containing dsn info to write.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void setDNSInfo(DNSInfo dnsInfo) throws SettingsUpdateException {
    configFileEditor.setFileName(DNS_CONFIG_FILE);
    configFileEditor.setConfigFileWriter(new DNSFileWriter(dnsInfo));
    configFileEditor.writeConfig();
  }

  // MediaInfo

  public String getMediaPath() {
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    // Built from fixed names, so it does not follow the dvd.mountpoint property behind
    // DVD_MOUNT_POINT.
    if (os.equals("linux")) {
      return File.separator + "media" + File.separator + "dvd";
    } else {
      return "T:\\";
    }
  }

  /**
   * Get the current CD/DVD media info.
   *
   * @return Media information.
   */

  public MediaInfoProcessObject getMediaInfo() {

    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return new MediaInfoProcessObject();
    }

    MediaInfoParser infoParser = new MediaInfoParser();
    ProcessObject infoResult =
        ProcessManager.executeProcess("./getMediaInfo.sh", infoParser);
    MediaInfoProcessObject mediaInfo;
    // A command that cannot run gives a plain ProcessObject. It is wrapped here so this method
    // never returns null.
    if (infoResult instanceof MediaInfoProcessObject) {
      mediaInfo = (MediaInfoProcessObject) infoResult;
    } else {
      mediaInfo = new MediaInfoProcessObject();
      mediaInfo.setErrorMessage(infoResult.getErrorMessage());
    }

    if (infoResult.getStatus() != 0) {
      _log.warn(mediaInfo.getErrorMessage());
      infoParser.parseLine(mediaInfo.getErrorMessage(),
          mediaInfo); // set error types
    } else {
      // Free space is queried only for these two media types. Other media get no free-space query.
      if ((mediaInfo.getMediaType() == MediaInfoProcessObject.MT_DVD_PLUS_RW) ||
          (mediaInfo.getMediaType() == MediaInfoProcessObject.MT_BD_MINUS_RE)) {
        // query the free blocks left on the media

        MediaSpaceParser spaceParser = new MediaSpaceParser();
        ProcessObject spaceResult =
            ProcessManager.executeProcess("./getMediaSpace.sh", spaceParser);
        if (spaceResult.getStatus() != 0) {
          _log.warn(spaceResult.getErrorMessage());
          // A failed space query reports no free space.
          mediaInfo.setFreeSpace(0L);
        } else {
          MediaSpaceProcessObject mediaSpace = (MediaSpaceProcessObject) spaceResult;
          long sc;

          sc = mediaSpace.getFreeBlocks();

          // keep 300000 blocks (about 600MB) in reserve
          sc = sc - 300000;

          long freeSpace = 0;

          if (sc > 0) {
            // Free space keeps 300000 blocks of 2048 bytes in reserve. For example, 1,000,000 free
            // blocks give (1,000,000 - 300,000) * 2048 = 1,433,600,000 bytes, and 300000 or fewer
            // free blocks give 0.
            freeSpace = sc * 2048; // freeblocks * 2048
          }

          mediaInfo.setFreeSpace(freeSpace);
        }
      }
    }

    _log.debug(mediaInfo.toString());

    return mediaInfo;
  }

  /**
   * Set the system time.
   *
   * @param date New date
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void setDate(Date date) throws SettingsUpdateException {
    // Builds MMDDhhmm, then the year, then .ss, using the default time zone. For example, month 3,
    // day 7 at 09:05:03 gives "03070905", then the four-digit year, then ".03".
    StringBuffer dateStr = new StringBuffer(20);

    Calendar calendar = Calendar.getInstance();
    int value;

    calendar.setTime(date);

    // month
    value = calendar.get(Calendar.MONTH) + 1;
    // Calendar months start at 0, hence the + 1.
    dateStr.append((value < 10) ? "0" + value : "" + value);

    // day
    value = calendar.get(Calendar.DAY_OF_MONTH);
    dateStr.append((value < 10) ? "0" + value : "" + value);

    // hour
    value = calendar.get(Calendar.HOUR_OF_DAY);
    dateStr.append((value < 10) ? "0" + value : "" + value);

    // minute
    value = calendar.get(Calendar.MINUTE);
    dateStr.append((value < 10) ? "0" + value : "" + value);

    // year
    value = calendar.get(Calendar.YEAR);
    dateStr.append(value + ".");

    // second
    value = calendar.get(Calendar.SECOND);
    dateStr.append((value < 10) ? "0" + value : "" + value);

    // set the date to the system time and write to the hardware clock

    _log.info("execing trSetDate " + dateStr);

    // The date is appended to the script name and passed as one command string.
    doNoParseExec("./trSetDate.sh " + dateStr);
  }

  /**
   * Get the time zone.
   *
   * @return Returns the time zone.
   */

  public String getTimeZone() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return "Australia/Sydney";
    }

    configFileEditor.setFileName(CLOCK_CONFIG_FILE);
    configFileEditor.setConfigFileReader(new ClockFileReader());

    try {
      Map values = configFileEditor.readConfig();
      // Null when the clock file has no ZONE entry.
      return (String) values.get("ZONE");
    } catch (IOException ioe) {
      _log.warn("IOException caught", ioe);
      return null;
    }
  }

  /**
   * Set the time zone on the system.
   *
   * @param timezone New time zone to set.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void setTimeZone(String timezone) throws SettingsUpdateException {
    ProcessObject processObject =
        ProcessManager.executeProcess(
            new String [] {"./trSetTimezone.sh", timezone}, parser);

    if (processObject.getStatus() == 0) {
      _log.info("Set timezone to " + timezone);
    } else {
      _log.warn("timezone setup failed :" + processObject.getErrorMessage());
      throw new SettingsUpdateException("timezone setup failed: " +
          processObject.getErrorMessage());
    }
  }

  /**
   * Get the valid time zones for this system.
   *
   * @return List of valid time zones sorted in name order.
   */

  public List getValidTimeZones() {
    List zoneList = null;

    configFileEditor.setFileName(ZONE_TAB_CONFIG_FILE);
    configFileEditor.setConfigFileReader(new ZonetabFileReader());
    try {
      Map zones = configFileEditor.readConfig();
      Iterator keys = zones.keySet().iterator();

      zoneList = new ArrayList(zones.size());

      while (keys.hasNext()) {
        String zone = (String) keys.next();
        String description = (String) zones.get(zone);

        zoneList.add(new TimeZoneData(zone, description));
      }
    } catch (IOException ioe) {
      _log.warn("IOException caught", ioe);
    }

    if (zoneList != null) {
      // Sorting needs TimeZoneData to be Comparable. The list is null when the zone file cannot be
      // read.
      Collections.sort(zoneList); // sorted in name order
    }

    return zoneList;
  }

  /**
   * Get the list of time servers
   *
   * @return Returns the list of time servers.
   */

  public List getNtpServers() {
    configFileEditor.setFileName(NTP_CONFIG_FILE);
    configFileEditor.setConfigFileReader(new NtpFileReader());

    try {
      Map configFileData = configFileEditor.readConfig();

      // The method never returns null. A missing server entry or a failed read gives an empty
      // list.
      List servers = (List) configFileData.get(NtpFileReader.SERVER);

      if (servers != null) {
        return servers;
      }
      _log.warn("now data found fpr ntp server config");
    } catch (IOException ioe) {
      _log.warn("IOException caught", ioe);
    }

    _log.warn("now data found fpr ntp server config");
    return new ArrayList(0); // return empty list;
  }

  /**
   * Set the list of time servers.
   *
   * @param servers List of time servers.
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */
  public void setNtpServers(List servers) throws SettingsUpdateException {
    configFileEditor.setFileName(NTP_CONFIG_FILE);
    configFileEditor.setConfigFileWriter(new NtpFileWriter(servers));
    configFileEditor.writeConfig();

    // set the date to the system
    String [] ntpdCmd = new String [] {"/usr/sbin/ntpd", "-q"};
    // ntpd -q sets the clock once and exits. If it fails, the new server list is already written.
    doNoParseExec(ntpdCmd);
  }


  /**
   * Get card info for the required card using the pciSlotId given.
   *
   * @param pciSlotId PCI slot id to locate required card
   * @return Returns the info on the card.
   */

  public CardScanProcessObject getISDNCard(String pciSlotId) {
    CardScanParser parser = new CardScanParser(pciSlotId);
    return scanCards(parser);
  }

  /**
   * Get all installed ISDN cards.
   *
   * @return Returns the card info for all installed cards.
   */

  public CardScanProcessObject getISDNCards() {
    CardScanParser parser = new CardScanParser();
    return scanCards(parser);
  }

  /**
   * Runs CardScan with the given parser. If it cannot run, the result holds its error message
   * and status.
   */
  private CardScanProcessObject scanCards(CardScanParser parser) {
    String [] cmdLine = new String [] {"./CardScan"};
    ProcessObject result = ProcessManager.executeProcess(cmdLine, parser);
    CardScanProcessObject processObject;
    // Status and message are copied into a CardScanProcessObject, so callers always get that type.
    if (result instanceof CardScanProcessObject) {
      processObject = (CardScanProcessObject) result;
    } else {
      processObject = new CardScanProcessObject();
      processObject.setErrorMessage(result.getErrorMessage());
      processObject.setStatus(result.getStatus());
    }
    return processObject; // status is left to the caller
  }

  /**
   * Execute the given command and check the return status.
   *
   * @param command command to run
   * @throws com.talnetix.base.exception.SettingsUpdateException if anything went wrong.
   */

  protected void doNoParseExec(String command) throws SettingsUpdateException {
    ProcessObject processObject = ProcessManager.executeProcess(command, parser);

    // This clears any error string a caller set before the run, so that string applies to this one
    // run only.
    parser.setErrorString(null);
    if (processObject.getStatus() == 0) {
      _log.debug(command + " succeeeded");
      return;
    }
    _log.warn(command + " failed: " + processObject.getErrorMessage());
    throw new SettingsUpdateException(processObject.getErrorMessage());
  }

  /**
   * Execute the given command and check the return status.
   *
   * @param command command to run
   * @throws com.talnetix.base.exception.SettingsUpdateException if anything went wrong.
   */

  protected void doNoParseExec(String [] command) throws SettingsUpdateException {
    ProcessObject processObject = ProcessManager.executeProcess(command, parser);

    parser.setErrorString(null);
    if (processObject.getStatus() == 0) {
      _log.debug(command + " succeeeded");
      return;
    }
    _log.warn(command + " failed: " + processObject.getErrorMessage());
    throw new SettingsUpdateException(processObject.getErrorMessage());
  }

    /*
      * same as above but doesn't issue warning message on failure.
      */

  protected void doNoParseExecNoWarn(String command) throws SettingsUpdateException {
    // Same as doNoParseExec, but a failure logs at info level. It still throws.
    ProcessObject processObject = ProcessManager.executeProcess(command, parser);

    parser.setErrorString(null);
    if (processObject.getStatus() == 0) {
      _log.debug(command + " succeeeded");
      return;
    }
    _log.info(command + " failed: " + processObject.getErrorMessage());
    throw new SettingsUpdateException(processObject.getErrorMessage());
  }

  // ***** service runlevel configuration *****
  //  turn service off for runlevels 3, 4 and 5
  public void disableService(String service) throws SettingsUpdateException {
    String [] cmd = new String [] {"/sbin/chkconfig", "--level", "345", service, "off"};
    doNoParseExec(cmd);
  }

  //  turn service on for runlevels 3, 4 and 5
  public void enableService(String service) throws SettingsUpdateException {
    String [] cmd = new String [] {"/sbin/chkconfig", "--level", "345", service, "on"};
    doNoParseExec(cmd);
  }

  // run an action on an init.d service script
  public void initdService(String service, String action)
      throws SettingsUpdateException {
    // Used only in log messages. The process gets the script path and the action as separate
    // arguments.
    String cmd = "/etc/init.d/" + service + " " + action;

    ProcessObject processObject = ProcessManager.executeProcess(
        new String [] {"/etc/init.d/" + service, action}, parser);

    parser.setErrorString(FAILED);
    if (processObject.getStatus() == 0) {
      _log.info(cmd + " succeeeded");
      return;
    }
    _log.warn(cmd + " failed (status=" + processObject.getStatus() +
        "): " + processObject.getErrorMessage());
    throw new SettingsUpdateException(processObject.getErrorMessage());
  }

  public SMBShareInfo getSMBShareInfo() {
    try {
      configFileEditor.setFileName(FSTAB_CONFIG_FILE);
      configFileEditor.setConfigFileReader(new FstabFileReader());
      Map values = configFileEditor.readConfig();

      configFileEditor.setFileName(CREDENTIALS_CONFIG_FILE);
      configFileEditor.setConfigFileReader(new CredentialsFileReader());

      // The credentials values are merged over the fstab values, so a key found in both takes the
      // credentials value. If either read fails, the method returns null.
      values.putAll(configFileEditor.readConfig());

      // Store the data from the values into a SMB share info
      return SMBShareInfo.create(values);
    } catch (IOException ioe) {
      _log.warn("IOException caught ", ioe);
      _log.warn("no data found for smb params config");
      return null;
    }
  }

  public void removeAllCalls() {
    String cmd = "./removeAllCalls.sh";
    try {
      doNoParseExec(cmd);
    } catch (SettingsUpdateException e) {
      // failure is already logged
    }
  }

  /**
   * Write the SMB share info to the credentials and fstab files.
   * A null info removes the credentials file.
   *
   * @param info SMB Share Info
   * @throws com.talnetix.base.exception.SettingsUpdateException Thrown if there is any problem.
   */

  public void setSMBShareInfo(SMBShareInfo info)
      throws SettingsUpdateException {
    // A null info deletes the credentials file, and fstab is still rewritten below with that null
    // info.
    if (info == null) {
      _log.info("Removing smb share info from " + FSTAB_CONFIG_FILE);
      new File(CREDENTIALS_CONFIG_FILE).delete();
    } else {
      // Send smb UserName & Password to Credentials file
      configFileEditor.setFileName(CREDENTIALS_CONFIG_FILE);
      configFileEditor.setComment(null);
      CredentialsFileWriter credFileWriter =
          new CredentialsFileWriter(info.getUser(), info.getPassword());

      configFileEditor.setConfigFileWriter(credFileWriter);
      configFileEditor.writeConfig();
    }

    File fstab = new File(FSTAB_CONFIG_FILE);
    // fstab is written to a .tmp file first and then renamed over the original, so a failed write
    // leaves the original fstab in place.
    File fstabTmp = new File(FSTAB_CONFIG_FILE + ".tmp");

    // send all line entries to the fstab Writier.
    FstabFileWriter fstabWriter = new FstabFileWriter(fstab, info);
    // Comments are turned off for both files and set back to "#" only after a successful rename.
    // If a write or the rename fails, the shared editor is left with no comment.
    configFileEditor.setComment(null);
    configFileEditor.setFileName(FSTAB_CONFIG_FILE + ".tmp");
    configFileEditor.setConfigFileWriter(fstabWriter);
    configFileEditor.writeConfig();

    if (fstabTmp.renameTo(fstab)) {
      _log.info("Wrote " + fstab);
      configFileEditor.setComment("#");  //restore comment
    } else {
      throw new SettingsUpdateException("rename failed: ("
          + fstabTmp + " -> " + fstab + ")");
    }

  }

  /**
   * Mount the NFS share at the mount point given.
   *
   * @param	remoteNsPath	Remote path of the share
   * @param	localNsPath	Local mount path for share
   */

  public void mountNfsShare(String remoteNsPath, String localNsPath)
      throws SettingsUpdateException {

    String [] cmdLine =
        new String [] {"/bin/mount",
          "-t", "nfs",
          "-o", "async,rw",
          remoteNsPath,
          localNsPath};
    MountShareParser parser = new MountShareParser();
    ProcessObject processObject =
        ProcessManager.executeProcess(cmdLine, parser);

    if (processObject.getStatus() != 0) {
      // The parser may leave no message, so one is built from the status. For example, status 32
      // gives "Mount failed with error code 32."
      if (processObject.getErrorMessage() == null) {
        String error =
            new String("Mount failed with error code " +
                processObject.getStatus() + ".");
        processObject.setErrorMessage(error);
      }
      _log.warn("Mount failed: " + processObject.getErrorMessage());
      throw new SettingsUpdateException(processObject.getErrorMessage());
    }
  } //end of mountNfsShare

  /**
   * Mount the Windows share at the mount point given.
   *
   * @param	remoteNsPath	Remote path of the share
   * @param	localNsPath	Local mount path for share
   * @param	nsUser			Windows LAN user name
   * @param	nsPassword	Password for the user name
   */

  public void mountWinShare(String remoteNsPath, String localNsPath,
                            String nsUser, String nsPassword) throws SettingsUpdateException {

    // The user and password go into the comma-separated -o option list, so a comma in either would
    // split off another mount option.
    String credentialsParam = new String("uid=root,rw,username="
        + nsUser + ",password=" + nsPassword);
    String [] cmdLine =
        new String [] {"/bin/mount",
          "-t", "cifs",
          "-o", credentialsParam,
          remoteNsPath,
          localNsPath};
    MountShareParser parser = new MountShareParser();
    ProcessObject processObject =
        ProcessManager.executeProcess(cmdLine, parser);
    if (processObject.getStatus() != 0) {
      if (processObject.getErrorMessage() == null) {
        String error =
            new String("Mount failed with error code " +
                processObject.getStatus() + ".");
        processObject.setErrorMessage(error);
      }
      _log.warn("Mount failed: " +
          processObject.getErrorMessage());
      throw new SettingsUpdateException(processObject.getErrorMessage());
    }

  } //end of mountWinShare


  /**
   * Un-mount the share identified by its local path.
   *
   * Warning: if the share is in use this command will not complete.
   *			It is expected that users will fix in-use shares
   *			or un-plug the media to allow un-mounting to complete.
   */

  public void unMountShare(String localNsPath) throws SettingsUpdateException {
    String [] cmd = new String [] {"umount", localNsPath};
    doNoParseExec(cmd);
  } //end of unMountShare

  /**
   * Get the current share information for the given mount point.
   *
   * @param	path	Local path of mount point to get.
   *
   * @return Returns object containing share info.
   */

  public NetworkShareProcessObject getShareInfo(String path) {
    NetworkShareProcessObject processObject = new NetworkShareProcessObject();
    NetworkShareInfoParser parser = new NetworkShareInfoParser();
    String [] cmdLine = new String [] {"/bin/df", path};
    ProcessObject result = ProcessManager.executeProcess(cmdLine, parser);
    // The result is never null. If df cannot run, a fresh object carries the error message, but
    // its status is not copied from the result.
    if (result instanceof NetworkShareProcessObject) {
      processObject = (NetworkShareProcessObject) result;
    } else {
      processObject.setErrorMessage(result.getErrorMessage());
    }
    if (result.getStatus() != 0) {
      _log.warn("Failed to get info on share: " + path);
    }
    return processObject;
  } //end of getShareInfo


  /**
   * Burns the settings to CD.
   *
   */
  public void burnSettingsCD()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    doNoParseExec("./burnSettingsCD.sh");
  }

  public void burnSettingsDVD()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    doNoParseExec("./burnSettingsDVD.sh");
  }

  /**
   * Loads the settings by running loadSettings.sh.
   */
  public void loadSettings()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }

    doNoParseExec("./loadSettings.sh");
  }

  /**
   * Mounts the disc at DVD_MOUNT_POINT, unmounting it first.
   */
  public void mountDisc()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }
    try {
      // Unmount first and ignore any failure, since mountDisc expects this to fail when nothing is
      // mounted.
      unMountDisc();
    } catch (SettingsUpdateException e) {}

    // Given only a mount point, mount takes the device and options from fstab.
    String cmd = "mount " + DVD_MOUNT_POINT;
    doNoParseExec(cmd);
  }

  /**
   * UnMounts the disc (cd or dvd) mounted at DVD_MOUNT_POINT.
   */
  public void unMountDisc()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (os.equals("linux")) {
      String cmd = "umount " + DVD_MOUNT_POINT;
      // Uses the no-warn variant because mountDisc calls this before every mount and ignores its
      // failure.
      doNoParseExecNoWarn(cmd);
    }
  }

  /**
   * Burns a CD by running burnCD.sh.
   */

  public void burnCD()
      throws SettingsUpdateException {
    doNoParseExec("." + File.separator + "burnCD.sh");
  }

  /**
   * Burns a DVD by running burnDVD.sh.
   */
  public void burnDVD()
      throws SettingsUpdateException {
    doNoParseExec("." + File.separator + "burnDVD.sh");
  }

  /**
   * @return true if the drive was locked or the system is not linux
   */
  public boolean lockCDDrawSync() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    boolean ok = true;

    if (os.equals("linux")) {
      String command = "." + File.separator + "cd-lock /dev/dvd";

      ProcessObject processObject =
          ProcessManager.executeProcess(command, parser);

      parser.setErrorString(null);

      // Off linux, ok stays true.
      ok = (processObject.getStatus() == 0);
    }

    return ok;
  }

  /**
   * @return always true
   */
  public boolean unlockCDDrawSync() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (os.equals("linux")) {
      String command = "." + File.separator + "cd-unlock /dev/dvd";

      ProcessManager.executeProcess(command, parser);

      parser.setErrorString(null);
    }

    return true;
  }

  public void lockCDDraw() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (os.equals("linux")) {
      // Runs in a separate thread and returns at once. The result is not checked, and the thread
      // uses the shared parser.
      Thread t = new Thread() {
        public void run() {
          String command = "." + File.separator + "cd-lock /dev/dvd";
          ProcessManager.executeProcess(command, parser);
          parser.setErrorString(null);
        }
      };
      t.start();
    }
  }

  public void unlockCDDraw() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");
    if (os.equals("linux")) {
      Thread t = new Thread() {
        public void run() {
          String command = "." + File.separator + "cd-unlock /dev/dvd";
          ProcessManager.executeProcess(command, parser);
          parser.setErrorString(null);
        }
      };
      t.start();
    }
  }

  /**
   * Mounts the USB drive at USB_MOUNT_POINT, unmounting it first.
   */
  public void mountUSB()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (!os.equals("linux")) {
      return;
    }
    try {
      // Unmount first and ignore any failure, as in mountDisc.
      unMountUSB();
    } catch (SettingsUpdateException e) {}

    String cmd = "mount " + USB_MOUNT_POINT;
    doNoParseExec(cmd);
  }

  /**
   * UnMounts the USB .
   */
  public void unMountUSB()
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");

    if (os.equals("linux")) {
      String cmd = "umount " + USB_MOUNT_POINT;
      // Uses the no-warn variant because mountUSB calls this before every mount and ignores its
      // failure.
      doNoParseExecNoWarn(cmd);
    }
  }

  /**
   * @return always true
   */
  public boolean zipSettings() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");
    if (os.equals("linux")) {
      String command = "." + File.separator + "zipSettings.sh";
      // The status is ignored, and the method always returns true.
      ProcessManager.executeProcess(command, parser);
      parser.setErrorString(null);
    }
    return true;
  }

  /**
   * @return always true
   */
  public boolean unzipSettings() {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");
    if (os.equals("linux")) {
      String command = "." + File.separator + "unzipSettings.sh";
      ProcessManager.executeProcess(command, parser);
      parser.setErrorString(null);
    }
    return true;
  }

  public void setDialupPassword(String password)
      throws SettingsUpdateException {
    // linux only
    String os = Environment.getInstance().getProperty(
        "os", "linux");
    if (!os.equals("linux")) {
      return;
    }
    // pass the password as a separate argument so it is not written to the log
    doNoParseExec(new String [] {"." + File.separator + "changeDialupPassword.sh",
        password});
  }

  public void updateHostsFile(String hostname, String ipAddress)
      throws SettingsUpdateException {
    FileWriter writer;
    try {
      // Overwrites /etc/hosts with only the localhost line and, for a non-blank hostname, one
      // "ipAddress<TAB>hostname" line. Every other entry is lost.
      writer = new FileWriter("/etc/hosts", false);
      BufferedWriter bufWriter = new BufferedWriter(writer);

      bufWriter.write("# Do not remove the following line, or various programs");
      bufWriter.newLine();
      bufWriter.write("# that require network functionality will fail.");
      bufWriter.newLine();
      bufWriter.write("127.0.0.1\tlocalhost.localdomain\tlocalhost");
      bufWriter.newLine();
      // ipAddress must not be null when a hostname is given, because Writer.write(null) throws
      // NullPointerException.
      if ((hostname != null) && (!(hostname.trim().equals("")))) {
        bufWriter.write(ipAddress);
        bufWriter.write("\t");
        bufWriter.write(hostname);
        bufWriter.newLine();
      }

      bufWriter.close();
      writer.close();
    } catch (IOException e) {
      throw new SettingsUpdateException("Cannot update /etc/hosts " +
          e.getMessage());
    }
  }

  public void removeEmptyDirectories()
      throws SettingsUpdateException {
    doNoParseExec("." + File.separator + "removeEmptyDirs.sh");
  }

  public void findAllTRCFiles(String baseDir)
      throws SettingsUpdateException {
    doNoParseExec(new String [] {"." + File.separator + "findAllTRCFiles.sh", baseDir});
  }

  public void eraseDVD()
      throws SettingsUpdateException {
    doNoParseExec("." + File.separator + "eraseDVD.sh");
  }

  public void eraseCD()
      throws SettingsUpdateException {
    doNoParseExec("." + File.separator + "eraseCD.sh");
  }

  protected boolean copyFile(File source, File destination) {
    byte buf[] = new byte[1024];
    int i = 0;

    try {
      FileInputStream fis = new FileInputStream(source);
      FileOutputStream fos = new FileOutputStream(destination);

      // Each pass writes only the i bytes that read returned. The destination is overwritten, and
      // a failure part way through leaves a partial copy.
      while ((i = fis.read(buf)) != -1) {
        fos.write(buf, 0, i);
      }

      fis.close();
      fos.close();
    } catch (IOException ioe) {
      _log.warn("Failed to copy " + source + " to " + destination);
      return false;
    }

    return true;
  }

  public String getTimeZoneDataVersion() {
    String os = Environment.getInstance().getProperty(
        "os", "linux");
    if (!os.equals("linux")) {
      return ""; // return empty string
    }
    SingleStringParser parser = new SingleStringParser();

    // The \\n reaches rpm as a backslash and n, which the rpm query format turns into a newline.
    String [] cmdLine =
        new String [] {"/bin/rpm", "-q", "--qf", "%{VERSION}\\n", "tzdata"};

    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);

    // An empty string on failure, the same as off linux.
    String version = "";
    if (processObject.getStatus() == 0) {
      version = processObject.getOutput();
    }
    _log.debug("Time Zone Data version = " + version);
    return version;
  }

  public static void main(String[] args) throws java.io.IOException {
    // Hands the singleton to CmdLine.
    new CmdLine(SystemInfo.getInstance());
  }

}
