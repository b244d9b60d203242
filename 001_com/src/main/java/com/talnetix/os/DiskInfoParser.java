package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Parse disk listing output, create a DiskInfo for each line.
 * Required output format example:
 * sda sata 1:0:0:0 pass yes no
 * sdb sata 1:0:1:0 pass no no
 * ....
 * 
 * 
 */
public class DiskInfoParser extends SimpleProcessParser {

  public DiskInfoParser() {
    super();
  }

  /**
   * Build and store a DiskInfo for each line in a DiskInfoProcessObject.
   */
  public ProcessObject parseInputStream(InputStream ios) throws IOException {

    InputStreamReader inputStreamReader = new InputStreamReader(ios);
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

    // Create the container
    DiskInfoProcessObject po = new DiskInfoProcessObject();

    String line = null;
    while ((line = bufferedReader.readLine()) != null) {
      // A blank line leaves no tokens and throws NoSuchElementException, stopping the whole parse.
      line = line.trim();

      // parse each line

      StringTokenizer st = new StringTokenizer(line, " ", false);

      String diskId = st.nextToken();
      String token = st.nextToken().trim();
      int diskType = DiskInfo.TYPE_UNKNOWN;
      // Matching is exact and case-sensitive; any other word leaves TYPE_UNKNOWN.
      if ("sata".compareTo(token) == 0) {
        diskType = DiskInfo.TYPE_SATA;
      } else if ("replica".compareTo(token) == 0) {
      	diskType = DiskInfo.TYPE_REPLICA;
      } else if ("usb".compareTo(token) == 0) {
    	  diskType = DiskInfo.TYPE_USB;
      }

      String scsiId = st.nextToken();
      String udev = st.nextToken();

      boolean isHealthy = false;
      boolean isBootable = false;
      boolean isInRaid = false;

      // health, bootable and raid flags are optional
      if (st.hasMoreTokens()) {

        // Once a fifth token is present the sixth is required, otherwise NoSuchElementException is
        // thrown; only the seventh is truly optional.
        token = st.nextToken().trim();
        if ("pass".compareTo(token) == 0) {
          isHealthy = true;
        }

        token = st.nextToken().trim();
        if ("yes".compareTo(token) == 0) {
          isBootable = true;
        }

        if (st.hasMoreTokens()) {
        	token = st.nextToken().trim();
        	if ("yes".compareTo(token) == 0) {
        		isInRaid = true;
        	}        	
        }
      }

      // Create a new DiskInfo for each line
      DiskInfo di = new DiskInfo(diskId, diskType, scsiId, udev, isHealthy, isBootable, isInRaid);

      // add the DiskInfo to the container
      po.add(di);

    }

    // Status 0 is set only when every line parsed.
    po.setStatus(0);

    return po;

  }

}
