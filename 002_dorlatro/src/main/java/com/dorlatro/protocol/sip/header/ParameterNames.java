/*
 * Names of the Remote-Party-ID header parameters that RemotePartyID's getters and setters read and
 * write.
 */
package com.dorlatro.protocol.sip.header;

public class ParameterNames {
    public static final String PARTY   = "party";
    public static final String ID_TYPE = "id-type";
    public static final String PRIVACY = "privacy";
    public static final String SCREEN  = "screen";
}
