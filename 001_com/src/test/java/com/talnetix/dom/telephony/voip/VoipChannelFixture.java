package com.talnetix.dom.telephony.voip;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ChannelSettings;
import com.talnetix.base.settings.ChannelType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderListener;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * VoIP recording channels for a test, behind the channel licence: the running recorder gets the
 * VoIP channels that TelephonyProviderManager.configureVoipChannels sets up for a licence with
 * the given count, and the test drives the Sniffer or GenV provider parts on that range itself.
 * Collects the recordings the recorder stores on those channels, and builds the RTP packets the
 * tests send.
 */
public class VoipChannelFixture implements RecorderListener {

	private final List savedVoipChannels;
	private final int startChannel;
	private final int endChannel;
	private final LinkedBlockingQueue<Recording> stored = new LinkedBlockingQueue<Recording>();

	public VoipChannelFixture(int licensedChannels) {
		RunningServer.get();
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
		savedVoipChannels = cc.getVoipChannelSettings();
		startChannel = cc.getVoipStartChannel();
		endChannel = startChannel + licensedChannels - 1;
		List csl = new ArrayList();
		for (int channelId = startChannel; channelId <= endChannel; channelId++) {
			ChannelSettings cs = new ChannelSettings();
			cs.setId(channelId);
			cs.setType(ChannelType.SNIFFER_VOIP);
			cs.setDescription("VoIP channel " + channelId);
			csl.add(cs);
		}
		cc.setVoipChannelSettings(csl);
		EmbeddedDB.getInstance().setChannelConfiguration(cc);
		Recorder.getInstance().addListener(this);
	}

	public int getStartChannel() {
		return startChannel;
	}

	public int getEndChannel() {
		return endChannel;
	}

	/** The next recording stored on one of these channels, or null when none came in time. */
	public Recording awaitStored(long timeoutMs) throws InterruptedException {
		return stored.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** An RTP packet of an A-law stream: 160 bytes (20 ms) of audio. */
	public static byte[] rtp(int seqNo, long ssrc) {
		RtpPacket p = new RtpPacket();
		p.setPayloadType(8);
		p.setSequenceNumber(seqNo);
		p.setTimeStamp(seqNo * 160L);
		p.setSsrcIdentifier(ssrc);
		p.setPayload(new byte[160]);
		return p.asBytes();
	}

	/** Gives the recorder back the VoIP channels it had. */
	public void close() {
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
		cc.setVoipChannelSettings(savedVoipChannels);
		EmbeddedDB.getInstance().setChannelConfiguration(cc);
	}

	public void recordingStored(Recording rec) {
		if (rec.getChannelNumber() >= startChannel && rec.getChannelNumber() <= endChannel) {
			stored.add(rec);
		}
	}

	public void recordingStarted(Recording rec) {
	}

	public void recordingEnded(Recording rec) {
	}

	public void recordingUpdated(Recording rec) {
	}

	public void startRecordCodeForExtension(String extension) {
	}

	public void stopRecordCodeForExtension(String extension) {
	}
}
