package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses ProcessOutputstream
 */
public class CardScanParser extends SimpleProcessParser {

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

    private String pciBusId = null;

    public CardScanParser() {
        super();
    }

    public CardScanParser(String pciBusId_) {

        super();
        // Upper-cased so matching relies on the scan printing bus ids in upper case; a null
        // argument throws NullPointerException.
        pciBusId = pciBusId_.toUpperCase();

    }

    /**
     * Parse a card scan and add cards to the CardScanProcessObject
     *
     * Fields are separated by | and hold:
     *
     *  - card type VPB or ZAP
     *  - span type PRI or BRI
     *  - span count int value
     *  - PCI bus id
     *
     */
    public ProcessObject parseInputStream(InputStream ios) throws IOException {

        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line = null;

        CardScanProcessObject cspo = new CardScanProcessObject();

        while ((line = bufferedReader.readLine()) != null) {

            _log.debug("Parsing: " + line);

            // A line takes the first branch when no bus id was given; otherwise lines without the
            // bus id are skipped, and the first line that contains it is recorded against the
            // stored id and ends the scan.
            if (pciBusId == null) {
              /*
               *  Add an entry for every line
               */
                String token = null;
                StringTokenizer st = new StringTokenizer(line, "|", false);

                // The blank leading token is skipped; a line without a leading | would lose its
                // card type here, and a short line throws NoSuchElementException.
                st.nextToken(); // lines start with | and will generate a blank token

                // Codes: 0 unknown, 1 ZAP, 2 VPB; span codes are 0 unknown, 10 PRI, 11 BRI.
                int cardType = 0; // unknown card type

                token = st.nextToken();
                if (token.equalsIgnoreCase("ZAP")) {
                    cardType = 1;
                } else if (token.equalsIgnoreCase("VPB")) {
                    cardType = 2;
                }

                int spanType = 0; // unknown span type

                token = st.nextToken();
                if (token.equalsIgnoreCase("PRI")) {
                    spanType = 10;
                } else if (token.equalsIgnoreCase("BRI")) {
                    spanType = 11;
                }

                token = st.nextToken(); // span count
                // A non-numeric count throws NumberFormatException and aborts the whole parse.
                int spanCnt = Integer.parseInt(token);

                // This local shadows the field, so the bus id recorded is the one read from the
                // line.
                String pciBusId = st.nextToken();

                cspo.addCard(cardType, spanType, spanCnt, pciBusId);
            } else if (line.indexOf(pciBusId) != -1) {
              /*
               *  Add an entry base on the bus id
               */
                String token = null;
                StringTokenizer st = new StringTokenizer(line, "|", false);

                st.nextToken(); // lines start with | and will generate a blank token

                int cardType = 0; // unknown card type

                token = st.nextToken();
                if (token.equalsIgnoreCase("ZAP")) {
                    cardType = 1;
                } else if (token.equalsIgnoreCase("VPB")) {
                    cardType = 2;
                }

                int spanType = 0; // unknown span type

                token = st.nextToken();
                if (token.equalsIgnoreCase("PRI")) {
                    spanType = 10;
                } else if (token.equalsIgnoreCase("BRI")) {
                    spanType = 11;
                }

                token = st.nextToken(); // span count
                int spanCnt = Integer.parseInt(token);

                cspo.addCard(cardType, spanType, spanCnt, this.pciBusId);
                // Only the matching card is kept; lines after it are never read.
                break;
            }

        }

        return cspo;

    }

}
