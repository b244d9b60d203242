/*
 * Process-wide registry that maps ISDN handles to IsdnChannel objects. Building a new manager
 * first shuts down the channels of the previous one. The new manager then takes its place as the
 * instance that getInstance returns.
 */
package com.talnetix.dom.telephony.isdn.zap;

import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsdnChannelManager {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.vpb");
	private Hashtable handleMap;
    private static IsdnChannelManager sInstance = null;
    
    public IsdnChannelManager(int startChannel, int endChannel) {
        if (sInstance != null) {
            sInstance.shutdown();
            sInstance = null;
        }
        
        handleMap = new Hashtable(); 
        
        sInstance = this;
    }

    public static IsdnChannelManager getInstance() {
        return sInstance;
    }
    
    /**
     * Runs shutdown on each channel's current state. The base state does nothing, while
     * ActiveState releases its media processor and returns to idle. Channels remain in the map
     * afterwards.
     */
    public void shutdown() {
    	Enumeration e = getChannels();
		while (e.hasMoreElements()) {	
			IsdnChannel ch = (IsdnChannel)e.nextElement();
			ch.getState().shutdown();
		}
		
    }

    public void addChannel(int handle, IsdnChannel channel) {
        handleMap.put(new Integer(handle), channel);
    }
    
    public void removeChannel(int handle) {
        handleMap.remove(new Integer(handle));
    }

    public IsdnChannel getChannel(int handle) {
    	// Returns null for an unknown handle or when the map is empty.
    	if (!handleMap.isEmpty()) {
    		if (handleMap.containsKey(new Integer(handle))) {
    			return (IsdnChannel)handleMap.get(new Integer(handle));
    		}
    	}
        return null;
    }
    
    public Enumeration getChannels() {
    	return handleMap.elements();
    }
}
