package org.brinelio.parser;

import com.talnetix.app.bom.Smdr;

/**
 * Receives the CDRs produced by an SMDRParser from the lines of its collector, and the
 * collector's failures.
 */
public interface SMDRParserListener {
  void handleCDR(Smdr cdr);
  void handleCollectorFailure(String message);
}
