package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class DiskReportParser extends SimpleProcessParser {

  public DiskReportParser() {
    super();
  }

  /**
   * Parse key/value pairs sperated by commas, create DiskReportEntrys for each.
   * Required format example:
   * S.M.A.R.T. capable,1 line
   * Serial number,XX-EXAMPLE0001
   * Health check,pass

   */
  public ProcessObject parseInputStream(InputStream ios) throws IOException {

    InputStreamReader inputStreamReader = new InputStreamReader(ios);
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

    // Create the container
    DiskReportProcessObject po = new DiskReportProcessObject();

    String line = null;
    while ((line = bufferedReader.readLine()) != null) {
      line = line.trim();

      // parse each line

      StringTokenizer st = new StringTokenizer(line, ",", false);

      // Each line needs at least one comma followed by text, otherwise NoSuchElementException ends
      // the parse.
      String attribute = st.nextToken().trim();
      attribute = attribute.replace("\"","");
      String value = st.nextToken().trim();
      
      // rejoin any extra tokens into the value
      while (st.hasMoreTokens()){
        value = value + ',' + st.nextToken();
      }
      // Quotes are stripped after rejoining, so quoted CSV lines parse the same as bare ones.
      value = value.replace("\"","");

      // Add an entry
      DiskReportEntry dre = new DiskReportEntry(attribute, value);

      po.add(dre);

    }

    po.setStatus(0);

    return po;

  }

}
