package com.talnetix.tech.util;

/**
 * One dial-up entry of a RemoteAccessController phone book, filled in by
 * RemoteAccessController.getPhoneBookEntry.
 */
public class PhoneBookEntry
{
    public PhoneBookEntry()
    {
    }


    public String getPhoneNumber()
    {
        return phoneNumber;
    }


    public String getDeviceName()
    {
        return deviceName;
    }


    public String getDeviceType()
    {
        return deviceType;
    }


    /** @return the four bytes of the DNS server address */
    public byte[] getDNSAddr()
    {
        return dnsAddr;
    }


    void set(String phoneNumber, String deviceName, String deviceType, byte[] dnsAddr)
    {
        this.phoneNumber = phoneNumber;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.dnsAddr = dnsAddr;
    }


    private String phoneNumber;
    private String deviceName;
    private String deviceType;
    private byte[] dnsAddr = new byte[4];
}
