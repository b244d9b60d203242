/*
 * Receives HstrpHeartbeatTimer ticks, one call every T_HEARTBEAT milliseconds.
 */
package com.dorlatro.protocol.hdap.hstrp;

public interface HstrpHeartbeatTimerListener {

  void hstrpHeartbeatTick();

}
