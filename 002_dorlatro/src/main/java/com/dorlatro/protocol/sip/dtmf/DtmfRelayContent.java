/*
 * Represents a DTMF event as an application/dtmf-relay SIP body with a signal code and a duration.
 * setContent reads Signal= and Duration= lines from text, getContent writes both back in numeric
 * form, and getDigit turns the stored code into its keypad symbol.
 */
package com.dorlatro.protocol.sip.dtmf;

import gov.nist.core.StringTokenizer;
import gov.nist.javax.sip.message.Content;

import java.text.ParseException;
import java.util.Iterator;

import javax.sip.PeerUnavailableException;
import javax.sip.SipFactory;
import javax.sip.header.ContentDispositionHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;

public class DtmfRelayContent implements Content {

  private int number;
  /**
   * Both fields use -1 to mean unset or unparsable.
   */
  private int duration;

  public DtmfRelayContent() {
    this.number = -1;
    this.duration = -1;
  }

  public DtmfRelayContent(int number, int duration) {
    this.number = number;
    this.duration = duration;
  }

  /**
   * Get the digit.
   * 
   * @return - symbolic representation of the digit.
   */
  public char getDigit() {
    // Same mapping as the signal codes: 10 '*', 11 '#', 12-15 'A'-'D', 16 '!', so 14 gives 'C';
    // unknown codes give '-'.
    if (number == 10) {
      return '*';
    } else if (number == 11) {
      return '#';
    } else if (number == 16) {
      return '!';
    } else if (number >= 0 && number <= 9) {
      return (char) ('0' + number);
    } else if (number >= 12 && number <= 15) {
      return (char) (number - 12 + 'A');
    } else {
      return '-';
    }
  }

  /**
   * Example: parsing 'Signal=#' and 'Duration=160' lines sets number 11 and duration 160; fields
   * absent from the text keep their previous values.
   */
  public void setContent(Object content) {
    String stNumber, stDuration;

    // Lines are read one at a time; lines starting with neither prefix are ignored, and a later
    // matching line overrides an earlier one.
    StringTokenizer st = new StringTokenizer((String) content);
    while (st.hasMoreChars()) {
      String line = st.getLine();
      if (line.startsWith("Signal=")) {
        // Trimming removes surrounding whitespace, including any line ending, before the exact,
        // case-sensitive match.
        stNumber = line.substring(7).trim();
        // Accepts the numeric codes 0-16 or the symbols *, #, A-D and !, mapped to the same codes;
        // an unmatched value such as 'a' leaves number unchanged rather than resetting it to -1.
        if ("0".compareTo(stNumber) == 0) {
          number = 0;
        } else if ("1".compareTo(stNumber) == 0) {
          number = 1;
        } else if ("2".compareTo(stNumber) == 0) {
          number = 2;
        } else if ("3".compareTo(stNumber) == 0) {
          number = 3;
        } else if ("4".compareTo(stNumber) == 0) {
          number = 4;
        } else if ("5".compareTo(stNumber) == 0) {
          number = 5;
        } else if ("6".compareTo(stNumber) == 0) {
          number = 6;
        } else if ("7".compareTo(stNumber) == 0) {
          number = 7;
        } else if ("8".compareTo(stNumber) == 0) {
          number = 8;
        } else if ("9".compareTo(stNumber) == 0) {
          number = 9;
        } else if ("10".compareTo(stNumber) == 0) {
          number = 10;
        } else if ("*".compareTo(stNumber) == 0) {
          number = 10;
        } else if ("11".compareTo(stNumber) == 0) {
          number = 11;
        } else if ("#".compareTo(stNumber) == 0) {
          number = 11;
        } else if ("12".compareTo(stNumber) == 0) {
          number = 12;
        } else if ("A".compareTo(stNumber) == 0) {
          number = 12;
        } else if ("13".compareTo(stNumber) == 0) {
          number = 13;
        } else if ("B".compareTo(stNumber) == 0) {
          number = 13;
        } else if ("14".compareTo(stNumber) == 0) {
          number = 14;
        } else if ("C".compareTo(stNumber) == 0) {
          number = 14;
        } else if ("15".compareTo(stNumber) == 0) {
          number = 15;
        } else if ("D".compareTo(stNumber) == 0) {
          number = 15;
        } else if ("16".compareTo(stNumber) == 0) {
          number = 16;
        } else if ("!".compareTo(stNumber) == 0) {
          number = 16;
        }
      } else if (line.startsWith("Duration=")) {
        stDuration = line.substring(9).trim();
        try {
          duration = Integer.parseInt(stDuration);
        } catch (NumberFormatException e) {
          // A non-numeric duration resets it to -1 rather than keeping the previous value.
          duration = -1;
        }
      }
    }
  }

  public Object getContent() {
    StringBuffer sb = new StringBuffer();
    // Symbols are written as codes, so a body parsed from Signal=# is written back as Signal=11.
    sb.append("Signal=" + number + "\r\n");
    sb.append("Duration=" + duration + "\r\n");
    return sb.toString();
  }

  public ContentTypeHeader getContentTypeHeader() {
    ContentTypeHeader cth = null;
    HeaderFactory hf = null;
    try {
      hf = SipFactory.getInstance().createHeaderFactory();
    } catch (PeerUnavailableException e1) {
      return null;
    }
    try {
      // Returns null if no SIP factory implementation is available or the header cannot be built.
      cth = hf.createContentTypeHeader("application", "dtmf-relay");
    } catch (ParseException e) {
      return null;
    }
    return cth;
  }

  public ContentDispositionHeader getContentDispositionHeader() {
    return null;
  }

  public Iterator<Header> getExtensionHeaders() {
    return null;
  }
}
