/*
 * Builds the option lists for the embedded UI's choice fields. Most methods return rows of {stored
 * value, display label}, and a few return plain label or number lists. Labels come from Messages
 * lookups, from the toString of a settings type's entries, or from a number padded and passed
 * through StringUtils.printf into a message pattern. Every call builds a new array, so a caller
 * can change what it gets back without touching later results. getIP_ADDRESSES and
 * getLAN_SNIFFER_NAME read live interface data from SystemInfo, and getTimeZoneList reads
 * Environment properties; TIME_ZONE_AREAS is the only static state.
 */
package com.talnetix.app.embeddedui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.BeepType;
import com.talnetix.base.settings.ChannelType;
import com.talnetix.base.settings.ISDNCountryCodeType;
import com.talnetix.base.settings.ISDNDialPlanType;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNLineCodeType;
import com.talnetix.base.settings.ISDNLineFrameType;
import com.talnetix.base.settings.ISDNProtocolType;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.ReplicaType;
import com.talnetix.base.settings.RtpType;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.base.settings.VrpAddressType;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.StringUtils;

import java.util.StringTokenizer;

/**
 * Holds only static members, so callers use it without an instance.
 */
public class EmbedConstants 
{
  /*** MODEL_TYPES ***/
  public static String[][] getMODEL_TYPE() 
  {
    // Codes "0" to "10" are paired with the same message keys that getMODEL_LIST uses in the same
    // order, so the label at position i of the list belongs to code i here.
    return new String[][] { {"0", Messages.getString("EmbedConstants.0")},
                            {"1", Messages.getString("EmbedConstants.1")},
                            {"2", Messages.getString("EmbedConstants.2")},
                            {"3", Messages.getString("EmbedConstants.3")},
                            {"4", Messages.getString("EmbedConstants.4")},
                            {"5", Messages.getString("EmbedConstants.5")},
                            {"6", Messages.getString("EmbedConstants.6")},
                            {"7", Messages.getString("EmbedConstants.7")},
                            {"8", Messages.getString("EmbedConstants.8")},
                            {"9", Messages.getString("EmbedConstants.9")},
                            {"10", Messages.getString("EmbedConstants.10")} };
  }
  
  /**
   * Gives labels only; because the order matches getMODEL_TYPE, a selected index converted to a
   * string gives the model code, e.g. index 3 gives "3".
   */
  public static String[] getMODEL_LIST() 
  {
    return new String[] { Messages.getString("EmbedConstants.0"),
                          Messages.getString("EmbedConstants.1"),
                          Messages.getString("EmbedConstants.2"),
                          Messages.getString("EmbedConstants.3"),
                          Messages.getString("EmbedConstants.4"),
                          Messages.getString("EmbedConstants.5"),
                          Messages.getString("EmbedConstants.6"),
                          Messages.getString("EmbedConstants.7"),
                          Messages.getString("EmbedConstants.8"),
                          Messages.getString("EmbedConstants.9"),
                          Messages.getString("EmbedConstants.10") };
  }
  
  public static String[][] getMONITOR_TYPE() 
  {
    // On is stored as "1" and Off as "2", so neither value is "0".
    return new String[][] { {"1", Messages.getString("EmbedConstants.On_2")},
                            {"2", Messages.getString("EmbedConstants.Off_4")} };
  }
 
  public static String[][] getREMAINDER_THRESHOLD() 
  {
    // The stored value is the fill percentage itself, e.g. "75" for the 75% label.
    return new String[][] { {"50", Messages.getString("EmbedConstants.When_50%_full_6")},
                            {"75", Messages.getString("EmbedConstants.When_75%_full_8")},
                            {"90", Messages.getString("EmbedConstants.When_90%_full_10")} };
  }
  
