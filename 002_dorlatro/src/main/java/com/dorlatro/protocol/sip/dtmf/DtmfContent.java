/*
 * Represents a single DTMF digit as an application/dtmf SIP body, stored as a number parsed from
 * and written back to plain text.
 */
package com.dorlatro.protocol.sip.dtmf;

import gov.nist.javax.sip.message.Content;

import java.text.ParseException;
import java.util.Iterator;

import javax.sip.PeerUnavailableException;
import javax.sip.SipFactory;
import javax.sip.header.ContentDispositionHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;

public class DtmfContent implements Content {

	/**
	 * -1 marks an unset or unparsable digit.
	 */
	private int number;

	public DtmfContent() {
		this.number = -1;
	}

	public DtmfContent(int number) {
		this.number = number;
	}

	/**
	 * Get the digit.
	 * 
	 * @return - symbolic representation of the digit.
	 */
	public char getDigit() {
		// Codes 0-9 give digits, 10 '*', 11 '#', 12-15 'A'-'D' (13 gives 13-12+'A' = 'B') and 16
		// '!'; anything else, including -1, gives '-'.
		if (number == 10)
			return '*';
		else if (number == 11)
			return '#';
		else if (number == 16)
			return '!';
		else if (number >= 0 && number <= 9)
			return (char) ('0' + number);
		else if (number >= 12 && number <= 15)
			return (char) (number - 12 + 'A');
		else
			return '-';
	}

	public void setContent(Object content) {
		// Requires a String body; only decimal text parses, so ' 7\r\n' gives 7 while '*' gives
		// -1.
		String digit = ((String) content).trim();
		try {
			number = Integer.parseInt(digit);
		} catch (NumberFormatException e) {
			number = -1;
		}
	}

	public Object getContent() {
		// An unset digit is written as -1 followed by CRLF.
		String content = Integer.toString(number) + "\r\n";
		return content;
	}

	public ContentTypeHeader getContentTypeHeader() {
		ContentTypeHeader cth = null;
		HeaderFactory hf = null;
		// Returns null if no SIP factory implementation is available or the header cannot be
		// built.
		try {
			hf = SipFactory.getInstance().createHeaderFactory();
		} catch (PeerUnavailableException e1) {
			return null;
		}
		try {
			cth = hf.createContentTypeHeader("application", "dtmf");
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
