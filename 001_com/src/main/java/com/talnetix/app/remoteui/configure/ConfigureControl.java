/*
 * Runs the configuration screen, which pairs a tree of TR profiles with a tabbed pane of settings
 * views. createConfigurePanel must run first: it builds the panel, keeps a reference to each tab's
 * view, and registers this object as a tree selection, tree, tab-change and connection listener.
 * Selecting a profile node shows a non-modal progress dialog. A one-shot Swing timer then connects
 * through ConnectionManager, fetches the settings over that connection and passes each view its
 * share, but only for an administrator login. Switching tabs notifies the view being left and
 * reloads only the new tab's settings. The selected profile, connection and tab, plus a counter of
 * selection events to skip, are shared by all these paths.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionListener;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixControl;
import com.talnetix.app.remoteui.common.TalnetixTreeListener;
import com.talnetix.app.remoteui.common.CommonTreeObject;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.TROperationControl;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.event.ConfigChangeEvent;
import com.talnetix.app.remoteui.common.event.ConfigChangeListener;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.TimeDateSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * UI controller for the configuration panel.
 */
public class ConfigureControl extends TalnetixControl implements TreeSelectionListener,
        ConfigChangeListener,
        TalnetixTreeListener,
        ConnectionListener
{
    //the configuration tree
    ConfigureTreeView treeView;

    /**
     * The DefaultTreeModel behind the tree view. refreshTreeView replaces it, connection callbacks
     * reload it, and configChanged puts it back into the tree.
     */
    private DefaultTreeModel treeModel;

    //the config view
    private GeneralSettingsView generalView;
    /**
     * Unlike the other views, this one is filled only by handleTabChanged when its tab is
     * selected; handleTreeTRSelected and allowUpdate do not touch it.
     */
    private CallSettingsView callView;
    private NetworkSettingsView networkView;
    private ArchiveSettingsView archiveView;
    private TimeDateSettingsView timeDateView;
    private AgentView agentView;
    private InternalDialPlanView internalDialPlanView;
    private SignallingIDMappingView signallingIDMappingView;
    private VoipSettingsView voipSettingsView;
    private ISDNSettingsView isdnSettingsView;
    private AnalogChannelView analogChannelView;
    private ExtensionConfigurationView extensionConfigurationView;
    private PBXView pbxView;
    private LicenseView licenseView;
    private SNMPSettingsView snmpSettingsView;

    /**
     * Stays null until createConfigurePanel runs, and nearly every method here reads its tabPanel,
     * so that call must come before any listener callback.
     */
    private ConfigurePanel configurePanel;

    //stores profile most recently selected from the tree
    private TRProfile lastSelectedProfile;

    //stores the id of the ISDN or Analog Line
    private int lastSelectedLineID = -1;

    //connection last selected
    private Connection lastSelectedConnection;

    //progress dialog to show during connect
    private ProgressDialog progressDialog;

    //number of upcoming selection events caused by programmatic selection that are to be skipped
    private int ignoreNextSelectionEvent = 0;

    /** This private member keeps track of the last tab that was selected.  That way
     * the control knows what info it needs to investigate when the user clicks on a
     * new tab.
     */
    private int lastSelectedTab = -1;


    /**
     * Constructor.
     * @param appControl app controller
     */
    public ConfigureControl(TRLanApplicationControl appControl)
    {
        // Only stores the application controller; the panel, views and listeners are created later
        // by createConfigurePanel.
        super(appControl);
    }

    /**
     * Builds the panel, binds the tree to a model built from the current user, caches the tab
     * views and wires the listeners. It returns the panel with updates disabled, and a later call
     * replaces the panel and its cached views.
     */
    public ConfigurePanel createConfigurePanel()
    {
        configurePanel = new ConfigurePanel(getAppControl());
        final UserProfile up = CurrentUser.getCurrentUser();

        //create the jtree for the left pane
        treeView = configurePanel.treeView;
        // The wrapper model goes to the tree view, while its inner DefaultTreeModel is kept so
        // later code can reload or restore it directly.
        final ConfigureTreeModel configureTreeModel = new ConfigureTreeModel(up);
        this.treeModel = configureTreeModel.getModel();
        treeView.setTalnetixModel(configureTreeModel);

        //get the views of the tab pane:
        generalView    = configurePanel.tabPanel.getGeneralSettingsView();
        // Each view is fetched once here and reused by every later call, so these fields point at
        // the views inside the panel created by this call.
        callView = configurePanel.tabPanel.getCallSettingsView();
        extensionConfigurationView = configurePanel.tabPanel.getExtensionConfigurationView();
        networkView    = configurePanel.tabPanel.getNetworkSettingsView();
        archiveView = configurePanel.tabPanel.getArchiveSettingsView();
        timeDateView = configurePanel.tabPanel.getTimeDateSettingsView();
        agentView = configurePanel.tabPanel.getAgentView();
        internalDialPlanView = configurePanel.tabPanel.getInternalDialPlanView();
        signallingIDMappingView = configurePanel.tabPanel.getSignallingIDMappingView();
        voipSettingsView = configurePanel.tabPanel.getVoipSettingsView();
        isdnSettingsView = configurePanel.tabPanel.getISDNSettingsView();
        analogChannelView = configurePanel.tabPanel.getAnalogChannelView();
        pbxView = configurePanel.tabPanel.getPBXView();
        licenseView = configurePanel.tabPanel.getLicenseView();
        snmpSettingsView = configurePanel.tabPanel.getSnmpSettingsView();

        //set up the listeners
        //the tree listener for selection changes
        treeView.addTreeSelectionListener(this);

        //listen for tree drags
        treeView.addTalnetixTreeListener(this);

        //add tree operations for the tree
        treeView.addTROperationListener( new TROperationControl() );

        //get the jtabbed pane to listen for user click on a different tab
        final JTabbedPane tabControl = configurePanel.tabPanel.getTab();
        // Every change of the selected tab, whether the user clicked or code changed it, passes
        // the new index to handleTabChanged.
        tabControl.addChangeListener(new ChangeListener ()
        {
            public void stateChanged(ChangeEvent e)
            {
                handleTabChanged(tabControl.getSelectedIndex());
            }


        });

        // Nothing is selected and no connection exists yet, so the views start read-only until a
        // qualifying TR selection turns them back on.
        allowUpdate(false);

        // From here on ConnectionManager can call handleConnectionMade, handleConnectionFailed and
        // the disconnect callbacks on this object.
        ConnectionManager.getInstance().addConnectionListener(this);

        // The caller places this panel; the fields set above stay tied to it.
        return configurePanel;
    }


    /**
     * turn on or off allow update for all of the tabs
     * @param b true to allow updates
     */
    public void allowUpdate(boolean b)
    {
        // Passes the same flag to each listed view in turn. callView is not among them.
        generalView.allowUpdate(b);
        networkView.allowUpdate(b);
        archiveView.allowUpdate(b);
        timeDateView.allowUpdate(b);
        agentView.allowUpdate(b);
        signallingIDMappingView.allowUpdate(b);
        internalDialPlanView.allowUpdate(b);
        voipSettingsView.allowUpdate(b);
        isdnSettingsView.allowUpdate(b);
        analogChannelView.allowUpdate(b);
        extensionConfigurationView.allowUpdate(b);
        pbxView.allowUpdate(b);
        licenseView.allowUpdate(b);
        snmpSettingsView.allowUpdate(b);
    }

    /**
     * refresh the tree view to reflect any changes in the UserProfile
     */
    public void refreshTreeView()
    {
        // Builds a fresh model rather than patching the old one, so treeModel is reassigned and
        // later reloads and configChanged act on the new model.
        UserProfile up = CurrentUser.getCurrentUser();
        ConfigureTreeModel configureTreeModel = new ConfigureTreeModel(up);
        this.treeModel = configureTreeModel.getModel();
        treeView.setTalnetixModel(configureTreeModel);
    }

    /**
     * refresh the greying of the tabs etc.
     */
    public void refreshTabGreying()
    {
        // Reuses the full TR-selected path, so besides re-greying tabs it fetches every settings
        // object again over lastSelectedConnection and refills the views.
        handleTreeTRSelected();
    }

    /**
     * Tells the view whose tab was last active that it is being left, matching lastSelectedTab
     * against the tab constants. An index that matches none of them, such as the initial -1 before
     * any tab change, does nothing.
     */
    public void handleLeavingTab()
    {
        if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_EXTENSION)
        {
            this.extensionConfigurationView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_ARCHIVE)
        {
            this.archiveView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_NETWORK)
        {
            this.networkView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_GENERAL)
        {
            this.generalView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_TIMEDATE)
        {
            this.timeDateView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_CALL)
        {
            this.callView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_AGENT)
        {
            this.agentView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_INTERNAL_DIAL_PLAN)
        {
            this.internalDialPlanView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_SIGNALLING_MAPPING)
        {
            this.signallingIDMappingView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_VOIP)
        {
            this.voipSettingsView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_ISDN)
        {
            this.isdnSettingsView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_ANALOG_CHANNELS)
        {
            this.analogChannelView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_PBX)
        {
            this.pbxView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_LICENSE)
        {
            this.licenseView.handleLeavingTab();
        }
        else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_SNMP)
        {
            this.snmpSettingsView.handleLeavingTab();
        }
    }

    /**
     * Interface callback
     */
    public void notifyTreesOfConnectionFailure()
    {
        // Reloading makes the tree redraw its nodes from the model so they reflect the failed
        // connection.
        treeModel.reload();
    }

    //interface functions

    public void valueChanged(TreeSelectionEvent e)
    {
        // Code that selects a node itself raises this counter first, so the resulting event is
        // swallowed instead of starting another connect. For example, handleTRDisconnect raises it
        // from 0 to 1, its setSelection fires one event, and that event brings it back to 0.
        if(ignoreNextSelectionEvent > 0)
        {
            ignoreNextSelectionEvent--;
            return;
        }

        // With several nodes selected, only the last one in the selection decides what happens.
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                treeView.getLastSelectedPathComponent();

        // A null node means the selection was cleared, so tabs are greyed and edits blocked.
        if (node == null)
        {
            //Nothing is selected.
            configurePanel.tabPanel.disableAllTabs();
	        allowUpdate(false);
			return;
        }
        //get the tab for this tree

        final ParameterTabView tab = configurePanel.tabPanel;

        // Tree nodes may hold a CommonTreeObject wrapper or the payload directly; the wrapper is
        // unwrapped so the profile check below sees the real object.
        Object obj = null;
        if(node.getUserObject() instanceof CommonTreeObject)
        {
            obj = ((CommonTreeObject)node.getUserObject()).getUserObject();
        }
        else
        {
            obj = node.getUserObject();
        }

        // Only a profile node starts a connection; any other node, such as a line, clears the tabs
        // in the else branch.
        if(obj instanceof TRProfile)
        {
            this.lastSelectedProfile = (TRProfile)obj;
            // A newly chosen profile has no line selected, so configChanged will not try to
            // reselect one.
            lastSelectedLineID = -1;

            //attempt to make a connection to the TR represented by this profile
            if(lastSelectedProfile.isDialup())
            {
                // The dialog text depends only on whether the profile connects by dialup or by
                // LAN.
                progressDialog = new ProgressDialog(BaseFrame.getFrame(),
                        Messages.getString("ConfigureControl.Connecting_to_TR_by_dialup_7")); //$NON-NLS-1$
            }
            else
            {
                progressDialog = new ProgressDialog(BaseFrame.getFrame(),
                        Messages.getString("ConfigureControl.Connecting_to_TR_by_LAN_8")); //$NON-NLS-1$
            }

            // Non-modal, so setVisible returns at once and the timer below can be scheduled; a
            // modal dialog would block this method until it closed.
            progressDialog.setModal(false);
            progressDialog.setVisible(true);
            // The listener captures this exact dialog. If a later selection replaces
            // progressDialog before the timer fires, this listener hides only its own dialog and
            // clears the field only when it still holds that dialog.
            final ProgressDialog dialog = progressDialog;

            //fire timer

            ActionListener taskPerformer = new ActionListener()
            {
                // Order matters: the connection must be stored before handleTreeTRSelected reads
                // it, and the dialog is hidden only after the tabs are filled.
                public void actionPerformed(ActionEvent evt)
                {
                    makeConnectionToSelectedProfile();
                    handleTreeTRSelected();
                    dialog.setVisible(false);
                    if (progressDialog == dialog)
                        progressDialog = null;
                }
            };

            // The connect runs on a later event-dispatch turn, 100 ms from now, so the dialog just
            // shown can be painted before the blocking connection work starts.
            Timer dialTimer = new Timer(100, taskPerformer);
            // Without this the timer would repeat every 100 ms, reconnecting and refilling the
            // tabs again and again.
            dialTimer.setRepeats(false);
            dialTimer.start();
        }
        else
        {
            // Any node that is not a profile clears the remembered profile and line, so
            // handleTabChanged returns early until a profile is picked again.
            lastSelectedProfile = null;
            lastSelectedLineID = -1;
            //Clear the tab.
            tab.disableAllTabs();
	        allowUpdate(false);
        }
    }

    /**
     * Make a connection to the selected profile
     */
    private void makeConnectionToSelectedProfile()
    {
        //automatically connect when profile is selected
        try
        {
            // On success the connection is stored for handleTreeTRSelected, which runs right after
            // this in the timer listener.
            lastSelectedConnection = ConnectionManager.getConnection(lastSelectedProfile);
        }
        catch(ConnectionException fe)
        {
            // On failure the connection is nulled before the error is reported, so the following
            // handleTreeTRSelected takes its guard branch and greys the tabs.
            progressDialog.setVisible(false);
            lastSelectedConnection = null;
            //report error:
            handleConnectionException(fe, lastSelectedProfile, true);
        }
    }

    /**
     * Handles a valueChanged event where a TR is selected.
     */
    private void handleTreeTRSelected()
    {
        // Each settings fetch below is a remote call; a RemoteException or security exception
        // stops the rest, and the views not yet reached keep whatever they showed before.
        try
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                    treeView.getLastSelectedPathComponent();

            final ParameterTabView tab = configurePanel.tabPanel;

            // With no selection paths there is nothing to show, and the method returns without
            // changing the tabs.
            TreePath[] tp = treeView.getSelectionPaths();

            if (tp == null)
            {
                return;
            }

            // Counts selected paths; enableTRTabs uses the flag when deciding which tabs to
            // enable.
            boolean multipleTRSelected = tp.length > 1;


            // Tabs are enabled only for a connection that exists, is logged in and has an
            // administrator logon; any failing check greys everything.
            if (lastSelectedConnection == null || !lastSelectedConnection.isConnectionLoggedIn() ||!lastSelectedConnection.isAdministratorLogon())
            {
                //Clear the tab.
                tab.disableAllTabs();
	            allowUpdate(false);

                return;
            }
            else   //they have an administrator login
            {
                //Retrieve AutoArchive settings.
                AutoArchiveSettings aas = lastSelectedConnection.getConfigurationService().getAutoArchiveSettings(
                        lastSelectedConnection.getSecurityKey());

                //Retrieve ManualArchive settings.
                ManualArchiveSettings mas = lastSelectedConnection.getConfigurationService()
                        .getManualArchiveSettings(lastSelectedConnection.getSecurityKey());

                //Retrieve SearchArchive settings.
                SearchArchiveSettings sas =
                        lastSelectedConnection.getConfigurationService().getSearchArchiveSettings(lastSelectedConnection.getSecurityKey());

                //Remote Manager
                RemoteManagerSettings rs = lastSelectedConnection.getConfigurationService().getRemoteManagerSettings(lastSelectedConnection.getSecurityKey());

                //Net settings
                InetSettings is = lastSelectedConnection.getConfigurationService().getInetSettings(lastSelectedConnection.getSecurityKey());

                //get general settings, Session settings and Recent calls settings
                GeneralSettings gs = lastSelectedConnection.getConfigurationService().getGeneralSettings(lastSelectedConnection.getSecurityKey());
                // Every fetch passes the connection's security key, and each result is fetched
                // once here and shared by all the views that need it.
                SessionSettings ss = lastSelectedConnection.getConfigurationService().getSessionSettings(lastSelectedConnection.getSecurityKey());
                RecentCallsSettings rcs = lastSelectedConnection.getConfigurationService().getRecentCallsSettings(lastSelectedConnection.getSecurityKey());

                //get time and date settings
                TimeDateSettings tds = lastSelectedConnection.getConfigurationService().getTimeDateSettings(lastSelectedConnection.getSecurityKey());

                //get agent config
                AgentConfiguration ac = lastSelectedConnection.getConfigurationService().getAgentConfiguration(lastSelectedConnection.getSecurityKey());

                //get signalling id map
                SignallingIDMap sid = lastSelectedConnection.getConfigurationService().getSignallingIDMap(lastSelectedConnection.getSecurityKey());

                //get internal dial plan
                InternalDialPlan idp = lastSelectedConnection.getConfigurationService().getInternalDialPlan(lastSelectedConnection.getSecurityKey());

                //get provider settings
                SnifferProviderSettings sps = lastSelectedConnection.getConfigurationService().getSnifferProviderSettings(lastSelectedConnection.getSecurityKey());
                // The provider and channel settings fetched in this group feed the VoIP, ISDN and
                // analog channel views, and the channel count also goes to enableTRTabs.
                RecordingServiceProviderSettings rsps = lastSelectedConnection.getConfigurationService().getRecordingServiceProviderSettings(lastSelectedConnection.getSecurityKey());

                ISDNProviderSettings ips = lastSelectedConnection.getConfigurationService().getISDNProviderSettings(lastSelectedConnection.getSecurityKey());

                ChannelConfiguration cc = lastSelectedConnection.getConfigurationService().getChannelConfiguration(lastSelectedConnection.getSecurityKey());

                ExtensionConfiguration extc = lastSelectedConnection.getConfigurationService().getExtensionConfiguration(lastSelectedConnection.getSecurityKey());

                //get CDR settings (Net settings are already retrieved).
                SMDRCollectorSettings cdrs = lastSelectedConnection.getConfigurationService().getSMDRCollectorSettings(lastSelectedConnection.getSecurityKey());

                //get license settings from connected TR
                LicenseSettings lis = lastSelectedConnection.getConfigurationService().getLicenseSettings(lastSelectedConnection.getSecurityKey());
                // One hardware key string is shared by the tab enabling step and by the archive,
                // extension and license views.
                String hardwareKey = lastSelectedConnection.getConfigurationService().getLicenseHardwareKey(lastSelectedConnection.getSecurityKey());

                //get SNMP settings
                SNMPSettings snmps = lastSelectedConnection.getConfigurationService().getSNMPSettings(lastSelectedConnection.getSecurityKey());

                //get the routing and name settings
                String defaultGwy = lastSelectedConnection.getConfigurationService().getDefaultGateway(lastSelectedConnection.getSecurityKey());
                String hostName = lastSelectedConnection.getConfigurationService().getHostName(lastSelectedConnection.getSecurityKey());
                String[] dnsServers = lastSelectedConnection.getConfigurationService().getNameServers(lastSelectedConnection.getSecurityKey());
                // Only the first name server is shown. A null or empty array leaves dnsServer null
                // for networkView, so a TR with no servers still loads.
                String dnsServer = null;
                if((dnsServers != null) && (dnsServers.length > 0))
                {
                    dnsServer = dnsServers[0];
                }

                //enable the panels for the TR
                tab.enableTRTabs(gs.getModelType(),new License(lis.getChannelLicenseKey()),new License(lis.getFeatureLicenseKey()), cc.getAnalogChannelCount(),hardwareKey, multipleTRSelected);

                // Each view gets its slice of the settings plus lastSelectedProfile, so later
                // saves from that view go to the same TR.
                archiveView.setConfig(gs.getModelType(), aas, mas, sas, new License(lis.getFeatureLicenseKey()), hardwareKey,lastSelectedProfile);
                networkView.setConfig(defaultGwy, hostName, dnsServer, is, rs, lastSelectedProfile);
                generalView.setConfig(gs, ss, rcs,lastSelectedProfile);
                timeDateView.setConfig(tds, lastSelectedProfile);
                agentView.setConfig(ac, lastSelectedProfile);
                signallingIDMappingView.setConfig(sid, lastSelectedProfile);
                internalDialPlanView.setConfig(idp, lastSelectedProfile);
                voipSettingsView.setConfig(is, sps, rsps, new License(lis.getChannelLicenseKey()), lastSelectedProfile);
                isdnSettingsView.setConfig(ips, lastSelectedProfile);
                analogChannelView.setConfig(cc, lastSelectedProfile);
                extensionConfigurationView.setConfig(gs.getModelType(),extc,new License(lis.getFeatureLicenseKey()),hardwareKey,lastSelectedProfile);
                pbxView.setConfig(cdrs, is, lastSelectedProfile);
                // The license view is the one view here that is given no profile, only the license
                // settings and hardware key.
                licenseView.setConfig(lis, hardwareKey);
                snmpSettingsView.setConfig(is, snmps, lastSelectedProfile);

                // A profile node with no children is taken as a request to expand it, so the tree
                // is rebuilt and the profile selected again.
                if (node.getChildCount() == 0)
                {
                    //the user clicked on TR in the hope of opening the tree for them
                    ignoreNextSelectionEvent++;

                    // With two increments, the next two selection events are skipped rather than
                    // starting another connect; they are expected from the rebuild and the
                    // setSelection just below.
                    ignoreNextSelectionEvent++;
                    refreshTreeView();
                    treeView.setSelection(lastSelectedProfile);
                }
            }
        }
        catch (RemoteException e)
        {
            // Remote failures during any fetch are reported against the selected profile.
            handleRemoteException(e, lastSelectedProfile, true);
        }
        catch (com.talnetix.base.exception.SecurityException e)
        {
            // Security failures, such as a rejected key, go to a separate handler from remote
            // failures.
            handleSecurityException(e, lastSelectedProfile, true);
        }
    }

    /**
     * Implementation of the <code>ConfigChangeListener</code> interface.
     * @param e the change event
     */
    public void configChanged(ConfigChangeEvent e)
    {
        // Restores the saved model into the tree view, then reselects the remembered line if there
        // is one.
        treeView.setModel(treeModel);

        // Both a profile and a line ID other than -1 are needed; otherwise the tree is left with
        // no restored selection.
        if (lastSelectedProfile != null && lastSelectedLineID != -1)
        {
            treeView.setSelection(lastSelectedProfile, lastSelectedLineID);
        }
    }

    /**
     * Interface callback.
     */
    public void handlePreTRDisconnect()
    {
        //set dialup profile to non-active
        TRProfile currentDialupProfile = ConnectionManager.getInstance().getCurrentDialupProfile();
        // The connection manager's current dialup profile is marked inactive first, then the
        // matching entry in the current user's data is found by profile ID.
        currentDialupProfile.setActive(false);
        //dial up profile is in user profile too, so set inactive
        TRProfile prof = CurrentUser.getCurrentUser().getTRProfileByID(currentDialupProfile.getProfileID());
        prof.setActive(false);
        // Profiles cascaded behind this dialup host are also looked up by ID in the user data and
        // marked inactive, so none of them still shows as active after the line drops.
        TRProfile[] cascades = CurrentUser.getCurrentUser().getCascadeTRsForDialHost(currentDialupProfile.getProfileID());
        for(int i=0; i<cascades.length; i++)
        {
            TRProfile cas = CurrentUser.getCurrentUser().getTRProfileByID(cascades[i].getProfileID());
            cas.setActive(false);
        }
    }

    /**
     * Interface callback.
     */
    public void handleTRDisconnect()
    {
        // Greys the tabs and blocks edits, because the cached connection no longer reaches the TR.
        final ParameterTabView tab = configurePanel.tabPanel;
        tab.disableAllTabs();
	    allowUpdate(false);

        refreshTreeView();
        // Raised by one so the selection event from the next line does not reconnect to the TR
        // that just disconnected.
        ignoreNextSelectionEvent++;
        treeView.setSelection(lastSelectedProfile);
    }

    /**
     * Passes the profile from a connection callback to its Runnable. Both callbacks write it, and
     * the Runnable reads it only when it runs.
     */
    private TRProfile aProfile;

    /**
     * Interface callback.
     */
    public void handleConnectionMade(TRProfile profile)
    {
        aProfile = profile;
        // The UI work is queued onto the Swing event thread through invokeLater rather than done
        // in the calling thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                doHandleConnectionMade(aProfile);
            }
        });
    }

    private void doHandleConnectionMade(TRProfile profile)
    {
        // Reloading lets the tree show the new connection state; tabs are then greyed until the
        // user selects a profile.
        treeModel.reload();

        //Clear the tab.
        final ParameterTabView tab = configurePanel.tabPanel;
        tab.disableAllTabs();
    }

    /**
     * Interface callback.
     */
    public void handleConnectionFailed(TRProfile profile)
    {
        aProfile = profile;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                doHandleConnectionFailed(aProfile);
            }
        });
    }

    private void doHandleConnectionFailed(TRProfile profile)
    {
        // Reports the failure as a generic ConnectionException, passing false where the other
        // handlers in this class pass true.
        handleConnectionException(new ConnectionException("Connection Failed"), profile, false); //$NON-NLS-1$
    }
    /**
     * Invoked when the user clicks on a new tab.
     * Reloads the settings shown on the newly selected tab from the selected TR.
     * @param tabIndex =  new tab index
     */
    public void handleTabChanged(final int tabIndex)
    {
        // The old tab is notified before lastSelectedTab is overwritten, because handleLeavingTab
        // dispatches on that field.
        handleLeavingTab();

        //set the selected index so the next tab knows what index was just selected
        lastSelectedTab = tabIndex;

        // lastSelectedTab is already updated at this point, so a later tab change still notifies
        // the correct view even though nothing is loaded here.
        if (lastSelectedProfile == null)
        {
            return;//panel is greyed out
        }

        try
        {
            // Asks ConnectionManager for the selected profile's connection each time instead of
            // reusing lastSelectedConnection.
            final Connection con = ConnectionManager.getConnection(lastSelectedProfile);

            // Each branch fetches only what its own view needs; an index matching no constant
            // fetches nothing.
            if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_EXTENSION)
            {
                GeneralSettings gs = con.getConfigurationService().getGeneralSettings(con.getSecurityKey());

                ExtensionConfiguration ec = con.getConfigurationService().getExtensionConfiguration(con.getSecurityKey());

                LicenseSettings l = con.getConfigurationService().getLicenseSettings(con.getSecurityKey());

                String hardwareKey = con.getConfigurationService().getLicenseHardwareKey(con.getSecurityKey());

                // Built from the same inputs handleTreeTRSelected gives this view: model type,
                // extension configuration, feature license and hardware key.
                extensionConfigurationView.setConfig(gs.getModelType(), ec, new License(l.getFeatureLicenseKey()),hardwareKey,lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_ARCHIVE)
            {
                GeneralSettings gs = con.getConfigurationService().getGeneralSettings(con.getSecurityKey());

                AutoArchiveSettings aas = con.getConfigurationService().getAutoArchiveSettings(con.getSecurityKey());
                ManualArchiveSettings mas = con.getConfigurationService().getManualArchiveSettings(con.getSecurityKey());
                SearchArchiveSettings sas = con.getConfigurationService().getSearchArchiveSettings(con.getSecurityKey());

                LicenseSettings l = con.getConfigurationService().getLicenseSettings(con.getSecurityKey());

                String hardwareKey = con.getConfigurationService().getLicenseHardwareKey(con.getSecurityKey());

                // Archive view inputs match the full-load path: model type, the three archive
                // settings objects, the feature license and the hardware key.
                archiveView.setConfig(gs.getModelType(), aas, mas, sas, new License(l.getFeatureLicenseKey()), hardwareKey, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_NETWORK)
            {
                //get default gateway
                String defaultGwy = con.getConfigurationService().getDefaultGateway(con.getSecurityKey());

                //get the TR hostname
                String hostName = con.getConfigurationService().getHostName(con.getSecurityKey());

                //get the first of the dnsServers
                String[] dnsServers = con.getConfigurationService().getNameServers(con.getSecurityKey());
                String dnsServer = null;
                // Same rule as the full load: only the first name server, or null when the array
                // is null or empty.
                if((dnsServers != null) && (dnsServers.length > 0))
                {
                    dnsServer = dnsServers[0];
                }

                //get the settings
                InetSettings is = con.getConfigurationService().getInetSettings(con.getSecurityKey());
                RemoteManagerSettings rs = con.getConfigurationService().getRemoteManagerSettings(con.getSecurityKey());

                networkView.setConfig(defaultGwy, hostName, dnsServer, is, rs, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_GENERAL)
            {
                GeneralSettings gs = con.getConfigurationService().getGeneralSettings(con.getSecurityKey());
                SessionSettings ss = con.getConfigurationService().getSessionSettings(con.getSecurityKey());
                RecentCallsSettings rcs = con.getConfigurationService().getRecentCallsSettings(con.getSecurityKey());

                generalView.setConfig(gs, ss, rcs, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_TIMEDATE)
            {
                TimeDateSettings tds = con.getConfigurationService().getTimeDateSettings(con.getSecurityKey());
                timeDateView.setConfig(tds, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_CALL)
            {
                GeneralSettings gs = con.getConfigurationService().getGeneralSettings(con.getSecurityKey());
                // The call view is built from the general settings alone.
                callView.setConfig(gs, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_AGENT)
            {
                AgentConfiguration ac = con.getConfigurationService().getAgentConfiguration(con.getSecurityKey());
                agentView.setConfig(ac, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_INTERNAL_DIAL_PLAN)
            {
                InternalDialPlan idp = con.getConfigurationService().getInternalDialPlan(con.getSecurityKey());
                internalDialPlanView.setConfig(idp, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_SIGNALLING_MAPPING)
            {
                SignallingIDMap sim = con.getConfigurationService().getSignallingIDMap(con.getSecurityKey());
                signallingIDMappingView.setConfig(sim, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_VOIP)
            {
                LicenseSettings l = con.getConfigurationService().getLicenseSettings(con.getSecurityKey());

                SnifferProviderSettings sps = con.getConfigurationService().getSnifferProviderSettings(con.getSecurityKey());
                RecordingServiceProviderSettings rsps = con.getConfigurationService().getRecordingServiceProviderSettings(con.getSecurityKey());

                //get the net settings
                InetSettings is = con.getConfigurationService().getInetSettings(con.getSecurityKey());
                // The VoIP view takes the channel license, not the feature license the archive and
                // extension views use.
                voipSettingsView.setConfig(is, sps, rsps, new License(l.getChannelLicenseKey()), lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_ISDN)
            {

                ISDNProviderSettings isdnSettings = con.getConfigurationService().getISDNProviderSettings(con.getSecurityKey());

                isdnSettingsView.setConfig(isdnSettings, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_ANALOG_CHANNELS)
            {
                ChannelConfiguration config = con.getConfigurationService().getChannelConfiguration(con.getSecurityKey());

                analogChannelView.setConfig(config, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_PBX)
            {
                SMDRCollectorSettings cdrSettings = con.getConfigurationService().getSMDRCollectorSettings(con.getSecurityKey());
                //get the net settings
                InetSettings nets = con.getConfigurationService().getInetSettings(con.getSecurityKey());

                // The PBX view pairs SMDR collector settings with the network settings, fetched
                // fresh here.
                pbxView.setConfig(cdrSettings, nets, lastSelectedProfile);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_LICENSE)
            {
                LicenseSettings licenseSettings = con.getConfigurationService().getLicenseSettings(con.getSecurityKey());

                String hardwareKey = con.getConfigurationService().getLicenseHardwareKey(con.getSecurityKey());

                // As on the full-load path, the license view gets no profile.
                licenseView.setConfig(licenseSettings, hardwareKey);
            }
            else if(lastSelectedTab == this.configurePanel.tabPanel.TR_TAB_SNMP)
            {
                SNMPSettings snmpSettings = con.getConfigurationService().getSNMPSettings(con.getSecurityKey());

                InetSettings inetSettings = con.getConfigurationService().getInetSettings(con.getSecurityKey());

                snmpSettingsView.setConfig(inetSettings, snmpSettings, lastSelectedProfile);
            }
        }
        catch (ConnectionException e)
        {
            // A failed connection is reported and the tab keeps its previous contents.
            handleConnectionException(e, lastSelectedProfile, true);
        }
        catch (com.talnetix.base.exception.SecurityException e)
        {
            // Security exceptions here go to the general handleException, while
            // handleTreeTRSelected sends them to handleSecurityException.
            handleException(e, lastSelectedProfile, true);
        }
        catch (RemoteException e)
        {
            // Remote failures on any fetch in the branch are reported against the selected
            // profile, and the rest of that branch is skipped.
            handleRemoteException(e, lastSelectedProfile, true);
        }

    }
}
