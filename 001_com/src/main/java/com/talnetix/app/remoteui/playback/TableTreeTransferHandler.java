/*
 * Handles drops onto the playback tree by copying the recordings selected in the search results
 * into the local folder that is the drop target. importData checks the drop, sets up a progress
 * monitor and the shared fields (target path, selections, results, error, counter), then starts a
 * SwingWorker. Its construct step runs handleCopying, which calls handleCopy once per selection,
 * and its finished step runs doCopyComplete. handleCopy works out the source path from the search
 * device, copies the file by SCP or by local file copy, and registers the copy in
 * LocalFolderDatabase. The tree's drag-in-progress flag is raised in canImport and lowered when
 * the target is not a local folder or when the worker finishes.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.TRScpConnection;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.search.SearchController;
import com.talnetix.app.remoteui.search.SearchPanel;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * 
 * The Table Tree TransferHandler
 * 
 */

public class TableTreeTransferHandler extends TransferHandler
{
	/**
	 * Database path of the recording being copied, set by handleCopying before each handleCopy
	 * call and reused in the failure dialog, so that dialog shows the last recording tried.
	 */
	private String fromPath;

	/**
	 * Copy of the current search result; handleCopy registers it in LocalFolderDatabase under its
	 * new path.
	 */
	private Recording recording;

	/**
	 * Target folder, taken from the text of the drop node's user object; doCopyComplete compares
	 * it with each local folder's row value to find the node to refresh.
	 */
	private String toPath;

	/**
	 * Holds the message of the most recent IOException, or null if every copy succeeded;
	 * doCopyComplete picks the dialog from it.
	 */
	private String error;

	/**
	 * Indices into results for the rows being copied.
	 */
	private int[] selections;

	List results;

	ProgressMonitor progressMonitor;

	/**
	 * Incremented after every handleCopy attempt; it drives the progress bar and the count in the
	 * completion dialog.
	 */
	int copiedFiles = 0;

	private String workingDir = System.getProperty("user.dir");

	static Pattern escaper = Pattern.compile("(\\\\)");

	/**
	 * Doubles every backslash, so "C:\calls\a.wav" becomes "C:\\calls\\a.wav"; the replacement
	 * needs four escaped backslashes because replaceAll treats a backslash in the replacement as
	 * an escape.
	 */
	public static String escapeBackslash(String path)
	{
		return escaper.matcher(path).replaceAll("\\\\\\\\");
	}