  /**
   * Returns "1" to "99", 99 entries; the loop starts at 1, so it writes slot i - 1: intervals[0]
   * is "1" and intervals[98] is "99".
   */
  public static String[] getINTERVAL() 
  {
    String intervals[] = new String[99];
    for (int i = 1; i < 100; i++) 
    {
       intervals[i - 1] = String.valueOf(i);
    }
    return intervals;
  }
  
  public static String getANY() 
  {
    // Returns a single label, not a value/label pair.
    return Messages.getString("EmbedConstants.9999_31");
  }
  
  public static String[][] getTAG_UNTAG() 
  {
    // Tagged is stored as "1" and is listed first, ahead of untagged "0".
    return new String[][] { {"1", Messages.getString("EmbedConstants.Tagged_Only_34")},
                            {"0", Messages.getString("EmbedConstants.Untag_Only_36")} };
  }
  
  public static String[][] getCALL_DIRECTION() 
  {
    return new String[][] { {"0", Messages.getString("EmbedConstants.Class_Incoming")},
                            {"1", Messages.getString("EmbedConstants.Class_Outgoing")},
                            {"2", Messages.getString("EmbedConstants.Class_Internal")},
                            {"3", Messages.getString("EmbedConstants.Class_Unknown")} };
  }
  
  /**
   * Produces 999 three-digit IDs from "001" to "999", with entry i holding i + 1.
   */
  public static String[] getRecorderIDs() 
  {
    String[] recorderIDs = new String[999];
    for (int i = 0; i < 999; i++) 
    {
      String val = String.valueOf(i + 1);
      // The two checks run in order: "5" becomes "005", which has length 3, so the second check
      // leaves it alone; "42" skips the first check and becomes "042"; "123" is untouched.
      if (val.length() == 1)
        val = "00" + val;
      if (val.length() == 2)
        val = "0" + val;
      recorderIDs[i] = val;
    }
    return recorderIDs;
  }
  
  public static String[][] getMIN_CALL_LENGTH() 
  {
    // 21 rows: row 0 is the "0" / ignore choice, and rows 1 to 20 hold whole seconds.
    String[][] MIN_CALL_LENGTH = new String[21][2];
    MIN_CALL_LENGTH[0][0] = String.valueOf(0);
    MIN_CALL_LENGTH[0][1] = Messages.getString("EmbedConstants.Ignore_88");
    for (int i = 1; i <= 20; i++) 
    {
      String val = String.valueOf(i);
      // Only the label copy is padded, so i = 7 stores "7" but shows "07"; i = 15 stores and shows
      // "15".
      String val1 = val;
      if (val1.length() == 1)
        val1 = "0" + val1;
      MIN_CALL_LENGTH[i][0] = val;
      MIN_CALL_LENGTH[i][1] = StringUtils.printf(Messages.getString("EmbedConstants.%s_Secs_44"), val1);
    }
    return MIN_CALL_LENGTH;
  }
  
  public static String[][] getMAX_CALL_LENGTH() 
  {     
    // 150 rows: the stored value is seconds, while the label shows minutes padded to three digits;
    // i = 0 gives value "60" and label from "001", and i = 149 gives "9000" and "150".
    String[][] MAX_CALL_LENGTH = new String[150][2];
    for (int i = 0; i < 150; i++) 
    {
      int seconds = 60 * (i + 1);
      String val = String.valueOf(i + 1);
      if (val.length() == 1)
        val = "00" + val;
      if (val.length() == 2)
        val = "0" + val;
      MAX_CALL_LENGTH[i][0] = String.valueOf(seconds);
      MAX_CALL_LENGTH[i][1] = StringUtils.printf(Messages.getString("EmbedConstants.%s_Mins_45"), val);
    }
    return MAX_CALL_LENGTH;
  }

