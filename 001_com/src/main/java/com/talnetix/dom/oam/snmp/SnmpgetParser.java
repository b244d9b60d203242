/*
 * Turns the output of one snmpget run into a ProcessObject holding just the reply's value, which
 * SNMPAgentManager stores as a system setting.
 */
package com.talnetix.dom.oam.snmp;

import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpgetParser extends SimpleProcessParser {

  public ProcessObject parseInputStream(InputStream ios)
    throws IOException
  {
    InputStream inputStream = ios;
    InputStreamReader inputStreamReader =
      new InputStreamReader(inputStream);
    BufferedReader bufferedReader =
      new BufferedReader(inputStreamReader);
    String line = null;
    
    ProcessObject po =
      new ProcessObject();

    // The value follows the first ": " of an snmpget output line
    while ((line = bufferedReader.readLine()) != null) {
      _log.debug("Parsing: " + line);
      // For "SNMPv2-MIB::sysName.0 = STRING: node1" the output becomes "node1"; a line without ":
      // " sets it to empty, and each line overwrites the last, so only the final line counts.
      if (line.indexOf(": ") >= 0) {
        po.setOutput(line.substring(line.indexOf(": ") + 2));
      }
      else {
        po.setOutput(new String(""));
      }
    }

    // When the stream has no lines, the output is never set on the returned object.
    return po;
  }

  
  private static Logger _log =
    LoggerFactory.getLogger("com.talnetix.dom.oam.snmp");

}
