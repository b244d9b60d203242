package com.talnetix.dom.monitor;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ChannelSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.TelephonyProviderManager;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the main base class for managing monitor clients. 
 */
public class MonitorClient implements MediaSink,
									  CallEventListener,
									  StatusEventListener { 

	/**
	 * Starts monitoring for the specified channel ID. If routing to host is required then
	 * host's hardware is used if available
	 * 
	 * @param channel ID of the channel to tap
	 * @return True if successful
	 * @throws MonitoringDisabledException
	 */
    public boolean startMonitoring(int channel) throws MonitoringDisabledException 
    {
    	// The base version monitors nothing and always reports failure; subclasses override it.
    	return false;
    }
    
    /**
     * Stops any current ongoing monitoring. 
     * @return True if successful
     */
    public boolean stopMonitoring()
    {
    	// Like startMonitoring, the base version always returns false.
    	return false;
    }

    /**
     * Checks whether monitoring is in progress
     * 
     * @return True if monitoring is in progress
     */
    public final boolean isMonitoringInProgress()
    {
    	return monitoringInProgress;
    }
    
    /**
     * If on-board monitoring, returns true
     *  
     * @return True if on-board monitoring
     */
    public final boolean isOnBoardMonitoring()
    {
    	return onBoardMonitoring;
    }

    /**
     * Returns the monitored channel ID. If not monitoring a
     * INVALID_CHANNEL_ID will be returned
     * 
     * @return -1 if not monitoring
     */
    public final int getMonitoredChannel()
    {
    	// This returns INVALID_CHANNEL_ID (-1) whenever no monitoring is active.
    	return monitoredChannel;
    }
    
    /*
     * MediaSink implementation
     */
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.MediaSink#handleNewStream(long, int, int, com.talnetix.base.audio.MediaFormat)
     */
    public void handleNewStream(long time, int channel, int stream, MediaFormat format) {
    }
    
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.MediaSink#handleNewMediaFormat(int, int, com.talnetix.base.audio.MediaFormat)
     */
    public void handleNewMediaFormat(int channel, int stream, MediaFormat format) {
    }
     
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.MediaSink#handleMedia(long, int, int, byte[], int)
     */
    public void handleMedia(long time, int channel, int stream, byte[] mediaBuffer, int bufferContent) {
    }
        
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.MediaSink#handleTerminateStream(long, int, int)
     */
    public void handleTerminateStream(long time, int channel, int stream) {
    }
    
    /*
     * CallEventListener implementation
     */
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.CallEventListener#handleNewCall(long, int)
     */
    public void handleNewCall(long time, int channel) {
    }

    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.CallEventListener#handleCallType(long, int, short)
     */
    public void handleCallType(long time, int channel, short type) {
    }

    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.CallEventListener#handleCallComplete(long, int)
     */
    public void handleCallComplete(long time, int channel) {
    }

    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.CallEventListener#handleCLI(long, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
     */
    public void handleCLI(long time, int channel, String rawFromCli, String rawToCli,
            String mapFromCli, String mapToCli, int callType) {
    }

    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.CallEventListener#handleDTMF(long, int, java.lang.String)
     */
    public void handleDTMF(long time, int channel, String digits) {
    }
    
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.CallEventListener#handleSessionID(long, int, java.lang.String)
     */
    public void handleSessionID(long time, int channel, String sessionId) {
    }
    
    /*
     * StatusEventListener implementation
     */
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.StatusEventListener#handleChannelFailure(int)
     */
    public void handleChannelFailure(int channel) {	
	}

    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.StatusEventListener#handleChannelRecovery(int)
     */
    public void handleChannelRecovery(int channel) {		
	}
    
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.StatusEventListener#handleProviderFailure(com.talnetix.dom.telephony.TelephonyProvider, java.lang.String)
     */
    public void handleProviderFailure(TelephonyProvider provider, String description) {		
	}
    
    /* (non-Javadoc)
     * @see com.talnetix.dom.telephony.StatusEventListener#handleProviderRecovery(com.talnetix.dom.telephony.TelephonyProvider)
     */
    public void handleProviderRecovery(TelephonyProvider provider) {		
	}

    /*
     * Service methods
     */
    /**
     * Retrieves the media/telephony provider for the specified channel
     * 
     * @return Provider
     */
    protected TelephonyProvider getTelephonyProvider(int channel) {
    	TelephonyProviderManager apm = TelephonyProviderManager.getInstance();
    	// This may return null when no provider serves the channel; every caller below checks for
    	// that and logs instead of throwing.
    	TelephonyProvider tp = apm.getProvider(channel);
    	return tp;
    }
    
    /**
     * Enables listening to call events for the specified channel
     * 
     * @param channel Channel id
     */
    protected void enableCallMonitoring(int channel) {
		TelephonyProvider tp = getTelephonyProvider(channel);
		if (tp != null) {
			// The listener is registered per channel, so call events arrive only for channels that
			// were enabled this way.
			tp.addCallEventListener(this, channel);
		} else {
		    logger.error("Failed to enable call monitoring for channel: "+Integer.toString(channel));
		}
    }
    
    /**
     * Disables listening to call events from a specified channel
     * 
     * @param channel Channel id
     */
    protected void disableCallMonitoring(int channel) {
		TelephonyProvider tp = getTelephonyProvider(channel);
		if (tp != null) {
			tp.removeCallEventListener(this, channel);
		} else {
		    logger.error("Failed to disable call monitoring for channel: "+Integer.toString(channel));
		}
    }
    
    /**
     * Enables monitoring of provider and channel status (up/down)
     */
    protected void enableProviderMonitoring() {
    	TelephonyProviderManager apm = TelephonyProviderManager.getInstance();
    	// Status listeners are added on every provider, not per channel.
    	List<TelephonyProvider> tpList = apm.getProviders();
    	Iterator<TelephonyProvider> tpListIter = tpList.iterator();
    	while(tpListIter.hasNext()) {
    		TelephonyProvider tp = tpListIter.next();
    		tp.addStatusEventListener(this);
    	}
    }
        
    /**
     * Disables monitoring of provider and channel status (up/down)
     */
    protected void disableProviderMonitoring() {
    	TelephonyProviderManager apm = TelephonyProviderManager.getInstance();
    	List<TelephonyProvider> tpList = apm.getProviders();
    	Iterator<TelephonyProvider> tpListIter = tpList.iterator();
    	while(tpListIter.hasNext()) {
    		TelephonyProvider tp = tpListIter.next();
    		tp.removeStatusEventListener(this);
    	}
    }

    /**
     * Enables on-board media monitoring on the specified channel.
     * 
     * @param channel Channel id
     * @throws TelephonyProviderException
     */
    protected void enableMediaMonitoring(int channel) throws TelephonyProviderException {
		// The state is recorded only after the provider call returns, so a thrown exception leaves
		// the previous state unchanged. If there is no provider, the call only logs, and the state
		// is still marked as on-board monitoring.
		startMediaMonitoring(channel);
		monitoredChannel = channel;
		monitoringInProgress = true;
		onBoardMonitoring = true;
    }
    
    /**
     * This method performs only the start monitoring interrogation
     * of the telephony provider. It is used by the enableMediaMonitoring(int)
     * method as well as when monitoring for a subsequent call on the same channel
     * 
     * @param channel
     * @throws TelephonyProviderException
     */
    protected void startMediaMonitoring(int channel) throws TelephonyProviderException
    {
    	TelephonyProvider tp = getTelephonyProvider(channel);
		if (tp != null) {
			tp.startMonitoring(channel);
		} else {
		    logger.error("Failed to start on-board media monitoring for channel: "+Integer.toString(channel));
		}    	
    }
    
    /**
     * This method performs only the stop monitoring interrogation
     * of the telephony provider. It is used by the disableMediaMonitoring(int)
     * method as well as when stopping for a subsequent call on the same channel
     * 
     * @param channel
     * @throws TelephonyProviderException
     */
    protected void stopMediaMonitoring(int channel) throws TelephonyProviderException
    {
    	TelephonyProvider tp = getTelephonyProvider(channel);
		if (tp != null) {
			tp.stopMonitoring(channel);
		} else {
		    logger.error("Failed to stop on-board media monitoring for channel: "+Integer.toString(channel));
		}    	
    }

    /**
     * Disables media monitoring on the specified channel
     * 
     * @param channel Channel id
     * @throws TelephonyProviderException
     */
    protected void disableMediaMonitoring(int channel) throws TelephonyProviderException {
		stopMediaMonitoring(channel);
		// The state is cleared only if the provider stop does not throw.
		monitoredChannel = INVALID_CHANNEL_ID;
		monitoringInProgress = false;
		onBoardMonitoring = false;
    }    
    
    /**
     * Enables media/stream recording on the specified channel.
     * Used for host monitoring, where the media is delivered to this sink.
     * 
     * @param channel Channel id
     * @throws TelephonyProviderException
     */
    protected void enableMediaRecording(int channel) throws TelephonyProviderException {
		TelephonyProvider tp = getTelephonyProvider(channel);
		if (tp != null) {
			// This registers this object as the media sink, so handleNewStream and handleMedia
			// start receiving this channel's media. The state changes only when a provider exists.
			tp.startRecording(this, channel);
			monitoredChannel = channel;
			monitoringInProgress = true;
			onBoardMonitoring = false;
		} else {
		    logger.error("Failed to enable host media monitoring for channel: "+Integer.toString(channel));
		}
    }
    
    /**
     * Disables media recording on the specified channel.
     * 
     * @param channel Channel id
     * @throws TelephonyProviderException
     */
    protected void disableMediaRecording(int channel) throws TelephonyProviderException {
		TelephonyProvider tp = getTelephonyProvider(channel);
		if (tp != null) {
			// This also resets onBoardMonitoring, keeping all three state fields consistent with
			// "not monitoring".
			tp.stopRecording(this, channel);
			monitoredChannel = INVALID_CHANNEL_ID;
			monitoringInProgress = false;
			onBoardMonitoring = false;
		} else {
		    logger.error("Failed to disable host media monitoring for channel: "+Integer.toString(channel));
		}
    }

    /**
     * Retrieves the DB settings of a specific channel
     * 
     * @param channel ID of the channel
     * @return Embedded DB settings
     */
    protected ChannelSettings getChannelSettings(int channel) {
        ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
        // This assumes the channel configuration is loaded; a null configuration fails here.
        return cc.getChannelSettings(channel);
    }    
    
    /*
     * Protected class members
     */
    final protected int INVALID_CHANNEL_ID = -1;
	protected int monitoredChannel = INVALID_CHANNEL_ID;
	protected boolean monitoringInProgress = false;
	
	/**
	 * Private members
	 */
    private boolean onBoardMonitoring = false;
	
	/**
	 * Logger members
	 */
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.monitoring");      
}
