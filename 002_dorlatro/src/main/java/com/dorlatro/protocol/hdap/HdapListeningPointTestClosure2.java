/*
 * Callable that builds an RCP HDAP packet with opcode 0xB843. Its payload holds a CALL_END
 * process, a CHANNEL_BUSY source, a REMOTE_MONITOR_CALL type and radio id 7864387. It hands the
 * packet and rcpSeqNo to the test through access$100, then returns the packet.
 */
package com.dorlatro.protocol.hdap;

import com.dorlatro.protocol.hdap.rcp.Rcp0xB843Payload;
import com.dorlatro.protocol.hdap.rcp.RcpPayloadCallType;
import com.dorlatro.protocol.hdap.rcp.RcpPayloadResultCode;
import com.dorlatro.protocol.hdap.rcp.RcpPayloadTxProcess;

import java.util.concurrent.Callable;

class HdapListeningPointTestClosure2 implements Callable<HdapPacket> {
	/**
	 * Fixed at construction and passed unchanged with the packet.
	 */
	final int rcpSeqNo;
	final HdapListeningPointTest test;

	HdapListeningPointTestClosure2(HdapListeningPointTest test, int rcpSeqNo) {
		this.test = test;
		this.rcpSeqNo = rcpSeqNo;
	}

	@Override
	public HdapPacket call() throws Exception {
		Rcp0xB843Payload rcpPayload = new Rcp0xB843Payload();
		rcpPayload.setProcess(RcpPayloadTxProcess.CALL_END);
		rcpPayload.setSource(RcpPayloadResultCode.CHANNEL_BUSY);
		rcpPayload.setCallType(RcpPayloadCallType.REMOTE_MONITOR_CALL);
		rcpPayload.setRadioId(7864387);
		HdapPacket rcpPacket = new HdapPacket();
		rcpPacket.setHeader(HdapPacketHeader.RCP);
		rcpPacket.setOpCode(0xB843);
		rcpPacket.setPayload(rcpPayload.asBytes());
		HdapListeningPointTest.access$100(test, rcpPacket, rcpSeqNo);
		return rcpPacket;
	}
}
