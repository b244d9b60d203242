/*
 * Holds the remote UI's serializable settings: a list of user profiles looked up by user name, the
 * last user, a local IP address and a manager base port. Name lookups scan the list in order and
 * compare names with equals. setUserProfile only replaces matching entries and never appends, so
 * new users must go through addUserProfile. approveUser checks a password through the matching
 * profile, and the copy constructor builds a new UserProfile for each entry.
 */
package com.talnetix.app.remoteui.settings;

import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class UIConfigurationSettings implements Serializable {
    // - - - public - - - - - - - - - - - - - - - - - 

    public UIConfigurationSettings(){
        logger.debug("Create new UIConfigurationSettings");
        
        userProfiles = new Vector();
        localIPAddress = null;
        managerBasePort = DEFAULT_MANAGER_BASE_PORT;
        
        // The vector is still empty here, so this call matches nothing: no profile is added and
        // lastUser stays null, which makes isFirstTimeLoading return true for a fresh object.
        setUserProfile(new UserProfile());
    }

    public UIConfigurationSettings(UIConfigurationSettings orgObj){
        managerBasePort = orgObj.managerBasePort;
        
        if(orgObj.lastUser!=null) 
            lastUser = new String(orgObj.lastUser);        
        
        if(orgObj.localIPAddress!=null)
            localIPAddress = new String(orgObj.localIPAddress);        
                     
        // Each entry is a new UserProfile built from the original rather than a shared reference;
        // lastUser and localIPAddress stay null when the source's are null.
        userProfiles = new Vector(orgObj.userProfiles.size());
        for(int i=0; i<orgObj.userProfiles.size(); ++i){
            userProfiles.add(new UserProfile((UserProfile)orgObj.userProfiles.get(i)));
        }
    }

    // - - user profile - - - - - - - - - 

    public int getNumberOfUsers() {
        return userProfiles.size();
    }

    // -----------------------------------------------

    public int getNumberAdminUsers(){
        // Counts profiles whose isAdminUser is true; for example, three profiles with one admin
        // give 1.
        int adminUsers = 0;        
        for(int i=0; i<userProfiles.size(); ++i){
            UserProfile profile = (UserProfile)userProfiles.elementAt(i);
            if(profile.isAdminUser())
                ++adminUsers;
        }                
        return adminUsers;
    }

    // -----------------------------------------------

    public void removeUserProfile(int index){
        // Later entries shift down one place; an index outside the list makes Vector throw
        // ArrayIndexOutOfBoundsException.
        userProfiles.remove(index);
    }
    
    // -----------------------------------------------
    
    public UserProfile[] getUserProfiles() {
        // A new array is returned, so callers can't reorder the stored list, but its elements are
        // the same profile objects.
        UserProfile[] retProfiles = new UserProfile[userProfiles.size()];
        if (userProfiles.size() > 0)
            userProfiles.copyInto(retProfiles);

        return retProfiles;
    }

    // - - - - - - - - - - - - - - - - - -

    public void setUserProfiles(UserProfile[] newProfiles) {
        // A null array throws NullPointerException here, before the list is replaced.
        logger.debug("Set user profiles " + newProfiles.length);
        
        // The given profile objects are stored directly, not copied.
        userProfiles = new Vector(newProfiles.length);        
        for (int i = 0; i < newProfiles.length; i++)
            userProfiles.addElement(newProfiles[i]);
    }

    // - - - - - - - - - - - - - - - - - -

    public UserProfile getUserProfile(int i) {
        // Throws ArrayIndexOutOfBoundsException when i is outside the list.
        return (UserProfile) userProfiles.elementAt(i);
    }

    // - - - - - - - - - - - - - - - - - -

    public UserProfile getUserProfile(String userName) {
        UserProfile up;

        // The first profile with an equal name wins; null is returned when none matches.
        for (int i = 0; i < userProfiles.size(); ++i) {
           up = (UserProfile) userProfiles.get(i);
           if (up.getUserName().equals(userName))
               return up;           
        }          
        return null;
    }

    // - - - - - - - - - - - - - - - - - -

    public void setUserProfile(UserProfile profile) {
        logger.debug("Set user profile " + profile.getUserName());
        
        UserProfile up;

        // The loop doesn't stop at a match, so every entry with this name is replaced; with no
        // match, the profile is dropped and lastUser is left unchanged.
        for (int i = 0; i < userProfiles.size(); ++i) {
            up = (UserProfile) userProfiles.get(i);
            if (up.getUserName().equals(profile.getUserName())) {
                userProfiles.setElementAt(profile, i);
                lastUser = up.getUserName();
            }
        }
    }
    // - - - - - - - - - - - - - - - - - -

    public void addUserProfile(UserProfile profile){
        logger.debug("Add new user profile " + profile.getUserName());
        
        // There is no duplicate check, so an existing name ends up with two entries, and name
        // lookups return the earlier one.
        userProfiles.add(profile);
        lastUser = profile.getUserName();
    }

    // - - - - - - - - - - - - - - - - - -

    public boolean approveUser(String userName, String password) {
        UserProfile user;

        user = getUserProfile(userName);
        
        // An unknown user name gives false without checking any password.
        if (user!=null && user.checkPassword(password)) {
            // A password still in the old reversible form is stored hashed from now on
            if (user.getPassword().indexOf('$') < 0)
                user.setPassword(UserProfile.hashPassword(password));
            return true;
        }
         
        return false;            
    }

    // - - - - - - - - - - - - - - - - - -

    public String getLastUser() {
        return lastUser;
    }

    // - - - - - - - - - - - - - - - - - -

    public void setLastUser(String name) {
        lastUser = name;
    }

    // - - - - - - - - - - - - - - - - - -

    public String getLocalIPAddress() {
        return localIPAddress;
    }
    

    // - - - - - - - - - - - - - - - - - -

    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;      
    }
    
    // - - - - - - - - - - - - - - - - - -

    public boolean isFirstTimeLoading() {
        // True only while no profile has been added or matched and setLastUser hasn't been called
        // with a non-null name.
        return lastUser == null;
    }

    // - - - - - - - - - - - - - - - - - -

    public int getManagerBasePort() {
        return managerBasePort;
    }

    // - - - - - - - - - - - - - - - - - -

    public void setManagerBasePort(int managerBasePort) {
        // No range check is made on the port.
        this.managerBasePort = managerBasePort;
    }

    // - - - - - - - - - - - - - - - - - -

    public String toString(){        
        StringBuffer buf = new StringBuffer();
        buf.append("UIConfigurationSettings : ");

        UserProfile up;
        // Null entries are skipped, so the printed user numbers are list positions and may have
        // gaps.
        for(int i=0; i<userProfiles.size(); ++i){
            up = (UserProfile) userProfiles.get(i);
            if(up!=null)
                buf.append("\nUser " + i + " *** " + up.toString());
        }        
        return buf.toString();
    }   
   
    public static void main(String[] args) {
        // Prints the settings held by the RemoteUIDB singleton.
        UIConfigurationSettings uc = RemoteUIDB.getInstance().getUIConfigurationSettings();
        
        System.out.println(uc.toString());
    }
    
    // - constants - - - - - - -     
        
    public static final int DEFAULT_MANAGER_BASE_PORT = 10001;

    // - misc - - - - - - - - - - - - - - - - - - - - -
    
    private static Logger logger = Logger.getLogger( "com.talnetix.base.settings" );

    // - fields - - - - - - - - - - - - - - - - - - - -

    private String lastUser;
    /**
     * Raw Vector of UserProfile objects, so every read casts.
     */
    private Vector userProfiles;
    private String localIPAddress;
    /**
     * Set to DEFAULT_MANAGER_BASE_PORT, 10001, by the default constructor.
     */
    private int managerBasePort;
    
}
