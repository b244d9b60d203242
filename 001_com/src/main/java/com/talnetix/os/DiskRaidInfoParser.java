package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Parse raid state output. A line starting with "clean" marks the raid as clean.
 */
public class DiskRaidInfoParser extends SimpleProcessParser {

    public DiskRaidInfoParser() {
        super();
    }

    public ProcessObject parseInputStream(InputStream ios) throws IOException {

        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        
        // Create the container
        DiskRaidInfoProcessObject po = new DiskRaidInfoProcessObject();
        
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            line = line.trim();

            StringTokenizer st = new StringTokenizer(line, " ", false);
            
            // A blank line throws NoSuchElementException here.
            String state = st.nextToken();
            // Once any line reads "clean" the flag stays true; it is never reset to false.
            if ("clean".compareTo(state)==0) {
            	po.setClean(true);
            }

        } // end while more lines to parse

        po.setStatus(0);

        return po;

    }

}
