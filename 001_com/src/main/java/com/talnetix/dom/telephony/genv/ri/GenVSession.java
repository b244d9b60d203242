/*
 * Wraps a GenVSessionFsm built from the same GenVSessionContext. Each request becomes an FsmEvent
 * carrying an event id and payload, and it is handed to the state machine on the caller's thread.
 * The session id and channel id are read straight from the shared context, and the completion flag
 * is read from the state machine.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.dorlatro.fsm.FsmEvent;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;

public class GenVSession {
    private GenVSessionContext sContext;
    private GenVSessionFsm fsm;
    
    public GenVSession(GenVSessionContext sContext) {
        this.sContext = sContext;
        // The state machine gets the same context object, so changes it makes to that context show
        // through getSessionId and getChannelId.
        this.fsm = new GenVSessionFsm(sContext);
    }
    
    public String getSessionId() {
        return sContext.sessionId;
    }
    
    public Integer getChannelId() {
        return sContext.channelId;
    }
    
    public boolean isProcessingComplete() {
        return fsm.isProcessingComplete();
    }
    
    // Session shutdown request
    public void shutdown() {
        // Shutdown carries no payload; ending the session is left to the state machine, and
        // isProcessingComplete reports when it has finished.
        fsm.processEvent(new FsmEvent(GenVSessionFsm.SHUTDOWN_EVENT_ID));
    }
    
    // Call listener registration request
    public void handleCallListenerJoined(CallEventListener monitor) {
        FsmEvent event = new FsmEvent(GenVSessionFsm.CALL_LISTENER_JOINED_EVENT_ID, monitor);
        fsm.processEvent(event);
    }

    // Call listener deregistration request
    public void handleCallListenerLeft(CallEventListener monitor) {
        FsmEvent event = new FsmEvent(GenVSessionFsm.CALL_LISTENER_LEFT_EVENT_ID, monitor);
        fsm.processEvent(event);
    }

    // Start channel recording request
    public void startRecording(MediaSink sink) {
        FsmEvent event = new FsmEvent(GenVSessionFsm.START_RECORDING_EVENT_ID, sink);
        fsm.processEvent(event);
    }

    // Stop channel recording request
    public void stopRecording(MediaSink sink) {
        FsmEvent event = new FsmEvent(GenVSessionFsm.STOP_RECORDING_EVENT_ID, sink);
        fsm.processEvent(event);
    }

    // Session IPC message indication
    public void processIpcMessage(SessionIpcMessage ipcMsg) {
        fsm.processEvent(new FsmEvent(GenVSessionFsm.SESSION_EVENT_ID, ipcMsg));
    }

    // Media IPC message indication
    public void processIpcMessage(MediaIpcMessage ipcMsg) {
        // Session and media messages map to separate event ids, so the state machine can handle
        // each kind on its own.
        fsm.processEvent(new FsmEvent(GenVSessionFsm.MEDIA_EVENT_ID, ipcMsg));
    }

}
