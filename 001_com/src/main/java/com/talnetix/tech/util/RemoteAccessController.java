package com.talnetix.tech.util;

import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dial-up access through Windows Remote Access Service. The phone book is a RAS phone book file
 * (INI sections, one per entry) kept by this class; dialling and hanging up run the Windows
 * rasdial command on that phone book. Results are RAS error codes, 0 meaning success
 * (e.g. 691 when the server rejects the user name or password).
 * <p>
 * RAS devices cannot be listed without the native RAS API, so no devices are reported.
 */
public class RemoteAccessController
{
    public static final int SUCCESS = 0;
    public static final int ERROR_CANNOT_OPEN_PHONEBOOK = 621;
    public static final int ERROR_CANNOT_FIND_PHONEBOOK_ENTRY = 623;

    private static final String PHONE_NUMBER = "PhoneNumber";
    private static final String DEVICE = "Device";
    private static final String DEVICE_TYPE = "DeviceType";
    private static final String DNS_ADDRESS = "IpDnsAddress";

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.util");

    private String phoneBookPath;
    private boolean connected = false;


    public RemoteAccessController(String phoneBookPath)
    {
        this.phoneBookPath = phoneBookPath;
    }


    /** @return the names of the RAS devices; none are known here */
    public String[] getRASDevNames()
    {
        return new String[0];
    }


    /** @return the types of the RAS devices, in the order of getRASDevNames */
    public String[] getRASDevTypes()
    {
        return new String[0];
    }


    /** Adds an entry, replacing one of the same name. */
    public synchronized int addPhoneBookEntry(String entryName, String phoneNumber,
                                              String deviceName, String deviceType,
                                              byte dns1, byte dns2, byte dns3, byte dns4)
    {
        try
        {
            ArrayList entries = readPhoneBook();
            int idx = indexOf(entries, entryName);
            String[] entry = new String[] {
                entryName, phoneNumber, deviceName, deviceType,
                (dns1 & 0xff) + "." + (dns2 & 0xff) + "." + (dns3 & 0xff) + "." + (dns4 & 0xff)
            };
            if (idx >= 0)
            {
                entries.set(idx, entry);
            }
            else
            {
                entries.add(entry);
            }
            writePhoneBook(entries);
            return SUCCESS;
        }
        catch (IOException e)
        {
            logger.warn("Cannot write phone book " + phoneBookPath, e);
            return ERROR_CANNOT_OPEN_PHONEBOOK;
        }
    }


    public synchronized int deletePhoneBookEntry(String entryName)
    {
        try
        {
            ArrayList entries = readPhoneBook();
            int idx = indexOf(entries, entryName);
            if (idx < 0)
            {
                return ERROR_CANNOT_FIND_PHONEBOOK_ENTRY;
            }
            entries.remove(idx);
            writePhoneBook(entries);
            return SUCCESS;
        }
        catch (IOException e)
        {
            logger.warn("Cannot write phone book " + phoneBookPath, e);
            return ERROR_CANNOT_OPEN_PHONEBOOK;
        }
    }


    /** @return the entry names in phone book order */
    public synchronized String[] getEntryList()
    {
        try
        {
            ArrayList entries = readPhoneBook();
            String[] names = new String[entries.size()];
            for (int i = 0; i < names.length; i++)
            {
                names[i] = ((String[]) entries.get(i))[0];
            }
            return names;
        }
        catch (IOException e)
        {
            logger.warn("Cannot read phone book " + phoneBookPath, e);
            return new String[0];
        }
    }


    /** Fills bookEntry with the named entry. */
    public synchronized int getPhoneBookEntry(String entryName, PhoneBookEntry bookEntry)
    {
        try
        {
            ArrayList entries = readPhoneBook();
            int idx = indexOf(entries, entryName);
            if (idx < 0)
            {
                return ERROR_CANNOT_FIND_PHONEBOOK_ENTRY;
            }
            String[] entry = (String[]) entries.get(idx);
            byte[] dns = new byte[4];
            String[] octets = entry[4].split("\\.");
            for (int i = 0; i < dns.length && i < octets.length; i++)
            {
                dns[i] = (byte) Integer.parseInt(octets[i].trim());
            }
            bookEntry.set(entry[1], entry[2], entry[3], dns);
            return SUCCESS;
        }
        catch (IOException e)
        {
            logger.warn("Cannot read phone book " + phoneBookPath, e);
            return ERROR_CANNOT_OPEN_PHONEBOOK;
        }
    }


