package com.talnetix.dom.telephony.dsp;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loops through packet queue and dispatches packets to their handlers.
*/
class PacketDispatcher {
    public PacketDispatcher() {
        logger.info("DSP Packet Dispatcher is ready.");
    }

  /** Stores packet for dispatch in later iteration. Such packets are
   * read by main dispatch loop before reading the newly arrived packets
   */
    
  public void dispatchLater(Packet p) {
    obPacketList.add(p);
  }

  /**
   * Main dispatch loop, dispatches packets from the dsp and the internal queue
   * to the call manager, the media processor pool and the error handler
   */
  public void dispatch() {
    // Queued packets take priority over new ones from the bridge. A null read ends the loop.
    while (true) {
      Packet p = null;
      if (obPacketList.isEmpty()) {
        p = CPPBridge.getInstance().readPacket();
      } else  {
        p = (Packet) obPacketList.remove(0);
      }
      if (p == null) break;
      // This is a separate if, not part of the else-if chain below, so a trigger packet is also
      // checked against the remaining types.
      if (p instanceof TriggerPacket) {
        TriggerPacket pkt = (TriggerPacket) p;
        DspCallManager.getInstance().handleTriggerPacket(pkt);
      }
      if (p instanceof RingTriggerPacket)  {
        RingTriggerPacket pkt = (RingTriggerPacket)p;
        DspCallManager.getInstance().handleRingPacket(pkt);
      }
      else if (p instanceof RecordedDataPacket) {
        RecordedDataPacket pkt = (RecordedDataPacket) p;
        MediaProcessorPool.getInstance().handleRecordedDataPacket(pkt);
      }
      else if (p instanceof DtmfPacket) {
        DtmfPacket pkt = (DtmfPacket) p;
        DspCallManager.getInstance().handleDtmfPacket(pkt);
      }
      else if (p instanceof CliPacket) {
        CliPacket pkt = (CliPacket) p;
        DspCallManager.getInstance().handleCliPacket(pkt);
      }
      else if (p instanceof ErrorPacket) {
        ErrorPacket pkt = (ErrorPacket) p;
        DspErrorHandler.getInstance().handleErrorPacket(pkt);
      }
    }
  }

  /**
   * Synchronized so dispatchLater may be called from other threads while the loop drains the
   * queue.
   */
  private List obPacketList = Collections.synchronizedList(new LinkedList());

  private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.dsp");
}
