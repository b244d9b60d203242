package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses media info output from a BufferedInputStream
 * to generate MediaInfoProcessObjects
 * 
 */
public class MediaInfoParser extends SimpleProcessParser {

  public MediaInfoParser() {
    super();
  }

  /**
   * Read the input stream and store values in ProcessObject. Note that not all
   * values are applicable to all media.
   */
  public ProcessObject parseInputStream(InputStream ios) throws IOException {

    MediaInfoProcessObject mediaInfoProcessObject = new MediaInfoProcessObject();

    InputStreamReader inputStreamReader = new InputStreamReader(ios);
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    String line = null;

    while ((line = bufferedReader.readLine()) != null) {

      // Stop once parseLine reports that parsing is complete
      if (parseLine(line, mediaInfoProcessObject)) {
    	// Stops reading at "No disk" or at the free space line, so the session count must come
    	// before the free space line.
    	break;
      }
   
    }
    
    return mediaInfoProcessObject;
    
  }

  /**
   * Read the error stream into a single string.
   */
  public String parseErrorStream(InputStream errorStream) throws IOException {

    InputStreamReader inputStreamReader = new InputStreamReader(errorStream);
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

    StringBuffer errortext = new StringBuffer();
    String line = null;

    while ((line = bufferedReader.readLine()) != null) {
      errortext.append(line);
    }

    return errortext.toString();

  }

  /**
   * Parse the line and update the output ProcessObject. Return true if
   * parsing is complete.
   * @param line the next line.
   * @param mediaInfoProcessObject model data, the subject of the parsing.
   */
  public boolean parseLine(String line, MediaInfoProcessObject mediaInfoProcessObject) {

    // Complete parse when no disk is present

    if (line.indexOf("No disk") >= 0) {
        
      mediaInfoProcessObject.setMediaMounted(false);
      mediaInfoProcessObject.setMediaType(MediaInfoProcessObject.MT_NONE); // unknown type
      
      return true;
    }

    if (line.indexOf("Mounted media type") >= 0) {
      
      mediaInfoProcessObject.setMediaMounted(true);
      
      // DVD is tried before BD and CD so that a type like "DVD-R" is not taken at a later match.
      int index = line.indexOf("DVD");
      
      if (index == -1) {
        index = line.indexOf("BD");
      }

      if (index == -1) {
        index = line.indexOf("CD");
      }

      // If none of DVD, BD or CD is found, index is -1 and the type is
      // reported as unknown.
      String type = (index == -1) ? "" : line.substring(index, line.length());

      mediaInfoProcessObject.setMediaType(parseMediaType(type));
      
    }
    
    if (line.indexOf("number of sessions") >= 0){
      String sessionCnt = line.substring(line.indexOf(":")+1,line.length());
      sessionCnt = sessionCnt.trim();
      try {
        // A value that cannot be parsed leaves the previous session count as it was.
        mediaInfoProcessObject.setSessionCount(Integer.valueOf(sessionCnt).intValue());
      } catch (NumberFormatException nfe) {
      }
    }
    
    if (line.indexOf("Remaining writable size") >= 0){
      String sectorCnt = line.substring(line.indexOf(":")+1,line.length());
      sectorCnt = sectorCnt.trim();
      long freeSpace = 0;
      try {
        long sc = Long.valueOf(sectorCnt);
        // subtract the block margin needed for the various types of media.
        if (mediaInfoProcessObject.isCD()) {
          // Relies on the session count line having come earlier; otherwise the count is still at
          // its initial value.
          if (mediaInfoProcessObject.getSessionCount()<2) {
            sc = sc - 12000;  // block margin for the first session
          } else {
            sc = sc - 7500; // margin for any additional sessions
          }
        } else if (mediaInfoProcessObject.isDVD()) {
          if (mediaInfoProcessObject.getMediaType() == MediaInfoProcessObject.MT_DVD_MINUS_R) { // DVD-R
            if (mediaInfoProcessObject.getSessionCount()<2) {
              sc = sc - 30000;  // block margin for the first session
            } else {
              sc = sc - 7500; // margin for any additional sessions
            }
          } else if (mediaInfoProcessObject.getMediaType() == MediaInfoProcessObject.MT_DVD_PLUS_R) { // DVD+R
            sc = sc - 2048; // Block margin for dvd+r's
          }
          // DVD margins add up: a first-session DVD-R loses 30000 + 300000 = 330000 blocks.
          sc = sc - 300000; // block margin for any DVD
        } else if (mediaInfoProcessObject.isBD()) {
          sc = sc - 300000; // block margin for any Blu-Ray
        }        
        if (sc>0) {
          // Blocks are 2048 bytes: 400000 blocks left after margins gives 819200000 bytes; a
          // margin larger than the count gives 0.
          freeSpace =  sc * 2048;
        }
      } catch (NumberFormatException nfe) {}
      // Set even when parsing fails, and then the value is 0.
      mediaInfoProcessObject.setFreeSpace(freeSpace);
      return true;
    }

    return false;
    
  }

  /**
   * Exact match on the trimmed text after the media keyword; codes 1 to 9 in listing order, 0 for
   * anything else.
   */
  private int parseMediaType(String type) {

    String t = type.trim();

    if ("CD-R".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_CD_MINUS_R;
    }
    if ("CD-RW".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_CD_MINUS_RW;
    }
    if ("DVD-R".compareTo(t) == 0 || "DVD-R sequential recording".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_DVD_MINUS_R;
    }
    if ("DVD+R".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_DVD_PLUS_R;
    }
    if ("DVD-RW".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_DVD_MINUS_RW;
    }
    if ("DVD+RW".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_DVD_PLUS_RW;
    }
    if ("DVD-RAM".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_DVD_RAM;
    }
    if ("BD-R".compareTo(t) == 0 || "BD-R sequential recording".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_BD_MINUS_R;
    }
    if ("BD-RE".compareTo(t) == 0) {
      return MediaInfoProcessObject.MT_BD_MINUS_RE;
    }

    return MediaInfoProcessObject.MT_NONE; // unknown type

  }

}
