/*
 * Static pass-through for loading and saving settings objects through two singleton stores.
 * Getters return whatever the store holds, and save methods hand the given object to it unchanged,
 * with no validation here. UI display and configuration settings go to the RemoteUIDB instance,
 * while manual archive, auto archive, general and time/date settings go to the EmbeddedDB
 * instance.
 */
package com.talnetix.app.remoteui.common.util;

import com.talnetix.app.remoteui.settings.RemoteUIDB;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UIDisplaySettings;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

public class XMLSettings {

    /**
     * Fetched once when the class initializes; it is public and non-final, so reassigning it
     * redirects both the display and the configuration calls.
     */
    public static RemoteUIDB gui   = RemoteUIDB.getInstance();
    /**
     * Fetched once at class initialization, like gui; it backs every archive, general and
     * time/date getter and save method.
     */
    public static EmbeddedDB embed = EmbeddedDB.getInstance();

    public static UIDisplaySettings getDisplaySettings()
    {
        return gui.getUIDisplaySettings();
    }
    
    public static void saveDisplaySettings(UIDisplaySettings options)
    {
        gui.setUIDisplaySettings(options);
    }
    
    public static UIConfigurationSettings getConfigurationSettings()
    {
        return gui.getUIConfigurationSettings();
    }

    public static void saveConfigurationSettings(UIConfigurationSettings options)
    {
        gui.setUIConfigurationSettings(options);
    }

    public static ManualArchiveSettings getManualArchiveSettings()
    {
        return embed.getManualArchiveSettings();
    }

    public static void saveManualArchiveSettings(ManualArchiveSettings as)
    {
        embed.setManualArchiveSettings(as);
    }

    public static void saveAutoArchiveSettings(AutoArchiveSettings as)
    {
        embed.setAutoArchiveSettings(as);
    }

    public static AutoArchiveSettings getAutoArchiveSettings()
    {
        return  embed.getAutoArchiveSettings();
    }

    public static GeneralSettings getGeneralSettings()
    {
    	return embed.getGeneralSettings();
    }

    public static void saveGeneralSettings(GeneralSettings ns)
    {
    	embed.setGeneralSettings(ns);
    }

    public static TimeDateSettings getTimeDateSettings()
    {
    	return embed.getTimeDateSettings();
    }
    public static void saveTimeDateSettings(com.talnetix.base.settings.TimeDateSettings ns)
    {
    	embed.setTimeDateSettings(ns);
    }


} // end XMLSettings
