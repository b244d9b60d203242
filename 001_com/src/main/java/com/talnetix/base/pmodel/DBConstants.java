package com.talnetix.base.pmodel;

import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;

/**
 * DB Constants
 */
public class DBConstants 
{
    /** Base path of the media */
    public static final String MEDIA_BASE_PATH = "/media/dvd"; // Local devices

    /** DB (SQLite) location */
    public static String getDB_MEDIA()
    {
        // Any "os" value other than "linux" takes the temp-directory path, so a missing property
        // selects the fixed Linux location.
        String os = Environment.getInstance().getProperty("os", "linux");
        if (os.equals("linux"))
        {
            return "/var/archiver/MediaDB";  // Local devices
        }
        else
        {
            return FileMgr.getFullTempPath("MediaDB");
        }
    }
}
