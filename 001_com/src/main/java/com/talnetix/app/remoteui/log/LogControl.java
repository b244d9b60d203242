/*
 * Connects the log tree to the event list. createLogPanel registers this object as listener on the
 * tree, its operations and the ConnectionManager, then builds the tree from the current user's
 * profile. Selecting a log leaf shows a progress dialog, and a one-shot Swing timer then fetches
 * that log from the parent TR's connection into eventList; selecting anything else clears the
 * list. Every change to eventList or to the three filter flags reaches the screen through
 * refreshEventView, which hides lines by their level marker. createLogPanel must run first,
 * because the other methods use the fields it sets.
 */
package com.talnetix.app.remoteui.log;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionListener;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixControl;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.TalnetixTreeListener;
import com.talnetix.app.remoteui.common.CommonTreeObject;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.TROperationControl;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Mediates the interaction between the Log Explorer tree and the events. Manages
 * button clicks from the "Events" view.
 */

public class LogControl extends TalnetixControl implements TreeSelectionListener, ActionListener,
																					TalnetixTreeListener, ConnectionListener
{


	private TalnetixTree					treeView;
	private LogEventView		eventView;
	private DefaultTreeModel	treeModel;
	/**
	 * Unfiltered lines from the last retrieval; filtering happens only when copying into the view,
	 * so toggling a filter never needs a new fetch.
	 */
	private Vector				eventList;
	/**
	 * Handed to the invokeLater runnables, which read the field when they run, so a second
	 * callback arriving first replaces the profile both of them see.
	 */
	private TRProfile aProfile;
	/**
	 * Each flag mirrors its toggle button; true means lines with that level are hidden.
	 */
	private boolean filterOutOkOnes;
	private boolean filterOutWarnings;
	private boolean filterOutFailures;
	/**
	 * Dialog for the retrieval in progress; retrieveLog hides it on any failure.
	 */
	private ProgressDialog progressDialog;

	public LogControl(TRLanApplicationControl control)
	{
		super(control);
	}

	public LogPanel createLogPanel()
	{

		LogPanel logPanel = new LogPanel(getAppControl());

		// Kept so actionPerformed can tell which of eventView's buttons fired by comparing event
		// sources.
		treeView = logPanel.treeView;
		eventView = logPanel.eventView;

		treeView.addTreeSelectionListener(this);
		treeView.addTalnetixTreeListener(this);
		treeView.addTROperationListener(new TROperationControl());

		// build the tree
		UserProfile up = CurrentUser.getCurrentUser();
		LogTreeModel logTreeModel = new LogTreeModel(up);
		treeModel = logTreeModel.getModel();
		treeView.setTalnetixModel(logTreeModel);

		// listen to server disconnections
		ConnectionManager.getInstance().addConnectionListener(this);

		return logPanel;
	}

	public void refreshTreeView()
	{
		// build the tree
		UserProfile up = CurrentUser.getCurrentUser();
		LogTreeModel logTreeModel = new LogTreeModel(up);
		// Stores the new model so later reloads act on the model the tree is actually showing.
		treeModel = logTreeModel.getModel();
		treeView.setTalnetixModel(logTreeModel);
	}

	public void notifyTreesOfConnectionFailure()
	{
		treeModel.reload();
	}

	/** 
	 * Handle tree selection values changes
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeView.getLastSelectedPathComponent();

		// With no selection the list is emptied but kept as the same Vector, and the view is
		// redrawn empty.
		if (node == null)
		{
			// Nothing is selected.
			if (eventList != null)
				eventList.clear();
			refreshEventView();
			return;
		}

		// Actual object associated with the selected node
		Object obj = null;
		if (node.getUserObject() instanceof CommonTreeObject)
			obj = ((CommonTreeObject) node.getUserObject()).getUserObject();
		else
			obj = node.getUserObject();

		// a log node (like j-log) was selected
		if (obj instanceof String)
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
			TRProfile trProfile = (TRProfile) parent.getUserObject();

			if (trProfile.isDialup())
				progressDialog = new ProgressDialog(BaseFrame.getFrame(),
						Messages.getString("LogControl.Connecting_to_TR_by_dialup_1")); //$NON-NLS-1$
			else
				progressDialog = new ProgressDialog(BaseFrame.getFrame(),
						Messages.getString("LogControl.Connecting_to_TR_by_LAN_2")); //$NON-NLS-1$

			// Non-modal, so setVisible returns at once and the timer below can be started.
			progressDialog.setModal(false);
			progressDialog.setVisible(true);
			// If a newer selection replaces progressDialog before the timer fires, this listener
			// still hides its own dialog and clears the field only when it still points at that
			// dialog.
			final ProgressDialog shownDialog = progressDialog;

			ActionListener taskPerformer = new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					retrieveLog();
					// close the progress dialog
					shownDialog.setVisible(false);
					if (progressDialog == shownDialog)
						progressDialog = null;
				}
			};
			// retrieve the log once, shortly after the dialog is shown
			Timer dialTimer = new Timer(100, taskPerformer);
			// Fires once on the event dispatch thread, 100 ms after the dialog appears, and runs
			// retrieveLog there.
			dialTimer.setRepeats(false);
			dialTimer.start();

		}
		else
		{
			// not a log node, clear out the event list
			if (eventList != null)
				eventList.clear();
			refreshEventView();
		}
	}

	/** 
	 * Handle button clicks
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Determine what generated the event
		if (e.getSource() == eventView.btnRefresh)
		{
			retrieveLog();
		}
		else if (e.getSource() == eventView.btnOk)
		{
			// A selected toggle means hide that level; for example, pressing btnWarn down hides
			// every line containing " WARN ".
			if (eventView.btnOk.isSelected())
			{
				filterOutOkOnes = true;
			}
			else
			{
				filterOutOkOnes = false;
			}
		}
		else if (e.getSource() == eventView.btnWarn)
		{
			if (eventView.btnWarn.isSelected())
			{
				filterOutWarnings = true;
			}
			else
			{
				filterOutWarnings = false;
			}
		}
		else if (e.getSource() == eventView.btnFail)
		{
			if (eventView.btnFail.isSelected())
			{
				filterOutFailures = true;
			}
			else
			{
				filterOutFailures = false;
			}
		}
		// Runs for every button, so the refresh path redraws twice when retrieveLog succeeds.
		refreshEventView();
	}

	public void handleTRDisconnect()
	{
		refreshTreeView();
	}

	public void handlePreTRDisconnect()
	{
		// set the dialup TR to inactive.
		TRProfile currentDialupProfile = ConnectionManager.getInstance().getCurrentDialupProfile();
		// Marks inactive both the manager's dialup profile and the current user's copy found by
		// the same ID, and then each cascade TR of that dial host.
		currentDialupProfile.setActive(false);
		TRProfile prof = CurrentUser.getCurrentUser().getTRProfileByID(currentDialupProfile.getProfileID());
		prof.setActive(false);

		// retrieve all the cascading trs for this dialup host
		TRProfile[] cascades = CurrentUser.getCurrentUser().getCascadeTRsForDialHost(
				currentDialupProfile.getProfileID());
		for (int i = 0; i < cascades.length; i++)
		{
			TRProfile cas = CurrentUser.getCurrentUser().getTRProfileByID(cascades[i].getProfileID());
			cas.setActive(false);
		}
	}

	public void handleConnectionMade(TRProfile profile)
	{
		aProfile = profile;

		// The callback may come from outside the event thread, so the Swing work is deferred to
		// it.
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
		// clear out old events 
		if (eventList != null)
			eventList.clear();
		refreshEventView();
		// Reloading rebuilds the tree from the same model so the tree's nodes are redrawn after
		// the connection change.
		treeModel.reload();
	}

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
		// clear out old events
		if (eventList != null)
			eventList.clear();
		refreshEventView();
		// notify user
		handleConnectionException(new ConnectionException("Connection Failed"), profile, false);
	}

	private void retrieveLog()
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeView.getLastSelectedPathComponent();

		// isRoot excludes a user with no TR profiles, whose root is itself a leaf; every other
		// leaf is a log node, so the casts below hold.
		if ((node == null) || (node.isLeaf() == false) || node.isRoot())
		{
			/* Nothing is selected or not leaf node */
			return;
		}

		String logMark = (String) node.getUserObject();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		TRProfile trProfile = (TRProfile) parent.getUserObject();

		try
		{
			// Only read the log over a logged in connection.
			Connection conn = ConnectionManager.getConnection(trProfile);
			// Returns quietly when not logged in, leaving eventList and the view as they were.
			if (!conn.isConnectionLoggedIn())
				return;

			// The node label is compared with the same localized J_log text that LogTreeModel
			// used, and any other log label fetches the C-log.
			if (logMark.compareTo(Messages.getString("LogTreeModel.J_log")) == 0) //$NON-NLS-1$
				eventList = conn.getSystemService().getJLogEntries(conn.getSecurityKey(), 1000);
			else
				eventList = conn.getSystemService().getCLogEntries(conn.getSecurityKey(), 1000);
		}
		catch (ConnectionException ce)
		{
			// Each failure branch hides the dialog, reports through the handler matching the
			// exception, and empties the list.
			if (progressDialog != null)
				progressDialog.setVisible(false);
			handleConnectionException(ce, trProfile, true);
			if (eventList != null)
				eventList.clear();
		}
		catch (RemoteException re)
		{
			if (progressDialog != null)
				progressDialog.setVisible(false);
			handleRemoteException(re, trProfile, true);
			if (eventList != null)
				eventList.clear();
		}
		catch (IOException ce)
		{
			if (progressDialog != null)
				progressDialog.setVisible(false);
			handleExceptionNoDisconnect(ce, trProfile, true);
			if (eventList != null)
				eventList.clear();
		}
		catch (com.talnetix.base.exception.SecurityException se)
		{
			if (progressDialog != null)
				progressDialog.setVisible(false);
			handleSecurityException(se, trProfile, true);
			if (eventList != null)
				eventList.clear();
		}

		// After a failure the list is cleared but not null, so the view is redrawn empty; it stays
		// unchanged only when eventList is still null.
		if (eventList != null)
			refreshEventView();
	}

	private void refreshEventView()
	{
		// check filters
		Vector v = new Vector();
		if (eventList != null)
		{
			Enumeration iter = eventList.elements();

			while (iter.hasMoreElements())
			{
				String eventStr = (String) iter.nextElement();
				// A marker must appear after index 0, so a line is hidden only when its flag is
				// set and the marker is found. For example, "10:02 WARN disk low" is hidden when
				// filterOutWarnings is true, and a line with both " INFO " and " ERROR " is hidden
				// if either flag is set.
				if (((filterOutOkOnes == true) && (eventStr.indexOf(" INFO ") > 0)) || //$NON-NLS-1$
						((filterOutWarnings == true) && (eventStr.indexOf(" WARN ") > 0)) || //$NON-NLS-1$
						((filterOutFailures == true) && (eventStr.indexOf(" ERROR ") > 0))) //$NON-NLS-1$
				{
					continue;
				}
				v.add(eventStr);
			}
		}
		// A fresh Vector is passed each time, so the view never shares eventList itself.
		eventView.setData(v);
	}
}