    /** Dials the entry with rasdial and waits until the connection is made or has failed. */
    public synchronized int dialPhoneBookEntry(String entryName, String userName, String password)
    {
        try
        {
            if (indexOf(readPhoneBook(), entryName) < 0)
            {
                return ERROR_CANNOT_FIND_PHONEBOOK_ENTRY;
            }
        }
        catch (IOException e)
        {
            logger.warn("Cannot read phone book " + phoneBookPath, e);
            return ERROR_CANNOT_OPEN_PHONEBOOK;
        }
        String[] cmdLine = new String[] {
            "rasdial", entryName, userName, password,
            "/PHONEBOOK:" + new File(phoneBookPath).getAbsolutePath()
        };
        ProcessObject processObject = ProcessManager.executeProcess(cmdLine, new SimpleProcessParser());
        connected = (processObject.getStatus() == SUCCESS);
        return processObject.getStatus();
    }


    /** Hangs up the connection dialled by this controller; with none up there is nothing to do. */
    public synchronized int hangUpConnection()
    {
        if (!connected)
        {
            return SUCCESS;
        }
        ProcessObject processObject = ProcessManager.executeProcess(
            new String[] {"rasdial", "/DISCONNECT"}, new SimpleProcessParser());
        if (processObject.getStatus() == SUCCESS)
        {
            connected = false;
        }
        return processObject.getStatus();
    }


    private static int indexOf(ArrayList entries, String entryName)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            if (((String[]) entries.get(i))[0].equals(entryName))
            {
                return i;
            }
        }
        return -1;
    }


    /**
     * Reads the phone book into a list of {name, phone number, device, device type, DNS address};
     * a phone book file that does not exist yet is empty.
     */
    private ArrayList readPhoneBook() throws IOException
    {
        ArrayList entries = new ArrayList();
        File file = new File(phoneBookPath);
        if (!file.exists())
        {
            return entries;
        }
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            String[] entry = null;
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]"))
                {
                    entry = new String[] {line.substring(1, line.length() - 1), "", "", "", "0.0.0.0"};
                    entries.add(entry);
                }
                else if (entry != null && line.indexOf('=') > 0)
                {
                    String key = line.substring(0, line.indexOf('=')).trim();
                    String value = line.substring(line.indexOf('=') + 1).trim();
                    if (key.equals(PHONE_NUMBER))
                    {
                        entry[1] = value;
                    }
                    else if (key.equals(DEVICE))
                    {
                        entry[2] = value;
                    }
                    else if (key.equals(DEVICE_TYPE))
                    {
                        entry[3] = value;
                    }
                    else if (key.equals(DNS_ADDRESS))
                    {
                        entry[4] = value;
                    }
                }
            }
        }
        finally
        {
            reader.close();
        }
        return entries;
    }


    private void writePhoneBook(ArrayList entries) throws IOException
    {
        BufferedWriter writer = new BufferedWriter(new FileWriter(phoneBookPath));
        try
        {
            for (int i = 0; i < entries.size(); i++)
            {
                String[] entry = (String[]) entries.get(i);
                writer.write("[" + entry[0] + "]");
                writer.newLine();
                writer.write(PHONE_NUMBER + "=" + entry[1]);
                writer.newLine();
                writer.write(DEVICE + "=" + entry[2]);
                writer.newLine();
                writer.write(DEVICE_TYPE + "=" + entry[3]);
                writer.newLine();
                writer.write(DNS_ADDRESS + "=" + entry[4]);
                writer.newLine();
                writer.newLine();
            }
        }
        finally
        {
            writer.close();
        }
    }
}