  public static String[][] getMAX_CALL_LIFETIME() 
  {
    // 25 rows: row 0 stores "0" with the ignore label, and rows 1 to 24 store the month count
    // unpadded, with a two-digit label such as "03".
    String[][] MAX_CALL_LIFETIME = new String[25][2];
    MAX_CALL_LIFETIME[0][0] = String.valueOf(0);
    MAX_CALL_LIFETIME[0][1] = Messages.getString("EmbedConstants.Ignore_88");
    for (int i = 1; i < 25; i++) 
    {
      String val = String.valueOf(i);
      if (val.length() == 1)
        val = "0" + val;
      MAX_CALL_LIFETIME[i][0] = String.valueOf(i);
      MAX_CALL_LIFETIME[i][1] = StringUtils.printf(Messages.getString("EmbedConstants.%s_Months_46"), val);
    }
    return MAX_CALL_LIFETIME;
  }

  public static String[][] getVOX_TIMEOUT() 
  {
    // 14 rows covering 2 to 15 seconds: i = 0 stores "2" labelled "02", and i = 13 stores "15"
    // labelled "15".
    String[][] VOX_TIMEOUT = new String[14][2];
    for (int i = 0; i < 14; i++) 
    {
      String val = String.valueOf((i + 2));
      if (val.length() == 1)
        val = "0" + val;
      VOX_TIMEOUT[i][0] = String.valueOf(i + 2);
      VOX_TIMEOUT[i][1] = StringUtils.printf(Messages.getString("EmbedConstants.%s_Secs_44"), val);
    }
    return VOX_TIMEOUT;
  }

  public static String[][] getTRIGGER_TYPE() 
  {
    // One row per entry of TriggerType.types, in array order: the value is getType() as a decimal
    // string and the label is the entry's toString. The other type-backed getters below follow the
    // same pattern.
    String[][] TRIGGER_TYPE = new String[TriggerType.types.length][2];
    for (int i = 0; i < TriggerType.types.length; i++) 
    {
      TriggerType tp = TriggerType.types[i];
      TRIGGER_TYPE[i][0] = String.valueOf(tp.getType());
      TRIGGER_TYPE[i][1] = tp.toString();
    }
    return TRIGGER_TYPE;
  }

  public static String[][] getBEEP_TYPE() 
  {
    // Same pattern over BeepType.types; the row count follows the array's length.
    String[][] BEEP_TYPE = new String[BeepType.types.length][2];
    for (int i = 0; i < BeepType.types.length; i++) 
    {
      BeepType bt = BeepType.types[i];
      BEEP_TYPE[i][0] = String.valueOf(bt.getType());
      BEEP_TYPE[i][1] = bt.toString();
    }
    return BEEP_TYPE;
  }

  public static String[][] getROD_MODE_TYPE() 
  {
    // Same pattern over RODModeType.types.
    String[][] ROD_MODE_TYPE = new String[RODModeType.types.length][2];
    for (int i = 0; i < RODModeType.types.length; i++) 
    {
      RODModeType mt = RODModeType.types[i];
      ROD_MODE_TYPE[i][0] = String.valueOf(mt.getType());
      ROD_MODE_TYPE[i][1] = mt.toString();
    }
    return ROD_MODE_TYPE;
  }

