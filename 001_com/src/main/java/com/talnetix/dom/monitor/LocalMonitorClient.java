package com.talnetix.dom.monitor;

import com.talnetix.base.audio.HostMediaDevice;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.telephony.TelephonyProviderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a client of a local monitor. Only one channel
 * is monitored at a time; starting a new one stops the current one first.
 * 
 *
 */
class LocalMonitorClient extends MonitorClient
{
    /**
     * Default constructor
     */
    public LocalMonitorClient() 
    {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Local Monitor Client starting.");
    	}
    	
    	try {
    		hostDevice = new HostMediaDevice();
    	}
    	catch(HostMediaDeviceException e) {
    		// fall back if no host monitoring possible
    		logger.warn("Host monitoring not possible.");
    		hostDevice = null;
    	}
    	
    	if (logger.isDebugEnabled()) {
    		logger.debug("Local Monitor Client ready.");
    	}
    }
  
    /* (non-Javadoc)
     * @see com.talnetix.dom.monitor.MonitorClient#startMonitoring(int)
     */
    public boolean startMonitoring(int channelId) throws MonitoringDisabledException {
	 	if (logger.isDebugEnabled()) {
	 		logger.debug("Start monitoring for channel: " + channelId);
	    }

	 	if (Recorder.getInstance().isMonitoringEnabled(channelId) == false) {
	 		logger.error(
	 			"Monitoring not allowed on channel: " + channelId + ". Check extension policies."
	 		);
	    		throw new MonitoringDisabledException();
	    }
    
	 	if (isMonitoringInProgress()) {
	 		// if we attempt to monitor a new call stop current first
	 		if (stopMonitoring() == false) {
	 			logger.error(
	 				"Unable to stop monitoring on channel: " + getMonitoredChannel()
	 			);
	 			return false;
	 		}
	 	}
    
	 	// attempt to start on-board monitoring first
	 	try {
	 		enableMediaMonitoring(channelId);
	 		enableCallMonitoring(channelId);
    		// The on-board path is used when both enables succeed. If the provider throws, the
    		// code falls back to routing the media to the host device.
    		if (logger.isDebugEnabled()) {
   			logger.debug("On-board monitoring active.");
   		}
    		
	 	} catch(TelephonyProviderException eMonitoring) {    	
	 		if (hostDevice == null) {
	 			// no host monitoring is possible in this case
	 			logger.warn("Host monitoring not possible.");
	 			return false;
	 		}
		
	 		// fall back monitoring
	 		// enable monitoring
	 		enableCallMonitoring(channelId);
		
	 		// enable recording
	 		try {
	 			enableMediaRecording(channelId);
	    			if (logger.isDebugEnabled()) {
	       			logger.debug("Using host's hardware for monitoring.");
	       		}

	 		} catch(TelephonyProviderException eRec) {
	 			disableCallMonitoring(channelId);
	 			logger.error("Provider not running!?", eRec);
	 			return false;
	 		}

	 		// enable streams
	 		try {
	 			// If the host device fails to start, recording and call listening are both undone
	 			// so that no half-started state is left.
	 			hostDevice.start();

	 		} catch (HostMediaDeviceException e) {
	 			disableCallMonitoring(channelId);
	 			try {
	 				disableMediaRecording(channelId);
	 			} catch (TelephonyProviderException e1) {
	 				logger.error("Unexpected", e1);
	 			}
	 			return false;
	 		}
	 	}

	 	// This is reached both when the on-board path succeeds and when the host fallback
	 	// succeeds.
	 	Recorder.getInstance().markMonitored(true, channelId);

	 	logger.info("Monitoring channel: " + getMonitoredChannel());

	 	return true;
    }

    /* (non-Javadoc)
     * @see com.talnetix.dom.monitor.MonitorClient#stopMonitoring()
     */
    public boolean stopMonitoring() {
		if (isMonitoringInProgress()==false){
			return true;
		}
    
	 	int channelId = getMonitoredChannel();
	 	if (logger.isDebugEnabled()) {
	 		logger.debug("Stop monitoring for channel: " + channelId);
	    }

	 	// The teardown follows whichever path startMonitoring took. The host path stops the device
	 	// before recording stops.
	 	if (isOnBoardMonitoring()) {
	 		try {
	    			disableMediaMonitoring(getMonitoredChannel()); 			
	    		} catch (TelephonyProviderException e) {
	    			logger.error("Unexpected", e);
	    			// On failure, call listening and the monitored mark are left as they were, and
	    			// monitoringInProgress stays true.
	    			return false;
	    		}	    		
        } else {
	    	hostDevice.stop();
			try {
				disableMediaRecording(getMonitoredChannel());
			} catch (TelephonyProviderException e) {
    			logger.error("Unexpected", e);
    			return false;
			}
    	}

	 	disableCallMonitoring(channelId);
	 	Recorder.getInstance().markMonitored(false, channelId);
    
	 	return true;
    }
    
    /**
     * Adds a new stream to the host device
     */
    public void handleNewStream(long time, int channel, int stream, MediaFormat format) {
    	// These host-device handlers assume hostDevice is non-null. Media reaches this sink only
    	// through enableMediaRecording, which startMonitoring calls only when a host device
    	// exists.
    	hostDevice.addStream(stream, format.codec);
    }

    /**
     * Changes the format of a stream on the host device
     */
    public void handleNewMediaFormat(int channel, int stream, MediaFormat format) {
    	hostDevice.changeStream(stream, format.codec);
    }
     
    /**
     * Renders received media on the host device
     */
    public void handleMedia(long time, int channel, int stream, byte[] mediaBuffer, int bufferContent) {
    	// render the audio stream/packet
    	switch(bufferContent) {
    		// Content types 1 to 3 are rendered the same way; any other value is dropped.
    		case 1:
     			hostDevice.renderMedia(stream, mediaBuffer);
    			break;
    		case 2:
     			hostDevice.renderMedia(stream, mediaBuffer);
    			break;
    		case 3:
     			hostDevice.renderMedia(stream, mediaBuffer);
    			break;
    	}
    }
        
    /**
     * Removes a stream from the host device
     */
    public void handleTerminateStream(long time, int channel, int stream) {
    	hostDevice.removeStream(stream);
    }
    
    /**
     * Restarts on-board monitoring when a new call starts on the monitored channel
     */
    public void handleNewCall(long time, int channel) {
       	if (isMonitoringInProgress()) {
	   		if (isOnBoardMonitoring()) {
		    	// Events from other channels arrive only if their listeners are registered. This
		    	// filters them so that only the monitored channel matters.
		    	if (channel != getMonitoredChannel()) {
		    		return;
		    	}
		    	try {
		    		// On-board monitoring has to be restarted for each new call on the channel,
		    		// while the state flags stay set between calls.
		    		startMediaMonitoring(getMonitoredChannel());
		    	} catch (TelephonyProviderException e) {
			        logger.error("Unexpected", e);
		    	}
	    	}
	    }
    }
    
    /**
     * Stops on-board monitoring when the call on the monitored channel completes
     */
    public void handleCallComplete(long time, int channel) {
        if (isMonitoringInProgress()) {
        	if (isOnBoardMonitoring()) {
		    	if (channel != getMonitoredChannel()) {
		    		return;
		    	}
		    	try {
		    		// This stops only the provider's media path. The monitored channel and its
		    		// flags are kept so that the next call can restart it.
		    		stopMediaMonitoring(getMonitoredChannel());
		    	} catch (TelephonyProviderException e) {
		            logger.error("Unexpected", e);
		    	}
		}
    	}
    }
    
    /*
     * Private instance members
     */
    private HostMediaDevice hostDevice;
    
    /**
     * Logger members
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.monitoring");      
}
