/*
 * Bridges SIP signalling and RTP media: it listens for SIP over UDP, gives each incoming call its
 * own SipEndpoint and RTP port, and collects that call's packets for the caller. open() reads the
 * settings, builds and starts the SIP stack with this object as its listener, and creates the port
 * allocator. Each SIP event is then routed by its Call-ID to the endpoint stored in sipCallMap.
 * getPacket polls every endpoint into a shared queue and hands the packets out one per call. All
 * routing and polling run under one lock. close() tears down the endpoints and the stack so that
 * open() can run again.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.app.services.NetworkService;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.SipMediaServerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.PacketChannel;
import com.dorlatro.protocol.rtp.nio.RtpPortAllocator;
import com.dorlatro.protocol.sip.SipServerLogger;
import com.dorlatro.protocol.sip.SipStackLogger;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.ObjectInUseException;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.TransportNotSupportedException;
import javax.sip.header.CallIdHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>SipPacketChannel</code> class implements a {@link PacketChannel} based
 * on the SIP signaling protocol and the RTP transport protocol.
 */
public class SipPacketChannel implements PacketChannel, SipListener
{
  /*
   * =============================================================================
   * Private Properties
   * =============================================================================
   */
  private Object requestLock;
  private SipFactory sipFactory;
  private SipStack sipStack;
  private SipProvider sipProvider;
  /**
   * Built over the provider in open() and passed to every SipEndpoint and to the rejection paths,
   * which use it to send responses.
   */
  private SipHelper sipHelper;

  /**
   * Local IP used for every call's RTP socket address; it can be replaced by the eth1 fallback in
   * open().
   */
  private String rtpAddress;
  /**
   * Sized from the license in open(), and null before open() and after close().
   */
  private RtpPortAllocator rtpPortAllocator;

  /**
   * Active calls keyed by SIP Call-ID; every listener callback finds its endpoint through this
   * map.
   */
  private SipEndpointMap sipCallMap;
  /**
   * The same endpoints keyed by the string form of their local RTP InetSocketAddress, used only by
   * the destination filter methods; entries are added to both maps together and removed together.
   */
  private SipEndpointMap rtpAddressMap;

  /**
   * Packets drained from endpoints by one getPacket call and returned one per later call, oldest
   * first.
   */
  private List packetQueue;

  /**
   * When true, the SIP messages of rejected calls are logged at info level, and the flag is passed
   * to each new endpoint.
   */
  private boolean traceSignalling;

  /*
   * =============================================================================
   * Construction
   * =============================================================================
   */
  public SipPacketChannel()
  {
    logger.info("SIP Packet Channel starting.");

    // The listener callbacks, getPacket and the destination filter methods all synchronise on this
    // one object, so they never touch the maps or the queue at the same time.
    this.requestLock = new Object();
    this.sipFactory = null;
    this.sipStack = null;
    this.sipProvider = null;
    this.sipHelper = null;

    this.rtpAddress = null;
    this.rtpPortAllocator = null;

    // The maps and the queue are created only here; close() clears them rather than replacing
    // them, so a reopened channel reuses them.
    this.sipCallMap = new SipEndpointMap();
    this.rtpAddressMap = new SipEndpointMap();

    this.packetQueue = new LinkedList();

    this.traceSignalling = false;

    logger.info("SIP Packet Channel ready.");
  }

