/*
 * Drives two Swing trees, one grouped by date and one by channel, which share a single
 * PlaybackTreeDateModel, and turns what the user does in them into search settings, node rebuilds
 * and context menus. setTrees must run first because it stores the trees and the model and
 * registers this object as their selection, tree and expansion listener. A selection flows through
 * valueChanged into processTreeSelection, which builds a fresh SearchCriteria, sets the
 * SearchState device and TR profile, stops playback and may start a dialup connection. An
 * expansion flows through handleTreeExpansionEvent into backgroundRebuildNode, which rebuilds the
 * node in a SwingWorker behind a progress dialog. Shared boolean fields coordinate these paths:
 * one-shot flags skip the event that a programmatic change raises, and usingDateTree records which
 * tree raised the latest event.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.TalnetixTreeListener;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.TROperationControl;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.search.SearchController;
import com.talnetix.app.remoteui.search.SearchPanel;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.search.SearchCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Receives selection events from both trees and TalnetixTreeListener callbacks (resource,
 * preference and connection changes), and routes both to the shared model, SearchState,
 * SearchPanel and PlaybackControl.
 */
public class PlaybackTreeController implements TreeSelectionListener, TalnetixTreeListener
{
    /**
     * Returns the instance created eagerly in the static field; its trees and model stay null
     * until setTrees has been called on it.
     */
    public static PlaybackTreeController getInstance()
    {
        return sInstance;
    }

    /**
     * Chooses by usingDateTree, which the latest selection or expansion event set; before any such
     * event the field is false, so the channel tree is returned.
     */
    public TalnetixTree getCurrentTree()
    {
        if (usingDateTree)
            return dateTree;
        else
            return channelTree;
    }

    /**
     * Both trees get the same PlaybackTreeDateModel as their Talnetix model, but each displays a
     * different Swing TreeModel taken from it: getModel(true) for the date layout and
     * getModel(false) for the channel layout, matching the usingDateTree flag later passed to
     * rebuildNode.
     */
    public void setTrees(TalnetixTree aDateTree, TalnetixTree aChannelTree)
    {
        dateTree = aDateTree;
        channelTree = aChannelTree;
        dateTree.addTreeSelectionListener(this);
        channelTree.addTreeSelectionListener(this);
        dateTree.addTalnetixTreeListener(this);
        channelTree.addTalnetixTreeListener(this);
        // Each tree gets its own TROperationControl instance rather than a shared one.
        dateTree.addTROperationListener(new TROperationControl());
        channelTree.addTROperationListener(new TROperationControl());

        UserProfile up = CurrentUser.getCurrentUser();
        // The model is built from the profile of the user current at this call; userPrefsChanged
        // later hands it the newer profile.
        dateTreeModel = new PlaybackTreeDateModel(up);

        //setup the tree models
        dateTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        channelTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        dateTree.setTalnetixModel(dateTreeModel);
        dateTree.setModel(dateTreeModel.getModel(true));
        channelTree.setTalnetixModel(dateTreeModel);
        channelTree.setModel(dateTreeModel.getModel(false));

        // add a listener for when the context menu is opened
        dateTree.addMouseListener
                (
                        new MouseAdapter()
                        {
                            public synchronized void mousePressed(MouseEvent e)
                            {
                                if (e.isPopupTrigger())
                                    handleTreePopupTrigger(e);
                            }

                            public void mouseReleased(MouseEvent e)
                            {
                                if (e.isPopupTrigger())
                                    handleTreePopupTrigger(e);
                            }
                        }
                );

        channelTree.addMouseListener
                (
                        new MouseAdapter()
                        {
                            public synchronized void mousePressed(MouseEvent e)
                            {
                                if (e.isPopupTrigger())
                                    handleTreePopupTrigger(e);
                            }

                            public void mouseReleased(MouseEvent e)
                            {
                                if (e.isPopupTrigger())
                                    handleTreePopupTrigger(e);
                            }
                        }
                );


        //add a listener to catch when a node is about to be expanded
        dateTree.addTreeWillExpandListener
                (
                        new TreeWillExpandListener()
                        {
                            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
                            {
                            }

                            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
                            {
                                handleTreeExpansionEvent(event);
                            }
                        }
                );


        channelTree.addTreeWillExpandListener
                (
                        new TreeWillExpandListener()
                        {
                            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
                            {
                            }

                            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
                            {
                                handleTreeExpansionEvent(event);
                            }
                        }
                );
    }

