/*
 * Turns the first line of a command's output into a MediaSpaceProcessObject. The line is split on
 * whitespace into a media type word and then the used, free and total block counts, in that order.
 * Any lines after the first are never read.
 */
package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses media space information from process output.
 *
 */
public class MediaSpaceParser
extends SimpleProcessParser
{

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

    // Constructor
    public MediaSpaceParser()
    {
        super();
    }

    /*
     * Parse a line of output of the form
     *
     * <mediaType> <usedBlocks> <freeBlocks> <totalBlocks>
     */
    public ProcessObject parseInputStream(InputStream ios)
    throws IOException
    {
        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        // Read and parse the first line of output
        String line = bufferedReader.readLine();
        _log.debug("Parsing: " + line);
        // The tokenizer splits on default whitespace; a line with fewer than four tokens makes
        // nextToken throw NoSuchElementException, which is not an IOException.
        StringTokenizer st = new StringTokenizer(line);

        String mediaType = st.nextToken();
        String blocksToken = st.nextToken();

        // A count token that is not an int leaves that count at 0 instead of failing, e.g. "DVD+R
        // 10 abc 100" yields used=10, free=0, total=100.
        int usedBlocks = 0;

        try
        {
            usedBlocks = Integer.parseInt(blocksToken);
        }
        catch (NumberFormatException e)
        { }

        blocksToken = st.nextToken();
        int freeBlocks = 0;

        try
        {
            freeBlocks = Integer.parseInt(blocksToken);
        }
        catch (NumberFormatException e)
        { }

        blocksToken = st.nextToken();
        int totalBlocks = 0;

        try
        {
            totalBlocks = Integer.parseInt(blocksToken);
        }
        catch (NumberFormatException e)
        { }

        _log.debug(mediaType + " space: used=" + usedBlocks + ", free=" + freeBlocks + ", total=" + totalBlocks);

        return new MediaSpaceProcessObject(mediaType, usedBlocks, freeBlocks, totalBlocks);
    }
}
