/*
 * Drives the media streams of one channel from SDP offer, answer and cancel calls, and forwards
 * their media while processing and recording are both on. A private state machine (IDLE, OFFERED,
 * ACTIVE, REOFFERED) receives those calls, creates one stream per media descriptor and pairs later
 * descriptors with streams by position. Streams from the first offer sit in streamsList, while
 * streams added by a re-offer wait in additionalStreamsList until the re-answer appends them. The
 * isProcessing and isRecording flags together decide when streams start or stop recording, and
 * processMedia feeds a packet counter that isQuiet reads and clears.
 */
package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.voip.MediaProcessor;
import com.talnetix.dom.telephony.voip.NetworkConnector;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callers may switch processing and recording on in either order; streams record only once both
 * flags are true, and whichever flag is cleared first stops them.
 */
public class SdpStreamMediaProcessor extends MediaProcessor {
	
	/**
	 * Stream ids start at DEFAULT_START_STREAM_ID, and media mixing is on until setMixMedia
	 * changes it.
	 */
	public SdpStreamMediaProcessor(NetworkConnector net, int channelId) {
		super(net,channelId);

		logger.info("SDP Stream Media Processor for channel " + Integer.toString(channelId) + " starting.");

		streamId = DEFAULT_START_STREAM_ID;
    	mixMedia = true;
		logger.debug("Media mix: " + mixMedia );
		streamsList = new LinkedList();
		additionalStreamsList = new LinkedList();
		isProcessing = false;
		isRecording = false;
		
		// Built after the lists because the FSM constructor enters IDLE, whose onEntry clears both
		// lists and would fail on a null list.
		fsm = new FSM();
		
		logger.info("SDP Stream Media Processor for channel " + Integer.toString(channelId) + " is ready.");
	}

	/**
	 * Affects only streams created afterwards: createStream passes the flag to each new
	 * RtpAvpStream and uses it to pick the stream id step, so existing streams keep their setting.
	 */
	public void setMixMedia(boolean mixMedia) {
		this.mixMedia = mixMedia;
	}
	
	/**
	 * Stops recording on the streams if it is running, then returns the state machine to IDLE,
	 * which drops every stream and restarts ids; both flags end up off, so recording must be
	 * requested again.
	 */
	public void reset() {
		if ( isProcessing == true && isRecording == true ) {
			stopRecordingOnStreams();
		}
		fsm.reset();
		isProcessing = false;
		isRecording = false;
	}
	
    /**
     * A repeated call does nothing. Without processing only the flag is set, and startProcessing
     * starts the streams later.
     */
    public void startRecording() {
		if ( isRecording == false ) {
			isRecording = true;
			if ( isProcessing == true ) {
				startRecordingOnStreams();
			}
		}
	}

	/**
	 * Streams are stopped before the flag is cleared; when processing is off they were never
	 * started, so only the flag changes.
	 */
	public void stopRecording() {
		if ( isRecording == true ) {
			if ( isProcessing == true ) {
				stopRecordingOnStreams();
			}
			isRecording = false;
		}
	}
    	
	/**
	 * Reaches every stream in both lists, including streams from a re-offer still awaiting its
	 * answer; only isRecording is checked, so sinks are passed on even while processing is off.
	 */
	public void handleMediaSinkJoined(MediaSink mediaSink) {
		
		if ( isRecording == true) {
			ListIterator streamsIterator = null;			

			if ( !streamsList.isEmpty() ) {

				streamsIterator = streamsList.listIterator();

				while ( streamsIterator.hasNext() ) {
					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
					mediaStream.handleMediaSinkJoined(mediaSink);
				}
			}
			
			if ( !additionalStreamsList.isEmpty() ) {

				streamsIterator = additionalStreamsList.listIterator();

				while ( streamsIterator.hasNext() ) {
					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
					mediaStream.handleMediaSinkJoined(mediaSink);
				}
			}
		}
	}
	
	/**
	 * Mirror of handleMediaSinkJoined: notifies every stream of both lists, and only while
	 * recording is requested.
	 */
	public void handleMediaSinkLeft(MediaSink mediaSink) {
		
		if ( isRecording == true) {
			ListIterator streamsIterator = null;			

			if ( !streamsList.isEmpty() ) {
				
				streamsIterator = streamsList.listIterator();

				while ( streamsIterator.hasNext() ) {
					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
					mediaStream.handleMediaSinkLeft(mediaSink);
				}
			}
			
			if ( !additionalStreamsList.isEmpty() ) {

				streamsIterator = additionalStreamsList.listIterator();

				while ( streamsIterator.hasNext() ) {
					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
					mediaStream.handleMediaSinkLeft(mediaSink);
				}
			}
		}
	}
	
