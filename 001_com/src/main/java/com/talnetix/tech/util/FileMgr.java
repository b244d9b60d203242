package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static file helpers. The temporary path is the "tmp" directory under the working directory,
 * which holds the settings (tmp/xml), the logs, the CDR parsers (tmp/parsers) and the marker
 * files of the recorder.
 */
public class FileMgr
{
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.util");

    private static final String TEMPORARY_PATH = "tmp";

    private static final int COPY_BUFFER_SIZE = 64 * 1024;


    /** @return the directory for temporary and working files, relative to the working directory */
    public static String getTemporaryPath()
    {
        return TEMPORARY_PATH;
    }


    /** @return the path of the named file in the temporary directory */
    public static String getFullTempPath(String fileName)
    {
        return getTemporaryPath() + File.separator + fileName;
    }


    public static boolean fileExists(String fileName)
    {
        return new File(fileName).exists();
    }


    /** @return the file length in bytes, 0 if the file does not exist */
    public static long getFileSize(String fileName)
    {
        return new File(fileName).length();
    }


    /** Creates an empty file; an existing file is left as it is. */
    public static void createFile(String fileName) throws IOException
    {
        new File(fileName).createNewFile();
    }


    /** @return true if the file was deleted */
    public static boolean deleteFile(String fileName)
    {
        return new File(fileName).delete();
    }


    /**
     * Deletes a file, or a directory with everything below it.
     * @return true if everything was deleted
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    if (!deleteDir(new File(dir, children[i])))
                    {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }


    /** @return true if the directory exists afterwards */
    public static boolean makeDirs(String dirName)
    {
        File dir = new File(dirName);
        return dir.mkdirs() || dir.isDirectory();
    }


    /**
     * Copies a file byte for byte, replacing the target.
     * @throws java.io.FileNotFoundException if the source does not exist or the target cannot be made
     */
    public static void copyBinaryFile(String fromFileName, String toFileName) throws IOException
    {
        InputStream in = new FileInputStream(fromFileName);
        try
        {
            OutputStream out = new FileOutputStream(toFileName);
            try
            {
                byte[] buffer = new byte[COPY_BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, count);
                }
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }


    /**
     * Moves a file, replacing the target; a move to another file system is done as a copy.
     * @return true if the file was moved
     */
    public static boolean moveFile(String fromFileName, String toFileName)
    {
        try
        {
            Files.move(new File(fromFileName).toPath(), new File(toFileName).toPath(),
                       StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException e)
        {
            logger.warn("Cannot move " + fromFileName + " to " + toFileName, e);
            return false;
        }
    }


    /** @return the first maxLines lines of a text file */
    public static String[] readTextFile(String fileName, int maxLines) throws IOException
    {
        ArrayList lines = new ArrayList();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try
        {
            String line;
            while (lines.size() < maxLines && (line = reader.readLine()) != null)
            {
                lines.add(line);
            }
        }
        finally
        {
            reader.close();
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }


    /** @return the last maxLines lines of a text file that match the pattern, oldest first */
    public static Vector readLastLines(String fileName, int maxLines, Pattern pattern) throws IOException
    {
        LinkedList lines = new LinkedList();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (pattern.matcher(line).matches())
                {
                    lines.addLast(line);
                    if (lines.size() > maxLines)
                    {
                        lines.removeFirst();
                    }
                }
            }
        }
        finally
        {
            reader.close();
        }
        return new Vector(lines);
    }
}
