/*
 * Keeps a single status listener list that is not split by channel and forwards channel and
 * provider failure and recovery events to every listener in it. Registration and removal edit that
 * one synchronized list. Each notify method iterates a copy of it on the calling thread, so
 * listeners may register or deregister during a callback without disturbing delivery of the
 * current event.
 */
package com.talnetix.dom.telephony;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusEventListenerRegistrar
{
    public StatusEventListenerRegistrar(String tag)
    {
        logger.info(tag + ": Provider status listener registrar starting...");

        this.tag = tag;
        statusListenersList = Collections.synchronizedList(new LinkedList());
        logger.info(tag + ": Provider status listener registrar is ready.");
    }

    /**
     * Returns null for a null listener without logging. A listener already in the list is returned
     * but not added a second time.
     */
    public StatusEventListener addStatusEventListener(StatusEventListener monitor)
    {       
        if (monitor == null)
        {
            return null;
        }
        
        if (!statusListenersList.contains(monitor))
        {
            statusListenersList.add(monitor);
            if (logger.isDebugEnabled())
            {
                logger.debug(tag + ": A status event listener registered");
            }
        }
        
        return monitor;
    }
        
    /**
     * Unlike add, there is no null check: a null or unknown monitor leaves the list unchanged and
     * is returned as given.
     */
    public StatusEventListener removeStatusEventListener(StatusEventListener monitor)
    {
        if (statusListenersList.contains(monitor))
        {
            statusListenersList.remove(monitor);
            if (logger.isDebugEnabled())
            {            
                logger.debug(tag + ": A status event listener de-registered");
            }
        }
        
        return monitor;
    }

    public int getStatusEventListenerCount()
    {
        return statusListenersList.size();
    }

    /**
     * Every registered listener receives every channel's failure, since the list is not divided by
     * channel.
     */
    public void notifyChannelFailure(int channel)
    {
        List listenersList = getListeners();
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            StatusEventListener sel = (StatusEventListener) itr.next();
            sel.handleChannelFailure(channel);
        }
    }

    public void notifyChannelRecovery(int channel)
    {
        List listenersList = getListeners();
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            StatusEventListener sel = (StatusEventListener) itr.next();
            sel.handleChannelRecovery(channel);
        }
    }

    /**
     * The provider reference and description are passed through unchanged, in registration order.
     */
    public void notifyProviderFailure(TelephonyProvider provider, String description)
    {
        List listenersList = getListeners();
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            StatusEventListener sel = (StatusEventListener) itr.next();
            sel.handleProviderFailure(provider, description);
        }
    }

    /**
     * Same copy-then-iterate steps as the failure notice, so a listener removed during an earlier
     * callback still receives this recovery.
     */
    public void notifyProviderRecovery(TelephonyProvider provider)
    {
        List listenersList = getListeners();
        for (Iterator itr = listenersList.listIterator(); itr.hasNext(); )
        {
            StatusEventListener sel = (StatusEventListener) itr.next();
            sel.handleProviderRecovery(provider);
        }
    }

    /**
     * The copy is taken with one addAll call; changes made by listeners during callbacks apply
     * from the next event on.
     */
    private List getListeners()
    {
        List copyList = new LinkedList();
        copyList.addAll(statusListenersList);
        return copyList;
    }
    
    private String tag;
    private List statusListenersList;   
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony");
}
