/*
 * Builds one RtpStreamPairCall for each RTP stream pair service in the embedded settings database,
 * and gives each call separate TX and RX socket addresses that share the service's IP address. The
 * calls are kept in callList, and a repeating timer task hands each of them a fixed tick period so
 * they can monitor themselves. Listener join and leave requests scan callList and report
 * handleNewCall or handleCallComplete with the current wall-clock time, for one matching channel
 * id or for every call whose id is not -1. shutdown stops each call before it cancels the timer.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.voip.CallManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.tech.timer.SafeTimerTask;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads call objects, manages their lifecycle.
 */
public class RtpStreamPairCallManager extends CallManager {
	/**
	 * Constructor.
	 */
	public RtpStreamPairCallManager( ChannelAllocator channelAllocator, MediaProcessorPool medproPool ) {
		super( channelAllocator, medproPool );
		logger.info( "RTP Stream Pair Call Manager starting." );
		// Filled only in this constructor, so later iteration from the timer thread and the
		// listener methods sees a list of fixed size.
		callList = new LinkedList();

		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();

		Iterator itr = rsps.getRtpStreamPairServices().iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairServiceSettings rss = ( RtpStreamPairServiceSettings )itr.next();

			// TX port
			Integer udpPort = Integer.parseInt( rss.getTxUdpPort() );
			// A port string that is not a number throws NumberFormatException, which aborts
			// construction; InetSocketAddress also rejects ports outside 0 to 65535 and tries to
			// resolve the host name.
			InetSocketAddress txsa = new InetSocketAddress( rss.getIpAddress(), udpPort.intValue() );

			// RX port
			udpPort = Integer.parseInt( rss.getRxUdpPort() );
			// Same IP address as the TX side, so the two addresses differ only in port; udpPort is
			// reused here.
			InetSocketAddress rxsa = new InetSocketAddress( rss.getIpAddress(), udpPort.intValue() );

			// The vox timeout setting is scaled by 1000, so a value of 5 reaches the call as 5000.
			RtpStreamPairCall call = new RtpStreamPairCall( channelAllocator,
															medproPool,
															txsa,
															rxsa,
															( rss.getVoxTimeout() * 1000 ),
															rss.getEventsPayloadType(),
															rss.getNamedEventPayloadType(),
															rss.getToneEventPayloadType() );
			callList.add( call );
		}

		timerTask = new CallManagerTimerTask();
		// Scheduled after the list is built, so the first tick sees every call; first run after
		// 1000 and then every 1000, matching the TIMER_TICK_PERIOD handed to each call.
		RecordingServiceProviderTimer.getInstance().scheduleAtFixedRate( timerTask, 1000, 1000 );

		logger.info( "RTP Stream Pair Call Manager ready." );
	}

	/**
	 * Shuts down all call objects and cancels the timer task.
	 */
	public void shutdown() {
		// Each call is shut down before the timer is cancelled.
		Iterator itr = callList.iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairCall call = ( RtpStreamPairCall )itr.next();
			call.shutdown();
		}
		timerTask.cancel();
	}

	/**
	 * Sends the handleNewCall event to specified CallEventListener.
	 * The allocated channelId is valid.
	 */
	public void handleCallListenerJoined( CallEventListener monitor, int channelId ) {
		Iterator itr = callList.iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairCall call = ( RtpStreamPairCall )itr.next();
			// An event is sent only if some call currently holds this channel id; otherwise the
			// listener gets nothing.
			if ( call.getChannelId() == channelId ) {
				long timeNow = System.currentTimeMillis();
				monitor.handleNewCall( timeNow, channelId );
				// Returns at the first match, so one event is sent even if two calls report the
				// same id.
				return;
			}
		}
	}

	/**
	 * Sends the handleNewCall event to specified CallEventListener.
	 */
	public void handleCallListenerJoined( CallEventListener monitor ) {
		// Taken once, so every event in this pass carries the same time.
		long timeNow = System.currentTimeMillis();
		Iterator itr = callList.iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairCall call = ( RtpStreamPairCall )itr.next();
			int channelId = call.getChannelId();
			// Calls reporting -1 are skipped; each other call yields one event.
			if ( channelId != -1 ) {
				monitor.handleNewCall( timeNow, channelId );
			}
		}
	}

	/**
	 * Sends the handleCallComplete event to specified CallEventListener.
	 * The channelId which was allocated is valid.
	 */
	public void handleCallListenerLeft( CallEventListener monitor, int channelId ) {
		Iterator itr = callList.iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairCall call = ( RtpStreamPairCall )itr.next();
			// As in the join case, only a call holding this id produces an event, and the scan
			// stops at the first match.
			if ( call.getChannelId() == channelId ) {
				long timeNow = System.currentTimeMillis();
				monitor.handleCallComplete( timeNow, channelId );
				return;
			}
		}
	}

	/**
	 * Sends the handleCallComplete event to specified CallEventListener.
	 */
	public void handleCallListenerLeft( CallEventListener monitor ) {
		// All events from this pass share one timestamp, and calls reporting -1 are skipped.
		long timeNow = System.currentTimeMillis();
		Iterator itr = callList.iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairCall call = ( RtpStreamPairCall )itr.next();
			int channelId = call.getChannelId();
			if ( channelId != -1 ) {
				monitor.handleCallComplete( timeNow, channelId );
			}
		}
	}

	// --------------------------------------------------------------------------------------------
	// Internal
	// --------------------------------------------------------------------------------------------

	/**
	 * The CallManagerTimerTask calls this to allow the call objects to monitor themselves.
	 */
	private void handleTimeout() {
		Iterator itr = callList.iterator();
		while ( itr.hasNext() ) {
			RtpStreamPairCall call = ( RtpStreamPairCall )itr.next();
			// The fixed period is passed on each tick, not the measured time since the last run.
			call.handleTimerTick( TIMER_TICK_PERIOD );
		}
	}

	/**
	 * Inner class, so run can call the private handleTimeout over this manager's callList.
	 */
	private class CallManagerTimerTask extends SafeTimerTask {
		/**
		 * Constructor.
		 */
		public CallManagerTimerTask() {
			super( "RTP Stream Pair Call Manager Timer Task" );
		}

		/**
		 * Runs periodically to monitor and maintain the call objects.
		 */
		public void run() {
			handleTimeout();
		}
	}

	// --------------------------------------------------------------------------------------------
	// Members
	// --------------------------------------------------------------------------------------------
	private final long TIMER_TICK_PERIOD = 1000L;
	private List callList;  // RtpStreamPairCall objects
	/**
	 * Kept so shutdown can cancel the scheduled task.
	 */
	private SafeTimerTask timerTask;

	private static Logger logger = LoggerFactory.getLogger( "com.talnetix.dom.telephony.voip.active" );
}
