package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of one ISDN span (a primary rate line): line interface, framing, line code, protocol,
 * D channel port, dial plans and country. The enum-like values are held as their int codes.
 */
public class ISDNSpanSettings implements Serializable {
	private static final long serialVersionUID = -8937539150951362278L;

	// B channels of an E1 and a T1 primary rate line
	private static final int E1_PORT_CNT = 30;
	private static final int T1_PORT_CNT = 23;

	// ISDNInterfaceType code
	private int lineInterface;

	// ISDNLineFrameType code
	private int lineFrame;

	// ISDNLineCodeType code
	private int lineCode;

	// ISDNProtocolType code
	private int protocol;

	// Port of the D channel within the span; 0 if the span has none
	private int dPort;

	// ISDNDialPlanType codes
	private int dialPlan;
	private int localDialPlan;

	// ISDNCountryCodeType code
	private int countryCode;

	// If true output signalling to console
	private boolean traceSignalling;

	/**
	 * Defaults to an E1 line: CRC4 framing, HDB3 line code, Euro ISDN, D channel on port 16.
	 */
	public ISDNSpanSettings() {
		lineInterface = ISDNInterfaceType.E1.getType();
		lineFrame = ISDNLineFrameType.CRC4.getType();
		lineCode = ISDNLineCodeType.HDB3.getType();
		protocol = ISDNProtocolType.EURO_E1.getType();
		dPort = 16;
		dialPlan = 0;
		localDialPlan = 0;
		countryCode = ISDNCountryCodeType.AU.getType();
		traceSignalling = false;
	}

	public ISDNSpanSettings(ISDNSpanSettings other) {
		lineInterface = other.lineInterface;
		lineFrame = other.lineFrame;
		lineCode = other.lineCode;
		protocol = other.protocol;
		dPort = other.dPort;
		dialPlan = other.dialPlan;
		localDialPlan = other.localDialPlan;
		countryCode = other.countryCode;
		traceSignalling = other.traceSignalling;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public int getLineInterface() {
		return lineInterface;
	}

	public void setLineInterface(int lineInterface) {
		this.lineInterface = lineInterface;
	}

	public int getLineFrame() {
		return lineFrame;
	}

	public void setLineFrame(int lineFrame) {
		this.lineFrame = lineFrame;
	}

	public int getLineCode() {
		return lineCode;
	}

	public void setLineCode(int lineCode) {
		this.lineCode = lineCode;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getDPort() {
		return dPort;
	}

	public void setDPort(int dPort) {
		this.dPort = dPort;
	}

	public int getDialPlan() {
		return dialPlan;
	}

	public void setDialPlan(int dialPlan) {
		this.dialPlan = dialPlan;
	}

	public int getLocalDialPlan() {
		return localDialPlan;
	}

	public void setLocalDialPlan(int localDialPlan) {
		this.localDialPlan = localDialPlan;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isTraceSignalling() {
		return traceSignalling;
	}

	public void setTraceSignalling(boolean traceSignalling) {
		this.traceSignalling = traceSignalling;
	}

	/**
	 * @return the number of B channels, fixed by the line interface: 30 for E1, 23 for T1
	 */
	public int getPortCnt() {
		if (lineInterface == ISDNInterfaceType.T1.getType()) {
			return T1_PORT_CNT;
		}
		return E1_PORT_CNT;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nISDNSpanSettings");
		sb.append("\nlineInterface = "); sb.append(lineInterface);
		sb.append("\nlineFrame = "); sb.append(lineFrame);
		sb.append("\nlineCode = "); sb.append(lineCode);
		sb.append("\nprotocol = "); sb.append(protocol);
		sb.append("\ndPort = "); sb.append(dPort);
		sb.append("\ndialPlan = "); sb.append(dialPlan);
		sb.append("\nlocalDialPlan = "); sb.append(localDialPlan);
		sb.append("\ncountryCode = "); sb.append(countryCode);
		sb.append("\ntraceSignalling = "); sb.append(traceSignalling);
		sb.append("\n");
		return sb.toString();
	}
}
