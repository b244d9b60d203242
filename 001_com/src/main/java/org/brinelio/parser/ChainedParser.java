package org.brinelio.parser;

import com.talnetix.app.bom.Smdr;

import java.util.ArrayList;

/**
 * Is an SMDRParser that takes a list of SMDRParsers to chain together. 
 * When a line is handed to the ChainedParser it hands it to each parser in turn until one returns a CDR. If none return a CDR then it returns null as well.
 */
public class ChainedParser implements SMDRParser {
  ArrayList parsers;
  SMDRParserListener listener;
  
  public ChainedParser() {
    parsers = new ArrayList();
  }
  public ChainedParser(ArrayList parsers) {
    this.parsers = parsers;
  }
  
  public void addListener(SMDRParserListener listener) {
    this.listener = listener;
  }

  /**
   * Parsers are tried in list order and the first non-null result wins, so earlier parsers take
   * precedence for lines several could accept.
   */
  public Smdr parse(String line) {
    for (int i=0; i<parsers.size(); i++) {
      SMDRParser parser = (SMDRParser) parsers.get(i);
      Smdr cdr = parser.parse(line);
      if (cdr != null) {
        return cdr;
      }
    }
    return null;  
  }
  
  public void handleLine(String line) {
    // Without a listener the line is not parsed at all.
    if (listener != null) {
      Smdr cdr = parse(line);
      if (cdr != null) {
        listener.handleCDR(cdr);     
      }
    }
  }

  public void handleCollectorFailure(String message) {
    if (listener != null)
      listener.handleCollectorFailure(message);
    
  }
}
