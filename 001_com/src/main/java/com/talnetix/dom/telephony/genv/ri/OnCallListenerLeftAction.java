/*
 * Tells a CallEventListener that the call has completed, using the shared session time and channel
 * id. It does this only once the FSM context marks the call as started; otherwise it passes
 * without notifying.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.dom.telephony.CallEventListener;
import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnCallListenerLeftAction extends
    FsmPassFailAction<CallEventListener> {
  private static Logger fsmLogger = LoggerFactory
      .getLogger("com.talnetix.dom.telephony.genv.ri");
  private GenVSessionFsmContext fsmContext = null;
  
  private GenVSessionContext sContext = null;

  public OnCallListenerLeftAction(GenVSessionFsmContext fsmContext,
      FsmTransition passTransition, FsmTransition failTransition) {
    super(passTransition, failTransition);
    this.fsmContext = fsmContext;
    sContext = this.fsmContext.sContext;
  }

  @SuppressWarnings("unused")
  @Override
  public FsmTransition execute(CallEventListener monitor) {
    if (!fsmContext.callStarted)
      return pass(monitor);
    monitor.handleCallComplete(fsmContext.sessionTime, sContext.channelId);
    return pass(monitor);
  }

  @Override
  public FsmTransition onThrowable(Throwable t, CallEventListener monitor) {
    // Any throwable from the listener is logged with the session id and takes the fail transition
    // instead of the pass one.
    fsmLogger.error(sContext.sessionId + ": " + "Unexpected", t);
    return fail(monitor);
  }
}
