/*
 * Callback contract that RtspMessageDispatcher drives, with one method per connection change,
 * decoded message kind, interleaved frame or error.
 */
package com.dorlatro.stream.rtsp.nio;

public interface RtspListener {

    // Data methods
    public void processConnect(RtspConnectionEvent cEvt);
    public void processDisconnect(RtspConnectionEvent cEvt);
    /**
     * The dispatcher calls this for every user event the pipeline raises, not only idle ones.
     */
    public void processIdle(RtspConnectionEvent cEvt);
    public void processRequest(RtspRequestEvent rEvt);
    public void processResponse(RtspResponseEvent rEvt);
    public void processInterleaved(RtspInterleavedEvent iEvt);
    public void processException(RtspExceptionEvent eEvt);
}
