/*
 * Sets the callback contract through which TetraFlexPacketPipe hands over each decoded packet,
 * with one method per packet type, each taking a sequence number and the parsed packet. Calls
 * happen on whichever thread is running the pipe's read(), one packet at a time, in the order the
 * datagrams were received.
 */
package com.dorlatro.protocol.damm.tetraflex.nio;

import com.dorlatro.protocol.damm.tetraflex.TetraFlexDuplexCallPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexDuplexCallReleasePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallPttIdlePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallPttPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallReleasePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSdsStatusPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSdsTextPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSimplexCallPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSimplexCallPttPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSimplexCallReleasePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSystemStatusPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexVoiceDataPacket;

public interface TetraFlexPacketListener {
	/**
	 * Any exception thrown by an implementation is wrapped by the pipe in an IOException. That
	 * ends the current read() call and leaves the remaining datagrams queued for the next one.
	 */
	public void processSystemStatusPacket(int seqNo, TetraFlexSystemStatusPacket packet);
	/**
	 * For voice/data, seqNo is the voice packet's own one-byte header counter (0-255). For every
	 * other type, the pipe passes the outer packet's getSeqNo().
	 */
	public void processVoiceDataPacket(int seqNo, TetraFlexVoiceDataPacket packet);
	public void processSimplexCallPacket(int seqNo, TetraFlexSimplexCallPacket packet);
	public void processSimplexCallPttPacket(int seqNo, TetraFlexSimplexCallPttPacket packet);
	public void processSimplexCallReleasePacket(int seqNo, TetraFlexSimplexCallReleasePacket packet);
	public void processDuplexCallPacket(int seqNo, TetraFlexDuplexCallPacket packet);
	public void processDuplexCallReleasePacket(int seqNo, TetraFlexDuplexCallReleasePacket packet);
	public void processGroupCallPacket(int seqNo, TetraFlexGroupCallPacket packet);
	public void processGroupCallPttPacket(int seqNo, TetraFlexGroupCallPttPacket packet);
	public void processGroupCallPttIdlePacket(int seqNo, TetraFlexGroupCallPttIdlePacket packet);
	public void processGroupCallReleasePacket(int seqNo, TetraFlexGroupCallReleasePacket packet);
	public void processSdsStatusPacket(int seqNo, TetraFlexSdsStatusPacket packet);
	public void processSdsTextPacket(int seqNo, TetraFlexSdsTextPacket packet);
}
