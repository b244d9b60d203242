/*
 * Remote-Party-ID SIP header: an address followed by semicolon-separated parameters, with typed
 * access to the party, id-type, privacy and screen parameters named in ParameterNames.
 * RemotePartyIDParser creates it and fills it through the inherited address-parameters parsing.
 * encodeBody writes it back in the same address-then-parameters order. The address and parameter
 * storage belong to the superclass.
 */
package com.dorlatro.protocol.sip.header;

import gov.nist.javax.sip.header.AddressParametersHeader;

import java.text.ParseException;

public class RemotePartyID extends AddressParametersHeader implements
        RemotePartyIDHeader {

    private static final long serialVersionUID = 4392125302892524109L;

    public RemotePartyID() {
        super(RemotePartyIDHeader.NAME);
    }

    /**
     * Only objects implementing RemotePartyIDHeader can be equal; for those, the superclass
     * comparison decides.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RemotePartyIDHeader))
            return false;
        return super.equals(other);
    }

    public void setValue(String value) throws ParseException {
        throw new ParseException(value, 0);
    }

    protected StringBuilder encodeBody(StringBuilder buffer) {
        // Without an address nothing is written, not even parameters that are already set.
        if (address == null) return buffer;
        // address type 2 is written in angle brackets
        if (address.getAddressType() == 2)
            buffer.append("<");
        address.encode(buffer);
        if (address.getAddressType() == 2)
            buffer.append(">");

        // The parameters follow the address after one semicolon, so an address of type 2 with
        // party=calling encodes as <address>;party=calling.
        if (!parameters.isEmpty()) {
            buffer.append(SEMICOLON);
            parameters.encode(buffer);
        }
        return buffer;
    }

    /**
     * Each getter returns null when the parameter list itself is null; otherwise it returns what
     * getParameter gives for that name.
     */
    public String getParty() {
        if (parameters == null)
            return null;
        else
            return getParameter(ParameterNames.PARTY);
    }

    /**
     * Each setter rejects null with NullPointerException, and an empty or whitespace-only value
     * with ParseException at offset 0, before storing the parameter; "  " fails, while "calling"
     * is stored.
     */
    public void setParty(String v) throws ParseException {
        if (v == null)
            throw new NullPointerException("Specify value");
        if (v.trim().equals(""))
            throw new ParseException("Bad value", 0);
        setParameter(ParameterNames.PARTY, v);
    }

    public String getIDType() {
        if (parameters == null)
            return null;
        else
            return getParameter(ParameterNames.ID_TYPE);
    }

    public void setIDType(String v) throws ParseException {
        if (v == null)
            throw new NullPointerException("Specify value");
        if (v.trim().equals(""))
            throw new ParseException("Bad value", 0);
        setParameter(ParameterNames.ID_TYPE, v);
    }

    public String getPrivacy() {
        if (parameters == null)
            return null;
        else
            return getParameter(ParameterNames.PRIVACY);
    }

    public void setPrivacy(String v) throws ParseException {
        if (v == null)
            throw new NullPointerException("Specify value");
        if (v.trim().equals(""))
            throw new ParseException("Bad value", 0);
        setParameter(ParameterNames.PRIVACY, v);
    }

    public String getScreen() {
        if (parameters == null)
            return null;
        else
            return getParameter(ParameterNames.SCREEN);
    }

    public void setScreen(String v) throws ParseException {
        if (v == null)
            throw new NullPointerException("Specify value");
        if (v.trim().equals(""))
            throw new ParseException("Bad value", 0);
        setParameter(ParameterNames.SCREEN, v);
    }
}
