/*
 * Builds and refreshes a Swing tree of recordings for playback, grouped either by date then
 * extension or by extension then date. getModel(boolean) creates a root node with four local
 * sections (CD, USB, local folders, network shares) and a remote section holding one node per
 * configured TR profile. It fills the local sections at once by calling rebuildNode on each.
 * Expandable nodes get a "..." FAKE_CHILD placeholder, and rebuildNode later replaces a node's
 * children according to its TalnetixTreeObject row type. Those children come from an archive
 * database, the local folder database or a live TR connection. The lastTRNodeRebuilt field carries
 * the TR profile found while expanding a network share into later USB expansions, where it filters
 * extensions.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.TalnetixTreeModel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.pmodel.DBConstants;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.search.DateExtensionCriteria;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.util.DBCodec;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PlaybackTreeDateModel extends TalnetixTreeModel
{
    /**
     * Section node that holds one child per TR profile. getModel recreates it on every call, and
     * refreshRemoteResources drops it.
     */
    private DefaultMutableTreeNode remoteResources;
    /**
     * Set only when a network share node is expanded, to the profile of the last configured
     * recorder directory in sorted order. While it is non-null, USB archive expansions keep only
     * that profile's authorised extensions. It starts null, so USB lists are unfiltered until a
     * share has been expanded.
     */
    private TRProfile lastTRNodeRebuilt = null;

    public PlaybackTreeDateModel(UserProfile pup)
    {
        // The base model stores the profile, and this class reads it as userProfile for every
        // lookup of TR profiles, drives and folders.
        super(pup);
    }
    
    /**
     * Return whether the plstrInfo corresponds to a recorder ID configured.
     * 
     * @param plstrInfo
     * @return
     */
    public boolean isConfiguredRecorderID(String plstrInfo)
    {
        // A non-numeric value gives false, and so does null, because Integer.parseInt rejects null
        // with NumberFormatException. Example: "12" matches a profile whose recorder ID is 12;
        // "07" matches recorder 7 because leading zeros parse away; "tmp" gives false.
        try
        {
            int iRecID = Integer.parseInt(plstrInfo);
            TRProfile[] trProfileArr = userProfile.getTRProfiles();
            
            // Linear scan; the first profile with an equal ID ends the search.
            for (int i=0; i < trProfileArr.length; i++)
                if (iRecID == trProfileArr[i].getRecorderID())
                    return true;
            
            return false;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Return the configured TR profile whose recorder ID is plstrInfo, or null.
     * 
     * @param plstrInfo
     * @return
     */
    public TRProfile getTRProfile(String plstrInfo)
    {
        // Same parse and scan as isConfiguredRecorderID, but returns the first matching profile,
        // so when several profiles share an ID the later ones are never returned.
        try
        {
            int iRecID = Integer.parseInt(plstrInfo);
            TRProfile[] trProfileArr = userProfile.getTRProfiles();
            
            for (int i=0; i < trProfileArr.length; i++)
                if (iRecID == trProfileArr[i].getRecorderID())
                    return trProfileArr[i];
            
            return null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /*
     * Called prior to expanding a node
     */
    public void rebuildNode(DefaultMutableTreeNode e, boolean pbDatesFirst)
    {
        // child is reused for each placeholder created below. Every branch first removes the
        // node's children, so calling this again rebuilds the node from scratch; a row type that
        // matches no branch leaves the node untouched.
        DefaultMutableTreeNode child = null;
        // The node's user object must be a TalnetixTreeObject; its row type and parent section
        // choose the branch below.
        TalnetixTreeObject dtso = (TalnetixTreeObject) e.getUserObject();
        
        // Load the CD drive
        if (dtso.getParentSection() == TalnetixTreeObject.SECTION_TYPE_CD_DRIVES && dtso.getTreeRowType() == TalnetixTreeObject.SECTION)
        {
            // Remove the old CD drive
            e.removeAllChildren();
            
            // Add current location of CD drive
            String csCDDrive = userProfile.findCDDrive();
            // The CD section always gets exactly one drive node, labelled with whatever
            // findCDDrive returns; the disc contents are loaded only when that drive node is
            // expanded.
            DefaultMutableTreeNode cdn = new DefaultMutableTreeNode(new TalnetixTreeObject(csCDDrive,TalnetixTreeObject.CD,TalnetixTreeObject.SECTION_TYPE_CD_DRIVES));
            
            e.add(cdn);
            
            // Fake child, just like at startup
            child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_CD_DRIVES));
            // The placeholder gives the drive node a child, so Swing shows it as expandable, and
            // expanding it reaches the CD branch below.
            cdn.add(child);
        }
        // Load a CD drive
        else if (dtso.getTreeRowType() == TalnetixTreeObject.CD)
        {
            // Remove the old archive.
            e.removeAllChildren();
            
            // Any exception from loading or listing leaves just a placeholder, so a bad disc shows
            // as an empty drive instead of failing the expansion.
            try
            {	    
	            // Put the selected CD record into the media database.
	            if (loadCD(userProfile.findCDDrive()))
	            {
	                int iCnt = 0;
	                ArrayList latestList = null;
	    			
	                if (pbDatesFirst)
	                {
	                    // loadCD has copied the disc's archive into the media database, so the
	                    // criteria are read from the media database rather than from the drive.
	                    latestList = DBManager.getMediaDB().getRecordingTable().getCachedDateExtensionCriteria("LOCAL_USER"); // Read all
	                    iCnt = addDateExtensionCriteria(latestList, e, TalnetixTreeObject.CD, null, null);
	                }
	                else
	                {
		            	latestList = DBManager.getMediaDB().getRecordingTable().getCachedExtensionDateCriteria("LOCAL_USER"); // Read all
		            	iCnt = addExtensionDateCriteria(latestList, e, TalnetixTreeObject.CD, null, null);
	                }
	                
	                // A count of zero means no top-level node was added, so the placeholder keeps
	                // the node expandable for a later retry.
	                if (iCnt==0)
	                {
	                    child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_CD_DRIVES));
	                    e.add(child);
	                }
	            }
	            else
	            {
	                // Reached when loadCD returns false: the disc has no archDB, or the rebuild
	                // failed.
	                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_CD_DRIVES));
	                e.add(child);
	            }
            }
            catch (Exception ex)
            {
                e.removeAllChildren();
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_CD_DRIVES));
                e.add(child);
            }
        }
        // Load the USB drives
        else if (dtso.getParentSection() == TalnetixTreeObject.SECTION_TYPE_USB_DRIVES && dtso.getTreeRowType() == TalnetixTreeObject.SECTION)
        {
            e.removeAllChildren();
            // When no USB resource is configured, the section is left with no children at all, so
            // it shows as a leaf.
            String csUSBDrive = userProfile.getResourceUSB();
            
            if (csUSBDrive == null)
                return;
            
            // The path is stored on the node as its info value; the USB drive branch below
            // rebuilds the same path from the row value instead of reading it back.
            String csDBPath = csUSBDrive + File.separator + "trvr-archive" + File.separator + "archDB";
            
            DefaultMutableTreeNode usbn = new DefaultMutableTreeNode(new TalnetixTreeObject(csUSBDrive,TalnetixTreeObject.USB,TalnetixTreeObject.SECTION_TYPE_USB_DRIVES,csDBPath));
            
            e.add(usbn);
            
            child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
            usbn.add(child);
        }
        // Load the USB drive
        else if (dtso.getTreeRowType() == TalnetixTreeObject.USB)
        {
            e.removeAllChildren();
            // Read the archive database on the USB drive.
            String dbLoc = dtso.getTreeRowValue() + File.separator + "trvr-archive" + File.separator + "archDB";
            
            // A drive without an archive database gets only a placeholder, and no database
            // connection is attempted.
            if(!FileMgr.fileExists(dbLoc))
            {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
                e.add(child);
                return;
            }
            
            ArrayList criteriaList = null;
            // Criteria are read inside this try, and finally closes the database on every exit, so
            // the nodes are built afterwards from the list already held in memory.
            try {
            	DBase usbdb = DBManager.getDB(dbLoc); // Connect to the recorded files DB
            	RecordingTable usbTable = usbdb.getRecordingTable();
    		    
                // pbDatesFirst picks which of the two cached orderings is read. It must agree with
                // the add...Criteria helper used below, since each helper merges only consecutive
                // entries with the same date or extension.
                if (pbDatesFirst)
    		    	criteriaList = usbTable.getCachedDateExtensionCriteria("LOCAL_USER");
                else
                	criteriaList = usbTable.getCachedExtensionDateCriteria("LOCAL_USER");
                
                // Changes according to the auth extension list
                if (lastTRNodeRebuilt != null)
                	criteriaList = updateDateExtListForAuthExtensions(criteriaList, lastTRNodeRebuilt);
            } catch (SQLite.Exception e2) {
				// invalid database
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,
                        TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
                // All three database failures end the same way: a placeholder and an early return,
                // after finally has closed the database.
                e.add(child);
				return; 
			} 
	        catch (DbUnavailableException e3)
	        {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,
                        TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
                e.add(child);
                return; 
	        }
	        catch (java.sql.SQLException e4)
	        {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,
                        TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
                e.add(child);
                return; 
	        }
    		finally
    		{
    		    DBManager.closeDB(dbLoc);
    		}
	        
            // Building runs in its own try so that a failure part-way through discards any
            // half-built children.
            try
            {
                int iCnt;
    			
                if (pbDatesFirst)
                    iCnt = addDateExtensionCriteria(criteriaList, e, TalnetixTreeObject.USB, dbLoc, null);
                else
                    iCnt = addExtensionDateCriteria(criteriaList, e, TalnetixTreeObject.USB, dbLoc, null);
                
                if (iCnt==0)
                {
                    child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
                    e.add(child);
                }
            }
            catch (Exception ex)
            {
                // Partial date or extension nodes are removed before the placeholder is added.
                e.removeAllChildren();
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_USB_DRIVES));
                e.add(child);
            }
        }
        // Load the local folders
        else if (dtso.getParentSection() ==TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS && dtso.getTreeRowType() == TalnetixTreeObject.SECTION)
        {
            e.removeAllChildren();
            Vector localFolderPaths = userProfile.getResourcePathsList();
            
            // With no configured folders the section still gets a placeholder, unlike the USB
            // section, which stays empty.
            if (localFolderPaths.isEmpty())
            {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS ));
                e.add(child);
                return; 
                
            }
            for (int i = 0; i < localFolderPaths.size(); i++)
            {
                
                // The folder path serves both as the label and as the row value that the local
                // folder branch reads back.
                DefaultMutableTreeNode localFolderNode = new DefaultMutableTreeNode(new TalnetixTreeObject((String)localFolderPaths.get(i),TalnetixTreeObject.LOCAL_FOLDER, TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS,(String)localFolderPaths.get(i)));
                e.add(localFolderNode);
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS ));
                localFolderNode.add(child);
            }
        }
        // Load the dates/extensions of a local folder
        else if (dtso.getParentSection() == TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS && dtso.getTreeRowType() == TalnetixTreeObject.LOCAL_FOLDER)
        {
            e.removeAllChildren();
            String folderPath = (String)dtso.getTreeRowValue();
            ArrayList latestList = null;
            try {
	            
                int iCnt = 0;
	            if (pbDatesFirst)
	            {
	        	    // Get the unique dates/channels from the storage database and display.
	                latestList = LocalFolderDatabase.getInstance().getDateChannelCriteria(DBCodec.encode(new String(folderPath + File.separator)));
	                iCnt = addDateExtensionCriteria(latestList, e, TalnetixTreeObject.LOCAL_FOLDER, folderPath,null);
	            }
	            else
	            {
	                latestList = LocalFolderDatabase.getInstance().getChannelDateCriteria(DBCodec.encode(new String(folderPath + File.separator)));
	                iCnt = addExtensionDateCriteria(latestList, e, TalnetixTreeObject.LOCAL_FOLDER, folderPath, null);
	            }
	            
	            // Zero top-level nodes leaves a placeholder, as in the other sources.
	            if(iCnt ==0)
	            {
	                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
	                        TalnetixTreeObject.FAKE_CHILD, TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS ));
	                e.add(child);
	            }
            }
            catch (Exception ex)
            {
                e.removeAllChildren();
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD, TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS ));
                e.add(child);
            }
        }
        
        // Load the network shares
        else if (dtso.getParentSection() ==TalnetixTreeObject.SECTION_TYPE_NETWORK_SHARES && dtso.getTreeRowType() == TalnetixTreeObject.SECTION)
        {
            e.removeAllChildren();
            // Get list of archive settings.
            Vector asList = userProfile.getNetworkArchiveList();
            NetworkShareNodeObject nns;
            
            // One node per archive setting, wrapped in a NetworkShareNodeObject that becomes the
            // row value, with the share path stored as info. The list must not be null, because
            // size() is called on it directly.
            for (int i = 0; i < asList.size(); i++)
            {
                nns = new NetworkShareNodeObject((ArchiveSettings)asList.get(i));
                DefaultMutableTreeNode localNetworkShareNode = new DefaultMutableTreeNode(new TalnetixTreeObject(nns,TalnetixTreeObject.NETWORK_SHARE,
                        TalnetixTreeObject.SECTION_TYPE_NETWORK_SHARES,nns.getArchiveSettings().getNsPath()));
                e.add(localNetworkShareNode);
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.SECTION_TYPE_NETWORK_SHARES ));
                localNetworkShareNode.add(child);
            }
        }
        // Load a network share
        else if (dtso.getTreeRowType() == TalnetixTreeObject.NETWORK_SHARE)
        {
            e.removeAllChildren();
            // Reads back the row value set by the network shares branch above.
            NetworkShareNodeObject nns = (NetworkShareNodeObject)dtso.getTreeRowValue();
            // Invalid archive settings.
            if (!nns.isAttached())
            {
                // A share that is not attached shows only a placeholder.
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,
                        TalnetixTreeObject.NETWORK_SHARE));
                e.add(child);
                return;
            }
            // Get list of locations.
            String dirName = nns.getLocalDrive();
            // File.list returns null when the path is not a readable directory. In that case, as
            // for an empty directory, the node keeps no children, not even a placeholder.
            File dir = new File(dirName);
            String[] files = dir.list();
            
            if (files == null || files.length <= 0)
                return;
            
            // Sorting makes the node order, and the profile that ends up in lastTRNodeRebuilt,
            // follow the names. Example: entries 07, 12 and tmp, with profiles for recorders 7 and
            // 12, give nodes 07 and 12; tmp is skipped, and lastTRNodeRebuilt ends as profile 12.
            Arrays.sort(files);
            
            for (int i = 0; i < files.length; i++)
            {
                // Check if a configured recorder
                if (isConfiguredRecorderID(files[i]))
                {
                    // Set last TR Profile used
                    lastTRNodeRebuilt = getTRProfile(files[i]);
                }
                else
                    continue;
                
                // The full recorder directory path is stored as info; the NETWORK_SHARE_TR branch
                // lists it through getTreeRowInfo.
                DefaultMutableTreeNode trn = new DefaultMutableTreeNode(new TalnetixTreeObject(files[i], TalnetixTreeObject.NETWORK_SHARE_TR,TalnetixTreeObject.NETWORK_SHARE,dirName + File.separator + files[i]));
                e.add(trn);
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE));
                trn.add(child);
            }
        }
        // Load the network locations
        else if (dtso.getTreeRowType() == TalnetixTreeObject.NETWORK_SHARE_TR)
        {
            e.removeAllChildren();
            // Get list of archives.
            String dirName = dtso.getTreeRowInfo();
            // Every entry in the recorder directory, file or folder, is offered as an archive.
            // Whether it holds a database is checked only when that archive node is expanded.
            File dir = new File(dirName);
            String[] files = dir.list();
            
            if (files == null || files.length <= 0)
                return;
            
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++)
            {
                // For entry A under /share/12 the database path is /share/12/A/archDB, using the
                // platform separator.
                String dbName = dirName + File.separator + files[i] + File.separator
                        + "archDB";
                DefaultMutableTreeNode loc = new DefaultMutableTreeNode(new TalnetixTreeObject(files[i],
                        TalnetixTreeObject.NETWORK_SHARE_ARCHIVE,TalnetixTreeObject.NETWORK_SHARE_TR,dbName));
                e.add(loc);
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE_ARCHIVE ));
                loc.add(child);
            }
        }
        // Load the network location
        else if (dtso.getTreeRowType() == TalnetixTreeObject.NETWORK_SHARE_ARCHIVE)
        {
            e.removeAllChildren();
            // Read the archive database of the network location.
            String dbLoc = dtso.getTreeRowInfo();
            
            // Unlike the USB branch, this archive list is not filtered by authorised extensions.
            if(!FileMgr.fileExists(dbLoc))
            {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD, TalnetixTreeObject.NETWORK_SHARE_ARCHIVE));
                e.add(child);
                return;
            }
            
            ArrayList criteriaList = null;
            try {
            	// Same read-then-close pattern as the USB branch: finally closes the database
            	// before the nodes are built.
            	DBase usbdb = DBManager.getDB(dbLoc); // Connect to the recorded files DB
            	RecordingTable usbTable = usbdb.getRecordingTable();
    		    
                if (pbDatesFirst)
    		    	criteriaList = usbTable.getCachedDateExtensionCriteria("LOCAL_USER");
                else
                	criteriaList = usbTable.getCachedExtensionDateCriteria("LOCAL_USER");
            }
            catch (SQLite.Exception e2) {
				// invalid database
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE_ARCHIVE));
                e.add(child);
				return; 
			} 
	        catch (DbUnavailableException e3)
	        {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE_ARCHIVE));
                e.add(child);
                return; 
	        }
	        catch (java.sql.SQLException e4)
	        {
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
                        TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE_ARCHIVE));
                e.add(child);
                return; 
	        }
    		finally
    		{
    		    DBManager.closeDB(dbLoc);
    		}
	        
            try
            {
                int iCnt;
    			
                if (pbDatesFirst)
                    iCnt = addDateExtensionCriteria(criteriaList, e, TalnetixTreeObject.NETWORK_SHARE_ARCHIVE, dbLoc, null);
                else
                    iCnt = addExtensionDateCriteria(criteriaList, e, TalnetixTreeObject.NETWORK_SHARE_ARCHIVE, dbLoc, null);
                
                if (iCnt == 0)
                {
                    child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE_ARCHIVE));
                    e.add(child);
                }
            }
            catch (Exception ex)
            {
                e.removeAllChildren();
                child = new DefaultMutableTreeNode(new TalnetixTreeObject("...",TalnetixTreeObject.FAKE_CHILD,TalnetixTreeObject.NETWORK_SHARE_ARCHIVE));
                e.add(child);
            }
        }
        // Refresh recorder details
        else if (dtso.getTreeRowType() == TalnetixTreeObject.TR)
        {
            // Children are cleared before connecting, so if the connection is not logged in or an
            // exception occurs, the node stays empty apart from anything added before a failure.
            e.removeAllChildren();
            // Get the TR Profile
            TRProfile trProfile = (TRProfile)dtso.getTreeRowValue();

    	    try
    	    {
	            // Get the connection
	            Connection con = ConnectionManager.getConnection(trProfile);
	            
	            // Criteria come from the recorder's database service, authenticated with the
	            // connection's security key. They are always filtered by the authorised extensions
	            // of this TR's own profile, and the returned node count is not used.
	            if (con.isConnectionLoggedIn())
	            {
		            // Set the latest list
		            List lstLatest = null;
		            
	                // Read all
		             if (pbDatesFirst)
		                 lstLatest = con.getDatabaseService().getDateExtensionCriteria(con.getSecurityKey());
		             else
		                 lstLatest = con.getDatabaseService().getExtensionDateCriteria(con.getSecurityKey());
		             
                     // Keep only the authorized extensions for this TR
		             lstLatest = updateDateExtListForAuthExtensions(lstLatest, trProfile);
		             
		             // Display the criteria
		             if (pbDatesFirst)
		                 addDateExtensionCriteria(lstLatest, e, TalnetixTreeObject.TR, null, con);
		             else
		                 addExtensionDateCriteria(lstLatest, e, TalnetixTreeObject.TR, null, con);
	            }
    	    }
            catch (DbBusyException ex)
            {
                // Database busy
                PlaybackControl.getInstance().handleBusyException(ex);
            }
            catch (Exception ex)
            {
                // Other failures are only printed; no placeholder is added.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Only clears the cached section node; the displayed tree does not change until getModel
     * builds a new one.
     */
    public void refreshRemoteResources()
    {
        // Clear cache
        remoteResources = null;
    }

    @Override
    public DefaultTreeModel getModel()
    {
        // The no-argument form always throws; callers must use getModel(boolean) to choose the
        // grouping order.
        throw new RuntimeException("NOT Implemented");
    }
    
    /**
     * Each call builds a complete new model. Through addLocalResources the CD, USB, folder and
     * share lists are filled straight away, so they reflect the state at build time; TR nodes are
     * filled only when they are expanded.
     */
    public DefaultTreeModel getModel(boolean pbDatesFirst)
    {
	    // Add root node
        String sRootDescription = StringUtils.printf(
                Messages.getString("PlaybackTreeDateModel.TR_-_%s_1"), userProfile.getUserName()); //$NON-NLS-1$
	    
	    // The root allows children, and its label comes from a message pattern filled in with the
	    // user name.
	    DefaultMutableTreeNode dmtnRootNode = new DefaultMutableTreeNode(
	            new TalnetixTreeObject(sRootDescription, TalnetixTreeObject.ROOT), true);
	    
	    // Add local
	    addLocalResources(dmtnRootNode, pbDatesFirst);
	    
	    // Remote Resources
        remoteResources = new DefaultMutableTreeNode(
                new TalnetixTreeObject(
                        Messages
                                .getString("PlaybackTreeDateModel.Total_Recalls_4"), TalnetixTreeObject.SECTION, TalnetixTreeObject.SECTION_TYPE_REMOTE_RESOURCES)); //$NON-NLS-1$
	    dmtnRootNode.add(remoteResources);
	    
	    // TR List
	    
	    TRProfile[] trProfileArray = userProfile.getTRProfiles();
	    
	    // TR nodes follow the order of the profile array.
	    for (int i = 0; i < trProfileArray.length; i++)
	    {
	        // Recorder node
	        TRProfile trProfile = trProfileArray[i];
	        // The user object given here is replaced straight away by an TalnetixTreeObject of row
	        // type 10. rebuildNode reads that object back as the TRProfile.
	        DefaultMutableTreeNode trNode = new DefaultMutableTreeNode(trProfile, true);
	        
	        // Add TR ROW
	        trNode.setUserObject(new TalnetixTreeObject(trProfile, TalnetixTreeObject.TR,TalnetixTreeObject.TR));
	        remoteResources.add(trNode);
	        
	        // ISDN or Dialup, only if connected
            if (!trProfile.isDialup() || ConnectionManager.getInstance().isCurrentDialupProfile(trProfile))
            {
 	        	// Add a temporary dummy node
 	        	DefaultMutableTreeNode dmtnFakeChild = new DefaultMutableTreeNode(new TalnetixTreeObject("...",
 	        																			   TalnetixTreeObject.FAKE_CHILD,
 	        																			   TalnetixTreeObject.SECTION_TYPE_REMOTE_RESOURCES));
 	        	// Only non-dial-up profiles, or the dial-up profile currently in use, get this
 	        	// placeholder. The others have no children, so the tree shows them as leaves and
 	        	// they cannot be expanded.
 	        	trNode.add(dmtnFakeChild);
            }
	    }
	    
	    // DefaultTreeModel built this way decides leaf status from the child count rather than
	    // from allowsChildren, which is why the placeholders above are needed.
	    return new DefaultTreeModel(dmtnRootNode);
    }
    
	/*
	 * method to return date in the printable date format
	 */
	private String getFormattedDate(Date pdDate)
	{
		// The string is both the node label and the grouping key, so adjacent dates that format to
		// the same text fall into one date node.
		return DateTimeFormatter.getPrintableDateFormat().format(pdDate);
	}
	

	/**
	 * Update the Date Extension List removing the Extensions not allowed in 
	 * the Profile assigned to the user
	 * 
	 * @param plstDateExtension a list of DateExtensionCriteria
	 * @param trProfile to which the DateExtensionCriteria correspond
	 * @return
	 */
	private ArrayList updateDateExtListForAuthExtensions(List plstDateExtension, TRProfile trProfile)
	{
		// Builds a new list in input order and leaves the input unchanged. Example: entries for
		// extensions 101, 102 and 103, with only 101 and 103 authorised, give a two-element list.
		// Every element must be a DateExtensionCriteria, or the cast fails.
		ArrayList lstLatest = new ArrayList();
		
		// Get the Authorized Extensions for the User
		AuthorisedExtensionsSet authSet = trProfile.getAuthorizedExtensions();
		
		for (int i=0; i<plstDateExtension.size(); i++)
		{
			DateExtensionCriteria dateCrit = (DateExtensionCriteria) plstDateExtension.get(i);
			
			if (authSet.isAuthorized(dateCrit.getExtension()))
			{
				lstLatest.add(dateCrit);
			}
		}
		
		return lstLatest;
	}
	
	/*
	 * Add date and extensions under plstDateChannel each date ad parent and
	 * its children as extensions
	 */
	private int addDateExtensionCriteria(List plstDateChannel, DefaultMutableTreeNode ptnParent, 
											int piNodeType, String psInfo, Connection pcon)
	{
	    // Example: (d1,101), (d1,102), (d2,"null") give date node d1 with children 101 and 102,
	    // and date node d2 with none; the result is 2. An empty list adds nothing and returns 0.
	    String sLastDate = "";
	    DefaultMutableTreeNode dateNode = null;
	    int iNodeCnt = 0;
	    
        for (int k=0; k < plstDateChannel.size(); k++)
        {
            DateExtensionCriteria dec = (DateExtensionCriteria)plstDateChannel.get(k);
            // Dates are compared only with the previous entry, so d1, d2, d1 in that order gives
            // three date nodes.
            String sDate = getFormattedDate(dec.getDate());
            
            // Add the date once.
            if (!sDate.equals(sLastDate))
            {
                dateNode = new DefaultMutableTreeNode(
                    new TalnetixTreeObject(sDate, TalnetixTreeObject.DATE,
                    piNodeType, psInfo));
                ptnParent.add(dateNode);
                sLastDate = sDate;
                iNodeCnt++;
            }
	        
	        // Add the extension
            String sExtension = dec.getExtension();
            // A missing, empty or literal "null" extension adds no child, but its date node still
            // exists and is counted.
            if(sExtension != null && sExtension.length() > 0 && !sExtension.equals("null"))
            {
                DefaultMutableTreeNode cn = new DefaultMutableTreeNode(
                    new TalnetixTreeObject(sExtension, TalnetixTreeObject.CHANNEL,
                    piNodeType, psInfo));
                dateNode.add(cn);
            }
        }
        
        // Counts date nodes only, not extension nodes; callers use zero to decide whether to add a
        // placeholder.
        return iNodeCnt;
	}
	
	/*
	 * Add extensions under plstDateChannel each extension ad parent and
	 * its children as dates
	 */
	private int addExtensionDateCriteria(List plstDateChannel, DefaultMutableTreeNode ptnParent,
											int piNodeType, String psInfo, Connection pcon)
	{
	    // Example: (d1,101), (d2,101), (d1,"") give one extension node 101 holding dates d1 and
	    // d2; the blank entry is skipped entirely, and the result is 1.
	    String sLastExtension = null;
	    DefaultMutableTreeNode cn = null;
	    int iNodeCnt = 0;
	    
	    for (int k=0; k<plstDateChannel.size(); k++)
	    {
	        DateExtensionCriteria dec = (DateExtensionCriteria)plstDateChannel.get(k);
	        
	        // Add extension nodes
	        String sExtension = dec.getExtension();
	        if (sExtension != null && sExtension.length() > 0
	                && !sExtension.equals("null"))
	        {
	            // Only consecutive equal extensions share a node, so 101, 102, 101 in that order
	            // gives three extension nodes.
	            if (sLastExtension == null || !sExtension.equals(sLastExtension))
	            {
	                cn = new DefaultMutableTreeNode(
	                        new TalnetixTreeObject(sExtension,
	                                TalnetixTreeObject.CHANNEL,
	                                piNodeType, psInfo));
	                ptnParent.add(cn);
	                sLastExtension = sExtension;
	                iNodeCnt++;
	            }
	    
	            // Add the date under the extension.
	            DefaultMutableTreeNode dateNode = new DefaultMutableTreeNode(
	                    new TalnetixTreeObject(getFormattedDate(dec.getDate()),
	                            TalnetixTreeObject.DATE,
	                    piNodeType, psInfo));
	            // cn is set here, because the first valid extension always creates a node before
	            // any date is added.
	            cn.add(dateNode);
	  	    }
	    }
	    
	    // Counts extension nodes only; entries with blank extensions add nothing, so a list of
	    // only such entries returns 0.
	    return iNodeCnt;
	}
     
    /**
     * Adds the four local sections in a fixed order and fills each at once through rebuildNode,
     * because section nodes get no placeholder of their own. pbDatesFirst is passed on, but the
     * section-level branches of rebuildNode do not read it.
     */
    private void addLocalResources(DefaultMutableTreeNode ptnRoot, boolean pbDatesFirst)
    {
	    // CD Drives
        DefaultMutableTreeNode cdDrivesTreeNode = new DefaultMutableTreeNode(
                new TalnetixTreeObject(Messages
                        .getString("PlaybackTreeDateModel.CD_Drives_9"), TalnetixTreeObject.SECTION, TalnetixTreeObject.SECTION_TYPE_CD_DRIVES)); //$NON-NLS-1$
	    ptnRoot.add(cdDrivesTreeNode);
        rebuildNode(cdDrivesTreeNode,pbDatesFirst);
	    
	    // USB Drives
        DefaultMutableTreeNode usbDrivesTreeNode = new DefaultMutableTreeNode(
                new TalnetixTreeObject(Messages
                        .getString("PlaybackTreeDateModel.USB_Drives_11"), TalnetixTreeObject.SECTION, TalnetixTreeObject.SECTION_TYPE_USB_DRIVES)); //$NON-NLS-1$
	    ptnRoot.add(usbDrivesTreeNode);
        rebuildNode(usbDrivesTreeNode,pbDatesFirst);
	    
	    // Local Folders
        DefaultMutableTreeNode ldrivesTreeNode = new DefaultMutableTreeNode(
				new TalnetixTreeObject(Messages.getString("PlaybackTreeDateModel.Local_Folders_10"), TalnetixTreeObject.SECTION, TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS)); //$NON-NLS-1$
	    ptnRoot.add(ldrivesTreeNode);
        rebuildNode(ldrivesTreeNode,pbDatesFirst);
	    
	 // Network Shares
        DefaultMutableTreeNode ldrivesShareTreeNode = new DefaultMutableTreeNode(
                new TalnetixTreeObject("Network Shares", TalnetixTreeObject.SECTION, TalnetixTreeObject.SECTION_TYPE_NETWORK_SHARES)); //$NON-NLS-1$
	    ptnRoot.add(ldrivesShareTreeNode);
        rebuildNode(ldrivesShareTreeNode,pbDatesFirst);
	    
    }
    
	/*
	 * Load a cd into the media database
	 */
	private boolean loadCD(String cdDrive)
	{
		// Check if DB_MEDIA is open.  If yes, then close.
		DBManager.closeDB(DBConstants.getDB_MEDIA());

		// Delete the old media database
		FileMgr.deleteFile(DBConstants.getDB_MEDIA());

		// Check if the file exists.
		String dbLoc = cdDrive + File.separator + "archDB";
		
		// The previous media database has already been closed and deleted at this point, so
		// returning false leaves no media database at all.
		if(!FileMgr.fileExists(dbLoc))
			return false;
		
		// Copy the file.
		try
		{
			// On success, the disc's archDB becomes the media database that the CD branch of
			// rebuildNode reads.
			FileMgr.copyBinaryFile(dbLoc, DBConstants.getDB_MEDIA());
		}
		catch (IOException e)
		{
			// Might be corrupt so try to rebuild the database
			try
			{
				// If copying throws IOException, DBRebuilder rebuilds the media database from the
				// CD drive path instead; any failure there ends with false.
				DBRebuilder dbr = new DBRebuilder(DBManager.getMediaDB());
				dbr.setRebuildPath(cdDrive);
				dbr.rebuild();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				return false;
			}
		}
		
		// True after either a successful copy or a successful rebuild.
		return true;
	}

}
