/*
 * Parses a Remote-Party-ID header line into a RemotePartyID. parse reads the header name, lets the
 * address-parameters parser fill the address and parameters, and then requires a closing newline.
 */
package com.dorlatro.protocol.sip.parser;

import com.dorlatro.protocol.sip.header.RemotePartyID;

import gov.nist.javax.sip.header.SIPHeader;
import gov.nist.javax.sip.parser.AddressParametersParser;
import gov.nist.javax.sip.parser.Lexer;

import java.text.ParseException;

public class RemotePartyIDParser extends AddressParametersParser {

    public RemotePartyIDParser(String rpId) {
        super(rpId);
    }

    protected RemotePartyIDParser(Lexer lexer) {
        super(lexer);
    }

    public SIPHeader parse() throws ParseException {
        // token type of the Remote-Party-ID header name
        headerName(4095);

        RemotePartyID rpId = new RemotePartyID();

        super.parse(rpId);
        lexer.match('\n');

        return rpId;
    }
}
