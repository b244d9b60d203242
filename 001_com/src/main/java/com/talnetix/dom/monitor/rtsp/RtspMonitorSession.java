/*
 * Streams one recorder channel to an RTSP client as SPP packets sent interleaved over that
 * client's RTSP transaction. Each stream or media callback fills a control or media packet with
 * the recorder id, channel, stream and packetSeqNo. It encodes the packet with SppPacketEncoder,
 * sends it on interleavedChannel and then advances the counter; handleCallComplete resets the
 * counter to 0. Starting checks recorder policy, releases any channel already monitored and
 * enables recording and call monitoring; stopping releases them but leaves the RTSP transaction
 * open.
 */
package com.talnetix.dom.monitor.rtsp;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.monitor.MonitorClient;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.dorlatro.stream.rtsp.nio.RtspServerTransaction;
import com.dorlatro.stream.spp.SppControlPacket;
import com.dorlatro.stream.spp.SppMediaPacket;
import com.dorlatro.stream.spp.SppPacketEncoder;
import com.dorlatro.stream.spp.SppStreamActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RtspMonitorSession extends MonitorClient {
	
	public RtspMonitorSession(int interleavedChannel, RtspServerTransaction rtspServerTxn) {
		if (logger.isDebugEnabled()) {
			logger.debug("RTSP Monitor Session starting for client " + rtspServerTxn.getRemoteAddress());
		}
		this.interleavedChannel = interleavedChannel;
		this.rtspServerTxn = rtspServerTxn;
		// The recorder id is read once here, so every packet of this session carries the value set
		// at construction.
		recorderId = EmbeddedDB.getInstance().getGeneralSettings().getRecorderID();
		packetSeqNo = 0;
	}
	
	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#startMonitoring(int)
	 */
	@Override
	public boolean startMonitoring(int recorderChannel) throws MonitoringDisabledException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start RTSP monitoring channel " + recorderChannel);
		}
		
		// Make sure recorder allows this
		if (!Recorder.getInstance().isMonitoringEnabled(recorderChannel)) {
			
			// Policy refusal is thrown rather than returned, so the caller gets the policy
			// message.
			logger.error("Monitoring not allowed on channel: "
					+ recorderChannel
					+ ". Check extension policies.");
			
			// Show the error reason to the caller
			throw new MonitoringDisabledException(
					Messages.getString("LogControl.Policy_prevents_monitoring"));
		}
		
		// Only one monitoring session at the time is allowed
		if (isMonitoringInProgress()) {
			// If the current channel cannot be released, the new one is not started.
			if (!stopMonitoring()) {
				logger.error("Unable to stop monitoring on channel: "
						+ recorderChannel);
				return false;
			}
		}
		
		// Enable all the bits required to monitor the
		// the session on specified channel
		try {
			// If enabling media recording throws, call monitoring is not enabled and false is
			// returned.
			enableMediaRecording(recorderChannel);
		}
		catch (TelephonyProviderException e) {
			logger.error("Unexpected", e);
			return false;
		}
		enableCallMonitoring(recorderChannel);
		
		logger.info("Start RTSP streaming channel " + recorderChannel + " to " + rtspServerTxn.getRemoteAddress());
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#stopMonitoring()
	 */
	@Override
	public boolean stopMonitoring() {
		// Started yet?
		if (!isMonitoringInProgress()) {
			// When nothing is monitored, this returns true and does no work.
			return true;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Stop RTSP monitoring channel: " + getMonitoredChannel());
		}

		// Release all the bits
		int recorderChannel = getMonitoredChannel();
		try {
			// If this throws, call monitoring stays enabled and false is returned.
			disableMediaRecording(getMonitoredChannel());
		}
		catch (TelephonyProviderException e) {
			logger.error("Unexpected", e);
			return false;
		}
		disableCallMonitoring(recorderChannel);
		
		logger.info("End RTSP streaming channel " + recorderChannel + " to " + rtspServerTxn.getRemoteAddress());
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#handleNewStream(long, int, int, com.talnetix.base.audio.MediaFormat)
	 */
	@Override
	public void handleNewStream(long time, int channelId, int streamId,
			MediaFormat format) {
		SppControlPacket scp = new SppControlPacket();
		scp.setSeqNo(packetSeqNo);
		scp.setRecorderId(recorderId);
		scp.setChannelNumber(channelId);
		scp.setStreamId(streamId);
		scp.setStreamAction(SppStreamActionType.ADD);
		// An ADD packet carries the codec name taken from format.
		scp.setCodecName(format.codec);
		byte[] scpBytes = SppPacketEncoder.getBytes(scp);
		// RTSP interleaved framing gives the channel id one byte, hence the cast.
		rtspServerTxn.send((byte) interleavedChannel, scpBytes, null);
		// The counter advances unconditionally once send is called.
		packetSeqNo++;
	}
	
	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#handleNewMediaFormat(int, int, com.talnetix.base.audio.MediaFormat)
	 */
	@Override
	public void handleNewMediaFormat(int channelId, int streamId,
			MediaFormat format) {
		SppControlPacket scp = new SppControlPacket();
		scp.setSeqNo(packetSeqNo);
		scp.setRecorderId(recorderId);
		scp.setChannelNumber(channelId);
		scp.setStreamId(streamId);
		// Same fields as the ADD packet, with CHANGE as the action and the new format's codec.
		scp.setStreamAction(SppStreamActionType.CHANGE);
		scp.setCodecName(format.codec);
		byte[] scpBytes = SppPacketEncoder.getBytes(scp);
		rtspServerTxn.send((byte) interleavedChannel, scpBytes, null);
		packetSeqNo++;
	}

	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#handleMedia(long, int, int, byte[], int)
	 */
	@Override
	public void handleMedia(long time, int channelId, int streamId,
			byte[] mediaBuffer, int bufferContent) {
		SppMediaPacket smp = new SppMediaPacket();
		smp.setSeqNo(packetSeqNo);
		smp.setRecorderId(recorderId);
		smp.setChannelNumber(channelId);
		smp.setStreamId(streamId);
		// A media packet also carries the callback time as its time stamp.
		smp.setTimeStamp(time);
		// Values 1, 2 and 3 all attach the buffer as the samples.
		switch (bufferContent) {
		case 1:
			smp.setMediaSamples(mediaBuffer);
			break;
		case 2:
			smp.setMediaSamples(mediaBuffer);
			break;
		case 3:
			smp.setMediaSamples(mediaBuffer);
			break;
		}
		byte[] smpBytes = SppPacketEncoder.getBytes(smp);
		rtspServerTxn.send((byte) interleavedChannel, smpBytes, null);
		packetSeqNo++;
	}

	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#handleTerminateStream(long, int, int)
	 */
	@Override
	public void handleTerminateStream(long time, int channelId, int streamId) {
		SppControlPacket scp = new SppControlPacket();
		scp.setSeqNo(packetSeqNo);
		scp.setRecorderId(recorderId);
		scp.setChannelNumber(channelId);
		scp.setStreamId(streamId);
		// A REMOVE packet sets no codec name.
		scp.setStreamAction(SppStreamActionType.REMOVE);
		byte[] scpBytes = SppPacketEncoder.getBytes(scp);
		rtspServerTxn.send((byte) interleavedChannel, scpBytes, null);
		packetSeqNo++;
	}

	/* (non-Javadoc)
	 * @see com.talnetix.dom.monitor.MonitorClient#handleCallComplete(long, int)
	 */
	@Override
	public void handleCallComplete(long time, int channelId) {
		// Start numbering at 0 for each call
		packetSeqNo = 0;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("RTSP Monitor Session ");
	    buffer.append("[");
	    buffer.append("Channel = ");
	    buffer.append(this.getMonitoredChannel());
	    buffer.append("]");
	    return buffer.toString();
	}

	/**
	 * Interleaved channel number on the RTSP connection, on which every packet is sent.
	 */
	private int interleavedChannel;
	private RtspServerTransaction rtspServerTxn;
	private int recorderId;
	/**
	 * Sequence number for the next packet; it resets to 0 at each call completion.
	 */
	private int packetSeqNo;
	
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.monitor.rtsp");
}