  /*
   * =============================================================================
   * Public methods implementing the PacketChannel interface
   * =============================================================================
   */
  /*
   * Extends PacketChannel.open().
   * @throws com.talnetix.dom.telephony.TelephonyProviderException
   * 
   */
  @Override
  public void open() throws TelephonyProviderException
  {
    if (logger.isDebugEnabled())
      logger.debug("Request to open SIP Packet Channel");

    //
    // load the DOM settings
    //
    LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
    // The VoIP channel count in this license sets the size of the RTP port range below.
    License myLicense = new License(ls.getChannelLicenseKey());
    RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
    SipMediaServerSettings smss = rsps.getSipMediaServer();

    this.traceSignalling = smss.isTraceSignalling();
    String sipAddress = smss.getSipIpAddress();
    int sipPort = smss.getSipUdpPort();
    this.rtpAddress = smss.getRtpIpAddress();
    // First port of the RTP range. For example, a license for 30 channels gives 60 ports starting
    // at this base, two per channel.
    int rtpBasePort = smss.getRtpBasePort();
    //
    // allocate two udp ports for each channel
    //
    int rtpPortCnt = myLicense.getVoipChannels() * 2;

    //
    // check the requested addressing settings
    //  against the IP addresses configured on this machine
    //
    List inetList = NetworkService.getInstance().getInetInterfaces();
    // These record whether the configured SIP and RTP addresses exactly equal, as strings, the IP
    // of some local interface.
    boolean sipIpMatch = false;
    boolean rtpIpMatch = false;
    for (int idx = 0; idx < inetList.size(); idx++)
    {
      InetInterface inet = (InetInterface) inetList.get(idx);
      // Interfaces without an address are skipped.
      if (inet.getIpAddress() != null)
      {
        if (!sipIpMatch)
          sipIpMatch = (inet.getIpAddress().compareTo(sipAddress)) == 0;
        if (!rtpIpMatch)
          rtpIpMatch = (inet.getIpAddress().compareTo(this.rtpAddress)) == 0;
      }
      // Scanning stops as soon as both addresses have been found.
      if (sipIpMatch && rtpIpMatch)
        break;
    }
    //
    // if no match, then use the ip address of an inet address matching
    //  a pre-defined naming strategy
    //
    if (!sipIpMatch)
    {
      logger.warn("Cannot bind SIP service to " + sipAddress + ". " + sipAddress + " is not one of my IP addresses.");
      // Every interface whose name starts with eth1 and has an address overwrites sipAddress, so
      // the last such interface in the list wins. If there is none, the configured address is kept
      // and still used for the listening point.
      for (int idx = 0; idx < inetList.size(); idx++)
      {
        InetInterface inet = (InetInterface) inetList.get(idx);
        if (inet.getName().startsWith("eth1"))
          if (inet.getIpAddress() != null)
          {
            sipAddress = inet.getIpAddress();
            logger.warn("Binding to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
          }
      }
    }
    // Same fallback for RTP, but it writes the field, so every endpoint created later uses the
    // replacement address.
    if (!rtpIpMatch)
    {
      logger.warn("Cannot bind RTP services to " + this.rtpAddress + ". " + this.rtpAddress + " is not one of my IP addresses.");
      for (int idx = 0; idx < inetList.size(); idx++)
      {
        InetInterface inet = (InetInterface) inetList.get(idx);
        if (inet.getName().startsWith("eth1"))
          if (inet.getIpAddress() != null)
          {
            this.rtpAddress = inet.getIpAddress();
            logger.warn("Binding to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
          }
      }
    }

    //
    // create a new sip stack with the new settings
    //
    Properties sipStackProperties = new Properties();
    sipStackProperties.setProperty("javax.sip.STACK_NAME", "SipPacketChannel");
    // With automatic dialog support on, the stack creates dialogs by itself rather than needing
    // explicit calls.
    sipStackProperties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "ON");
    sipStackProperties.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLogger.class.getName());
    sipStackProperties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", SipServerLogger.class.getName());
    // In the NIST stack this passes the ACK for a non-2xx final response to an INVITE on to
    // processRequest rather than absorbing it.
    sipStackProperties.setProperty("gov.nist.javax.sip.PASS_INVITE_NON_2XX_ACK_TO_LISTENER", "true");
    // A non-reentrant listener gets its events from the stack one at a time.
    sipStackProperties.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "false");
    this.sipFactory = SipFactory.getInstance();
    // Selects the NIST implementation by package prefix before the stack is created.
    this.sipFactory.setPathName("gov.nist");
    this.sipStack = null;
    ListeningPoint lp;
    try
    {
      // Each failure from here on calls close() before throwing, so whatever was already created
      // is released and the channel is left as if never opened.
      this.sipStack = sipFactory.createSipStack(sipStackProperties);
      lp = null;
    }
    catch (PeerUnavailableException e)
    {
      close();
      throw new TelephonyProviderException("Cannot initialise the SIP stack", e);
    }
    //
    // create the listening point
    //
    try
    {
      lp = this.sipStack.createListeningPoint(sipAddress, sipPort, "UDP");
    }
    catch (TransportNotSupportedException e)
    {
      close();
      throw new TelephonyProviderException("Cannot create SIP listening point", e);
    }
    catch (InvalidArgumentException e)
    {
      close();
      throw new TelephonyProviderException("Cannot create SIP listening point", e);
    }
    //
    // set-up the provider
    //
    try
    {
      this.sipProvider = this.sipStack.createSipProvider(lp);
    }
    catch (ObjectInUseException e)
    {
      close();
      throw new TelephonyProviderException("Cannot start SIP service on: " + sipAddress + ":" + sipPort, e);
    }
    try
    {
      // After this, the stack delivers all SIP events to the callbacks below.
      this.sipProvider.addSipListener(this);
    }
    catch (TooManyListenersException e)
    {
      close();
      throw new TelephonyProviderException("Cannot start SIP service on: " + sipAddress + ":" + sipPort, e);
    }
    //
    // create a helper class for sip requests and response
    //
    try
    {
      this.sipHelper = new SipHelper(this.sipProvider);
    }
    catch (PeerUnavailableException e)
    {
      close();
      throw new TelephonyProviderException("Cannot create a SIP helper" + sipPort, e);
    }
    //
    // initialise the port allocator
    //
    try
    {
      // The allocator's IllegalArgumentException for a bad base or count is caught and turned into
      // a TelephonyProviderException.
      this.rtpPortAllocator = new RtpPortAllocator(rtpBasePort, rtpPortCnt);
    }
    catch (IllegalArgumentException e)
    {
      close();
      throw new TelephonyProviderException("Cannot create RTP port allocator", e);
    }

