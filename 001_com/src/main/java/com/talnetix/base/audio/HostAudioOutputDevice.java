/*
 * Plays streamed audio locally, sending hqvq streams to a DSP player when one exists and every
 * other codec to a host media device. The constructor builds both back ends and leaves the host
 * device null if it cannot be opened. startAudio only arms a flag that a later addStream consumes.
 * addStream also decides which back end the later handleData and stopAudio calls reach.
 */
package com.talnetix.base.audio;

import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.dom.telephony.dsp.DspPlayer;
import com.talnetix.tech.util.Environment;

import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostAudioOutputDevice implements AudioOutputDevice {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.audio");

	private DspPlayer dspPlayer;
	private HostMediaDevice hostDevice;
	private boolean useDspPlayer;
	private boolean startAudio;
	
	public HostAudioOutputDevice() {

		
		logger.debug("Local Playback Client starting.");
		// The os property defaults to linux, so the DSP player is created unless the environment
		// names another system.
		boolean isLinux = Environment.getInstance().getProperty("os", "linux").equals("linux");
		dspPlayer = isLinux ? new DspPlayer() : null;

		try {
			hostDevice = new HostMediaDevice();
		} catch (HostMediaDeviceException e) {
			logger.warn("Host monitoring not possible.");
			// Left null; calls that would reach the host device are skipped.
			hostDevice = null;
		}

		useDspPlayer = false;
		startAudio = false;
		logger.debug("Local Playback Client ready.");
	}

	public boolean hasCodec(String codec) {
		return DecoderSelector.getInstance().hasDecoder(codec);
	}

	public void startAudio() {
		startAudio = true;
	}
	
	/**
	 * Add a stream for playback: hqvq streams go to the DSP player when one
	 * exists, all others to the host media device
	 */
	public void addStream(int streamNum, String codecName) throws LineUnavailableException, IOException {
		boolean hqvq = codecName.equalsIgnoreCase("hqvq");
		if (hqvq && dspPlayer != null) {
			useDspPlayer = true;
			// A pending startAudio is consumed by the first DSP stream; host streams start the
			// device only for stream 0 and leave the flag set.
			if(startAudio) {
				dspPlayer.enablePlayback();
				startAudio = false;
			}
			logger.debug("Using DSP player for stream " + streamNum); 

		} else if (hostDevice != null) {
			hostDevice.addStream(streamNum, codecName);
			if(startAudio && streamNum==0) {
				try {
					hostDevice.start();
				} catch (HostMediaDeviceException e) {
					logger.error("Cannot start host media device", e);
				}
			}
		}
	}

	/**
	 * Process streaming audio data
	 */
	public void handleData(long timeStamp, byte[] dataToWrite, int numBytesToWrite, int streamNum, boolean replaceWithSilence) {
		// Routing follows the last addStream: once an hqvq stream has gone to the DSP player, all
		// data goes there whatever its stream number.
		if (useDspPlayer)
			dspPlayer.addPlaybackData(dataToWrite);
		else if (hostDevice != null)
			hostDevice.renderMedia(streamNum, dataToWrite);
	}

	
	public void stopAudio() {
		// Clears the DSP routing, so later data goes back to the host device until another hqvq
		// stream is added.
		if (useDspPlayer) {
			dspPlayer.disablePlayback();
			useDspPlayer = false;
		} else if (hostDevice != null)
			hostDevice.stop();
	}
	
	public void removeStream(int streamNum) {
		if (hostDevice != null)
			hostDevice.removeStream(streamNum);
	}
	
	/**
	 * End playback mode
	 */
	public void close() {
		stopAudio();
	}
}