  /**
   * A public, mutable array; getTIME_ZONES reads it directly on each call, so changing its
   * elements changes the areas offered from then on.
   */
  public static String[] TIME_ZONE_AREAS = {"Africa", "America", "Antarctica", "Arctic", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific"};

  /**
   * The stored value is the area name itself, and the label is looked up under "EmbedConstants."
   * plus that name, e.g. "EmbedConstants.Europe".
   */
  public static String[][] getTIME_ZONES() 
  {
    String[] list = TIME_ZONE_AREAS;
    String[][] TIME_ZONES = new String[list.length][2];
    for (int i = 0; i < list.length; i++) 
    {
      TIME_ZONES[i][0] = list[i];
      TIME_ZONES[i][1] = Messages.getString("EmbedConstants." + list[i]);
    }
    return TIME_ZONES;
  }
  
  /**
   * Reads the property "time_zones_" + area, e.g. "time_zones_Asia", and splits it on '%'.
   * StringTokenizer drops empty tokens, so "a%%b" yields two zones. If the property lookup returns
   * null, the StringTokenizer constructor throws NullPointerException.
   */
  public static String[] getTimeZoneList(String area) 
  {
    String zones = Environment.getInstance().getProperty("time_zones_" + area);
    StringTokenizer st = new StringTokenizer(zones, "%");
    // countTokens sizes the array before any token is taken, so the loop consumes exactly that
    // many tokens.
    String[] list = new String[st.countTokens()];
    for (int i = 0; i < list.length; i++) 
    {      
      list[i] = st.nextToken();      
    }
    return list;
  }

  public static String[] getMAX_SESSION() 
  {
    // 100 entries, "0" to "99", so each index equals its value.
    String[] MAX_SESSION = new String[100];
    for (int i = 0; i < 100; i++) 
    {
      MAX_SESSION[i] = String.valueOf(i);
    }
    return MAX_SESSION;
  }
  
  public static String[][] getSESSION_DURATION() 
  {
    // Values are seconds: 1800 is 30 × 60, and 9000 is 150 × 60 for two and a half hours.
    return new String[][] { {"1800", Messages.getString("EmbedConstants.30_minutes_64")},
                            {"3600", Messages.getString("EmbedConstants.1_hour_66")},
                            {"5400", Messages.getString("EmbedConstants.1_hour_30_minutes_68")},
                            {"7200", Messages.getString("EmbedConstants.2_hours_70")},
                            {"9000", Messages.getString("EmbedConstants.2_hours_30_minutes_72")} };
  }  
  
  public static String[][] getARCHIVE_DEVICE_TYPES() 
  {
    // Same pattern over ArchiveDeviceType.types, giving the full device list.
    String[][] ARCHIVE_DEVICE_TYPES = new String[ArchiveDeviceType.types.length][2];
    for (int i = 0; i < ArchiveDeviceType.types.length; i++) 
    {
      ArchiveDeviceType adt = ArchiveDeviceType.types[i];
      ARCHIVE_DEVICE_TYPES[i][0] = String.valueOf(adt.getType());
      ARCHIVE_DEVICE_TYPES[i][1] = adt.toString();
    }
    return ARCHIVE_DEVICE_TYPES;
  }
  
  public static String[][] getBASIC_ARCHIVE_DEVICE_TYPES() 
  {
    // Offers only CD and then USB, in that order, built the same way as the full list.
    String[][] ARCHIVE_DEVICE_TYPES = new String[2][2];
    ArchiveDeviceType adt = ArchiveDeviceType.CD;
    ARCHIVE_DEVICE_TYPES[0][0] = String.valueOf(adt.getType());
    ARCHIVE_DEVICE_TYPES[0][1] = adt.toString();
    adt = ArchiveDeviceType.USB;
    ARCHIVE_DEVICE_TYPES[1][0] = String.valueOf(adt.getType());
    ARCHIVE_DEVICE_TYPES[1][1] = adt.toString();
    
    return ARCHIVE_DEVICE_TYPES;
  }
  
  public static String[][] getARCHIVE_OPTIONS() 
  {
    // Codes 0 to 3 are contiguous here, so row index and code agree.
    return new String[][] { {"0", Messages.getString("ArchiveCallsType.AllCalls_1")},
                            {"1", Messages.getString("ArchiveCallsType.FoundCalls_2")},
                            {"2", Messages.getString("ArchiveCallsType.UnarchivedCalls_3")},
                            {"3", Messages.getString("ArchiveCallsType.TaggedCalls_4")} };
  }
 
  public static String[][] getARCHIVE_OPTIONS_NO_FOUND_CALLS() 
  {
    // Drops code "1"; row 1 now holds code "2", so callers must match on the stored value, not the
    // row index.
    return new String[][] { {"0", Messages.getString("ArchiveCallsType.AllCalls_1")},
                            {"2", Messages.getString("ArchiveCallsType.UnarchivedCalls_3")},
                            {"3", Messages.getString("ArchiveCallsType.TaggedCalls_4")} };
  }
  
  public static String[][] getUSER_ARCHIVE_OPTIONS() 
  {
    // Drops code "2" (unarchived calls), keeping 0, 1 and 3.
    return new String[][] { {"0", Messages.getString("ArchiveCallsType.AllCalls_1")},
                            {"1", Messages.getString("ArchiveCallsType.FoundCalls_2")},
                            {"3", Messages.getString("ArchiveCallsType.TaggedCalls_4")} };
  }
 
  public static String[][] getUSER_ARCHIVE_OPTIONS_NO_FOUND_CALLS() 
  {
    // Only codes "0" and "3" remain.
    return new String[][] { {"0", Messages.getString("ArchiveCallsType.AllCalls_1")},
                            {"3", Messages.getString("ArchiveCallsType.TaggedCalls_4")} };
  }
  
  public static String[][] getARCHIVE_PERIOD_TYPES() 
  {
    // Same pattern over ArchivePeriodType.types.
    String[][] ARCHIVE_PERIOD_TYPES = new String[ArchivePeriodType.types.length][2];
    for (int i = 0; i < ArchivePeriodType.types.length; i++) 
    {
      ArchivePeriodType apt = ArchivePeriodType.types[i];
      ARCHIVE_PERIOD_TYPES[i][0] = String.valueOf(apt.getType());
      ARCHIVE_PERIOD_TYPES[i][1] = apt.toString();
    }
    return ARCHIVE_PERIOD_TYPES;
  }  

  public static String[][] getNETWORK_SHARE_TYPES() 
  {
    // Same pattern over NetworkShareType.types.
    String[][] NETWORK_SHARE_TYPES = new String[NetworkShareType.types.length][2];
    for (int i = 0; i < NetworkShareType.types.length; i++) 
    {
      NetworkShareType nst = NetworkShareType.types[i];
      NETWORK_SHARE_TYPES[i][0] = String.valueOf(nst.getType());
      NETWORK_SHARE_TYPES[i][1] = nst.toString();
    }
    return NETWORK_SHARE_TYPES;
  } 
  
  public static String[][] getCHANNEL_TYPE() 
  {
    // Same pattern over ChannelType.types.
    String[][] CHANNEL_TYPE = new String[ChannelType.types.length][2];
    for (int i = 0; i < ChannelType.types.length; i++) 
    {
      ChannelType ct = ChannelType.types[i];
      CHANNEL_TYPE[i][0] = String.valueOf(ct.getType());
      CHANNEL_TYPE[i][1] = ct.toString();
    }
    return CHANNEL_TYPE;
  }
  
  public static String[][] getSNIFFER_CALL_MANAGER_TYPE() 
  {
    // Same pattern over SnifferCallManagerType.types.
    String[][] SNIFFER_CALL_MANAGER_TYPE = new String[SnifferCallManagerType.types.length][2];
    for (int i = 0; i < SnifferCallManagerType.types.length; i++) 
    {
      SnifferCallManagerType cmt = SnifferCallManagerType.types[i];
      SNIFFER_CALL_MANAGER_TYPE[i][0] = String.valueOf(cmt.getType());
      SNIFFER_CALL_MANAGER_TYPE[i][1] = cmt.toString();
    }
    return SNIFFER_CALL_MANAGER_TYPE;
  }  
  
  public static String[][] getSNIFFER_CLIENT_CONNECTION_TYPE() 
  {
    // Same pattern over SnifferClientConnectionType.types.
    String[][] SNIFFER_CLIENT_CONNECTION_TYPE = new String[SnifferClientConnectionType.types.length][2];
    for (int i = 0; i < SnifferClientConnectionType.types.length; i++) 
    {
      SnifferClientConnectionType cct = SnifferClientConnectionType.types[i];
      SNIFFER_CLIENT_CONNECTION_TYPE[i][0] = String.valueOf(cct.getType());
      SNIFFER_CLIENT_CONNECTION_TYPE[i][1] = cct.toString();
    }
    return SNIFFER_CLIENT_CONNECTION_TYPE;
  }
  
  public static String[][] getSNIFFER_CALL_DURATION() 
  {
    // Holds the same second/label pairs as getSESSION_DURATION, built separately.
    return new String[][] { {"1800", Messages.getString("EmbedConstants.30_minutes_64")},
                            {"3600", Messages.getString("EmbedConstants.1_hour_66")},
                            {"5400", Messages.getString("EmbedConstants.1_hour_30_minutes_68")},
                            {"7200", Messages.getString("EmbedConstants.2_hours_70")},
                            {"9000", Messages.getString("EmbedConstants.2_hours_30_minutes_72")} };
  } 
  
  /**
   * Makes two passes over the whitespace-separated device list from SystemInfo. The first counts
   * interfaces with a non-null address to size the array, and the second fills it. If no interface
   * has an address, the result is a zero-length array, not null.
   */
  public static String[][] getIP_ADDRESSES() 
  {
    String inetDevices = SystemInfo.getInstance().getInetDevices();
    int ipAddressCnt = 0;

    String[][] IP_ADDRESSES = null;
    InetInterface inetInterface;

    for (StringTokenizer st = new StringTokenizer(inetDevices); st.hasMoreTokens(); )
    {
      inetInterface = SystemInfo.getInstance().getInetInterface(st.nextToken());

      if (inetInterface.getIpAddress() != null)
        ipAddressCnt++;
    }
    IP_ADDRESSES = new String[ipAddressCnt][2];

    if (ipAddressCnt > 0)
    {

      int idx = 0;
      for (StringTokenizer st = new StringTokenizer(inetDevices); st.hasMoreTokens(); )
      {
        inetInterface = SystemInfo.getInstance().getInetInterface(st.nextToken());

        String ipAddress = inetInterface.getIpAddress();

        if (ipAddress != null)
        {
          // The stored value is the position among addressed interfaces only: with devices "a b c"
          // where b has no address, a gets "0" and c gets "1".
          IP_ADDRESSES[idx][0] = String.valueOf(idx);
          IP_ADDRESSES[idx][1] = ipAddress;

          idx++;
        }
      }
    }
    return IP_ADDRESSES;
  }

  public static String[][] getISDN_INTERFACE_TYPE()
  {
    // Same pattern over ISDNInterfaceType.types.
    String[][] ISDN_INTERFACE_TYPE = new String[ISDNInterfaceType.types.length][2];
    for (int i = 0; i < ISDNInterfaceType.types.length; i++)
    {
      ISDNInterfaceType iit = ISDNInterfaceType.types[i];
      ISDN_INTERFACE_TYPE[i][0] = String.valueOf(iit.getType());
      ISDN_INTERFACE_TYPE[i][1] = iit.toString();
    }
    return ISDN_INTERFACE_TYPE;
  }
  
  public static String[][] getISDN_LINE_FRAME_TYPE()
  {
    // Same pattern over ISDNLineFrameType.types.
    String[][] ISDN_LINE_FRAME_TYPE = new String[ISDNLineFrameType.types.length][2];
    for (int i = 0; i < ISDNLineFrameType.types.length; i++)
    {
      ISDNLineFrameType lft = ISDNLineFrameType.types[i];
      ISDN_LINE_FRAME_TYPE[i][0] = String.valueOf(lft.getType());
      ISDN_LINE_FRAME_TYPE[i][1] = lft.toString();
    }
    return ISDN_LINE_FRAME_TYPE;
  }
  
  public static String[][] getISDN_LINE_CODE_TYPE()
  {
    // Same pattern over ISDNLineCodeType.types.
    String[][] ISDN_LINE_CODE_TYPE = new String[ISDNLineCodeType.types.length][2];
    for (int i = 0; i < ISDNLineCodeType.types.length; i++)
    {
      ISDNLineCodeType lct = ISDNLineCodeType.types[i];
      ISDN_LINE_CODE_TYPE[i][0] = String.valueOf(lct.getType());
      ISDN_LINE_CODE_TYPE[i][1] = lct.toString();
    }
    return ISDN_LINE_CODE_TYPE;
  }
  
  public static String[][] getISDN_PROTOCOL_TYPE()
  {
    // Same pattern over ISDNProtocolType.types.
    String[][] ISDN_PROTOCOL_TYPE = new String[ISDNProtocolType.types.length][2];
    for (int i = 0; i < ISDNProtocolType.types.length; i++)
    {
      ISDNProtocolType ipt = ISDNProtocolType.types[i];
      ISDN_PROTOCOL_TYPE[i][0] = String.valueOf(ipt.getType());
      ISDN_PROTOCOL_TYPE[i][1] = ipt.toString();
    }
    return ISDN_PROTOCOL_TYPE;
  }
  
  public static String[][] getISDN_DIAL_PLAN_TYPE()
  {
    // Same pattern over ISDNDialPlanType.types.
    String[][] ISDN_DIAL_PLAN_TYPE = new String[ISDNDialPlanType.types.length][2];
    for (int i = 0; i < ISDNDialPlanType.types.length; i++)
    {
      ISDNDialPlanType dpt = ISDNDialPlanType.types[i];
      ISDN_DIAL_PLAN_TYPE[i][0] = String.valueOf(dpt.getType());
      ISDN_DIAL_PLAN_TYPE[i][1] = dpt.toString();
    }
    return ISDN_DIAL_PLAN_TYPE;
  }
  
  public static String[][] getISDN_COUNTRY_CODE_TYPE()
  {
    // Same pattern over ISDNCountryCodeType.types.
    String[][] ISDN_COUNTRY_CODE_TYPE = new String[ISDNCountryCodeType.types.length][2];
    for (int i = 0; i < ISDNCountryCodeType.types.length; i++)
    {
      ISDNCountryCodeType cct = ISDNCountryCodeType.types[i];
      ISDN_COUNTRY_CODE_TYPE[i][0] = String.valueOf(cct.getType());
      ISDN_COUNTRY_CODE_TYPE[i][1] = cct.toString();
    }
    return ISDN_COUNTRY_CODE_TYPE;
  }  
  
  public static String[][] getLAN_CONNECTOR_NAME()
  {
    // A fixed pair of connectors, independent of the interfaces actually present.
    return new String[][] { {"eth0", Messages.getString("EmbedConstants.eth0_conn_name")},
                            {"eth1", Messages.getString("EmbedConstants.eth1_conn_name")} };
  }

  /**
   * Starts from the plain names "eth0" and "eth1" and, for dotted device names, turns the value
   * into "base;device", e.g. "eth0;eth0.10". Each match overwrites the value, so with "eth0.10
   * eth0.20" the result is "eth0;eth0.20". With no dotted devices the plain names are returned.
   */
  public static String[][] getLAN_SNIFFER_NAME()
  {
    String eth0 = "eth0";
    String eth1 = "eth1";

    String inetDevices = SystemInfo.getInstance().getInetDevices();

    for (StringTokenizer st = new StringTokenizer(inetDevices); st.hasMoreTokens(); )
    {
      String device = st.nextToken();

      // Only VLAN sub-interfaces (e.g. "eth0.10") extend the connector name
      if (device.indexOf('.') >= 0)
      {
        if (device.startsWith("eth0"))
          eth0 = "eth0" + ";" + device;
        else if (device.startsWith("eth1"))
          eth1 = "eth1" + ";" + device;
      }
    }
    return new String[][]
    { { eth0, Messages.getString("EmbedConstants.eth0_conn_name")},
      { eth1, Messages.getString("EmbedConstants.eth1_conn_name")} };
  }

  public static String[][] getDETECT_DTMF()
  {
    // Values are the strings "true" and "false", not numeric codes.
    return new String[][] { {Boolean.toString(true), Messages.getString("EmbedConstants.Detect_dtmf_on")},
                            {Boolean.toString(false), Messages.getString("EmbedConstants.Detect_dtmf_off")}};
  }

  public static String[][] getRECENT_CALLS_UPDATE_PERIOD()
  {
    // OFFSET and MAX bound the range to 5 through 60 seconds, giving (60 - 5) + 1 = 56 rows; i = 0
    // stores "5" labelled "05", and i = 55 stores "60".
    final int OFFSET = 5;
    final int MAX = 60;

    String[][] UPDATE_PERIOD = new String[(MAX - OFFSET) + 1][2];
    for (int i = 0; i < (MAX - OFFSET) + 1; i++)
    {
      String val = String.valueOf((i + OFFSET));
      if (val.length() == 1)
        val = "0" + val;
      UPDATE_PERIOD[i][0] = String.valueOf(i + OFFSET);
      UPDATE_PERIOD[i][1] = StringUtils.printf(Messages.getString("EmbedConstants.%s_Secs_44"), val);
    }
    return UPDATE_PERIOD;
  }

  public static String[][] getSESSION_IDLE_TIMOUT()
  {
    // Covers 1 to 10 minutes, 10 rows, storing seconds: i = 0 stores "60" labelled "01", and i = 9
    // stores "600" labelled "10".
    final int OFFSET = 1;
    final int MAX = 10;

    String[][] SESSION_IDLE_TIMOUT = new String[(MAX - OFFSET) + 1][2];
    for (int i = 0; i < (MAX - OFFSET) + 1; i++)
    {
      int seconds = 60 * (i + OFFSET);

      String val = String.valueOf((i + OFFSET));
      if (val.length() == 1)
        val = "0" + val;

      SESSION_IDLE_TIMOUT[i][0] = String.valueOf(seconds);
      SESSION_IDLE_TIMOUT[i][1] = StringUtils.printf(Messages.getString("EmbedConstants.%s_Mins_45"), val);
    }
    return SESSION_IDLE_TIMOUT;
  }

  public static String[][] getVRP_ADDRESS_TYPE()
  {
    // Same pattern over VrpAddressType.types.
    String[][] VRP_ADDRESS_TYPE = new String[VrpAddressType.types.length][2];
    for (int i = 0; i < VrpAddressType.types.length; i++)
    {
      VrpAddressType vat = VrpAddressType.types[i];
      VRP_ADDRESS_TYPE[i][0] = String.valueOf(vat.getType());
      VRP_ADDRESS_TYPE[i][1] = vat.toString();
    }
    return VRP_ADDRESS_TYPE;
  }

  public static String[][] getRTP_TYPE()
  {
    // Same pattern over RtpType.types.
    String[][] RTP_TYPE = new String[RtpType.types.length][2];
    for (int i = 0; i < RtpType.types.length; i++)
    {
      RtpType rt = RtpType.types[i];
      RTP_TYPE[i][0] = String.valueOf(rt.getType());
      RTP_TYPE[i][1] = rt.toString();
    }
    return RTP_TYPE;
  }

  public static String[][] getREPLICA_TYPE()
  {
    // Same pattern over ReplicaType.types.
    String[][] REPLICA_TYPE = new String[ReplicaType.types.length][2];
    for (int i = 0; i < ReplicaType.types.length; i++)
    {
      ReplicaType rt = ReplicaType.types[i];
      REPLICA_TYPE[i][0] = String.valueOf(rt.getType());
      REPLICA_TYPE[i][1] = rt.toString();
    }
    return REPLICA_TYPE;
  }
}
