/*
 * Holds the process-wide remote UI settings: one display object and one configuration object,
 * loaded when the class initializes through the SettingsDB load and write methods. Callers reach
 * the single instance through getInstance, read the current objects through the getters, and
 * replace them through the setters. Each setter persists the new object under its name and then
 * tells every registered listener which of the two changed. A load that fails with IOException
 * leaves that object at its default constructor values, and the two loads are independent of each
 * other.
 */
package com.talnetix.app.remoteui.settings;

import com.talnetix.base.settings.db.SettingsDB;
import com.talnetix.base.settings.db.SettingsListener;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RemoteUIDB extends SettingsDB {
    public static RemoteUIDB getInstance() {
        return sInstance;
    }
    
    /**
     * Listeners are kept in registration order and are never removed, so the same listener added
     * twice is notified twice.
     */
    public void addListener(SettingsListener aListener){
            listeners.add(aListener); 
    }    
        
    private RemoteUIDB() {
        try {
            // The xml subdirectory of the temporary path is created before either load runs. An
            // IOException anywhere in this block skips the display load and falls back to default
            // display settings, but the configuration load below still runs.
            String fullPathName = FileMgr.getTemporaryPath() + File.separator + "xml";
            FileMgr.makeDirs(fullPathName);

            System.out.println("### RemoteUIDB - Loading UI display DB ...");
            displaySettings = (UIDisplaySettings) loadSettings("UIDisplaySettings", UIDisplaySettings.class);
        } catch (IOException e) {
            System.out.println("### RemoteUIDB - Using DEFAULT UI display settings...");
            displaySettings = new UIDisplaySettings();
        }

        try {
            System.out.println("### RemoteUIDB - Loading UI configuration DB...");
            configurationSettings = (UIConfigurationSettings) loadSettings(
                    "UIConfigurationSettings", UIConfigurationSettings.class);
        } catch (IOException e) {
            System.out
                    .println("### RemoteUIDB - Using DEFAULT UI configuration settings...");
            e.printStackTrace();

            configurationSettings = new UIConfigurationSettings();
        }
    }
    
// private notifyListeners method - - - - - - - - - - - - - - - - - - - - -     

    private void notifyListeners(int settingChanged){
        Iterator iter = listeners.iterator();

        while(iter.hasNext()){

            SettingsListener listener = (SettingsListener)iter.next();
            // Only the two ST_ codes reach a callback; any other code walks the whole list and
            // calls nothing.
            switch(settingChanged){
                case ST_DISPLAY_SETTINGS:
                    listener.UIDisplaySettingsChanged();
                    break;
                case ST_CONFIGURATION_SETTINGS:
                    listener.UIConfigurationSettingsChanged();
                    break;
            }
        }
    }
    public UIDisplaySettings getUIDisplaySettings() {
        return displaySettings;
    }

    public UIConfigurationSettings getUIConfigurationSettings() {
        return configurationSettings;
    }

    /**
     * The field is assigned before writing and notifying, so a listener that calls
     * getUIDisplaySettings during its callback already sees the new object.
     */
    public void setUIDisplaySettings(UIDisplaySettings aDisplaySettings) {
        displaySettings = aDisplaySettings;
        writeSettings("UIDisplaySettings", displaySettings);
        notifyListeners(ST_DISPLAY_SETTINGS);       
    }

    public void setUIConfigurationSettings(
            UIConfigurationSettings aConfigurationSettings) {
        configurationSettings = aConfigurationSettings;
        writeSettings("UIConfigurationSettings", configurationSettings);
        notifyListeners(ST_CONFIGURATION_SETTINGS);  
    }

    // -- fields --

    private UIConfigurationSettings configurationSettings;

    private UIDisplaySettings displaySettings;

    // -- misc --

    private static Logger logger = Logger.getLogger("com.talnetix.base.settings");

    
    private Vector listeners = new Vector();    
    /**
     * Built eagerly when the class initializes, so both loads run on first use of RemoteUIDB and
     * getInstance just returns this object.
     */
    private static RemoteUIDB sInstance = new RemoteUIDB();

    // Test helpers: recreate the singleton and delete the settings files
    void restartSingleton() {
        // Replaces the shared instance and reruns both loads; references obtained earlier keep the
        // old object, and listeners registered on it are not carried over.
        sInstance = new RemoteUIDB();
    }

    void removeFiles() {
        // delete 2 files;
        File file = new File("UIDisplaySettings.xml");
        file.delete();
        file = new File("UIConfigurationSettings.xml");
        file.delete();
    }
    
    /**
     * Codes passed to notifyListeners to pick which listener callback runs.
     */
    private static final int ST_DISPLAY_SETTINGS = 1;
    private static final int ST_CONFIGURATION_SETTINGS = 2;
    
}
