/*
 * Holds a topic and a timestamp that are set only in the constructor; senders hand it back through
 * the futures returned by route and send.
 */
package com.dorlatro.ipc;

public class IpcMessageMetadata
{
    private String topic;
    private long timeStamp;
    
    public IpcMessageMetadata ( String topic, long timeStamp )
    {
        this.topic = topic;
        this.timeStamp = timeStamp;
    }
    
    public String getTopic ()
    {
        return topic;
    }
    
    public long getTimeStamp ()
    {
        return timeStamp;
    }
}
