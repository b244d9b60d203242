/*
 * Queues notifications and sends them to the agent one entry per timer tick: process appends each
 * notification followed by a reset marker, and the task scheduled by start removes and handles one
 * entry every two seconds. A real notification is written as two snmpset calls, its argument text
 * first and then its id on the notice object, while the marker sets the notice object back to -1.
 * setServiceAddress must be called before process accepts anything, and shutdown cancels the timer
 * under the same lock that guards the queue.
 */
package com.talnetix.dom.oam.snmp;

import com.talnetix.dom.oam.Notification;
import com.talnetix.dom.oam.NotificationProcessor;
import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates SNMP traps for queued notifications by setting the
 * notice objects on the local SNMP agent.
 */
class TrapGenerator implements NotificationProcessor {

  /**
   * Constructor.
   */
  public TrapGenerator() {
    serviceAddress = null;
    myLock = new Object();
    myTimer = null;
    myWorker = null;

    notificationList = new LinkedList();
  }

  public void start() {
    // Anything still queued from an earlier run is dropped on restart.
    notificationList.clear();

    myTimer = new SafeTimer(false, "Trap Generator Worker");
    myWorker = new SafeTimerTask("Trap Generator Worker Task") {

      public void run() {
        try {
          // Any Throwable from a tick is logged here rather than leaving run.
          handleTimeout();
        }
        catch( Throwable t ){
          logger.error("Trap Generator problem: ", t);
        }
      }
    };

    final int TICK_TIME = 2000;
    // First tick after two seconds, then every two seconds; since each tick takes one entry, a
    // notification and its reset take four seconds to drain.
    myTimer.schedule(myWorker, TICK_TIME, TICK_TIME);
  }

  public void shutdown() {
    if (myTimer == null) return;

    // Taking the lock means cancelling waits for a tick that is running its snmpset calls.
    synchronized( myLock ) {
      myWorker.cancel();
      myTimer.cancel();
    }

    myWorker = null;
    myTimer = null;  
  }

  /**
   * Sets the address of the agent the notifications are sent to.
   * @param serviceAddress in the format: udp:&lt;address&gt;:&lt;port&gt;
   */
  public void setServiceAddress(String serviceAddress) {
    this.serviceAddress = new String(serviceAddress);
  }

  /**
   * Process the specified Notification.
   *
   * Only available if the SNMP agent is enabled. The notification
   * will not be processed otherwise.
   *
   * @param n the Notification to process.
   */
  public void process(Notification n) {
    // Notifications arriving before setServiceAddress are dropped, not queued.
    if (serviceAddress == null) {
      logger.debug("Don't know where to send notifications.");
      return;
    }
    
    synchronized(myLock) {
      notificationList.add(n);
      // The marker after every notification brings the notice object back to -1 on the following
      // tick.
      notificationList.add(resetNotification);
    }
  }

  // Sends at most one queued notification per tick
  private void handleTimeout() {
		
    synchronized(myLock) {
      if (notificationList.isEmpty()) {
        return;
      }
      
      
      Notification n = (Notification)notificationList.remove(0);
      
      
      // The marker is matched by its id, -1, not by reference.
      if (n.getId() == resetNotification.getId()) {
        if (resetFlag() != 0) {
          logger.warn( "Failed to reset Notification flag." );
        }
      }
      else {
        // Arguments are set before the id so the args object already holds this notification's
        // text when the notice value changes; a failed args set is logged and the flag is still
        // set.
        if (setArgs(n) != 0) {
          logger.warn( "Failed to set arguments for " +
            "Notification with id=" + n.getId() );
        }

        if (setFlag(n) != 0) {
          logger.warn( "Failed to generate trap for " +
            "Notification with id=" + n.getId() );
        }
      }
    }
  }
	
  private int setArgs(Notification n) {
    // Without arguments the args object is not written and keeps the text last set on it.
    if (n.getArgs() == null) {
      return 0;
    }
    
    
    String[] cmdLine = { "snmpset", "-v", "3", "-u", userName, serviceAddress, argsOID, "s", n.getArgs()};
    SimpleProcessParser parser = new SimpleProcessParser();
    parser.setErrorString( new String("Error in packet.") );
    
    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);
    return processObject.getStatus();
  }

  private int setFlag(Notification n) {
    
    // The id is sent as an integer value, so id 12 becomes the argument "12" after "i".
    String[] cmdLine = { "snmpset", "-v", "3", "-u", userName, serviceAddress, noticeOID, "i", new Integer(n.getId()).toString()};
    
    SimpleProcessParser parser = new SimpleProcessParser();
    parser.setErrorString( new String("Error in packet.") );

    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);
    return processObject.getStatus();
  }

  private int resetFlag() {
		
    String[] cmdLine = { "snmpset", "-v", "3", "-u", userName, serviceAddress, noticeOID, "i", new Integer(-1).toString()};
		
    SimpleProcessParser parser = new SimpleProcessParser();
    parser.setErrorString( new String("Error in packet.") );

    ProcessObject processObject = ProcessManager.executeProcess(cmdLine, parser);
    return processObject.getStatus();
  }

  private String serviceAddress;

  private Object myLock;
  private SafeTimer myTimer;
  private SafeTimerTask myWorker;

  private List notificationList;
  private final String userName = new String("trmaxman");
  private final String noticeOID = new String("PROLANCER-TRVR-MIB::trNotice.0");
  private final String argsOID = new String("PROLANCER-TRVR-MIB::trNoticeArgs.0");
  private final Notification resetNotification = new Notification(-1, 1,"Trap flag reset.");

  private static Logger logger =
    LoggerFactory.getLogger("com.talnetix.dom.oam.snmp");
}
