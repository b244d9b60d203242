/*
 * Holds a session's id, channel, event registrar and topic sequence validator as public fields
 * shared by the session and its state machine.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.ipc.topic.session.SessionTopicSeqNoValidator;

public class GenVSessionContext {
    public String sessionId;
    public Integer channelId;

    public GenVEventListenerRegistrar eventListenerRegistrar;
    public SessionTopicSeqNoValidator sessionTopicSeqNoValidator;

    public GenVSessionContext() {
    }
}
