package com.dorlatro.appliance;

import com.dorlatro.ipc.IpcException;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageSender;
import com.dorlatro.ipc.IpcMessageTracer;
import com.dorlatro.ipc.IpcPayloadDataFormat;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.ipc.topic.session.MediaIpcMessageType;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessageType;
import com.dorlatro.ipc.topic.session.SessionTopicSeqNoGenerator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes session and media messages on the session topic. Each session is numbered from its
 * ANNOUNCEMENT to its END, each stream from its stream start to its STREAM_END, as
 * {@link SessionTopicSeqNoGenerator} hands the numbers out.
 */
public class SessionPublisher {
	private static Logger logger = LoggerFactory.getLogger(SessionPublisher.class);

	private IpcMessageSender ipcSender;
	private IpcMessageTracer ipcTracer;
	private SessionTopicSeqNoGenerator seqNoGenerator;

	public SessionPublisher(IpcMessageSender ipcSender, boolean ipcTrace) {
		if (ipcSender == null) {
			throw new IllegalArgumentException("Specify an IPC message sender");
		}
		this.ipcSender = ipcSender;
		this.ipcTracer = new IpcMessageTracer(ipcTrace);
		this.seqNoGenerator = new SessionTopicSeqNoGenerator();
	}

	public void open() throws IpcException {
		ipcSender.open();
	}

	public void close() {
		ipcSender.flush();
		ipcSender.close();
	}

	/**
	 * Sends a session message; ANNOUNCEMENT opens the session sequence and END closes it.
	 *
	 * @param metaData session metadata XML
	 */
	public synchronized void publishSession(SessionIpcMessageType type, String sessionId,
			long timeStamp, byte[] metaData) {
		if (type == SessionIpcMessageType.ANNOUNCEMENT) {
			seqNoGenerator.startSequence(sessionId);
		}

		SessionIpcMessage ipcMsg = new SessionIpcMessage();
		ipcMsg.messageType = type;
		ipcMsg.sequenceNumber = seqNoGenerator.getNextSeqNo(sessionId);
		ipcMsg.sessionId = sessionId;
		ipcMsg.timeStamp = timeStamp;
		ipcMsg.payloadFormat = IpcPayloadDataFormat.XML;
		ipcMsg.messagePayload = metaData;
		send(ipcMsg);

		if (type == SessionIpcMessageType.END) {
			seqNoGenerator.endSequence(sessionId);
		}
	}

	/**
	 * Sends a media message; a stream start opens the stream sequence and STREAM_END closes it.
	 *
	 * @param payload message payload, or null for none
	 */
	public synchronized void publishMedia(MediaIpcMessageType type, String sessionId,
			int streamNumber, long timeStamp, IpcMessage payload) {
		byte[] payloadBytes = null;
		if (payload != null) {
			try {
				payloadBytes = payload.toByteArray();
			} catch (IOException e) {
				logger.error(sessionId + ": Cannot publish " + type + " for stream " + streamNumber, e);
				return;
			}
		}

		if (type == MediaIpcMessageType.AUDIO_STREAM_START ||
			type == MediaIpcMessageType.DATA_STREAM_START) {
			seqNoGenerator.startSequence(sessionId, streamNumber);
		}

		MediaIpcMessage ipcMsg = new MediaIpcMessage();
		ipcMsg.messageType = type;
		ipcMsg.sequenceNumber = seqNoGenerator.getNextSeqNo(sessionId, streamNumber);
		ipcMsg.sessionId = sessionId;
		ipcMsg.streamNumber = streamNumber;
		ipcMsg.timeStamp = timeStamp;
		ipcMsg.payloadFormat = IpcPayloadDataFormat.RAW;
		ipcMsg.messagePayload = payloadBytes;
		send(ipcMsg);

		if (type == MediaIpcMessageType.STREAM_END) {
			seqNoGenerator.endSequence(sessionId, streamNumber);
		}
	}

	private void send(IpcMessage ipcMsg) {
		ipcTracer.traceMessage(ipcMsg, ipcSender.getTopic());
		ipcSender.send(ipcMsg);
	}
}
