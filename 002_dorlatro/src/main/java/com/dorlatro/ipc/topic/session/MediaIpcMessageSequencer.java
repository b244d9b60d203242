/*
 * Merges media messages from one or more time-indexed providers into timestamp order, handing them
 * out one time window at a time while staying a lead distance behind the newest message any
 * provider holds. The constructor validates the window and lead sizes and picks a single- or
 * multi-provider strategy, to which every public method delegates. Each strategy keeps a cursor
 * timestamp that getNext advances and getAll moves to the end. Only the multi-provider strategy
 * sorts, using a comparator that puts stream starts before and stream ends after other messages
 * sharing a timestamp.
 */
package com.dorlatro.ipc.topic.session;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MediaIpcMessageSequencer {
	//
	// Inner classes
	//
	private interface SequencingStrategy {
		public long getWindowStartTimeStamp();
		public long getWindowSize();
		public long getLeaderOffest(); 
		
		public List<MediaIpcMessage> getNext();
		public List<MediaIpcMessage> getAll();
	}
		
	/**
	 * Orders by timestamp first; at equal timestamps stream-start messages come first and
	 * STREAM_END messages last, with stream number breaking ties within each group and among the
	 * other types.
	 */
	private class IpcMsgComparator implements Comparator<MediaIpcMessage> {
		@Override
		public int compare(MediaIpcMessage m1, MediaIpcMessage m2) {
            if (m1.timeStamp < m2.timeStamp) {
                return -1;
            }
            if (m1.timeStamp > m2.timeStamp) {
                return 1;
            }

            // Stream start messages specify start event - these must come first
        	switch(m1.messageType) {
        	case DATA_STREAM_START:
        	case AUDIO_STREAM_START:
        		if(m2.messageType == MediaIpcMessageType.DATA_STREAM_START ||
        		   m2.messageType == MediaIpcMessageType.AUDIO_STREAM_START) {
        			// Compare stream numbers for start messages
        			if(m1.streamNumber < m2.streamNumber) {
        				return -1;
        			} else if(m1.streamNumber > m2.streamNumber) {
        				return 1;
        			}
        		}
        		// Bias towards first parameter
        		return -1;
        	case STREAM_END:
        		if(m2.messageType == MediaIpcMessageType.STREAM_END) {
        			// Compare stream numbers for end messages
        			if(m1.streamNumber < m2.streamNumber) {
        				return -1;
        			} else if(m1.streamNumber > m2.streamNumber) {
        				return 1;
            		}
        		}
        		
        		// Stream end is last
				return 1;
			default:
				break;
			}
        	
            // Stream start messages specify start event - these must come first
        	switch(m2.messageType) {
        	case DATA_STREAM_START:
        	case AUDIO_STREAM_START:
	            return 1;
        	case STREAM_END:
	            return -1;
			default:
				break;
			}
        	        	            
            // Compare stream numbers for other messages
            if (m1.streamNumber < m2.streamNumber) {
                return -1;
            }
            if (m1.streamNumber > m2.streamNumber) {
                return 1;
            }
            
            // Can't distinguish between these
            return 0;
		}		
	}

	// Used when only a single provider is given
	private class SingleProviderSequencingStrategy implements SequencingStrategy {
		//
		// Members
		//
		private MediaIpcMessageProvider provider;
		private long windowSize;
		private long leaderOffest;
		
		/**
		 * Start of the next window to read; begins at the provider's first timestamp.
		 */
		private long timeStamp;
		
		//
		// Constructor
		//
		public SingleProviderSequencingStrategy(MediaIpcMessageProvider provider,
				                                long windowSize,
				                                long leaderOffest) {
			this.provider = provider;
			this.windowSize = windowSize;
			this.leaderOffest = leaderOffest;

			this.timeStamp = provider.getFirstTimeStamp();
		}

		@Override
		public long getWindowStartTimeStamp() {
			return this.timeStamp;
		}

		@Override
		public long getWindowSize() {
			return this.windowSize;
		}

		@Override
		public long getLeaderOffest() {
			return this.leaderOffest;
		}

		@Override
		public List<MediaIpcMessage> getNext() {
			List<MediaIpcMessage> msgList = new LinkedList<MediaIpcMessage>();
			
			long lastTimeStamp = this.provider.getLastTimeStamp();
			if(lastTimeStamp < (this.timeStamp + this.leaderOffest)) {
				// No messages or just start message and next segments aren't safe to enumerate yet
				return msgList;
			}
			
			// Iterate through provider timeframes and add all messages to list
			while(lastTimeStamp >= (this.timeStamp + this.leaderOffest)) {
				if(this.provider.hasIpcMessages()) {
					List<MediaIpcMessage> mList = this.provider.getIpcMessages(this.timeStamp, this.timeStamp + this.windowSize);
					if(mList != null && !mList.isEmpty()) {						
						// Windows are appended in time order without sorting, so order within a
						// window is whatever the provider returns.
						msgList.addAll(mList);
					}
				}

				this.timeStamp += this.windowSize;
			}

			return msgList;
		}

		@Override
		public List<MediaIpcMessage> getAll() {
			// Fetch all remaining messages and move timestamp to the provider's last one
			List<MediaIpcMessage> providerMsgList = this.provider.getIpcMessages(this.timeStamp);
			this.timeStamp = this.provider.getLastTimeStamp();
			
			return (providerMsgList == null) ? new LinkedList<MediaIpcMessage>() : providerMsgList;
		}			
	}
	
	/**
	 * Combines several providers: each getNext call reads one window from every provider, sorts
	 * the merged list and advances the cursor; the cursor starts at the earliest first timestamp
	 * over all providers.
	 */
	private class MultiProviderSequencingStrategy implements SequencingStrategy {
		//
		// Members
		//
		private Vector<? extends MediaIpcMessageProvider> providerList;
		
		private long timeStamp;
		private long windowSize;
		private long leaderOffest;
				
		/**
		 * Reused buffer: getNext and getAll clear and return this same list, so callers must
		 * finish with or copy a result before the next call.
		 */
		private LinkedList<MediaIpcMessage> msgList;
		private IpcMsgComparator ipcMsgComparator;

		//
		// Constructor
		//
		public MultiProviderSequencingStrategy(Vector<? extends MediaIpcMessageProvider> providerList,
				                               long windowSize,
				                               long leaderOffest) {

			this.providerList = providerList;
			this.windowSize = windowSize;
			this.leaderOffest = leaderOffest;
			
			this.timeStamp = providerList.get(0).getFirstTimeStamp();
			for(MediaIpcMessageProvider p : providerList) {
				this.timeStamp = (p.getFirstTimeStamp() < this.timeStamp) ? p.getFirstTimeStamp() : this.timeStamp; 
			}

			this.msgList = new LinkedList<MediaIpcMessage>();
			this.ipcMsgComparator = new IpcMsgComparator();
		}

		@Override
		public long getWindowStartTimeStamp() {
			return this.timeStamp;
		}

		@Override
		public long getWindowSize() {
			return this.windowSize;
		}

		@Override
		public long getLeaderOffest() {
			return this.leaderOffest;
		}

		@Override
		public List<MediaIpcMessage> getNext() {
			this.msgList.clear();

			// Latest timestamp over all providers
			long lastTimeStamp = 0L;
			for(MediaIpcMessageProvider p : this.providerList) {
				lastTimeStamp = (p.getLastTimeStamp() > lastTimeStamp) ? p.getLastTimeStamp() 
						                                               : lastTimeStamp; 
			}

			if(lastTimeStamp < (this.timeStamp + this.leaderOffest)) {
				// No messages or just start messages and next segments aren't safe to enumerate yet
				return this.msgList;
			}
			
			// Unlike the single-provider strategy, only one window is read per call, even when the
			// newest data is many windows ahead.
			for(MediaIpcMessageProvider p : this.providerList) {
				// Collect the current window from every provider
				if(p.hasIpcMessages()) {
					List<MediaIpcMessage> mList = p.getIpcMessages(this.timeStamp, this.timeStamp + this.windowSize);
					if(mList != null && !mList.isEmpty()) {						
						msgList.addAll(mList);
					}
				}				
			}
									
			// Sort message list to allow caller to simply traverse list instead of comparing and swapping
			if(this.msgList.size() > 1) {
				Collections.sort(this.msgList, this.ipcMsgComparator);
			}
			
			// Prepare for next get message list call - continue from the last message, advancing by at least one window
			if(!msgList.isEmpty()) {
				MediaIpcMessage m = this.msgList.getLast();
				// Example: cursor 1000, window 100; if the last sorted message is at 1150 the
				// cursor moves to 1150, if at 1040 it moves to 1100.
				this.timeStamp = Math.max(m.timeStamp, this.timeStamp + this.windowSize);
			} else {
				this.timeStamp += this.windowSize;
			}

			return this.msgList;
		}

		@Override
		public List<MediaIpcMessage> getAll() {
			this.msgList.clear();

			for(MediaIpcMessageProvider p : this.providerList) {
				if(!p.hasIpcMessages()) {
					continue;
				}

				// Each provider is drained from the cursor onward, with no upper bound and no
				// leader offset.
				List<MediaIpcMessage> mList = p.getIpcMessages(this.timeStamp);
				if(mList != null && !mList.isEmpty()) {						
					this.msgList.addAll(mList);
				}
			}

			if(this.msgList.size() > 1) {
				Collections.sort(this.msgList, this.ipcMsgComparator);
			}
			
			// Move timestamp to the last returned message
			if(!msgList.isEmpty()) {
				MediaIpcMessage m = this.msgList.getLast();
				this.timeStamp = m.timeStamp;
			}

			return msgList;
		}			
	}

	//
	// Members
	//
	private SequencingStrategy sequencingStrategy;
	
	//
	// Constructor
	//
	public MediaIpcMessageSequencer(Vector<? extends MediaIpcMessageProvider> providerList) {
		// Use sensible defaults
		this(providerList, 100, 300);
	}

	/**
	 * Rejects an empty provider list, a non-positive window, and a leader offset not larger than
	 * the window; one provider selects the single-provider strategy, more select the
	 * multi-provider one.
	 */
	public MediaIpcMessageSequencer(Vector<? extends MediaIpcMessageProvider> providerList,
			                        long windowSize,
			                        long leaderOffest) {
		
		if(providerList == null || providerList.isEmpty()) {
			throw new IllegalArgumentException("Specify IPC message provider(s)");
		}

		if(windowSize <= 0) {
			throw new IllegalArgumentException("Window size must be > 0");
		}
		
		if(leaderOffest <= windowSize) {
			throw new IllegalArgumentException("Window size must be > " + windowSize);
		}
				
		if(providerList.size() == 1) {
			this.sequencingStrategy = new SingleProviderSequencingStrategy(providerList.get(0),
					                                                       windowSize,
					                                                       leaderOffest);
		} else {
			this.sequencingStrategy = new MultiProviderSequencingStrategy(providerList, 
					                                                      windowSize, 
					                                                      leaderOffest);
		}
	}

	//
	// Methods
	//
	public long getWindowStartTimeStamp() {
		return this.sequencingStrategy.getWindowStartTimeStamp();
	}

	public long getWindowSize() {
		return this.sequencingStrategy.getWindowSize();
	}

	public long getLeaderOffest() {
		return this.sequencingStrategy.getLeaderOffest();
	}

	/**
	 * Each call advances the cursor; data within the leader offset of the newest timestamp stays
	 * for later calls or for getAll.
	 */
	public List<MediaIpcMessage> getNext() {
		return this.sequencingStrategy.getNext();
	}

	public List<MediaIpcMessage> getAll() {
		return this.sequencingStrategy.getAll();
	}
}