    try
    {
      // The stack is started last, so events arrive only once the helper and the allocator exist,
      // which processRequest needs.
      this.sipStack.start();
    }
    catch (SipException e)
    {
      close();
      throw new TelephonyProviderException("Cannot start SIP service on: " + sipAddress + ":" + sipPort, e);
    }
  }

  /*
   * Extends PacketChannel.close().
   * @see com.talnetix.dom.telephony.voip.PacketChannel#close()
   */
  @Override
  public void close()
  {
    if (logger.isDebugEnabled())
      logger.debug("Request to close SIP Packet Channel");

    // A non-null provider means the stack, the listening point and the provider were all created,
    // so only then are the calls closed and the stack taken apart.
    if (this.sipProvider != null)
    {
      // Closing each endpoint also removes it from both maps and returns its RTP port.
      Enumeration callIds = this.sipCallMap.keys();
      while (callIds.hasMoreElements())
      {
        String id = (String) callIds.nextElement();
        SipEndpoint se = this.sipCallMap.get(id);
        closeSipEndpoint(se);
      }
      //
      // delete the sip stack
      //
      this.sipStack.stop();
      try
      {
        // open() creates exactly one listening point, so index 0 is that UDP point.
        this.sipStack.deleteListeningPoint(this.sipProvider.getListeningPoints()[0]);
      }
      catch (ObjectInUseException e)
      {
        logger.error("Cannot delete SIP listening point", e);
      }
      this.sipProvider.removeSipListener(this);
      try
      {
        this.sipStack.deleteSipProvider(this.sipProvider);
      }
      catch (ObjectInUseException e)
      {
        logger.error("Cannot delete SIP provider", e);
      }
    }
    // Resetting the factory lets the next open() create a fresh stack with the same name.
    if (this.sipFactory != null)
      this.sipFactory.resetFactory();
    this.sipFactory = null;
    this.sipStack = null;
    this.sipProvider = null;
    this.sipHelper = null;

    this.rtpAddress = null;
    this.rtpPortAllocator = null;

    // The maps and the queue are cleared even when open() failed before a provider existed.
    this.sipCallMap.clear();
    this.rtpAddressMap.clear();

    this.packetQueue.clear();
  }

  /*
   * Overrides PacketChannel.getPacket(java.nio.ByteBuffer).
   * @see com.talnetix.dom.telephony.voip.PacketChannel#getPacket(java.nio.ByteBuffer)
   */
  @Override
  public ByteBuffer getPacket(ByteBuffer buffer) throws TelephonyProviderException
  {
    // When the queue holds packets, the oldest one is returned at once. Otherwise every endpoint
    // is drained into the queue and null is returned, so the caller must call again to receive
    // them.
    synchronized (this.requestLock)
    {
      //
      // check if the low level RTP implementation has any queued messages
      //
      if (!this.packetQueue.isEmpty())
      {
        ByteBuffer bb = (ByteBuffer) this.packetQueue.remove(0);
        // Copies the whole backing array of the queued buffer at the caller's buffer position. The
        // caller's buffer needs at least that many bytes remaining, or ByteBuffer.put throws
        // BufferOverflowException. Its position is advanced and the buffer is not flipped.
        buffer.put(bb.array());
        return buffer;
      }
      //
      // read a message from each active socket
      //
      Enumeration e = this.sipCallMap.keys();
      while (e.hasMoreElements())
      {
        String id = (String) e.nextElement();
        SipEndpoint se = this.sipCallMap.get(id);
        while (true)
        {
          // A null return ends the draining of this endpoint.
          ByteBuffer bb = se.getPacket(null);
          if (bb == null)
          {
            // An endpoint with nothing left and its processing complete is closed here, which
            // frees its Call-ID, its map entries and its RTP port.
            if (se.isProcessingComplete())
              closeSipEndpoint(se);
            break;
          }
          else
            this.packetQueue.add(bb);
        }
      }
    }

    // For example, if the queue is empty and two endpoints yield three packets in total, this call
    // returns null and the next three calls return those packets in order.
    return null;
  }

  @Override
  public InetSocketAddress addRtpSourceFilter(InetSocketAddress address)
  {
    return null;
  }

  @Override
  public InetSocketAddress removeRtpSourceFilter(InetSocketAddress address)
  {
    return null;
  }

  @Override
  public InetSocketAddress addRtpDestinationFilter(InetSocketAddress address)
  {
    synchronized (this.requestLock)
    {
      // The key is address.toString(), so only an address equal to an endpoint's local RTP address
      // (rtpAddress plus its allocated port) matches. The result is the address if a call owns it,
      // otherwise null.
      SipEndpoint se = this.rtpAddressMap.get(address.toString());
      if (se != null)
        se.addRtpDestinationFilter(address);
      return (se == null ? null : address);
    }
  }

  @Override
  public InetSocketAddress removeRtpDestinationFilter(InetSocketAddress address)
  {
    synchronized (this.requestLock)
    {
      // Same lookup rule as adding: null means no active call has this RTP address.
      SipEndpoint se = this.rtpAddressMap.get(address.toString());
      if (se != null)
        se.removeRtpDestinationFilter(address);
      return (se == null ? null : address);
    }
  }

  /*
   * Overrides SipListener.processRequest(javax.sip.RequestEvent).
   * @see javax.sip.SipListener#processRequest(javax.sip.RequestEvent)
   */
  @Override
  public void processRequest(RequestEvent event)
  {
    synchronized (this.requestLock)
    {

      Request sipRequest = event.getRequest();

      CallIdHeader callIdHeader = (CallIdHeader) sipRequest.getHeader(CallIdHeader.NAME);
      // A missing, null or empty Call-ID cannot be routed, so the request is dropped without a
      // response.
      if ((callIdHeader == null)
              || (callIdHeader.getCallId() == null)
              || ("".compareTo(callIdHeader.getCallId()) == 0))
      {
        logger.warn("Ignoring SIP message, mandatory parameter '" + CallIdHeader.NAME + "' not present:\n" + sipRequest.toString());
        return;
      }
      // A known Call-ID goes straight to its endpoint. For an unknown one, only an INVITE starts a
      // new call; any other method is logged and dropped.
      SipEndpoint se = this.sipCallMap.get(callIdHeader.getCallId());
      if (se == null)
      {
        //
        // check we have a path for the request
        //
        if (sipRequest.getMethod().compareTo(Request.INVITE) != 0)
        {
          logger.warn("Ignoring SIP message:\n" + sipRequest.toString());
          return;
        }
        //
        // allocate a rtp port
        //
        int rtpPort = this.rtpPortAllocator.get();
        // A negative result from the allocator means every port is in use, so the caller gets 486
        // Busy Here and no endpoint is created.
        if (rtpPort < 0)
        {
          if (this.traceSignalling)
            logger.info("\n" + sipRequest.toString());
          logger.warn("All RTP ports busy. Ignoring SIP call " + callIdHeader.getCallId());
          //
          // all rtp ports are busy, reject the request as busy
          //
          Response sipResponse = this.sipHelper.sendResponse(Response.BUSY_HERE, event);
          if (this.traceSignalling && sipResponse != null)
            logger.info("\n" + sipResponse.toString());

          return;
        }
        // The call's RTP socket is the local RTP address combined with the allocated port, and its
        // string form becomes the rtpAddressMap key.
        InetSocketAddress isa = new InetSocketAddress(this.rtpAddress, rtpPort);
        //
        // create a sip end point for the call
        //
        se = new SipEndpoint(this.sipHelper, callIdHeader.getCallId(), isa, this.traceSignalling);
        try
        {
          // If the endpoint cannot open, its port is returned to the allocator and the caller gets
          // 500 Server Internal Error, so a failed call holds no port or map entry.
          se.open();
        }
        catch (TelephonyProviderException e)
        {
          //
          // the end point could not be opened, reject the request
          //
          if (this.traceSignalling)
            logger.info("\n" + sipRequest.toString());
          logger.warn("Ignoring SIP call " + callIdHeader.getCallId(), e);
          this.rtpPortAllocator.put(rtpPort);
          Response sipResponse = this.sipHelper.sendResponse(Response.SERVER_INTERNAL_ERROR, event);
          if (this.traceSignalling && sipResponse != null)
            logger.info("\n" + sipResponse.toString());

          return;
        }
        // The call is registered only after open() succeeds. The INVITE that created it is then
        // passed to the new endpoint like any later request.
        this.sipCallMap.add(callIdHeader.getCallId(), se);
        this.rtpAddressMap.add(isa.toString(), se);
      }
      //
      // let the end point process the request
      //
      se.processRequest(event);
    }
  }

  /*
   * Overrides SipListener.processResponse(javax.sip.ResponseEvent).
   * @see javax.sip.SipListener#processResponse(javax.sip.ResponseEvent)
   */
  @Override
  public void processResponse(ResponseEvent event)
  {
    synchronized (this.requestLock)
    {

      Response sipResponse = event.getResponse();
      CallIdHeader callIdHeader = (CallIdHeader) sipResponse.getHeader(CallIdHeader.NAME);
      // Same Call-ID check as for requests. Responses for Call-IDs with no active call are ignored
      // without a log entry.
      if ((callIdHeader == null)
              || (callIdHeader.getCallId() == null)
              || ("".compareTo(callIdHeader.getCallId()) == 0))
      {
        logger.warn("Ignoring SIP message, mandatory parameter '" + CallIdHeader.NAME + "' not present:\n" + sipResponse.toString());
        return;
      }
      SipEndpoint se = this.sipCallMap.get(callIdHeader.getCallId());
      if (se != null)
        se.processResponse(event);
    }
  }

  /*
   * Overrides SipListener.processTransactionTerminated(javax.sip.TransactionTerminatedEvent).
   * @see javax.sip.SipListener#processTransactionTerminated(javax.sip.TransactionTerminatedEvent)
   */
  @Override
  public void processTransactionTerminated(TransactionTerminatedEvent event)
  {
    synchronized (this.requestLock)
    {

      Transaction txn = null;
      // The event carries either a server or a client transaction, and the request that started it
      // supplies the Call-ID.
      if (event.isServerTransaction())
        txn = event.getServerTransaction();
      else
        txn = event.getClientTransaction();

      Request sipRequest = txn.getRequest();
      CallIdHeader callIdHeader = (CallIdHeader) sipRequest.getHeader(CallIdHeader.NAME);
      SipEndpoint se = this.sipCallMap.get(callIdHeader.getCallId());
      if (se != null)
        se.processTransactionTerminated(event);
    }
  }

  /*
   * Overrides SipListener.processDialogTerminated(javax.sip.DialogTerminatedEvent).
   * @see javax.sip.SipListener#processDialogTerminated(javax.sip.DialogTerminatedEvent)
   */
  @Override
  public void processDialogTerminated(DialogTerminatedEvent event)
  {
    synchronized (this.requestLock)
    {

      Dialog sipDialog = event.getDialog();
      // A dialog holds its Call-ID header directly.
      CallIdHeader callIdHeader = sipDialog.getCallId();
      SipEndpoint se = this.sipCallMap.get(callIdHeader.getCallId());
      if (se != null)
        se.processDialogTerminated(event);
    }
  }

  /*
   * Overrides SipListener.processTimeout(javax.sip.TimeoutEvent).
   * @see javax.sip.SipListener#processTimeout(javax.sip.TimeoutEvent)
   */
  @Override
  public void processTimeout(TimeoutEvent event)
  {
    synchronized (this.requestLock)
    {
      Transaction txn = null;
      // The transaction is chosen the same way as in processTransactionTerminated.
      if (event.isServerTransaction())
        txn = event.getServerTransaction();
      else
        txn = event.getClientTransaction();

      Request sipRequest = txn.getRequest();
      CallIdHeader callIdHeader = (CallIdHeader) sipRequest.getHeader(CallIdHeader.NAME);
      SipEndpoint se = this.sipCallMap.get(callIdHeader.getCallId());
      if (se != null)
        se.processTimeout(event);
    }
  }

  /*
   * Overrides SipListener.processIOException(javax.sip.IOExceptionEvent).
   * @see javax.sip.SipListener#processIOException(javax.sip.IOExceptionEvent)
   */
  @Override
  public void processIOException(IOExceptionEvent event)
  {
    synchronized (this.requestLock)
    {
      CallIdHeader callIdHeader = null;
      Object source = event.getSource();
      // An I/O error can come from a transaction or a dialog, and each gives the Call-ID in a
      // different way.
      if (source instanceof Transaction)
      {
        Transaction txn = (Transaction) source;
        Request sipRequest = txn.getRequest();
        callIdHeader = (CallIdHeader) sipRequest.getHeader(CallIdHeader.NAME);
      }
      else if (source instanceof Dialog)
      {
        Dialog sipDialog = (Dialog) source;
        callIdHeader = sipDialog.getCallId();
      }
      //
      // the source is neither a transaction nor a dialog, no call to notify
      //
      if (callIdHeader == null)
        return;

      SipEndpoint se = this.sipCallMap.get(callIdHeader.getCallId());
      if (se != null)
        se.processIOException(event);
    }
  }

  /*
   * =============================================================================
   * Helper methods
   * =============================================================================
   */
  private void closeSipEndpoint(SipEndpoint se)
  {
    // The endpoint is closed and removed from both maps under its own Call-ID and RTP address. Its
    // port goes back to the allocator last, so a later INVITE can reuse it.
    se.close();
    this.sipCallMap.remove(se.getCallId());
    this.rtpAddressMap.remove(se.getRtpAddress().toString());
    this.rtpPortAllocator.put(se.getRtpAddress().getPort());
  }

  /*
   * =============================================================================
   * Logging and tracing
   * =============================================================================
   */
  private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");
}