	/**
	 * Returns false at the first selected recording the current TR profile does not authorize,
	 * after a warning dialog; with no TR profile every recording passes.
	 */
	private boolean isAuthorized()
	{
		// Only recordings from a TR server are checked against the profile's extensions
		if (SearchState.getInstance().getSearchDevice() != SearchState.SD_TR)
			return true;

		TRProfile currentTRProfile = SearchState.getInstance().getSearchTRProfile();
		if (currentTRProfile == null)
			return true;

		Recording[] recs = SearchState.getInstance().getSelectedRecordings();
		for (int i = 0; i < recs.length; i++)
		{
			if (!currentTRProfile.getAuthorizedExtensions().isAuthorized(recs[i]))
			{
				JOptionPane.showMessageDialog(null, Messages
						.getString("CallListControl.NotAuthorized"), Messages
						.getString("CallListControl.Warning"),
						JOptionPane.WARNING_MESSAGE);

				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts only tree targets and marks a drag as in progress on the tree controller, so any
	 * import into a JTree is offered to importData.
	 */
	@Override
	public boolean canImport(JComponent c, DataFlavor flavors[])
	{
		if (c instanceof JTree)
		{
			PlaybackTreeController.getInstance().setDndInProgress(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean importData(JComponent c, Transferable t)
	{
		this.selections = SearchState.getInstance()
				.getSearchSelections();
		if (this.selections == null)
			return false;

		if (!isAuthorized())
			return false;

		// Assumes a selected node whose user object is an TalnetixTreeObject. With no selection the
		// cast chain throws.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((JTree)c).getLastSelectedPathComponent();
		TalnetixTreeObject userObject = (TalnetixTreeObject) node.getUserObject();
		
		// Recordings can only be dropped onto a local folder node
		if(userObject.getTreeRowType() != TalnetixTreeObject.LOCAL_FOLDER)
		{
			JOptionPane.showMessageDialog(BaseFrame.getFrame(), Messages
					.getString("TableTreeTransferHandler.Select_local_folder"), Messages
							.getString("TableTreeTransferHandler.Copy_Failed_3"),
					JOptionPane.ERROR_MESSAGE);
			PlaybackTreeController.getInstance().setDndInProgress(false);
			return false;
		}
		
		copiedFiles = 0;
		// A failure of any file is kept until the copy completes, so it is not hidden by a
		// later success.
		error = null;
		// The maximum is selections.length + 1 because progress starts at 1 before the first copy
		// and rises by one per file, so 3 selections run from 1 up to 4.
		progressMonitor = 
		new ProgressMonitor(BaseFrame.getFrame(),
				Messages.getString("TableTreeTransferHandler.Copying_Files_3"), //$NON-NLS-1$
				"                                                                                                                                                   ", //$NON-NLS-1$
				0,
				selections.length + 1);
		progressMonitor.setMillisToPopup(0);
		progressMonitor.setMillisToDecideToPopup(0);
		progressMonitor.setProgress(0);

		// The target path is fixed here on the event thread, before the worker starts, so the
		// copies do not read the tree selection again.
		toPath = new String(node.getUserObject().toString());

		results = SearchState.getInstance().getSearchResult();
		
		// finished runs doCopyComplete before clearing the drag flag, so the tree is rebuilt while
		// the flag is still set.
		SwingWorker worker = new SwingWorker(null)
        {
           public Object construct()
                             { handleCopying(); return null; }
    	   public void finished()
    	   						 { doCopyComplete();
	    	   						   PlaybackTreeController
	    	   						   .getInstance()
	    	   						   	   .setDndInProgress(false);
    	   						 }
        };
        worker.start();
        
		return true;        
	}

	/**
	 * Copies each selected recording to the target folder until done or cancelled.
	 */
	private void handleCopying()
	{
		// Progress starts at 1; each handleCopy then sets it to 1 plus the count of files done so
		// far.
		progressMonitor.setProgress(1);
		{
			for (int i = 0; i < selections.length; i++)
			{
				int selection = selections[i];
				// Each selection index is looked up in the current search results and copied into
				// a new Recording; cancelling is checked only after a file finishes, so an ongoing
				// copy always completes.
				recording = new Recording((Recording) results.get(selection));
				fromPath = new String(recording.getFileName());
				handleCopy(recording.getChannelNumber(), recording.getStartDate());
				
				if(progressMonitor.isCanceled())
					break;
			}
		}
	}

	/**
	 * Copies the current recording into the target folder, prefixing the file
	 * name with the channel number, and registers it in the local folder database.
	 */
	private void handleCopy(short channelNumber, String startDate)
	{
		String tmpFromPath = null;
		String tmpToPath = null;
		File fromFile = null;

		if (toPath == null)
		{
			return;
		}

		switch (SearchState.getInstance().getSearchDevice())
		{
		case SearchState.SD_TR:
			tmpFromPath = fromPath;
			fromFile = new File(tmpFromPath);
			break;
		case SearchState.SD_CD:
			// For a CD, the first "/var/calls" is replaced by the user's CD drive;
			// quoteReplacement keeps backslashes or "$" in the drive path literal. For example
			// "/var/calls/2/x.wav" with drive "E:" gives "E:/2/x.wav", which is then made
			// absolute.
			tmpFromPath = fromPath.replaceFirst("/var/calls", Matcher.quoteReplacement(CurrentUser.getCurrentUser().findCDDrive()));
			fromFile = new File(tmpFromPath);
			tmpFromPath = fromFile.getAbsolutePath();
			break;
		case SearchState.SD_LOCAL_FOLDER:
			tmpFromPath = fromPath;
			fromFile = new File(tmpFromPath);
			tmpFromPath = fromFile.getAbsolutePath();
			break;
		case SearchState.SD_NETWORK_SHARE_ARCHIVE:
		{
			String dirName = SearchState.getInstance().getDbFileName();
			// The archive root is the directory of the search database file. For example, database
			// "F:\arch\calls.db" and source "/var/calls/3/a.wav" give "F:\arch" plus "\3\a.wav",
			// so "F:\arch\3\a.wav".
			dirName = dirName.substring(0, dirName.lastIndexOf(File.separatorChar));
			String fileName = fromPath.replaceFirst("/var/calls", "");
			fileName = fileName.replace('/', File.separatorChar);
			tmpFromPath = dirName + fileName;
			fromFile = new File(tmpFromPath);
		}
			break;
		case SearchState.SD_USB:
		{
			String dirName = SearchState.getInstance().getDbFileName();
			dirName = dirName.substring(0, dirName.lastIndexOf(File.separatorChar));
			String fileName = fromPath.replaceFirst("/var/calls", "");
			fileName = fileName.replace('/', File.separatorChar);
			tmpFromPath = dirName + fileName;
			fromFile = new File(tmpFromPath);
		}
			break;
		}

		// The target name gets the channel number as a prefix, so a.wav from channel 4 becomes
		// "4_a.wav", and recordings with the same name from different channels stay apart.
		String toFilePrefix = Integer.toString(channelNumber) + "_";
		File toFile = new File(toPath, toFilePrefix + fromFile.getName());
		
		tmpToPath = toFile.getAbsolutePath();
		System.out.println("Copying file " + escapeBackslash(tmpFromPath) + " to " + 
				escapeBackslash(tmpToPath));
		
		progressMonitor.setNote(StringUtils
					.printf(Messages
							.getString("TableTreeTransferHandler.Copy_the_recording_from_%s_to_%s_5"), //$NON-NLS-1$
							escapeBackslash(tmpFromPath), escapeBackslash(tmpToPath)));
		
		switch (SearchState.getInstance().getSearchDevice())
		{
		case SearchState.SD_TR:
			try
			{
				// A new SCP connection is opened for each file; only once the download succeeds is
				// the copy registered in the local folder database.
				TRScpConnection trSCP = new TRScpConnection(SearchState
						.getInstance().getSearchTRProfile().getAddress(),
						"totalrecall");

				if (!trSCP.isAuthorized())
					throw new IOException("Not authorized for this server");

				trSCP.getAsRemoteFile(tmpFromPath, tmpToPath);
				trSCP.close();
				LocalFolderDatabase
						.getInstance()
						.addRecording(
								recording,
								tmpToPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				error = e.getMessage();
			}
			break;
		case SearchState.SD_CD:
		case SearchState.SD_LOCAL_FOLDER:
		case SearchState.SD_NETWORK_SHARE_ARCHIVE:
		case SearchState.SD_USB:
			try
			{
				FileMgr.copyBinaryFile(tmpFromPath, tmpToPath);
				LocalFolderDatabase
						.getInstance()
						.addRecording(
								recording,
								tmpToPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				error = e.getMessage();
			}
			break;
		}

		// Post-increment: the progress shows the value before this file, plus one, and then
		// copiedFiles counts this file.
		progressMonitor.setProgress(1 + copiedFiles++);			
	}
	
	/**
	 * Closes the progress monitor and shows the result. On success, it rebuilds the tree node of
	 * the target folder and turns the search toward that folder.
	 */
	private void doCopyComplete()
	{
		progressMonitor.close();
		if (error == null)
		{
			JOptionPane.showMessageDialog(BaseFrame.getFrame(), StringUtils
					.printf(Messages
							.getString("TableTreeTransferHandler.Copied_%d_Files_5"), //$NON-NLS-1$
							copiedFiles), Messages
					.getString("TableTreeTransferHandler.Copy_Complete_6"),
						JOptionPane.INFORMATION_MESSAGE);
			
			// Looks first for the top-level section whose parent section type is local folders,
			// then among its children for the folder whose row value equals toPath.
			TreeModel model = (TreeModel)PlaybackTreeController.getInstance().getCurrentTree().getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
			// Search for local media node
			DefaultMutableTreeNode nsSectionNode = null;
			for(int childIdx=0; childIdx<root.getChildCount(); childIdx++)
			{
				DefaultMutableTreeNode sectionNode = (DefaultMutableTreeNode)root.getChildAt(childIdx);
				TalnetixTreeObject sectionObject = (TalnetixTreeObject)sectionNode.getUserObject();
				if(sectionObject.getParentSection() == TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS)
				{
					nsSectionNode = sectionNode;
					break;
				}
			}
			// Search for local folder node
			if(nsSectionNode != null)
			{
				for(int childIdx=0; childIdx<nsSectionNode.getChildCount(); childIdx++)
				{
					DefaultMutableTreeNode sectionNode = (DefaultMutableTreeNode)nsSectionNode.getChildAt(childIdx);
					TalnetixTreeObject sectionObject = (TalnetixTreeObject)sectionNode.getUserObject();
					String localFolderPath = (String)sectionObject.getTreeRowValue();
					if (localFolderPath.compareTo(toPath) == 0)
					{
						PlaybackTreeController.getInstance().rebuildNode(sectionNode);

						sectionObject.getTreeRowInfo();
						// When the folder node carries row info, the search switches to the local
						// folder device with that value as the file-name criterion, and the search
						// button is enabled.
						if (sectionObject.getTreeRowInfo() != null)
						{
							SearchPanel.getInstance()
								.getBtnSearch().setEnabled(true);
							SearchState.getInstance()
								.setSearchDevice(SearchState.SD_LOCAL_FOLDER);
							SearchCriteria sc = new SearchCriteria();
							sc.setFileName(true, sectionObject.getTreeRowInfo());
							SearchPanel.getInstance().setCriteria(sc);
						}
						
						// Clearing the table and arming the selection handler lets the refreshed
						// folder be loaded again when it is selected, even if it was already
						// selected.
						SearchController.getInstance().clearTable();
						PlaybackTreeController.getInstance().ensureSelectionEventWillBeHandled();
						break;
					}
				}
			}
		}
		else
		{
			// Only one error is reported: the last error message, shown with the source of the
			// last recording tried and the target folder.
			JOptionPane
					.showMessageDialog(
							BaseFrame.getFrame(),
							StringUtils
									.printf(
											Messages
													.getString("TableTreeTransferHandler.Could_not_copy_the_recording_from_%s_to_%s_%s_2"), //$NON-NLS-1$
											escapeBackslash(fromPath),
											escapeBackslash(toPath), error),
											Messages.getString("TableTreeTransferHandler.Copy_Failed_3"),//$NON-NLS-1$
									JOptionPane.ERROR_MESSAGE);
		}
	}
}
