/*
 * Type for the Remote-Party-ID extension header: an address plus parameters, with its header name
 * in NAME.
 */
package com.dorlatro.protocol.sip.header;

import javax.sip.header.ExtensionHeader;
import javax.sip.header.HeaderAddress;
import javax.sip.header.Parameters;

public interface RemotePartyIDHeader extends HeaderAddress, Parameters,
        ExtensionHeader {
    static final public String NAME = "Remote-Party-ID";
}
