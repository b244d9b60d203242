package org.brinelio.preprocessor;

/**
 * Rewrites each SMDR line before it is parsed, e.g. to remove control characters a PBX sends.
 * A Java parser image provides one by implementing this interface as well as SMDRParser.
 */
public interface PreProcessor {

  /**
   * @return the line to hand to the parser
   */
  String preprocess(String line);
}
