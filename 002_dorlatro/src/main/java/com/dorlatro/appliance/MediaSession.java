package com.dorlatro.appliance;

import com.dorlatro.ipc.topic.session.AudioGapPayload;
import com.dorlatro.ipc.topic.session.AudioSegmentPayload;
import com.dorlatro.ipc.topic.session.AudioStreamStartPayload;
import com.dorlatro.ipc.topic.session.DataEventPayload;
import com.dorlatro.ipc.topic.session.DataStreamStartPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessageType;
import com.dorlatro.ipc.topic.session.SessionIpcMessageType;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.DataMediaFormat;
import com.dorlatro.metadata.DataTag;
import com.dorlatro.metadata.DataType;
import com.dorlatro.metadata.Participant;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.metadata.xml.SessionMetaDataXmlUtility;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One recording session of a media server, as published on the session topic: ANNOUNCEMENT and
 * START, UPDATEs, then END; in between the media streams of the session, numbered from 1.
 */
public class MediaSession {
	private static Logger logger = LoggerFactory.getLogger(MediaSession.class);

	private SessionPublisher publisher;
	private String sessionId;
	private SessionMetaData sessionMetaData;
	private int lastStreamNumber;
	private Set<Integer> openStreams;
	private boolean started;
	private boolean ended;

	/**
	 * Creates a session with a new id and the given metadata; its start time is now unless the
	 * metadata already has one.
	 */
	public MediaSession(SessionPublisher publisher, SessionMetaData sessionMetaData) {
		this.publisher = publisher;
		this.sessionId = UUID.randomUUID().toString();
		this.sessionMetaData = sessionMetaData;
		this.sessionMetaData.setSessionId(sessionId);
		if (sessionMetaData.getStartDateTime() == null) {
			setStartDateTime(sessionMetaData, new Date());
		}
		this.lastStreamNumber = 0;
		this.openStreams = new LinkedHashSet<Integer>();
		this.started = false;
		this.ended = false;
	}

	public String getSessionId() {
		return sessionId;
	}

	public SessionMetaData getSessionMetaData() {
		return sessionMetaData;
	}

	/**
	 * Announces and starts the session.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		long timeStamp = sessionMetaData.getStartDateTime().getTime();
		publishSession(SessionIpcMessageType.ANNOUNCEMENT, timeStamp);
		publishSession(SessionIpcMessageType.START, timeStamp);
	}

	/**
	 * Publishes the current metadata of a running session.
	 */
	public synchronized void update() {
		if (!started || ended) {
			return;
		}
		publishSession(SessionIpcMessageType.UPDATE, System.currentTimeMillis());
	}

	/**
	 * Ends the open streams, then the session.
	 */
	public synchronized void end(SessionEndReason reason) {
		if (!started || ended) {
			return;
		}
		ended = true;

		Date endDateTime = new Date();
		for (Integer streamNumber : openStreams) {
			publisher.publishMedia(MediaIpcMessageType.STREAM_END, sessionId, streamNumber,
					endDateTime.getTime(), null);
		}
		openStreams.clear();

		sessionMetaData.setEndDateTime(endDateTime);
		sessionMetaData.setEndDate(endDateTime);
		sessionMetaData.setEndTime(endDateTime);
		sessionMetaData.setDuration(endDateTime.getTime() - sessionMetaData.getStartDateTime().getTime());
		sessionMetaData.setEndReason(reason);
		publishSession(SessionIpcMessageType.END, endDateTime.getTime());
	}

	/**
	 * @return the new stream number, or -1 if the session is not running
	 */
	public synchronized int startAudioStream(AudioMediaFormat amf, long timeStamp) {
		if (!started || ended) {
			return -1;
		}
		AudioStreamStartPayload payload = new AudioStreamStartPayload();
		payload.mediaFormat = amf;
		int streamNumber = ++lastStreamNumber;
		openStreams.add(streamNumber);
		publisher.publishMedia(MediaIpcMessageType.AUDIO_STREAM_START, sessionId, streamNumber, timeStamp, payload);
		return streamNumber;
	}

