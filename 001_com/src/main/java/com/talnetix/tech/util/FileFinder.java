package com.talnetix.tech.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/** CLass for finding files of a certain type, and dumping the file names to an output file
 You feed in a directory path and you get an output file listing the names of the found files
 It will search subdirectories.
 */
public class FileFinder
{
    private BufferedWriter out;
    private int count = 0;

    /**
     * Removes one leading and one trailing double quote, so a quoted path still works. dir must be
     * at least two characters long, or charAt throws.
     */
    private String stripQuotes(String dir)
    {
        String str = dir;
        if (dir.charAt(0) == '\"')
        {
            str = dir.substring(1);
        }
        if (str.charAt(str.length() - 1) == '\"')
        {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }


    /** Find Files of the required type. This is a recursive search.
    @param dirPath Top level directory from which the search is started
    @param ext file type to look for .e.g .TRC
    @param fileName Name of output file
    @return The count of files that were found
    */
    public int findFiles(String dirPath, String ext, String fileName) throws IOException
    {

        // Reset so that the count covers only this search.
        count = 0;
        String theDirPath = stripQuotes(dirPath);
        File dir = new File(theDirPath);
        //create the output file
        FileOutputStream fos = new FileOutputStream(fileName, false);
        // Output is UTF-16 with a byte order mark, one absolute path per line, each ending in
        // CRLF.
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-16");
        out = new BufferedWriter(osw);


        visitAllFiles(dir, ext);

        out.close();
        return count;
    }

    private void visitAllFiles(File dir, String ext) throws IOException
    {
        // A path that is not a directory, including one that does not exist, is treated as a file
        // and tested against ext.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            // list() gives null for directories that cannot be read
            if (children == null)
            {
                return;
            }
            for (int i = 0; i < children.length; i++)
            {
                visitAllFiles(new File(dir, children[i]), ext);
            }
        }
        else
        {
            // The match is case-sensitive on the end of the whole path, so ".TRC" does not match
            // ".trc".
            if (dir.getAbsolutePath().endsWith(ext))
            {
                out.write(dir.getAbsolutePath() + "\r\n");
                count++;
            }
        }

    }




    public static void main(String[] args) throws java.io.IOException
    {
        FileFinder finder = new FileFinder();
        System.out.println(finder.findFiles("c:\\tmp", ".TRC", "c:\\tmp\\trcFiles.txt"));
    }
}
