package com.talnetix.tech.util;

import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the ID3 tags of an MP3 file with the id3v2 tool.
 */
public class ID3Tags
{
    public static final String TAGGER = "id3v2";


    /**
     * Sets title, album, artist and comment; a null value leaves that tag out.
     * @throws IOException if the tags could not be written
     */
    public static void updateID3Tags(String mp3FileName, String title, String album,
                                     String artist, String note) throws IOException
    {
        ArrayList args = new ArrayList();
        args.add(TAGGER);
        addTag(args, "--song", title);
        addTag(args, "--album", album);
        addTag(args, "--artist", artist);
        addTag(args, "--comment", note);
        args.add(mp3FileName);

        ProcessObject processObject = ProcessManager.executeProcess(
            (String[]) args.toArray(new String[args.size()]), new SimpleProcessParser());
        if (processObject.getStatus() != 0)
        {
            throw new IOException("Cannot write ID3 tags of " + mp3FileName + ": "
                                  + processObject.getErrorMessage());
        }
    }


    private static void addTag(ArrayList args, String option, String value)
    {
        if (value != null)
        {
            args.add(option);
            args.add(value);
        }
    }
}
