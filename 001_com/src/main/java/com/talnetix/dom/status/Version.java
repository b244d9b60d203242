package com.talnetix.dom.status;

import com.talnetix.os.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 *  Utility class to provide version information.
 *  This is static and just reads the version.txt file on the current directory
 *  and on the media path.
 */

public class Version 
{
    /** Reads the version from the version.txt in the current directory
     * @return The version string
     * @throws java.io.IOException
     */
    public static String getCurrentVersion() throws IOException
    {
        // Relative path, resolved against the process working directory. A missing file throws
        // FileNotFoundException, which is an IOException.
        BufferedReader in = 
            new BufferedReader(new FileReader("version.txt"));
        // Only the first line is returned. An empty file gives null.
        String version = in.readLine();    // first line
        in.close();

        return version;
    }

    /** Reads the version from the version.txt file on the media path
     * @return The version string as given in the file.
     * @throws java.io.IOException
     */
    public static String getDiscVersion() throws IOException
    {
        // Same format as the local file, but read from the media path so the two versions can be
        // compared.
        String path = SystemInfo.getInstance().getMediaPath()
            + File.separator
            + "version.txt";
        
        BufferedReader in = 
            new BufferedReader(new FileReader(path));
        // Only the first line is returned. An empty file gives null.
        String version = in.readLine();    // first line
        in.close();

        return version;
    }
}