	/* Forward media to sinks and recorders */
	public void processMedia() {
		
		// Each stream's result is added to processedPacketCnt for isQuiet; when either flag is off
		// no stream is polled and the counter is left unchanged.
		if ( isProcessing == true && isRecording == true) {
			ListIterator streamsIterator = null;			

			if ( !streamsList.isEmpty() ) {
				
				streamsIterator = streamsList.listIterator();

				while ( streamsIterator.hasNext() ) {
					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
					processedPacketCnt += mediaStream.processMedia();
				}
			}

			
			if ( !additionalStreamsList.isEmpty() ) {
				
				streamsIterator = additionalStreamsList.listIterator();

				while ( streamsIterator.hasNext() ) {
					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
					processedPacketCnt += mediaStream.processMedia();
				}
			}
		}
	}
	
	/* Check activity */
	public boolean isQuiet() {
		// The counter is cleared on every call, so each call judges only packets since the
		// previous one: polls returning 0 and 0 give true, 0 and 3 give false, and with either
		// flag off the answer is always false.
		boolean quiet = false;
		
		if ( isProcessing == true && isRecording == true) {
			if ( processedPacketCnt == 0 ) {
				quiet = true;
			}
		}
		processedPacketCnt = 0;
		return quiet;
	}

	/**
	 * The three SDP entry points forward to the state machine, which decides from the current
	 * state whether to act on the call or only log it.
	 */
	public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList) {
		fsm.handleOffer(peerSoDiAddr, msdList);
	}

	public void cancelOffer() {
		fsm.cancelOffer();
	}

	public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList) {
		fsm.handleAnswer(peerSoDiAddr, msdList);
	}

	/**
	 * Only the first call after a stop has effect; streams start recording here when recording was
	 * already requested.
	 */
	public void startProcessing() {
		
		if ( isProcessing == false ) {
			isProcessing = true;
			if ( isRecording == true ) {
				startRecordingOnStreams();
			}			

			if ( logger.isDebugEnabled() ) {
				logger.debug("Media processing enabled for channel: " + Integer.toString(channelId) );
			}
		}
	}

	/**
	 * isRecording is left as it is, so recording resumes at the next startProcessing; the FSM
	 * reset discards the current streams, so a new offer has to rebuild them.
	 */
	public void stopProcessing() {

		if ( isProcessing == true ) {
			isProcessing = false;
			if ( isRecording == true ) {
				stopRecordingOnStreams();
			}			
			fsm.reset();
			
			if ( logger.isDebugEnabled() ) {
				logger.debug("Media processing terminated for channel: " + Integer.toString(channelId) );
			}	
		}
	}
	
	/***********************************************
	 * Private Section
	 ***********************************************/

	private static final int DEFAULT_START_STREAM_ID = 0;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");
	
	/**
	 * Streams of the first offer, plus those merged in by an accepted re-answer, in descriptor
	 * order; answers are paired with them by position.
	 */
	private List streamsList;
	/**
	 * Streams created by a re-offer, held apart until its answer arrives or it is cancelled.
	 */
	private List additionalStreamsList;
	/**
	 * Id for the next stream created; advanced by createStream and reset on entering IDLE.
	 */
	private int streamId;
	private boolean mixMedia;
	private boolean isProcessing;
	private boolean isRecording;
	/**
	 * Sum of packets reported by the streams since the last isQuiet call.
	 */
	private int processedPacketCnt;
	
	/* Finite State Machine */
	private FSM fsm;
	
	/* Stream creation */
	private SdpMediaStream createStream(SdpMediaStreamDescriptor msd, boolean additionalFlag) {
		// Always returns and stores a stream: an unresolvable RTP address, or anything other than
		// audio over RTP/AVP, yields a NullSdpMediaStream that still takes a list slot, so list
		// positions stay aligned with descriptor positions.
		SdpMediaStream mediaStream = null;
		InetAddress streamAddress = null;

		try {
			streamAddress = InetAddress.getByName(msd.getRtpAddress());				
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			mediaStream = new NullSdpMediaStream();
			logger.warn("New NULL media stream: " + Integer.toString(streamId) + " for channel: " + Integer.toString(channelId), uhe );
		}			

		if ( mediaStream == null ) { 
			if ( msd.getName().compareTo("audio") == 0 && msd.getTransport().compareTo("RTP/AVP") == 0 ) {
				mediaStream = new RtpAvpStream(networkConnector, channelId, streamId, mixMedia );
	
			} else {
				mediaStream = new NullSdpMediaStream();		
				// streamAddress is set here, because a failed lookup already assigned mediaStream
				// and skips this branch.
				logger.warn("Unsupported media stream [" + streamAddress.toString() + ", " + msd.getName() + ", " + msd.getTransport() + "] for channel: " + Integer.toString(channelId) );
			}	
		}

		if ( additionalFlag == false ) {
			streamsList.add(mediaStream);
		} else {
			additionalStreamsList.add(mediaStream);
		}
		
		// Every stream, null ones included, consumes ids: with mixing on they go 0, 1, 2; with
		// mixing off each stream takes two, giving 0, 2, 4.
		if ( mixMedia == true ) {
			streamId++;
		} else {
			streamId += 2;
		}
		
		return mediaStream; 
	}	
	
	/* Start recording in streams */
	private void startRecordingOnStreams() {
		// When streamsList is empty nothing is started, not even additional streams; otherwise
		// every stream of both lists is started.
		ListIterator streamsIterator = null;			

		if ( !streamsList.isEmpty() ) {

			streamsIterator = streamsList.listIterator();

			while ( streamsIterator.hasNext() ) {
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				mediaStream.startRecording();
			}
		
			streamsIterator = additionalStreamsList.listIterator();

			while ( streamsIterator.hasNext() ) {
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				mediaStream.startRecording();
			}
			
			if ( logger.isDebugEnabled() ) {
				logger.debug("Media recording enabled for channel: " + Integer.toString(channelId) );
			}

		}
	}	
	
	/* Stop recording in streams */
	private void stopRecordingOnStreams() {
		// Same shape as startRecordingOnStreams: both lists are stopped, and only when streamsList
		// is not empty.
		ListIterator streamsIterator = null;			

		if ( !streamsList.isEmpty() ) {
	
			streamsIterator = streamsList.listIterator();

			while ( streamsIterator.hasNext() ) {
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				mediaStream.stopRecording();
			}

			streamsIterator = additionalStreamsList.listIterator();
			
			while ( streamsIterator.hasNext() ) {
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				mediaStream.stopRecording();
			}

			if ( logger.isDebugEnabled() ) {
				logger.debug("Media recording disabled for channel: " + Integer.toString(channelId) );
			}			
		}
	}	
	
	/* Finite State Machine */
	private interface State {
		public void onEntry();
		public void onExit();
		public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList);
		public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList);
		public void cancelOffer();
	}

	private class IdleState implements State {

		public void onEntry() {

			if ( logger.isDebugEnabled() ) {
				logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " entering IDLE state");
			}

			/* Ensure lists are empty */
			streamsList.clear();
			additionalStreamsList.clear();
			// Ids start over so the next offer numbers its streams from the beginning.
			streamId = DEFAULT_START_STREAM_ID;
		}

		public void onExit() {
			if ( logger.isDebugEnabled() ) {
				logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " exiting IDLE state");
			}
		}

		/**
		 * Streams are created in descriptor order so the answer can be paired by position; a
		 * stream created while both flags are on starts recording at once, since
		 * startRecordingOnStreams will not run again for it.
		 */
		public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList) {

			if ( logger.isDebugEnabled() ) {
				logger.debug("Procesing offer for channel: " + Integer.toString(channelId) );
			}	

			/* Create media streams */
			ListIterator msdIterator = msdList.listIterator();

			while ( msdIterator.hasNext() ) {
				SdpMediaStreamDescriptor msd = (SdpMediaStreamDescriptor) msdIterator.next();
				/* Create and keep stream */
				SdpMediaStream stream = createStream(msd, false);				
				/* Pass offer */
				stream.handleOffer(peerSoDiAddr, msd);
				if ( isProcessing == true && isRecording == true) {
					stream.startRecording();
				}
			}

			if ( logger.isDebugEnabled() ) {
				logger.debug("Procesing of offer completed for channel: " + Integer.toString(channelId) );
			}
		}

		/**
		 * The FSM logs and drops answers and cancels in IDLE, so these are never called.
		 */
		public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList) {			
		}
			
		public void cancelOffer() {			
		}
	}

	private class OfferedState implements State {

		public void onEntry() {
			if ( logger.isDebugEnabled() ) {
				logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " entering OFFERED state");
			}
		}

		public void onExit() {
			if ( logger.isDebugEnabled() ) {
				logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " exiting OFFERED state");
			}
		}

		/**
		 * Further offers are dropped by the FSM while an answer is awaited.
		 */
		public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList) {
		}

		/**
		 * Pairs the n-th descriptor with the n-th stream; the FSM calls this only when both counts
		 * match, so the stream iterator never runs out.
		 */
		public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList) {
			
			if ( logger.isDebugEnabled() ) {
				logger.debug("Procesing answer for channel: " + Integer.toString(channelId) );
			}

			ListIterator streamsIterator = streamsList.listIterator();
			ListIterator msdIterator = msdList.listIterator();

			while ( msdIterator.hasNext() ) {
				SdpMediaStreamDescriptor msd = (SdpMediaStreamDescriptor) msdIterator.next();

				/* Find media stream */
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				/* Pass answer */
				mediaStream.handleAnswer(peerSoDiAddr, msd);
			}

			
			if ( logger.isDebugEnabled() ) {
				logger.debug("Procesing of answer completed for channel: " + Integer.toString(channelId) );
			}
		}

		/**
		 * Streams are only notified here; the FSM then moves to IDLE, whose onEntry discards them.
		 */
		public void cancelOffer() {
			
			if ( logger.isDebugEnabled() ) {
				logger.debug("Canceling offer SDP for channel: " + Integer.toString(channelId) );
			}
        
			/* Notify streams */
			ListIterator streamsIterator = streamsList.listIterator();
			while ( streamsIterator.hasNext() ) {
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				mediaStream.cancelOffer();
			}

			if ( logger.isDebugEnabled() ) {
				logger.debug("Canceling of offer completed for channel: " + Integer.toString(channelId) );
			}
		}
	}


    private class ActiveState implements State {
        
        public void onEntry() {

			if ( logger.isDebugEnabled() ) {
				logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " entering ACTIVE state");
			}

	   		// Leftover streams from a re-offer are cancelled and dropped, so ACTIVE starts with
	   		// additionalStreamsList empty.
	   		if ( !additionalStreamsList.isEmpty() ) {
	   			ListIterator streamsIterator = additionalStreamsList.listIterator();
	   			while ( streamsIterator.hasNext() ) {
	   				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
	   				mediaStream.cancelOffer();
	   			}
	   		}
	   		additionalStreamsList.clear();
        }
        
        public void onExit() {
			if ( logger.isDebugEnabled() ) {
				logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " exiting ACTIVE state");
			}
        }
            
        public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList) {

			if ( logger.isDebugEnabled() ) {
				logger.debug("Procesing re-offer for channel: " + Integer.toString(channelId) );
			}	

			// A re-offer lists the existing streams first, in the same order, then new ones. If it
			// has fewer descriptors than existing streams, the FSM ignores it before it gets here.
			ListIterator streamsIterator = streamsList.listIterator();
			ListIterator msdIterator = msdList.listIterator();
				
			/* Pass existing streams */
			while ( streamsIterator.hasNext() ) {
				SdpMediaStreamDescriptor msd = (SdpMediaStreamDescriptor) msdIterator.next();
				/* Pass offer */
				SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
				mediaStream.handleOffer(peerSoDiAddr, msd);
			}
			
			/* Create new streams */
    		/* Create media streams */
    		
    		while ( msdIterator.hasNext() ) {
    			// Descriptors beyond the existing streams create new streams in
    			// additionalStreamsList: with 2 existing streams and 3 descriptors, 2 streams are
    			// updated and 1 is created, recording at once if both flags are on.
    			SdpMediaStreamDescriptor msd = (SdpMediaStreamDescriptor) msdIterator.next();
    			/* Create and keep stream */
    			SdpMediaStream stream = createStream(msd, true);    			
    			/* Pass offer */
    			stream.handleOffer(peerSoDiAddr, msd);
    			if ( isProcessing == true && isRecording == true ) {
    				stream.startRecording();
    			}
    		}
    		
			if ( logger.isDebugEnabled() ) {
				logger.debug("Procesing of re-offer completed for channel: " + Integer.toString(channelId) );
			}
        }

        /**
         * Answers and cancels in ACTIVE are logged and dropped by the FSM.
         */
        public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList) {			
        }
        	
        public void cancelOffer() {			
        }
    }	

    private class ReofferedState implements State {

        public void onEntry() {
            if ( logger.isDebugEnabled() ) {
                logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " entering REOFFERED state");
            }
        }

        public void onExit() {
            if ( logger.isDebugEnabled() ) {
                logger.debug("SDP Stream Media Processor for channel: " + Integer.toString(channelId) + " exiting REOFFERED state");
            }
        }

        /**
         * Repeated offers are dropped by the FSM while the re-answer is awaited.
         */
        public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList) {
                
        }

        public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList) {

            if ( logger.isDebugEnabled() ) {
                logger.debug("Procesing re-answer for channel: " + Integer.toString(channelId) );
            }

  			// New streams are appended after the existing ones, matching their order in the
  			// re-offer, so 2 existing plus 1 new stream pair with the 3 answered descriptors.
  			if ( !additionalStreamsList.isEmpty() ) {
   				streamsList.addAll(additionalStreamsList);
   				additionalStreamsList.clear();
   			}
  			   			
            ListIterator streamsIterator = streamsList.listIterator();
            ListIterator msdIterator = msdList.listIterator();

            while ( streamsIterator.hasNext() ) {
                SdpMediaStreamDescriptor msd = (SdpMediaStreamDescriptor) msdIterator.next();

                /* Find media stream */
                SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();

                /* Pass re-answer */
                mediaStream.handleAnswer(peerSoDiAddr, msd);
            }

            if ( logger.isDebugEnabled() ) {
                logger.debug("Procesing of re-answer completed for channel: " + Integer.toString(channelId) );
            }
        }

        public void cancelOffer() {

            // Existing streams are told of the cancellation and kept; streams from the re-offer
            // are also stopped and dropped, whatever the flags.
            if ( logger.isDebugEnabled() ) {
                logger.debug("Canceling re-offer for channel: " + Integer.toString(channelId) );
            }

            /* Notify streams and clear list */
            ListIterator streamsIterator = streamsList.listIterator();
            while ( streamsIterator.hasNext() ) {
                SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
                mediaStream.cancelOffer();
            }
            
   			if ( !additionalStreamsList.isEmpty() ) {
   				streamsIterator = additionalStreamsList.listIterator();
   				while ( streamsIterator.hasNext() ) {
   					SdpMediaStream mediaStream = (SdpMediaStream) streamsIterator.next();
   					mediaStream.cancelOffer();
   					mediaStream.stopRecording();
   				}
	   			additionalStreamsList.clear();
   			}

            if ( logger.isDebugEnabled() ) {
                logger.debug("Canceling of re-offer completed for channel: " + Integer.toString(channelId) );
            }
        }
    }

    
    /**
     * IDLE goes to OFFERED on an offer; OFFERED goes to ACTIVE on a matching answer and back to
     * IDLE on cancel or a mismatched answer; ACTIVE goes to REOFFERED on a re-offer with at least
     * as many descriptors as streams; REOFFERED returns to ACTIVE on any answer or cancel.
     * Everything else is logged and ignored.
     */
    private class FSM {
            
        public FSM() {
        	currentState = new IdleState();
        	currentState.onEntry();
        	currentStateId = IDLE_STATE;
        }
        
        public void handleOffer(InetSocketAddress peerSoDiAddr, List msdList) {
        	
            switch (currentStateId) {
            
            	case IDLE_STATE:
            		// An empty descriptor list still moves to OFFERED with no streams, and an
            		// empty answer then matches it.
            		currentState.handleOffer(peerSoDiAddr, msdList);
            		setState(OFFERED_STATE);
                    break;
                        
                case OFFERED_STATE:
                    /* Ignore */
                    logger.warn("Ignoring offer - waiting for answer - for channel: " + Integer.toString(channelId) );
                    break;
                    
                case ACTIVE_STATE:
                	// With 2 streams, offers of 2 or 3 descriptors are taken and one of 1 is
                	// ignored, because a re-offer can only update or add streams.
                	if ( msdList.size() >= streamsList.size() ) {
                		currentState.handleOffer(peerSoDiAddr, msdList);
                		setState(REOFFERED_STATE);
                	} else {
                        logger.warn("Ignoring (re)offer - fewer streams than existing - for channel: " + Integer.toString(channelId) );
                	}
                    break;
                        
                case REOFFERED_STATE:
                    /* Ignore offer and wait for answer */
                    logger.warn("Ignoring (re)offer - waiting for (re)answer - for channel: " + Integer.toString(channelId) );
                    break;
           }                
        }
        
        public void cancelOffer() {
            switch (currentStateId) {
            
                case IDLE_STATE:
                    /* Nothing to cancel */
                    logger.warn("Ignoring cancel - no prior offer - for channel: " + Integer.toString(channelId) );
                    break;
        
                case OFFERED_STATE:
                    currentState.cancelOffer();
                    setState(IDLE_STATE);
                    break;
                    
                case ACTIVE_STATE:
                    /* Nothing to cancel */
                    logger.warn("Ignoring cancel - no prior (re)offer - for channel: " + Integer.toString(channelId) );
                    break;
                        
                case REOFFERED_STATE:
                    /* Cancel re-offer and return to ACTIVE */
                	/* Notify old meda streams about the (re)offer cancellation */ 
                	currentState.cancelOffer();
                	setState(ACTIVE_STATE);
                    break;
            }
        }
        
        public void handleAnswer(InetSocketAddress peerSoDiAddr, List msdList) {
            switch (currentStateId) {
                                    
                case IDLE_STATE:
                    logger.warn("Ignoring answer - no prior offer - for channel: " + Integer.toString(channelId) );
                    break;
                        
                case OFFERED_STATE:
                	// A mismatched answer abandons the offer: the streams are cancelled and
                	// stopped, then going to IDLE clears them.
                	if ( msdList.size() == streamsList.size() ) {
                		/* Process answer */
                		currentState.handleAnswer(peerSoDiAddr, msdList);
                        setState(ACTIVE_STATE);                		
                	} else {
                        logger.warn("Ignoring answer - different number of streams from offer - for channel: " + Integer.toString(channelId) );
                        currentState.cancelOffer();
                        // Streams were started at offer time only when both flags were on, so they
                        // are stopped under the same condition.
                        if ( isProcessing == true && isRecording == true ) {
                        	stopRecordingOnStreams();
                        }
                        setState(IDLE_STATE);                		               		
                	}
                    break;
                    
                    
                case ACTIVE_STATE:
                    logger.warn("Ignoring answer - no prior (re)offer - for channel: " + Integer.toString(channelId) );
                    break;
                    
                case REOFFERED_STATE:
                	// A mismatched re-answer is dropped, but the session still returns to ACTIVE.
                	// The re-offer is then cancelled on all streams and the old ones are kept.
                	if ( msdList.size() == streamsList.size() + additionalStreamsList.size()  ) {
                		/* Process answer */
                		currentState.handleAnswer(peerSoDiAddr, msdList);
                	} else {
                        logger.warn("Ignoring re-answer - different number of streams from offer - for channel: " + Integer.toString(channelId) );
                        currentState.cancelOffer();
                	}
                	setState(ACTIVE_STATE);                		
                    break;
            }
        }
        
        public void reset() {
        	// Leaving any other state runs IDLE's onEntry, which discards every stream; already in
        	// IDLE nothing happens.
        	if ( currentStateId != IDLE_STATE ) {
        		setState(IDLE_STATE);
        	}
        }
        
        private State currentState;
        private int currentStateId;
    
        /**
         * A fresh state object is made on each transition, so states hold no data of their own;
         * the old state's onExit runs before the new state's onEntry, and currentStateId changes
         * only after onEntry.
         */
        private void setState(int stateId) {
            currentState.onExit();
            switch (stateId) {
            
                case IDLE_STATE:
                    currentState = new IdleState();
                    break;
                        
                case OFFERED_STATE:
                    currentState = new OfferedState();
                    break;
                        
                case ACTIVE_STATE:
                    currentState = new ActiveState();
                    break;
                    
                case REOFFERED_STATE:
                    currentState = new ReofferedState();
                    break;
            }   
            currentState.onEntry();                
            currentStateId = stateId;
        }        
    
        /**
         * Final fields with constant values, so they can serve as case labels.
         */
        private final int IDLE_STATE = 1;
        private final int OFFERED_STATE = 2;
        private final int ACTIVE_STATE = 3;
        private final int REOFFERED_STATE = 4;
    }
}
