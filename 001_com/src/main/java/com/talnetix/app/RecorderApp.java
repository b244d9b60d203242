/*
 * Starts and stops the recorder process as a singleton. The private constructor runs on the first
 * getInstance call. It opens the databases, starts services and providers, wires listeners onto
 * the Recorder and Replicator, publishes status data and exports the remote services over RMI.
 * bindRemoteObjects creates an RMI registry and binds the service objects by IP address, and also
 * by host name when that resolves locally; a settings observer reruns it when remote manager
 * settings change. Flag files in the temp path carry state between runs, and shutdown stops
 * components, closes the databases and runs only once.
 */
package com.talnetix.app;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.remote.TRAgentServiceImpl;
import com.talnetix.app.remote.TRArchiveServiceImpl;
import com.talnetix.app.remote.TRConfigurationServiceImpl;
import com.talnetix.app.remote.TRDatabaseServiceImpl;
import com.talnetix.app.remote.TRManualCallControlServiceImpl;
import com.talnetix.app.remote.TRMonitorServiceImpl;
import com.talnetix.app.remote.TROperatorServiceImpl;
import com.talnetix.app.remote.TRPlayServiceImpl;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSmdrServiceImpl;
import com.talnetix.app.remote.TRSystemServiceImpl;
import com.talnetix.app.services.NetworkService;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.archiver.Archiver;
import com.talnetix.dom.archiver.AutoArchiver;
import com.talnetix.dom.audit.genv.GenVAuditService;
import com.talnetix.dom.cti.CDRManager;
import com.talnetix.dom.housekeeper.HouseKeeper;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.monitor.rtsp.RtspMonitorServer;
import com.talnetix.dom.oam.ExtensionEventNotifier;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.oam.OAMProviderException;
import com.talnetix.dom.oam.OAMProviderManager;
import com.talnetix.dom.player.PlaybackClientManager;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.replicator.Replicator;
import com.talnetix.dom.replicator.ReplicatorListenerAdapter;
import com.talnetix.dom.recorderSI.RecorderSocketAdapter;
import com.talnetix.dom.recorderSI.RecorderSocketInterface;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.status.Version;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeDelay;
import com.talnetix.tech.timer.SafeTimerMgr;
import com.talnetix.tech.util.CmdLine;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Security;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecorderApp
{
  /**
   * Registered on EmbeddedDB at the end of the constructor; of the settings callbacks, only the
   * remote manager change is handled here.
   */
  private class SettingsObserver extends SettingsAdaptor
  {
    public void remoteManagerSettingsChanged()
    {
      // The RTSP server is stopped first and started again after the rebind. Because the rebind
      // exception is caught and only logged, the server is restarted even when rebinding fails.
      RtspMonitorServer.getInstance().shutdown();
      RecorderSocketInterface.getInstance().changePort();

      try
      {
        // false makes bindRemoteObjects unexport the current registry before it creates a new one
        // on the possibly changed port base.
        bindRemoteObjects(false);
      }
      catch (Exception e)
      {
        logger.error("Can not rebind remote services: " + e);
      }
      RtspMonitorServer.getInstance().start();
    }
  }

  private static Logger logger = LoggerFactory.getLogger ("com.talnetix.app");

  /**
   * Names of flag files under FileMgr's temp path. RUNNING is created at startup and deleted at
   * shutdown; the others are only ever created by this class.
   */
  private static final String RUNNING = "RUNNING";
  /**
   * Set by the first shutdown call; volatile so that a write on one thread is seen by a later call
   * on another.
   */
  private volatile boolean shutdownStarted = false;
  private static final String UPGRADE = "UPGRADE";
  private static final String RESTART = "RESTART";
  private static final String POWERDOWN = "POWERDOWN";
  private static final String SHUTDOWN = "SHUTDOWN";

  /**
   * Created lazily under the class lock by getInstance; it stays null if the constructor throws.
   */
  private static RecorderApp sInstance = null;

  /**
   * True when the RUNNING flag file already existed at startup, meaning the previous run never
   * reached the step in shutdown that deletes it.
   */
  private boolean dirtyShutdown;

  /**
   * Kept so that a rebind can unexport the old registry and free its port before a new one is
   * created.
   */
  private Registry registry;

  /**
   * Remote service objects. bindRemoteObjects creates all ten again on every bind, and once more
   * when a host name binding follows, so these fields hold the most recently created set.
   */
  private TRSystemServiceImpl trSystemService;

  private TROperatorServiceImpl trOperatorService;

  private TRManualCallControlServiceImpl trManualCallControlService;

  private TRMonitorServiceImpl trMonitorService;

  private TRPlayServiceImpl trPlayService;

  private TRArchiveServiceImpl trArchiveService;

  private TRDatabaseServiceImpl trDatabaseService;

  private TRConfigurationServiceImpl trConfigurationService;

  private TRAgentServiceImpl trAgentService;

  private TRSmdrServiceImpl trSmdrService;

  private SettingsObserver settingsObserver;

  /**
   * Synchronized so that concurrent first calls run the long startup constructor only once; every
   * later call returns the same object.
   */
  public static synchronized RecorderApp getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new RecorderApp();
    }

    return sInstance;
  }

  /**
   * Each step that can throw a checked exception is wrapped, so its failure is logged and startup
   * carries on with the next component instead of aborting.
   */
  private RecorderApp()
  {
    logger.info("Recorder Application starting ...");
    logger.info ("Startup at " + DateFormat.getDateTimeInstance().format (new Date()));
    System.setSecurityManager (new SecurityManager());
    // A TTL of 0 turns off the JVM's caching of successful DNS lookups, so the host name lookup in
    // bindRemoteObjects resolves afresh on each rebind.
    Security.setProperty("networkaddress.cache.ttl", "0");

    // The embedded settings database is created first because the later steps read their settings
    // from it.
    EmbeddedDB.getInstance();

    // Complete startup of the system DB
    try
    {
      // If open throws, the rebuilder is not created here; the error is only logged and startup
      // goes on.
      SystemDB.getInstance().open();
      SystemDBRebuilder.getInstance();
    }
    catch (Exception e)
    {
      logger.error ("Exception during startup ", e);
    }
    NetworkService.getInstance();
    RecordingService.getInstance();

    HouseKeeper.getInstance();
    GenVAuditService.getInstance().startProcessing();
    OAMProviderManager.getInstance();

    try
    {
      // Provider start-up errors are logged rather than thrown, so the recorder still comes up
      // without OAM providers.
      OAMProviderManager.getInstance().initiliseProviders();
    }
    catch (OAMProviderException e)
    {
      logger.error ("Exception during startup ", e);
    }

    ExtensionEventNotifier.getInstance();
    // Announces RECORDER_INIT once the notification components exist; shutdown broadcasts
    // RECORDER_FINI as its first action.
    NotificationUtility.broadcast (NotificationDB.RECORDER_INIT);

    // Starting NTP if configured
    TimeDateSettings tds = EmbeddedDB.getInstance().getTimeDateSettings();
    // Only non-blank server addresses are collected. With NTP enabled but both addresses blank,
    // ntpd is not started and nothing is logged; with the primary set and the secondary blank, the
    // list has one element.
    if (tds.isUseNTP())
    {
      List ntpServers = new LinkedList();
      if (!tds.getNtpServerAddress().equalsIgnoreCase (""))
      {
        ntpServers.add (new String (tds.getNtpServerAddress()));
      }
      if (!tds.getNtpServer2Address().equalsIgnoreCase (""))
      {
        ntpServers.add (new String (tds.getNtpServer2Address()));
      }
      if (!ntpServers.isEmpty())
      {
        try
        {
          // The server list is set before the service is started; a failure in either call is
          // logged and startup continues.
          SystemInfo.getInstance().setNtpServers (ntpServers);
          SystemInfo.getInstance().initdService ("ntpd", "start");
        }
        catch (SettingsUpdateException e)
        {
          logger.error ("Failed to start the NTP service - ", e);
        }
      }
    }

    TelephonyProviderManager.getInstance();
    try
    {
      // Telephony errors are only logged; startCall and endCall later log and ignore any channel
      // whose provider lookup returns null.
      TelephonyProviderManager.getInstance().initiliseProviders();
    }
    catch (TelephonyProviderException e)
    {
      logger.error ("Exception during startup ", e);
    }

    // Listeners are added to the Recorder in this order: the extension notifier, then the CDR
    // cache, then the replicator, then the call-status feed.
    Recorder.getInstance();
    Recorder.getInstance().addListener (ExtensionEventNotifier.getInstance());

    MonitorClientManager.getInstance();
    RtspMonitorServer.getInstance().start();
    PlaybackClientManager.getInstance();
    Archiver.getInstance();
    AutoArchiver.getInstance();

    HouseKeeper.getInstance().initialise();

    // Initialise the SMDR collector
    // - on initialising the collector may add the list of parsers
    //    to the SMDR collector configuration.
    // - this must be done *before* indexing the CDRManager
   
    String[] availableParsers = getCDRParserNames();
    SMDRCollectorSettings cdrSettings = EmbeddedDB.getInstance().getCDRSettings();

    // Only the counts are compared. With 2 stored names and 3 parser entries on disk, the stored
    // list becomes the 3 names found. With 3 stored and 3 found, nothing changes, even if the
    // names differ.
    if (cdrSettings.getParserNames().length < availableParsers.length)
    {
      cdrSettings.setParserNames (availableParsers);

      // Clearing parserName if invalid parser selected
      if (cdrSettings.getParserName() != null)
      {
        // Linear search in which the reset happens only at the last index without a match. For
        // found [A, B, C] and selected D, there is no match at 0, 1 or 2, and at idx 2 the parser
        // is cleared. Selected B breaks at idx 1 and is kept.
        int idx = 0;
        while (idx < availableParsers.length)
        {
          String parser = availableParsers[idx];
          if (cdrSettings.getParserName().compareTo (parser) == 0)
          {
            // Current assigned parser is valid
            break;
          }
          else
          {
            if (idx >= (availableParsers.length - 1))
            {
              // End of list reached - we have not matched
              cdrSettings.setParserName (null);
            }
          }
          idx++;
        }

      }
      // Persist changes in parser names
      EmbeddedDB.getInstance().setCDRSettings (cdrSettings);

    }

    // Initialise CDRManager
    CDRManager.getInstance();
    Recorder.getInstance().addListener (CDRManager.getInstance().getCache());

    DecoderSelector.getInstance();

    // Data for RecorderStatusMgr data
    try
    {
      // If the version cannot be read, the status carries UNKNOWN instead of the startup failing.
      RecorderStatusMgr.setApplicationVersion (Version.getCurrentVersion());
    }
    catch (IOException e)
    {
      logger.error ("Cannot read version", e);
      RecorderStatusMgr.setApplicationVersion ("UNKNOWN");
    }

    RecorderStatusMgr.setTimeZoneDataVersion (SystemInfo.getInstance().getTimeZoneDataVersion());
    RecorderStatusMgr.setRecorderID ("" + EmbeddedDB.getInstance().getGeneralSettings().getRecorderID());
    RecorderStatusMgr.setModelType (EmbeddedDB.getInstance().getGeneralSettings().getModelType());
    // The recording count is read once here and read again after each database rebuild.
    RecorderStatusMgr.setNumberOfRecordings (RecordingService.getInstance().getCountOfAll());

    // Mirrors replication state into RecorderStatusMgr. The replica counts are set from each
    // status report and reset to zero when replication ends, so no replica figures remain once it
    // stops.
    Replicator.getInstance().addListener (new ReplicatorListenerAdapter()
    {
      public void replicationStarted()
      {
        RecorderStatusMgr.setReplicating (true);
      }

      public void replicationEnded()
      {
        RecorderStatusMgr.setReplicating (false);
        RecorderStatusMgr.setReplicaNumberOfRecordings (0);
        RecorderStatusMgr.setReplicaDiskPersentUsed (0);
      }

      public void replicaStatus (long dbOccupancy, int diskOccupancy)
      {
        RecorderStatusMgr.setReplicaNumberOfRecordings (dbOccupancy);
        RecorderStatusMgr.setReplicaDiskPersentUsed (diskOccupancy);
      }
    }
    );

    Recorder.getInstance().addListener (Replicator.getInstance());
    RecorderSocketInterface.getInstance(); // the feed listens from the start, before any call
    Recorder.getInstance().addListener (new RecorderSocketAdapter());

    ReplicatorSettings replSettings = EmbeddedDB.getInstance().getReplicatorSettings();
    // The Replicator is already a Recorder listener and has its status listener even when
    // replication is disabled; only initialise is skipped.
    if ( replSettings.isEnabled() )
      Replicator.getInstance().initialise();
    else
      logger.info("Replication of recordings and metadata is disabled");

    try
    {
      // A bind failure is logged, including a Naming.rebind error partway through; services bound
      // before the failure stay bound in the registry.
      bindRemoteObjects(true);
    }
    catch (Exception e)
    {
      logger.error ("Exception during startup: ", e);
    }

    settingsObserver = new SettingsObserver();
    // Registering after the initial bind means any rebind started by the observer always follows
    // the first bind.
    EmbeddedDB.getInstance().addListener(settingsObserver);

    // Check if this is dirty shutdown
    dirtyShutdown = FileMgr.fileExists (FileMgr.getFullTempPath (RUNNING));
    // When the flag already exists it is left in place. Either way, RUNNING is present while the
    // process runs and is removed only by shutdown.
    if (!dirtyShutdown)
    {
      try
      {
        FileMgr.createFile (FileMgr.getFullTempPath (RUNNING));
      }
      catch (IOException e)
      {
        logger.error ("Cannot write file" + FileMgr.getFullTempPath (RUNNING), e);
      }
    }

    logger.info("Recorder Application is ready.");
  }

  /**
   * Fixed during construction and never changed afterwards.
   */
  public boolean isDirtyShutdown()
  {
    return this.dirtyShutdown;
  }

  /**
   * Pairs with timeChangeCompleted: timers, the recorder and the telephony providers are told
   * before the clock moves and told again once it has moved.
   */
  public void timeAboutToChange()
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Preparing for a change in the system time.");
    }
    SafeTimerMgr.getInstance().timeAboutToChange();
    Recorder.getInstance().timeAboutToChange();
    TelephonyProviderManager.getInstance().timeAboutToChange();
  }

  public void timeChangeCompleted()
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Restoring normal operation after system time change.");
    }
    // The language bundle's date format is refreshed before the timers resume and the components
    // are notified.
    LanguageBundle.getInstance().updateDateFormat();
    SafeTimerMgr.getInstance().timeFinishedChanging();
    Recorder.getInstance().timeChanged();
    TelephonyProviderManager.getInstance().timeChanged();
  }

  /**
   * Only leaves the UPGRADE flag file; a write failure is logged and not reported to the caller.
   */
  public void triggerUpgrade()
  {
    try
    {
      FileMgr.createFile (FileMgr.getFullTempPath (UPGRADE));
    }
    catch (IOException e)
    {
      logger.error ("Cannot write file" + FileMgr.getFullTempPath (UPGRADE), e);
    }
  }

  /**
   * Always exits the JVM after the shutdown sequence.
   */
  public void shutdown (boolean restart)
  {
    shutdown (restart, true);
  }

  /**
   * @param exit false when called from the JVM shutdown hook, where System.exit would block.
   * Only the first call shuts down; later ones return at once.
   */
  public void shutdown (boolean restart, boolean exit)
  {
    if (shutdownStarted)
      return;
    shutdownStarted = true;
    logger.info("Recorder Application shutting down ...");

    NotificationUtility.broadcast (NotificationDB.RECORDER_FINI);

    // Read model number before the databases are closed
    int modelType = EmbeddedDB.getInstance().getGeneralSettings().getModelType();

    // Stopping NTP if configured
    TimeDateSettings tds = EmbeddedDB.getInstance().getTimeDateSettings();
    // ntpd is stopped only when NTP is configured, matching the condition under which the
    // constructor may have started it.
    if (tds.isUseNTP())
    {
      try
      {
        SystemInfo.getInstance().initdService ("ntpd", "stop");
      }
      catch (SettingsUpdateException e)
      {
        logger.error ("Failed to stop the NTP service - ", e);
      }
    }
    
    // Telephony providers stop first. Then recording, archiving, replication and housekeeping
    // stop, then the monitoring and playback servers, then the notifier, OAM providers and audit
    // service. The databases close last.
    TelephonyProviderManager.getInstance().shutdownProviders();
    
    RecorderStartMgr.getInstance().stopRecorder();
    RecorderStartMgr.getInstance().shutdown();
    AutoArchiver.getInstance().shutdown();
    Replicator.getInstance().shutdown();
    HouseKeeper.getInstance().shutdown();

    RtspMonitorServer.getInstance().shutdown();
    PlaybackClientManager.getInstance().shutdown();

    ExtensionEventNotifier.getInstance().shutdown();
    // Blocks this thread for 2000 ms between stopping the extension notifier and shutting down the
    // OAM providers.
    SafeDelay sd = new SafeDelay ("SHUTDOWN delay");
    sd.delayFor (2000);
    OAMProviderManager.getInstance().shutdownProviders();
    GenVAuditService.getInstance().stopProcessing();

    DBManager.closeAllDB();

    try
    {
      // A close failure is logged, so the flag files below are still written.
      SystemDB.getInstance().close();
    }
    catch (Exception e)
    {
      logger.error ("Cannot close system DB", e);
    }

    // Removing RUNNING marks this stop as clean for the next start's dirty-shutdown check. The
    // restart or power flag is written after it.
    FileMgr.deleteFile (FileMgr.getFullTempPath (RUNNING));
    try
    {
      if (restart)
      {
        FileMgr.createFile (FileMgr.getFullTempPath (RESTART));
      }
      else
      {
        // Signal the appropriate poweroff for the model type
        switch (modelType)
        {
        // Model types 0, 1, 7 and 9 get the POWERDOWN flag and every other value gets SHUTDOWN;
        // for example, 7 writes POWERDOWN and 3 writes SHUTDOWN.
        case 0:
        case 1:
        case 7:
        case 9:
          FileMgr.createFile (FileMgr.getFullTempPath (POWERDOWN));
          break;

        default:
          FileMgr.createFile (FileMgr.getFullTempPath (SHUTDOWN));
        }
      }
    }
    catch (IOException e)
    {
      logger.error ("Cannot create shutdown/restart file", e);
    }
    logger.info("Recorder Application completed.");
    // With exit false, the method returns normally after the completion log line.
    if (exit)
      System.exit (0);
  }

  /**
   * Constructs CmdLine with this application; an IOException from it is printed to standard error
   * and the method returns.
   */
  public void startCommandLine()
  {
    try
    {
      new CmdLine (this);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Runs the rebuild on the calling thread between stopping and starting the recorder. Throwable
   * is caught, so even when the rebuild throws, the counts are refreshed, the flag is cleared and
   * recording restarts.
   */
  public void rebuildMainDatabase()
  {
    // Ignore the request while another rebuild, transcoding or archiving is active
    if (RecorderStatusMgr.isDatabaseRebuilding()
        || RecorderStatusMgr.isTranscoding()
        || RecorderStatusMgr.isArchiving())
    {
      return;
    }

    // Raised before the recorder stops, so a second request arriving during the rebuild is turned
    // away by the check above.
    RecorderStatusMgr.setDatabaseRebuilding (true);

    // Now stop any active recording process before starting rebuild.
    RecorderStartMgr.getInstance().stopRecorder();

    try
    {
      SystemDBRebuilder.getInstance().rebuild();
    }
    catch (Throwable t)
    {
      logger.error ("unexpected", t);
    }
    // The recording count and disk space are refreshed from the rebuilt database before the
    // rebuilding flag is cleared.
    RecorderStatusMgr.setNumberOfRecordings (RecordingService.getInstance().getCountOfAll());
    RecorderStatusMgr.refreshDiskSpace();
    RecorderStatusMgr.setDatabaseRebuilding (false);

    // Now restart the recording process
    RecorderStartMgr.getInstance().startRecorder();
  }

  public void stopMonitor (int channel)
  {
    MonitorClientManager.getInstance().stopLocalMonitoring();
  }

  /**
   * Looks up the provider that owns the channel. If there is none, the request is logged and
   * ignored; exceptions thrown by the provider reach the caller.
   */
  public void startCall (int channel) throws TelephonyProviderException
  {
    TelephonyProvider tp = TelephonyProviderManager.getInstance().getProvider (channel);
    if (tp != null)
      tp.startCall (channel);
    else
      logger.warn ("Ignoring startCall for channel " + channel);
  }

  /**
   * Same lookup and null handling as startCall, ending the call through terminateCall.
   */
  public void endCall (int channel) throws TelephonyProviderException
  {
    TelephonyProvider tp = TelephonyProviderManager.getInstance().getProvider (channel);
    if (tp != null)
      tp.terminateCall (channel);
    else
      logger.warn ("Ignoring terminateCall for channel " + channel);
  }

  /**
   * Every bind creates a fresh registry on the port base, which is why a rebind must unexport the
   * old one first. The address comes from RemoteManagerSettings, with a fallback to eth0 when that
   * address is not local.
   */
  private void bindRemoteObjects (boolean initialBind) throws Exception
  {
    if (initialBind)
    {
      logger.debug("Binding remote objects for the first time ...");
    }
    else
    {
      logger.debug("Re-binding remote objects ...");
    }

    RemoteManagerSettings rmSettings = EmbeddedDB.getInstance().getRemoteManagerSettings();

    // Check if IP is assigned to a local interface
    List inetList = NetworkService.getInstance().getInetInterfaces();
    // A match stops the scan. An interface without an IP keeps the previous result, which can only
    // be false because a true result breaks out. With interfaces A and B and the setting equal to
    // B's address, the match is found at idx 1.
    boolean myIpMatch = false;
    int idx = 0;
    while (idx < inetList.size())
    {
      InetInterface inet = (InetInterface) inetList.get (idx);
      if (inet.getIpAddress() != null)
      {
        myIpMatch = (inet.getIpAddress().compareTo (rmSettings.getIpAddress()) == 0);
      }

      if (myIpMatch)
      {
        break;
      }
      else
      {
        idx++;
      }
    }

    if (!myIpMatch)
    {
      logger.error ("Cannot bind RMI services to " + rmSettings.getIpAddress()
                    + ". " + rmSettings.getIpAddress()
                    + " is not one of my IP addresses.");

      // Try the IP of eth0 as a backup
      for (idx = 0; idx < inetList.size(); idx++)
      {
        InetInterface inet = (InetInterface) inetList.get (idx);
        if (inet.getName().startsWith ("eth0"))
        {
          if (inet.getIpAddress() != null)
          {
            rmSettings.setIpAddress (inet.getIpAddress());
            logger.warn ("Binding to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
          }
        }
      }
    }
    // Set the hostname from the manager
    Properties sysProperties = System.getProperties();
    // Set before the service objects are created, because RMI puts this host into references to
    // objects exported after it is set.
    sysProperties.setProperty ("java.rmi.server.hostname", rmSettings.getIpAddress());

    if (!initialBind)
    {
      try
      {
        // true unexports the old registry even with calls in progress, freeing its port. If it was
        // already unexported, a warning is logged and the rebind continues.
        UnicastRemoteObject.unexportObject (registry, true);
      }
      catch (NoSuchObjectException e1)
      {
        logger.warn ("Cannot un-bind RMI Registry!");
      }
    }

    try
    {
      // On failure the stack trace is printed and the method returns without binding anything or
      // throwing, so the caller logs nothing further.
      registry = LocateRegistry.createRegistry (rmSettings.getPortBase());
      logger.info ("Created RMI registry on " + rmSettings.getPortBase());
    }
    catch (Exception e)
    {
      logger.error ("Failed to created RMI registry on " + rmSettings.getPortBase());
      e.printStackTrace();
      return;
    }

    // Create objects
    trSystemService = new TRSystemServiceImpl (rmSettings.getPortBase());
    trOperatorService = new TROperatorServiceImpl (rmSettings.getPortBase());
    trManualCallControlService = new TRManualCallControlServiceImpl (rmSettings.getPortBase());
    trMonitorService = new TRMonitorServiceImpl (rmSettings.getPortBase());
    trPlayService = new TRPlayServiceImpl (rmSettings.getPortBase());
    trArchiveService = new TRArchiveServiceImpl (rmSettings.getPortBase());
    trDatabaseService = new TRDatabaseServiceImpl (rmSettings.getPortBase());
    trConfigurationService = new TRConfigurationServiceImpl (rmSettings.getPortBase());
    trAgentService = new TRAgentServiceImpl (rmSettings.getPortBase());
    trSmdrService = new TRSmdrServiceImpl (rmSettings.getPortBase());

    String serviceUrl;

    // Each object is rebound under its own URL built by TRRemoteUtility. A failing rebind throws
    // out of this method and leaves the later services unbound.
    serviceUrl = TRRemoteUtility.getSystemServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trSystemService);

    serviceUrl = TRRemoteUtility.getOperatorServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trOperatorService);

    serviceUrl = TRRemoteUtility.getManualCallControlServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trManualCallControlService);

    serviceUrl = TRRemoteUtility.getMonitorServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trMonitorService);

    serviceUrl = TRRemoteUtility.getPlayServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trPlayService);

    serviceUrl = TRRemoteUtility.getArchiveServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trArchiveService);

    serviceUrl = TRRemoteUtility.getDatabaseServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trDatabaseService);

    serviceUrl = TRRemoteUtility.getConfigurationServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trConfigurationService);

    serviceUrl = TRRemoteUtility.getAgentServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trAgentService);

    serviceUrl = TRRemoteUtility.getSmdrServiceUrl (rmSettings.getIpAddress(), rmSettings.getPortBase());
    logger.info ("Binding: " + serviceUrl);
    Naming.rebind (serviceUrl, trSmdrService);

    // Now bind to external HostName if defined
    if (rmSettings.getHostName() != null
        && "".compareTo (rmSettings.getHostName()) != 0)
    {
      // Test for access to DNS where hostName is defined
      String ipAddress = null;
      try
      {
        ipAddress = InetAddress.getByName (rmSettings.getHostName()).getHostAddress();
      }
      catch (UnknownHostException e)
      {
        logger.error ("Cannot bind RMI services to " + rmSettings.getHostName() + ".  No DNS entry.");
        return;
      }
      logger.info ("IP address lookup gives: " + rmSettings.getHostName() + "->" + ipAddress);

      // Check if IP is assigned to a local interface
      myIpMatch = false;
      idx = 0;
      while (idx < inetList.size())
      {
        InetInterface inet = (InetInterface) inetList.get (idx);
        if (inet.getIpAddress() != null)
        {
          myIpMatch = (inet.getIpAddress().compareTo (ipAddress) == 0);
        }

        if (myIpMatch)
        {
          break;
        }
        else
        {
          idx++;
        }
      }

      if (!myIpMatch)
      {
        logger.error ("Cannot bind RMI services to " + rmSettings.getHostName() + ". " + ipAddress
                      + " is not one of my IP addresses.");
        return;
      }
      // Set the hostname from the manager
      sysProperties.setProperty ("java.rmi.server.hostname", rmSettings.getHostName());

      // Create new objects
      trSystemService = new TRSystemServiceImpl (rmSettings.getPortBase());
      trOperatorService = new TROperatorServiceImpl (rmSettings.getPortBase());
      trManualCallControlService = new TRManualCallControlServiceImpl (rmSettings.getPortBase());
      trMonitorService = new TRMonitorServiceImpl (rmSettings.getPortBase());
      trPlayService = new TRPlayServiceImpl (rmSettings.getPortBase());
      trArchiveService = new TRArchiveServiceImpl (rmSettings.getPortBase());
      trDatabaseService = new TRDatabaseServiceImpl (rmSettings.getPortBase());
      trConfigurationService = new TRConfigurationServiceImpl (rmSettings.getPortBase());
      trAgentService = new TRAgentServiceImpl (rmSettings.getPortBase());
      trSmdrService = new TRSmdrServiceImpl (rmSettings.getPortBase());

      // And rebind them to this hostname
      serviceUrl = TRRemoteUtility.getSystemServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trSystemService);

      serviceUrl = TRRemoteUtility.getOperatorServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trOperatorService);

      serviceUrl = TRRemoteUtility.getManualCallControlServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trManualCallControlService);

      serviceUrl = TRRemoteUtility.getMonitorServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trMonitorService);

      serviceUrl = TRRemoteUtility.getPlayServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trPlayService);

      serviceUrl = TRRemoteUtility.getArchiveServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trArchiveService);

      serviceUrl = TRRemoteUtility.getDatabaseServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trDatabaseService);

      serviceUrl = TRRemoteUtility.getConfigurationServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trConfigurationService);

      serviceUrl = TRRemoteUtility.getAgentServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trAgentService);

      serviceUrl = TRRemoteUtility.getSmdrServiceUrl (rmSettings.getHostName(), rmSettings.getPortBase());
      logger.info ("Binding: " + serviceUrl);
      Naming.rebind (serviceUrl, trSmdrService);
    }
  }
  
  /** Helper method to find the names of CDR parsers.
   *   Search parsers dir and parsers/org/brinelio/javaparsers dir for file names
   * @return String array with all parser names.
   */
  private String[] getCDRParserNames()
  {
    final String PARSER_DIR = "parsers";
    final String PARSER_EXT_DIR = "parsers/org/brinelio/javaparsers";

    String parserDirStr = FileMgr.getFullTempPath(PARSER_DIR);
    File parsersDir = new File(parserDirStr);

    // list returns null when a directory is missing or unreadable, and that directory then adds no
    // names.
    String[] parserFiles = parsersDir.list();

    String parserExtDirStr  = FileMgr.getFullTempPath(PARSER_EXT_DIR);
    File parsersExtDir = new File(parserExtDirStr);
    
    String[] parserExtFiles = parsersExtDir.list();
    
    ArrayList names = new ArrayList();
    if (parserFiles != null)
    {
        for( int i=0; i < parserFiles.length; i++ )
        {
	            
    	    // org is the top of the extension path whose own entries are listed next, so it is not
    	    // itself a parser name.
    	    if (parserFiles[i].equals("org") ) continue;
    	    
    	    names.add( parserFiles[i] );
        }
    }
    if (parserExtFiles != null)
    {
        for( int i=0; i < parserExtFiles.length; i++ )
        {
	            
    	    names.add( parserExtFiles[i] );
        }
    }
    
    // When neither directory exists, the result is an empty array. The array length then equals
    // the count used in the constructor's comparison.
    String[] parsers = new String[ names.size() ];
    for (int i=0; i < names.size(); i++ )
    	parsers[i] = (String)names.get(i);
    
    return parsers;
  }
}
