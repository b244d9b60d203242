package com.talnetix.dom.telephony.voip.passive;

/**
 * An H.323 signalling message as the sniffer client reports it: one text line
 * per item, a letter and the value (see Packet.getH323Message). The audio and
 * media parameter lines are kept whole.
 */
public class H323Message {

	public H323Message() {
		messageType = -1;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setCallReference(String callReference) {
		this.callReference = callReference;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public void setCallee(String callee) {
		this.callee = callee;
	}

	public void setDtmfDigit(String dtmfDigit) {
		this.dtmfDigit = dtmfDigit;
	}

	public void setAudioParams(String audioParams) {
		this.audioParams = audioParams;
	}

	public void setMediaParams(String mediaParams) {
		this.mediaParams = mediaParams;
	}

	public String toString() {
		return "H.323 message type=" + messageType + " call-id=" + callId + " cref=" + callReference
			+ " caller=" + caller + " callee=" + callee;
	}

	private int messageType;
	private String callId;
	private String callReference;
	private String caller;
	private String callee;
	private String dtmfDigit;
	private String audioParams;
	private String mediaParams;
}
