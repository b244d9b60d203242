package org.brinelio.parser;

import java.io.Serializable;

/**
 * Thrown when there are issues building a parser from the XML.
 *
 */
public class ParserLoadFailureException extends Exception implements Serializable {
  private static final long serialVersionUID = 3150555240814894015L;

  public ParserLoadFailureException(String message) {
    super(message);
  }  
}
