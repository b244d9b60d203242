/*
 * Builds the parser named by the Parser element's type attribute, matched case-insensitively to
 * "Fixed Width" or "Delimited"; any other or missing type logs a warning and returns null to the
 * caller.
 */
package org.brinelio.parser;

import java.util.logging.Logger;

import org.w3c.dom.Element;

public class ParserFactory {
  private static Logger logger = Logger.getLogger("org.brinelio.parser");

  public static SMDRParser getParser(Element parserElement) {
    String parserType = parserElement.getAttribute("type");
    if (parserType.equalsIgnoreCase("Fixed Width")) {
      return new FixedWidthParser(parserElement);
    } else if (parserType.equalsIgnoreCase("Delimited")) {
      return new DelimitedParser(parserElement);
    } else {
      logger.warning("Unrecognized Parser " + parserType);
      return null;
    }
  }
}