	public synchronized void addAudioSegment(int streamNumber, byte[] samples, long duration, long timeStamp) {
		if (!openStreams.contains(streamNumber)) {
			return;
		}
		AudioSegmentPayload payload = new AudioSegmentPayload();
		payload.duration = duration;
		payload.samples = samples;
		publisher.publishMedia(MediaIpcMessageType.AUDIO_SEGMENT, sessionId, streamNumber, timeStamp, payload);
	}

	public synchronized void addAudioGap(int streamNumber, long duration, long timeStamp) {
		if (!openStreams.contains(streamNumber)) {
			return;
		}
		AudioGapPayload payload = new AudioGapPayload();
		payload.duration = duration;
		publisher.publishMedia(MediaIpcMessageType.AUDIO_GAP, sessionId, streamNumber, timeStamp, payload);
	}

	/**
	 * @return the new stream number, or -1 if the session is not running
	 */
	public synchronized int startDataStream(DataMediaFormat dmf, long timeStamp) {
		if (!started || ended) {
			return -1;
		}
		DataStreamStartPayload payload = new DataStreamStartPayload();
		payload.mediaFormat = dmf;
		int streamNumber = ++lastStreamNumber;
		openStreams.add(streamNumber);
		publisher.publishMedia(MediaIpcMessageType.DATA_STREAM_START, sessionId, streamNumber, timeStamp, payload);
		return streamNumber;
	}

	public synchronized void addDataEvent(int streamNumber, byte[] eventData, long timeStamp) {
		if (!openStreams.contains(streamNumber)) {
			return;
		}
		DataEventPayload payload = new DataEventPayload();
		payload.eventData = eventData;
		publisher.publishMedia(MediaIpcMessageType.DATA_EVENT, sessionId, streamNumber, timeStamp, payload);
	}

	public synchronized void endStream(int streamNumber, long timeStamp) {
		if (!openStreams.remove(streamNumber)) {
			return;
		}
		publisher.publishMedia(MediaIpcMessageType.STREAM_END, sessionId, streamNumber, timeStamp, null);
	}

	private void publishSession(SessionIpcMessageType type, long timeStamp) {
		byte[] metaData;
		try {
			metaData = SessionMetaDataXmlUtility.toXmlBytes(sessionMetaData);
		} catch (JAXBException e) {
			logger.error(sessionId + ": Cannot publish session " + type, e);
			return;
		}
		publisher.publishSession(type, sessionId, timeStamp, metaData);
	}

	/**
	 * Sets the start date, time and timestamp of the metadata together.
	 */
	public static void setStartDateTime(SessionMetaData smd, Date startDateTime) {
		smd.setStartDateTime(startDateTime);
		smd.setStartDate(startDateTime);
		smd.setStartTime(startDateTime);
	}

	/**
	 * Adds a participant joining now.
	 *
	 * @param address address of the participant (the CLI)
	 * @param displayName display name or null
	 * @param originator true for the calling party
	 */
	public static Participant addParticipant(SessionMetaData smd, String address,
			String displayName, boolean originator) {
		Date joinDateTime = new Date();
		Participant p = new Participant();
		p.setSessionMetaData(smd);
		p.setJoinDateTime(joinDateTime);
		p.setJoinDate(joinDateTime);
		p.setJoinTime(joinDateTime);
		p.setAddress(address);
		p.setDisplayName(displayName);
		p.setOriginator(originator);
		smd.getParticipants().add(p);
		return p;
	}

	/**
	 * Adds a data tag stamped now.
	 */
	public static DataTag addDataTag(SessionMetaData smd, DataType dataType, String data) {
		Date tagDateTime = new Date();
		DataTag t = new DataTag();
		t.setSessionMetaData(smd);
		t.setTagDateTime(tagDateTime);
		t.setTagDate(tagDateTime);
		t.setTagTime(tagDateTime);
		t.setDataType(dataType);
		t.setData(data);
		smd.getDataTags().add(t);
		return t;
	}
}
