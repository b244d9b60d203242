/*
 * Popup menu with a single item that rebuilds a network share's archive database from the folder
 * stored in the selected tree node. After a yes/no confirmation, the rebuild runs in a SwingWorker
 * while a ProgressDialog is shown. The rebuild's listener writes "x of y" progress text into that
 * dialog. The worker's finished() hides the dialog. The progressDialog field is shared by the
 * event handler, the listener and finished().
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.pmodel.RebuildListener;
import com.talnetix.tech.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Context menu to show Rebuild network archive from selected folder.
 */
public class NetworkShareArchiveMenu extends JPopupMenu implements ActionListener
{
    private PlaybackTreeController controller;
    private DefaultMutableTreeNode node;
    /**
     * Set by actionPerformed, updated by the rebuild listener, and cleared by the worker's
     * finished().
     */
    private ProgressDialog progressDialog;
    private JMenuItem rebuildNetworkArchive;
    
    public NetworkShareArchiveMenu(PlaybackTreeController controller, DefaultMutableTreeNode node)
    {
        this.controller = controller;
        this.node = node;
        rebuildNetworkArchive = new JMenuItem(Messages.getString("NetworkShareArchiveMenu.rebuildNetworkArchive")); //$NON-NLS-1$
        add(rebuildNetworkArchive);
        rebuildNetworkArchive.addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        int option = JOptionPane.showConfirmDialog(BaseFrame.getFrame(),
            Messages.getString("NetworkShareArchiveMenu.RebuildNetworkArchiveTakesLongTime"),  //$NON-NLS-1$
            Messages.getTitleString("NetworkShareArchiveMenu.ConfirmRebuildNetworkArchive"),  //$NON-NLS-1$
            JOptionPane.YES_NO_OPTION);
        // Only an explicit No cancels; closing the confirm dialog returns CLOSED_OPTION, and the
        // rebuild then goes ahead.
        if (option == JOptionPane.NO_OPTION) return;
        
        // Background thread
        SwingWorker worker = new SwingWorker(((TalnetixTreeObject)node.getUserObject()).getTreeRowInfo())
        {
            // The worker's argument is the node's tree row info, cast to String here and used as
            // the share folder.
            public Object construct()
            {
                System.out.println(" Rebuild network archive from "+(String)getArgument()); //$NON-NLS-1$
                doRebuildShare((String) getArgument());
                return null;
            }
            public void finished()
            {
                progressDialog.setVisible(false);
                progressDialog = null;
            }
        };
        worker.start();
        progressDialog = new ProgressDialog(BaseFrame.getFrame(), 
            Messages.getString("NetworkShareArchiveMenu.rebuilding")); //$NON-NLS-1$
        progressDialog.setVisible(true);
    }
    
    /**
     * Opens the database file named archDB inside dir, for example dir /mnt/share gives
     * /mnt/share/archDB. It then rebuilds from that same folder in batches of 100, using dir as
     * the prefix passed to removePrefixFromPath.
     */
    private void doRebuildShare(String dir)
    {
        try
        {
            DBRebuilder rebuilder = new DBRebuilder(DBManager.getDB(
                dir+File.separator+"archDB")); //$NON-NLS-1$
            rebuilder.setRebuildPath(dir);
            rebuilder.setBatchSize(100);
            rebuilder.removePrefixFromPath(dir);
            
            // Get update on progress
            rebuilder.addListener(new RebuildListener()
                {
                    public void rebuildStart() { /*do nothing*/ }
                    // Formats the current and total counts into the localized message and shows it
                    // in the dialog; this runs on the worker thread that calls rebuild().
                    public void nowProcessing(int current, int total)
                    {
                        String text = StringUtils.printf(Messages.getString("NetworkShareArchiveMenu.rebuildingxofy"),  //$NON-NLS-1$
                            current, total);
                        progressDialog.setText(text);
                    }
                    public void rebuildEnd() { /*do  nothing*/ }
                });
                
            System.out.println("Enter Rebuild"); //$NON-NLS-1$
            rebuilder.rebuild();
            System.out.println("Exit Rebuild"); //$NON-NLS-1$
        }
        catch (SQLite.Exception e1)
        {
            // A SQLite.Exception from opening or rebuilding is only printed, so construct() still
            // returns normally and the dialog is hidden.
            e1.printStackTrace();
        }
    }
    
}
