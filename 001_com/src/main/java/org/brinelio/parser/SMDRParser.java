package org.brinelio.parser;

import com.talnetix.app.bom.Smdr;

import org.brinelio.collector.CollectorListener;

/**
 * Turns SMDR lines from a PBX into CDRs. As a CollectorListener it can take lines straight from a
 * collector and pass each CDR to its SMDRParserListener.
 */
public interface SMDRParser extends CollectorListener {

  /**
   * @return the CDR for the line, or null if the line is not one this parser accepts
   */
  Smdr parse(String line);

  /**
   * Sets the listener that gets the CDRs of handleLine and the collector failures.
   */
  void addListener(SMDRParserListener listener);
}
