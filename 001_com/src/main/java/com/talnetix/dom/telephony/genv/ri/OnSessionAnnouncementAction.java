package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;
import com.dorlatro.metadata.xml.SessionMetaDataXmlUtility;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the session sequence and takes the base session time and metadata from the announcement.
 * Later start and end messages merge their metadata into this.
 */
public class OnSessionAnnouncementAction extends FsmPassFailAction<SessionIpcMessage> {

	private static Logger fsmLogger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");
	
	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;
	
	public OnSessionAnnouncementAction(
			GenVSessionFsmContext fContext,
			FsmTransition passTransition,
			FsmTransition failTransition) {
		
		super(passTransition, failTransition);
		
		fsmContext = fContext;
		sContext = fsmContext.sContext;
		
	}
	
	@Override
	public FsmTransition execute(SessionIpcMessage ipcMsg) {

		// Start the stream for this session
		sContext.sessionTopicSeqNoValidator.startSequence(sContext.sessionId);
		// The sequence must be started before its last number is set, because later messages are
		// checked against this number.
		sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId, ipcMsg.sequenceNumber);		
		
		// Set the session time for this session
		fsmContext.sessionTime = ipcMsg.timeStamp;
		
		// We require session meta data for our program - and as we use XML extract each time a data element
		// We should attempt an extraction upon arrival of a ANNOUNCEMENT SessionIpcMessage
		try {
			// The announcement replaces any earlier metadata. Start and end messages merge with it
			// instead.
			fsmContext.sessionMetaData = SessionMetaDataXmlUtility.fromXmlBytes(ipcMsg.messagePayload);
		}
		catch(JAXBException jaxbEx) {
			fsmLogger.error(sContext.sessionId + ": Cannot extract session meta data", jaxbEx);
			return(fail(ipcMsg));
		}
	
		return(pass(ipcMsg));
	}
	
	@Override
	public FsmTransition onThrowable(Throwable t, SessionIpcMessage ipcMsg) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return(fail(ipcMsg));
	}
	
}
