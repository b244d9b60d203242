/*
 * Runs main database rebuilds from the UI and reports their progress. The constructor registers
 * the instance as a listener on SystemDBRebuilder. rebuildManual (after busy checks and a
 * confirmation) and rebuildAuto both mark the recorder as rebuilding, stop recording, and run the
 * rebuild in a SwingWorker. The listener callbacks rebuildStarted, rebuildProgress and
 * rebuildCompleted drive one InfoDlgUser through SwingUtilities.invokeLater. The closeInfoDlg flag
 * is shared between the two triggers and the completion callback. It decides whether completion
 * silently closes the dialog (auto) or shows a completion message (manual).
 */
package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.dlg.LongMessageOKCancelDlg;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.db.DBRebuilderListener;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.util.StringUtils;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RebuildManager implements DBRebuilderListener {

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.util");
  
    private Frame parent;
    private InfoDlgUser infoDlgUser;
    private boolean closeInfoDlg;
    
    private static RebuildManager sInstance;
    
    /**
     * Lazily creates one shared instance. Only the first caller's parent frame is kept, and later
     * arguments are ignored.
     */
    public static RebuildManager getInstance(Frame parent) {
    	if (sInstance == null) {
    		sInstance = new RebuildManager(parent);
    	}

    	return sInstance;
    }
    
	/**
	 * Every instance built, including through this public constructor, adds itself as a rebuilder
	 * listener.
	 */
	public RebuildManager(Frame parent) {
		this.parent = parent;
		this.infoDlgUser = null;
		this.closeInfoDlg = true;
	
		SystemDBRebuilder.getInstance().addListener(this);
	}
	
	public void rebuildManual() {
		closeInfoDlg = false;
		
		// A rebuild is refused while a rebuild, a transcode or an archive is running. The message
		// comes from the first of these checks that is true.
		if ( RecorderStatusMgr.isDatabaseRebuilding() || RecorderStatusMgr.isTranscoding() || RecorderStatusMgr.isArchiving() ) {
			LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(parent, true);
			dlg.showOkButton(true);
			dlg.showCancelButton(false);
			
			String msg = null;
			
			if ( RecorderStatusMgr.isDatabaseRebuilding() ) {
				msg = Messages.getString("RebuildManager.Rebuild_in_progress"); //$NON-NLS-1$
			}
			else if ( RecorderStatusMgr.isTranscoding() ) {
				msg = Messages.getString("RebuildManager.Transcoding_in_progress"); //$NON-NLS-1$
			}
			else if ( RecorderStatusMgr.isArchiving() ) {
				msg = Messages.getString("RebuildManager.Archiving_in_progress"); //$NON-NLS-1$
			}
			
			dlg.setHeading(Messages.getTitleString("RebuildManager.Rebuild_Database")); //$NON-NLS-1$
			dlg.setMessage(msg);
			dlg.setVisible(true);
			return;
		}
	
		LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(parent, true);
		dlg.setHeading(Messages.getTitleString("RebuildManager.Rebuild_Database")); //$NON-NLS-1$
		dlg.setMessage(Messages.getString("RebuildManager.WARNING_Rebuild_may_take_a_while") + " " + Messages.getString("RebuildManager.Recording_will_NOT_continue_during_rebuild")); //$NON-NLS-1$
		// The confirmation opens with focus on Cancel, and anything other than OK returns without
		// rebuilding.
		dlg.setFocusOnCancel();
		dlg.setVisible(true);
		if (!dlg.isOK()) {
			return;
        }
		
		// log the rebuild db action
		GenVAuditUtility.logRebuildDb("admin");
		
		// The flag is set and the recorder stopped on the calling thread before the worker starts.
		RecorderStatusMgr.setDatabaseRebuilding(true);
        RecorderStartMgr.getInstance().stopRecorder();
		
		// A Throwable from rebuild is logged and reported as rebuildCompleted(false). That clears
		// the rebuilding flag and restarts the recorder.
		SwingWorker worker = new SwingWorker(null) {
			public Object construct()
			{
				logger.warn("Manual trigger of main database rebuild");
				
				try {
					SystemDBRebuilder.getInstance().rebuild();
				}
				catch (Throwable t) {
					logger.error("Unexpected", t);
					RebuildManager.this.rebuildCompleted(false);
				}
				
				return null;
			}
		};
		worker.start();
	}
	
	/**
	 * Unlike rebuildManual, this skips the busy checks, the confirmation and the audit log entry.
	 */
	public void rebuildAuto() {
		closeInfoDlg = true;
		
        RecorderStatusMgr.setDatabaseRebuilding(true);
        RecorderStartMgr.getInstance().stopRecorder();
		
		SwingWorker worker = new SwingWorker(null) {
			public Object construct()
			{
				logger.warn("Automatic trigger of main database rebuild");
				
				try {
					SystemDBRebuilder.getInstance().rebuild();
				}
				catch (Throwable t) {
					logger.error("Unexpected", t);
					RebuildManager.this.rebuildCompleted(false);
				}
				
				return null;
			}
		};
		worker.start();
	}
	
	/**
	 * Any dialog left from an earlier rebuild is closed before the new one is created, so only one
	 * is shown.
	 */
	public void rebuildStarted() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (infoDlgUser != null) {
					infoDlgUser.guiCloseDlg();
				}

				infoDlgUser = new InfoDlgUser(parent, true);
				infoDlgUser.guiShowDlg(Messages.getString("RebuildManager.Rebuilding_Database..._Recording_stopped")); //$NON-NLS-1$
			}
		});
	}
	
	/**
	 * Called from the rebuild thread; the update is queued on the event thread behind
	 * rebuildStarted's dialog creation.
	 */
	public void rebuildProgress(final int count, final int total) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Fills the localized template with count and total, for example 40 and 200 for 40
				// of 200 records.
				infoDlgUser.updateStatus(StringUtils.printf(Messages.getString("RebuildManager.Rebuild_processed_%d_of_%d"), count, total)); //$NON-NLS-1$
			}
		});
	}
	
	/**
	 * The status updates and the recorder restart run on the calling thread, and only the dialog
	 * handling is queued for the event thread.
	 */
	public void rebuildCompleted(boolean isSuccess) {
        RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());
        RecorderStatusMgr.refreshDiskSpace();
        RecorderStatusMgr.setDatabaseRebuilding(false);
        RecorderStartMgr.getInstance().startRecorder();
        
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Automatic rebuilds close the dialog. Manual ones show the completion text and
				// reset closeInfoDlg to true, so a later rebuild that was not started by
				// rebuildManual closes its dialog.
				if (closeInfoDlg) {
					// infoDlgUser is null here if rebuildStarted never ran.
					if (infoDlgUser != null) {
						infoDlgUser.closeDlg();
					}
				}
				else {
					if (infoDlgUser != null) {
						infoDlgUser.guiCompleteDlg(Messages.getTitleString("RebuildManager.Rebuild_Database"), Messages.getString("RebuildManager.Rebuild_complete")); //$NON-NLS-1$
					}
					closeInfoDlg = true;
				}
			}
		});
	}
}
