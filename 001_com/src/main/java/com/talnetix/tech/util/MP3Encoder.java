package com.talnetix.tech.util;

import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a wave file to MP3 with the lame encoder. The MP3 file is written beside the wave
 * file, with the ".wav" (or ".WAV") in the name replaced by ".mp3" (".MP3").
 */
public class MP3Encoder
{
    public static final String ENCODER = "lame";

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.util");


    /** @return true if lame finished without error */
    public static boolean convertToMP3(String waveFileName)
    {
        String mp3FileName = waveFileName.replaceFirst("\\.wav$", ".mp3").replaceFirst("\\.WAV$", ".MP3");
        if (mp3FileName.equals(waveFileName))
        {
            mp3FileName = waveFileName + ".mp3";
        }
        String[] cmdLine = new String[] {ENCODER, "--quiet", waveFileName, mp3FileName};
        ProcessObject processObject = ProcessManager.executeProcess(cmdLine, new SimpleProcessParser());
        if (processObject.getStatus() != 0)
        {
            logger.warn("MP3 encoding of " + waveFileName + " failed: " + processObject.getErrorMessage());
            return false;
        }
        return true;
    }
}
