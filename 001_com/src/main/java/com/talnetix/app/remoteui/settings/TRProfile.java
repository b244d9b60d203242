/*
 * Describes one remote recorder connection profile: how to reach it (address, dialup number and
 * modem, cascade host, RMI port, manager firewall address), how to log in (pin, user, admin flag),
 * whether it is active, and its authorized extensions set. The four-argument constructor sets the
 * defaults, the two shorter constructors delegate to it, and the copy constructor duplicates
 * another profile field by field. The extensions set travels as a string through an encrypting
 * getter and a decrypting setter. The connection type is a plain int matched against the CT_
 * constants.
 */
package com.talnetix.app.remoteui.settings;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.base.util.SimpleStringEncrypter;
import com.talnetix.tech.util.IPAddressMatcher;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class TRProfile implements Serializable {
    private int recorderID;

    // - - - - - - - - - - - - - - - - - - -

    private int connectionType;

    ////Fixed dialup IP address of the manager
    public static InetAddress getMgrDialupAddress() throws UnknownHostException{
     // Builds a new address object on each call from four fixed bytes; since the array length is
     // always four, getByAddress does not reach its UnknownHostException case here.
     return InetAddress.getByAddress(new  byte[] {(byte)(10),(byte)(0),(byte)(1),(byte)(-52)});   
    } 

    ////Fixed dialup IP address of the TR
    public static InetAddress getTRDialupAddress() throws UnknownHostException{
        // Same fixed four-byte construction as getMgrDialupAddress, differing only in the last
        // byte.
        return InetAddress.getByAddress(new  byte[] {(byte)(10),(byte)(0),(byte)(1),(byte)(-51)});   
    } 
   
    
    // - - - - - - - - - - - - - - - - - - - -

   
    public TRProfile(TRProfile orgProfile){        
        // Null string fields stay null in the copy, while non-null ones are rebuilt as new String
        // objects.
        if (orgProfile.dialupNumber != null)
            dialupNumber = new String(orgProfile.dialupNumber);

        if (orgProfile.modem != null)
            modem = new String(orgProfile.modem);
        

        if (orgProfile.address != null)
            address = new String(orgProfile.address);
        

        if (orgProfile.pin != null)
            pin = new String(orgProfile.pin);
        

        if (orgProfile.description != null)
            description = new String(orgProfile.description);
        

        if (orgProfile.user != null)
            user = new String(orgProfile.user);
        

        // Primitives are copied by value; together with the guarded lines, all seventeen instance
        // fields are carried over.
        cascadeHostID = orgProfile.cascadeHostID;
        profileID = orgProfile.profileID;
        rmiPort = orgProfile.rmiPort;
        connectUsingIPAddress = orgProfile.connectUsingIPAddress;

        useMgrFirewall = orgProfile.useMgrFirewall;

        if (orgProfile.mgrFirewallIPAddress != null)
            mgrFirewallIPAddress = new String(orgProfile.mgrFirewallIPAddress);

        // The copy gets a set built by the AuthorisedExtensionsSet constructor rather than the
        // original's object; a null set in the original stays null here.
        if(orgProfile.authorizedExtensionsSet!=null)
            authorizedExtensionsSet = new AuthorisedExtensionsSet(orgProfile.authorizedExtensionsSet);
        
        recorderID = orgProfile.recorderID;
        connectionType = orgProfile.connectionType;
        active = orgProfile.active;
        adminUser = orgProfile.adminUser;
    }

   
    public TRProfile() {
        this("0.0.0.0", "0000", "");
    }

    // - - - - - - - - - - - - - - - - - - - -

    public TRProfile(String address, String pin, String user) {
        this(address, pin, "", user);
    }

    // - - - - - - - - - - - - - - - - - - - -

    public TRProfile(String address, String pin, String description,
            String user) {
        // Strings are stored as given, including nulls. dialupNumber, modem, cascadeHostID,
        // profileID and recorderID are not set here and keep their Java defaults of null or 0.
        this.address = address;
        this.pin = pin;
        this.description = description;
        this.user = user;
        active = true;
        // A new profile starts active, on LAN, on RMI port 10010, connecting by IP address, with
        // no manager firewall and an empty extensions set.
        connectionType = CT_LAN;
        rmiPort =  10010;
        useMgrFirewall = false;
        mgrFirewallIPAddress = null;
        connectUsingIPAddress = true;
        adminUser = false;
        authorizedExtensionsSet = new AuthorisedExtensionsSet();
    }

    // - - - - - - - - - - - - - - - - - - - -

    // the encryption and the reverse decyrption to be done here
    public String getAuthorizedExtensionsSet() {
        // Returns the set's string form passed through the shared SimpleStringEncrypter, not the
        // set itself; getAuthorizedExtensions returns the object.
        String tmp = authorizedExtensionsSet.getStringRepresentation();
        return SimpleStringEncrypter.getInstance().encrypt(tmp);        
    }

    public void setAuthorizedExtensionsSet(String value) {
        // Expects the encrypted form that the getter returns. The decrypted text refills the
        // existing set in place, so a reference taken earlier from getAuthorizedExtensions sees
        // the change.
        value = SimpleStringEncrypter.getInstance().decrypt(value);
        authorizedExtensionsSet.setFromStringRepresentation(value);
    }  

    // - - - - - - - - - - - - - - - - - - -

    public boolean isLan() {
        // Each type test compares against one CT_ constant. setConnectionType accepts any int, and
        // a value outside 1 to 3 makes isLan, isCascaded and isDialup all false.
        return connectionType==CT_LAN;
    }

    // - - - - - - - - - - - - - - - - - - -

    public boolean isCascaded() {
        return connectionType==CT_CASCADED;
    }

    //-----------------------------------------

    public boolean isDialup() {
        return connectionType==CT_DIALUP;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public int getConnectionType() {
        return connectionType;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public void setConnectionType(int value) {
        connectionType = value;
    }

    // - - Network Address - - - - - - - - - - - - - - - - - - - -

    public boolean isIpAddress() {
        // Checks the stored address text through IPAddressMatcher; it does not read
        // connectUsingIPAddress.
        return IPAddressMatcher.isIPAddress(address);
    }

    // - - - - - - - - - - - - - - - - - - - -

    public String getAddress() {
        return address;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public String getPin() {
        return pin;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public String getDescription() {
        return description;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public void setDescription(String description) {
        this.description = description;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public String getUser() {
        return user;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public void setUser(String value) {
        user = value;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public void setActive(boolean value){
        active = value;
    }

    // - - - - - - - - - - - - - - - - - - - -

    public boolean isActive(){
        return active;
    }

    // - - - - - - - - - - - - - - - - - - - -

    // authorized channels
    public AuthorisedExtensionsSet getAuthorizedExtensions() {
        // Returns the stored set itself, so changes made through it alter this profile.
        return authorizedExtensionsSet;
    }

    // - - - - - - - - - - - - - - - - - - - -

    // authorized channels
    public void setAuthorizedChannels(AuthorisedExtensionsSet authSet) {
        // Stores a set built from authSet rather than authSet itself, unlike the getter above,
        // which hands out the stored object.
        authorizedExtensionsSet = new AuthorisedExtensionsSet(authSet);
    }

    // - - - - - - - - - - - - - - - - - - - -

    public String toString() {
        // Shows only the description, which can be empty or null.
        return description;
    }

    // - Getters / Setters - - - - - - - 
    
    public String getDialupNumber() {
        return dialupNumber;
    }


    public void setDialupNumber(String dialupNumber) {
        this.dialupNumber = dialupNumber;
    }


    public String getModem() {
        return modem;
    }


    public void setModem(String modem) {
        this.modem = modem;
    }


    public int getCascadeHostID() {
        return cascadeHostID;
    }


    public void setCascadeHostID(int cascadeHostID) {
        this.cascadeHostID = cascadeHostID;
    }


    public int getProfileID() {
        return profileID;
    }


    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }


    public int getRmiPort() {
        return rmiPort;
    }


    public void setRmiPort(int rmi) {
        this.rmiPort = rmi;
    }


    public boolean isConnectUsingIPAddress() {
        return connectUsingIPAddress;
    }


    public void setConnectUsingIPAddress(boolean connectUsingIPAddress) {
        this.connectUsingIPAddress = connectUsingIPAddress;
    }


    public String getMgrFirewallIPAddress() {
        return mgrFirewallIPAddress;
    }


    public void setMgrFirewallIPAddress(String mgrFirewallIPAddress) {
        this.mgrFirewallIPAddress = mgrFirewallIPAddress;
    }


    public boolean isUseMgrFirewall() {
        return useMgrFirewall;
    }


    public void setUseMgrFirewall(boolean useMgrFirewall) {
        this.useMgrFirewall = useMgrFirewall;
    }
    public int getRecorderID() {
        return recorderID;
    }


    public void setRecorderID(int recorderID) {
        this.recorderID = recorderID;
    }
    
    public boolean isAdminUser() {
        return adminUser;
    }

    public void setAdminUser(boolean adminUser) {
        this.adminUser = adminUser;
    }

    
    // fields - - - - - - - - - - - - - - - - -

    private String dialupNumber;
    private String modem;
    private String address;
    private String pin;
    private String description;
    private String user;
    private int cascadeHostID;
    private int profileID;
    private int rmiPort;
    private boolean connectUsingIPAddress;
    private boolean useMgrFirewall;
    private String mgrFirewallIPAddress;

    private AuthorisedExtensionsSet authorizedExtensionsSet; // Represents the
    // collection of
    // authorized
    // channels and
    // extensions
   

    private boolean active;
    private boolean adminUser;

    // constants - - - - - - - - - - - - - - - -

    public static final int CT_LAN = 1;    

    public static final int CT_DIALUP = 2;



    public static final int CT_CASCADED = 3;

    
}