    /**
     * Returns early unless the search device is TR, a TR profile is set, that profile is not LAN
     * and is not the current dialup profile, and, for a cascaded profile, its cascade host is not
     * the current dialup profile either; only then does it dial.
     */
    private void checkDialupEstablished()
    {
        SearchState searchState = SearchState.getInstance();
        //if the user has selected a dialup profile from the menu,
        //try and connect to the appropriate TR server
        if (searchState.getSearchDevice() != SearchState.SD_TR)
            return;

        TRProfile currentTRProfile = searchState.getSearchTRProfile();
        if (currentTRProfile == null)
            return;

        if (currentTRProfile.isLan() ||
                ConnectionManager.getInstance().isCurrentDialupProfile(currentTRProfile))
            return;

        //Is this a cascaded server and are we connected to the host over dialup?
        if (currentTRProfile.isCascaded())
        {
            // A cascaded server is reached through its host, so an existing dialup link to the
            // host is enough and no new call is made.
            TRProfile cascadeHost =
                    CurrentUser.getCurrentUser().getTRProfileByID(currentTRProfile.getCascadeHostID());
            if (ConnectionManager.getInstance().isCurrentDialupProfile(cascadeHost))
                return;
        }

        //the user wants to connect over dialup and we're not already connected. Dial now...
        if (currentTRProfile.isDialup())
            progressDialogConnecting = new ProgressDialog(BaseFrame.getFrame(),Messages.getString("PlaybackTreeController.Connecting_to_TR_by_dialup_2")); //$NON-NLS-1$
        else
            progressDialogConnecting = new ProgressDialog(BaseFrame.getFrame(),Messages.getString("PlaybackTreeController.Connecting_LAN_TR_via_dialup_3")); //$NON-NLS-1$
        // The dialog is non-modal so that setVisible returns at once and this method can go on to
        // schedule the connection.
        progressDialogConnecting.setModal(false);
        progressDialogConnecting.setVisible(true);
        // The listener captures this local copy; at the end it clears progressDialogConnecting
        // only if the field still refers to this dialog, so a dialog opened by a later call is
        // left alone.
        final ProgressDialog dialog = progressDialogConnecting;

        ActionListener taskPerformer = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    //try to make the connection
                    ConnectionManager.getConnection(SearchState.getInstance().getSearchTRProfile());

                    //update the UI...
                    ignoreNextExpansionEvent = true;
                    ignoreNextSelectionEvent = true;

                    rebuildNode((DefaultMutableTreeNode) getCurrentTree().getLastSelectedPathComponent());
                }
                 catch (ConnectionException e)
                {
                    // A failed connection only shows an error box; the tree is not rebuilt, and
                    // the dialog below is hidden in both cases.
                    JOptionPane.showMessageDialog(BaseFrame.getFrame(),
                            Messages.getString("PlaybackTreeController.Cannot_Connect_to_TR_4"), Messages.getString("PlaybackTreeController.Connection_Failed_5"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                }
                dialog.setVisible(false);
                if (progressDialogConnecting == dialog)
                    progressDialogConnecting = null;
            }
        };
        // A one-shot Swing timer runs the connection 100 ms later on the event thread, so the
        // current selection event is finished and the progress dialog gets shown before the
        // blocking connection attempt starts.
        Timer dialTimer = new Timer(100, taskPerformer);
        dialTimer.setRepeats(false);
        dialTimer.start();
    }

    /**
     * Records which tree fired, then passes its last selected node, which is null when the
     * selection was cleared.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        //user selected a node of either the date tree or the channel tree.
        DefaultMutableTreeNode dmtnSelectedNode;
        usingDateTree = (e.getSource() == dateTree);

        if (usingDateTree)
            dmtnSelectedNode = (DefaultMutableTreeNode) dateTree.getLastSelectedPathComponent();
        else
            dmtnSelectedNode = (DefaultMutableTreeNode) channelTree.getLastSelectedPathComponent();

        processTreeSelection(dmtnSelectedNode);
    }

    /**
     * Works on the tree's current selection, not the row under the mouse, and shows nothing when
     * no node is selected or when the row type matches none of the cases.
     */
    private void handleTreePopupTrigger(MouseEvent e)
    {
        DefaultMutableTreeNode node = null;
        //get the current path
        if (e.getSource() == dateTree)
            //user selected a node of the date tree.
            node = (DefaultMutableTreeNode) dateTree.getLastSelectedPathComponent();
        else
            //user selected a node of the channel tree.
            node = (DefaultMutableTreeNode) channelTree.getLastSelectedPathComponent();

        if (node != null)
        {

            TalnetixTreeObject userObject =
                    (TalnetixTreeObject) node.getUserObject();
            // Section rows choose their menu by getParentSection (CD drives, local folders,
            // network shares or USB drives); local folder, network share and archive rows get a
            // node menu. Every menu gets this controller and the node, and opens at the mouse
            // position on the tree that raised the event.
            switch (userObject.getTreeRowType())
            {
                //section node
                case TalnetixTreeObject.SECTION:
                    if (userObject.getParentSection() == TalnetixTreeObject.SECTION_TYPE_CD_DRIVES)
                    {
                        CDDrivesSectionMenu contextMenu = new CDDrivesSectionMenu(this, node);
                        if (e.getSource() == dateTree)
                            //user selected a node of the date tree.
                            contextMenu.show(dateTree, e.getX(), e.getY());
                        else
                            //user selected a node of the channel tree.
                            contextMenu.show(channelTree, e.getX(), e.getY());

                    } else if (userObject.getParentSection() == TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS)
                    {
                        LocalFoldersSectionMenu contextMenu = new LocalFoldersSectionMenu(this, node);
                        if (e.getSource() == dateTree)
                            //user selected a node of the date tree.
                            contextMenu.show(dateTree, e.getX(), e.getY());
                        else
                            //user selected a node of the channel tree.
                            contextMenu.show(channelTree, e.getX(), e.getY());

                    } else if (userObject.getParentSection() == TalnetixTreeObject.SECTION_TYPE_NETWORK_SHARES)
                    {
                        NetworkShareSectionMenu contextMenu = new NetworkShareSectionMenu(this, node);
                        if (e.getSource() == dateTree)
                            //user selected a node of the date tree.
                            contextMenu.show(dateTree, e.getX(), e.getY());
                        else
                            //user selected a node of the channel tree.
                            contextMenu.show(channelTree, e.getX(), e.getY());
                    } else if (userObject.getParentSection() == TalnetixTreeObject.SECTION_TYPE_USB_DRIVES)
                    {
                        USBDrivesSectionMenu contextMenu = new USBDrivesSectionMenu(this, node);
                        if (e.getSource() == dateTree)
                            //user selected a node of the date tree.
                            contextMenu.show(dateTree, e.getX(), e.getY());
                        else
                            //user selected a node of the channel tree.
                            contextMenu.show(channelTree, e.getX(), e.getY());
                    }
                    break;
                case TalnetixTreeObject.LOCAL_FOLDER:
                {
                    LocalFoldersNodeMenu contextMenu = new LocalFoldersNodeMenu(this, node);
                    if (e.getSource() == dateTree)
                        //user selected a node of the date tree.
                        contextMenu.show(dateTree, e.getX(), e.getY());
                    else
                        //user selected a node of the channel tree.
                        contextMenu.show(channelTree, e.getX(), e.getY());
                    break;
                }
                case TalnetixTreeObject.NETWORK_SHARE:
                {
                    NetworkShareNodeMenu contextMenu = new NetworkShareNodeMenu(this, node);
                    if (e.getSource() == dateTree)
                        //user selected a node of the date tree.
                        contextMenu.show(dateTree, e.getX(), e.getY());
                    else
                        //user selected a node of the channel tree.
                        contextMenu.show(channelTree, e.getX(), e.getY());
                    break;
                }
                case TalnetixTreeObject.NETWORK_SHARE_ARCHIVE:
                {
                    NetworkShareArchiveMenu contextMenu = new NetworkShareArchiveMenu(this, node);
                    if (e.getSource() == dateTree)
                        //user selected a node of the date tree.
                        contextMenu.show(dateTree, e.getX(), e.getY());
                    else
                        //user selected a node of the channel tree.
                        contextMenu.show(channelTree, e.getX(), e.getY());
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the children of a node that is about to open so that its contents are fresh; rows
     * of other types, such as root, section, date and channel, expand with the children they
     * already have.
     */
    private void handleTreeExpansionEvent(TreeExpansionEvent e)
    {
        //user performed an action that caused a node
        //in either the date tree or the channel tree to be expanded.

        // ignore the expansion if it was generated programmatically
        if (ignoreNextExpansionEvent)
        {
            ignoreNextExpansionEvent = false;
            return;
        }

        DefaultMutableTreeNode dmtnNodeToBeExpanded;
        usingDateTree = (e.getSource() == dateTree);

        // Both branches take the node from the event's own path, so the result does not depend on
        // which tree raised it.
        if (usingDateTree)
            dmtnNodeToBeExpanded = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        else
            dmtnNodeToBeExpanded = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();


        if (dmtnNodeToBeExpanded != null)
        {
            TalnetixTreeObject userObject =
                    (TalnetixTreeObject) dmtnNodeToBeExpanded.getUserObject();
            //rebuild the node being expanded
            switch (userObject.getTreeRowType())
            {
                // Device and share rows rebuild in the background without reselecting the node, so
                // opening them does not change the current search.
                case TalnetixTreeObject.CD:
                case TalnetixTreeObject.USB:
                case TalnetixTreeObject.LOCAL_FOLDER:
                case TalnetixTreeObject.NETWORK_SHARE:
                case TalnetixTreeObject.NETWORK_SHARE_TR:
                case TalnetixTreeObject.NETWORK_SHARE_ARCHIVE:
                    backgroundRebuildNode(dmtnNodeToBeExpanded, false);
                    break;
                case TalnetixTreeObject.TR:
                {
                    // A dialup TR that is not the active dialup connection cannot be listed, so
                    // its children are removed and it opens empty; otherwise it is rebuilt and
                    // reselected, which runs the reselection with the ignore flag set.
                    TRProfile trProfile = (TRProfile) userObject.getTreeRowValue();
                    if (trProfile.isDialup() &&
                            (!ConnectionManager.getInstance().isCurrentDialupProfile(trProfile)))
                    {
                        // we're not connected to the host over dialup. Can't go any further...
                        dmtnNodeToBeExpanded.removeAllChildren();
                    } else
                    {
                        //the node is being expanded and we need to rebuild it.
                        backgroundRebuildNode(dmtnNodeToBeExpanded, true);
                    }
                }
            }
        }
    }

    //Gets just the extension portion of a channel description
    private String getExtensionFromDescription(String description)
    {
        String channelStr = description;
        // Keeps the text before the first "(" and does not trim it, so "2041 (Reception)" gives
        // "2041 " with its trailing space; text with no "(" comes back unchanged.
        int bracketIndex = channelStr.indexOf("("); //$NON-NLS-1$
        if (bracketIndex >= 0)
            channelStr = channelStr.substring(0, bracketIndex);
        return channelStr;
    }

    /**
     * Each accepted selection replaces the search criteria with a new one holding only what this
     * node supplies, for example a date range, an extension or a file name.
     */
    private void processTreeSelection
    (DefaultMutableTreeNode dmtnSelectedNode
    )
    {
        ///////////////////////////////////////////////////////////////////
        // process a selection on one of the tree nodes
        ///////////////////////////////////////////////////////////////////

        if (isDndInProgress()) return;

        //ignore the event if we specified that we wanted to
        if (ignoreNextSelectionEvent)
        {
            ignoreNextSelectionEvent = false;
            return;
        }

        //If there was no node selected return
        if (dmtnSelectedNode == null)
            return;

        if (dmtnSelectedNode.getUserObject() == null)
            return;

        // create a new search criteria
        SearchCriteria searchCriteria = new SearchCriteria();
        // The button is disabled first, so row types without a case, and those that set nothing,
        // leave it disabled.
        SearchPanel.getInstance().getBtnSearch().setEnabled(false);

        TalnetixTreeObject atoSelected =
                (TalnetixTreeObject) dmtnSelectedNode.getUserObject();
        switch (atoSelected.getTreeRowType())
        {
            case TalnetixTreeObject.ROOT:
                SearchPanel.getInstance().getBtnSearch().setEnabled(false);
                break;
            case TalnetixTreeObject.SECTION:
                SearchPanel.getInstance().getBtnSearch().setEnabled(false);
                break;
            case TalnetixTreeObject.CD:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                SearchState.getInstance().setSearchDevice(SearchState.SD_CD);
                break;
            case TalnetixTreeObject.USB:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                SearchState.getInstance().setSearchDevice(SearchState.SD_USB);
                SearchState.getInstance().setDbFileName(new String(atoSelected.getTreeRowInfo()));
                break;
            case TalnetixTreeObject.LOCAL_FOLDER:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                SearchState.getInstance().setSearchDevice(SearchState.SD_LOCAL_FOLDER);
                searchCriteria.setFileName(true,atoSelected.getTreeRowInfo());
                break;
            case TalnetixTreeObject.NETWORK_SHARE:
                SearchPanel.getInstance().getBtnSearch().setEnabled(false);
                break;
            case TalnetixTreeObject.NETWORK_SHARE_TR:
                SearchPanel.getInstance().getBtnSearch().setEnabled(false);
                break;
            case TalnetixTreeObject.NETWORK_SHARE_ARCHIVE:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                SearchState.getInstance().setSearchDevice(SearchState.SD_NETWORK_SHARE_ARCHIVE);
                SearchState.getInstance().setDbFileName(new String(atoSelected.getTreeRowInfo()));
                break;
            case TalnetixTreeObject.TR:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                SearchState.getInstance().setSearchDevice(SearchState.SD_TR);
                break;
            case TalnetixTreeObject.DATE:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                // The date range comes from the node's display text; in the channel tree a date
                // sits under its channel, so the channel's description also supplies the
                // extension.
                searchCriteria.setDateRange(atoSelected.toString());
                // in the channel tree the channel is the parent of a date node
                if (!usingDateTree)
                {
                    DefaultMutableTreeNode channelNode =
                            (DefaultMutableTreeNode) dmtnSelectedNode.getParent();
                    searchCriteria.setExtension(true, getExtensionFromDescription(channelNode.getUserObject().toString()));
                }

                // The device is chosen from the section the date belongs to; a section value
                // outside these cases leaves the SearchState device as it was.
                switch (atoSelected.getParentSection())
                {
                    case TalnetixTreeObject.CD:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_CD);
                        break;
                    case TalnetixTreeObject.USB:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_USB);
                        SearchState.getInstance().setDbFileName(new String(atoSelected.getTreeRowInfo()));
                        break;
                    case TalnetixTreeObject.LOCAL_FOLDER:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_LOCAL_FOLDER);
                        searchCriteria.setFileName(true, atoSelected.getTreeRowInfo());
                        break;
                    case TalnetixTreeObject.NETWORK_SHARE_ARCHIVE:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_NETWORK_SHARE_ARCHIVE);
                        SearchState.getInstance().setDbFileName(new String(atoSelected.getTreeRowInfo()));
                        break;
                    case TalnetixTreeObject.TR:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_TR);
                        break;
                    default:
                        break;
                }
                break;
            case TalnetixTreeObject.CHANNEL:
                SearchPanel.getInstance().getBtnSearch().setEnabled(true);
                // In the date tree a channel sits under its date, so the parent, if there is one,
                // also supplies the date range; in the channel tree only the extension is set.
                searchCriteria.setExtension(true, getExtensionFromDescription(atoSelected.toString()));
                // in the date tree the date is the parent of a channel node
                if (usingDateTree)
                {
                    DefaultMutableTreeNode dateNode =
                            (DefaultMutableTreeNode) dmtnSelectedNode.getParent();
                    if (dateNode != null)
                        searchCriteria.setDateRange(((TalnetixTreeObject) dateNode.getUserObject()).toString());
                }

                switch (atoSelected.getParentSection())
                {
                    case TalnetixTreeObject.CD:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_CD);
                        break;
                    case TalnetixTreeObject.USB:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_USB);
                        SearchState.getInstance().setDbFileName(new String(atoSelected.getTreeRowInfo()));
                        break;
                    case TalnetixTreeObject.LOCAL_FOLDER:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_LOCAL_FOLDER);
                        searchCriteria.setFileName(true, atoSelected.getTreeRowInfo());
                        break;
                    case TalnetixTreeObject.NETWORK_SHARE_ARCHIVE:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_NETWORK_SHARE_ARCHIVE);
                        SearchState.getInstance().setDbFileName(new String(atoSelected.getTreeRowInfo()));
                        break;
                    case TalnetixTreeObject.TR:
                        SearchState.getInstance().setSearchDevice(SearchState.SD_TR);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        //store in the search control
        SearchPanel.getInstance().setCriteria(searchCriteria);

        //clear the results table
        if (clearSearchResults)
            SearchController.getInstance().clearTable();
        else
            clearSearchResults = true;

        //in case we are playing audio, tell the playback control to stop
        PlaybackControl.getInstance().doStop();

        //store the TR profile associated with the selection so the search control and audio playback control
        //perform relative operations on the correct TRProfile
        if (usingDateTree)
            SearchState.getInstance().setSearchTRProfile(dateTree.getSelectedTR());
        else
            SearchState.getInstance().setSearchTRProfile(channelTree.getSelectedTR());

        checkDialupEstablished();

        // PlaybackControl is told the profile last, after any dial has been scheduled; the dial
        // itself runs later on the timer.
        PlaybackControl.getInstance().trProfileUpdated(SearchState.getInstance().getSearchTRProfile());
    }

    /**
     * Clears a pending ignore so that the next selection event is processed even if an earlier
     * programmatic change set the flag.
     */
    public void ensureSelectionEventWillBeHandled()
    {
        ignoreNextSelectionEvent = false;
    }

    /**
     * Rebuilds synchronously in the calling thread, unlike backgroundRebuildNode; the model is
     * told which layout to rebuild through usingDateTree, and that same flag decides which tree is
     * reloaded and reselected.
     */
    public void rebuildNode(DefaultMutableTreeNode node)
    {
        ///////////////////////////////////////////////////////////////////
        // rebuild a node now, in the calling thread
        ///////////////////////////////////////////////////////////////////
        dateTreeModel.rebuildNode(node, usingDateTree);
        if (usingDateTree)
        {
            DefaultTreeModel currentModel = (DefaultTreeModel) dateTree.getModel();
            currentModel.reload(node);
            // Set just before setSelectionToNode so that a selection event raised by the
            // reselection is skipped instead of rebuilding the search criteria.
            ignoreNextSelectionEvent = true;
            dateTree.setSelectionToNode(node);
        } else
        {
            DefaultTreeModel currentModel = (DefaultTreeModel) channelTree.getModel();
            currentModel.reload(node);
            ignoreNextSelectionEvent = true;
            channelTree.setSelectionToNode(node);
        }
    }

    /**
     * doUpdateSelection is stored in a field that finished() reads, so finished() sees the value
     * from the most recent call at the time it runs; usingDateTree is likewise read when
     * construct() and finished() run, not when this method is called.
     */
    private void backgroundRebuildNode(DefaultMutableTreeNode node, boolean doUpdateSelection)
    {
        ///////////////////////////////////////////////////////////////////
        // rebuild a node in a background thread.
        ///////////////////////////////////////////////////////////////////

        updateSelection = doUpdateSelection;
        SwingWorker worker =
                new SwingWorker(node)
                {
                    public Object construct()
                    {
                        // The rebuild runs in construct(); the tree reload and the reselection
                        // wait for finished(), after the rebuild is done.
                        dateTreeModel.rebuildNode((DefaultMutableTreeNode) getArgument(), usingDateTree);
                        return null;
                    }

                    public void finished()
                    {
                        DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) getArgument();
                        if (usingDateTree)
                        {
                            DefaultTreeModel currentModel = (DefaultTreeModel) dateTree.getModel();
                            currentModel.reload(aNode);
                            if (updateSelection)
                            {
                                ignoreNextSelectionEvent = true;
                                dateTree.setSelectionToNode(aNode);
                            }
                        } else
                        {
                            DefaultTreeModel currentModel = (DefaultTreeModel) channelTree.getModel();
                            currentModel.reload(aNode);
                            if (updateSelection)
                            {
                                ignoreNextSelectionEvent = true;
                                channelTree.setSelectionToNode(aNode);
                            }
                        }
                        // Hides and clears whatever dialog the shared progressDialog field holds
                        // when the worker finishes.
                        progressDialog.setVisible(false);
                        progressDialog = null;
                    }
                };
        // The worker is started first and the Loading dialog is created and shown afterwards;
        // finished() closes that dialog through the progressDialog field.
        worker.start();
        progressDialog = new ProgressDialog(BaseFrame.getFrame(),Messages.getString("PlaybackTreeController.Loading..._2")); //$NON-NLS-1$
        progressDialog.setVisible(true);

    }

    /**
     * Gives both trees newly fetched models without refreshing remote resources; results are
     * cleared unless suppressed, and the one-shot flag is reset to true either way.
     */
    public void localResourcesUpdated()
    {
        ///////////////////////////////////////////////////////////////////
        // re-set the models of the date and channel trees
        ///////////////////////////////////////////////////////////////////
        dateTree.setModel(dateTreeModel.getModel(true));
        channelTree.setModel(dateTreeModel.getModel(false));

        if (clearSearchResults)
        {
            SearchController.getInstance().clearSearchResults();
            SearchController.getInstance().clearTable();
        }
        clearSearchResults=true;
    }

    /**
     * Hands the model the current user profile and refreshes remote resources before the trees
     * take new models, so the trees show the new preferences.
     */
    public void userPrefsChanged()
    {
        dateTreeModel.setUserProfile(CurrentUser.getCurrentUser());
        dateTreeModel.refreshRemoteResources();
        dateTree.setModel(dateTreeModel.getModel(true));
        channelTree.setModel(dateTreeModel.getModel(false));

        if (clearSearchResults)
        {
            SearchController.getInstance().clearSearchResults();
            SearchController.getInstance().clearTable();
        }
        clearSearchResults=true;

    }

    /**
     * Suppresses a single clear: the next processTreeSelection, localResourcesUpdated or
     * userPrefsChanged reads the false value and sets it back to true.
     */
    public void doNotClearSearchResults()
    {
        clearSearchResults = false;
    }

    /**
     * Handles the date tree first and then the channel tree, each through its own model.
     */
    public void detachShares()
    {
        detachShares(dateTree);
        detachShares(channelTree);
    }


    /**
     * Only the first top-level node whose parent section is the network shares section is
     * searched; if none exists nothing happens. Each child's row value is cast to
     * NetworkShareNodeObject.
     */
    private void detachShares(TalnetixTree tree)
    {
        //find the network shares section among the top level nodes of the tree
        TreeModel model = (TreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();


        DefaultMutableTreeNode nsSectionNode = null;
        for (int childIdx = 0; childIdx < root.getChildCount(); childIdx++)
        {
            DefaultMutableTreeNode sectionNode = (DefaultMutableTreeNode) root.getChildAt(childIdx);
            TalnetixTreeObject sectionObject =
                    (TalnetixTreeObject) sectionNode.getUserObject();
            if (sectionObject.getParentSection() == TalnetixTreeObject.SECTION_TYPE_NETWORK_SHARES)
            {
                nsSectionNode = sectionNode;
                break;
            }
        }

        //detach every attached share in that section
        if (nsSectionNode != null)
        {
            for (int childIdx = 0; childIdx < nsSectionNode.getChildCount(); childIdx++)
            {
                DefaultMutableTreeNode sectionNode = (DefaultMutableTreeNode) nsSectionNode.getChildAt(childIdx);
                TalnetixTreeObject sectionObject =
                        (TalnetixTreeObject) sectionNode.getUserObject();
                final NetworkShareNodeObject nodeObject =
                        (NetworkShareNodeObject) sectionObject.getTreeRowValue();

                if (nodeObject.isAttached())
                {
                    // The worker's argument is the drive letter at this moment, so setting the
                    // node to NO_DRIVE below does not change the drive the command removes.
                    SwingWorker worker = new SwingWorker(nodeObject.getLocalDrive())
                    {
                        public Object construct()
                        {
                            // Runs the Windows "net use <drive> /delete" command, which removes
                            // the mapping for that drive; launch failures are only printed, and
                            // the worker then returns.
                            String[] cmdLine =
                                    {"net", "use", (String) getArgument(), "/delete"
                                    };
                            Process p = null;
                            try
                            {
                                p = Runtime.getRuntime().exec(cmdLine);
                            } catch (IOException ioe)
                            {
                                ioe.printStackTrace();
                            } catch (java.lang.SecurityException se)
                            {
                                se.printStackTrace();
                            }
                            if (p != null)
                            {
                                try
                                {
                                    // Waiting for the process keeps construct(), and so the hiding
                                    // of the dialog in finished(), from completing until the
                                    // command exits.
                                    p.waitFor();
                                } catch (InterruptedException ie)
                                {
                                    ie.printStackTrace();
                                }
                            }
                            return null;
                        }

                        public void finished()
                        {
                            progressDialog.setVisible(false);
                            progressDialog = null;
                        }
                    };
                    worker.start();
                    progressDialog = new ProgressDialog(BaseFrame.getFrame(),Messages.getString("NetworkShareNodeMenu.Detaching")); //$NON-NLS-1$
                    progressDialog.setVisible(true);

                    // The node is marked as having no drive right after the worker starts, without
                    // waiting for the command to finish or checking whether it worked.
                    nodeObject.setLocalDrive(NetworkShareNodeObject.NO_DRIVE);
                }
            }
        }
    }

    /**
     * Refreshes remote resources and gives both trees new models, but leaves search results and
     * the clear flag alone, unlike userPrefsChanged.
     */
    public void connectionStatusChanged()
    {
        dateTreeModel.refreshRemoteResources();
        dateTree.setModel(dateTreeModel.getModel(true));
        channelTree.setModel(dateTreeModel.getModel(false));
    }

    /**
     * Before a TR disconnect, playback is stopped through PlaybackControl's stop-and-disconnect
     * call; nothing is done after the disconnect.
     */
    public void handlePreTRDisconnect()
    {
        PlaybackControl.getInstance().doStopDisconnectDialup();
    }

    public void handleTRDisconnect(){}

    //Methods to manipulate DnD flag
    public void setDndInProgress(boolean state) { dndInProgress=state;}
    /**
     * While the flag is true, processTreeSelection ignores every selection.
     */
    public boolean isDndInProgress() { return dndInProgress;}

    private boolean dndInProgress = false;
    /**
     * Passed from backgroundRebuildNode to its worker's finished() through this field.
     */
    private boolean updateSelection = false;
    /**
     * Set before programmatic reselection and by the dial timer; processTreeSelection skips one
     * event and clears it, and ensureSelectionEventWillBeHandled clears it directly.
     */
    private boolean ignoreNextSelectionEvent = false;
    /**
     * Set only by the dial timer; handleTreeExpansionEvent skips one expansion and clears it.
     */
    private boolean ignoreNextExpansionEvent = false;
    /**
     * True by default; doNotClearSearchResults makes it false for one clearing point, after which
     * it is set back to true.
     */
    private boolean clearSearchResults = true;
    /**
     * True when the latest selection or expansion came from the date tree; it chooses both the
     * tree and the model layout used in rebuilds.
     */
    private boolean usingDateTree;

    /**
     * Shared by the background rebuild and the share detach; each sets it when its dialog opens,
     * and finished() hides and clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Held only while a dial is pending; the timer clears it if it still refers to its own dialog.
     */
    private ProgressDialog progressDialogConnecting;

    /**
     * Serves both trees: getModel(true) gives the date layout and getModel(false) the channel
     * layout, and rebuildNode takes the same boolean.
     */
    private PlaybackTreeDateModel dateTreeModel;

    private TalnetixTree dateTree;
    private TalnetixTree channelTree;

    /**
     * Created eagerly when the class loads, before setTrees has supplied any trees.
     */
    static private PlaybackTreeController sInstance = new PlaybackTreeController();
}
