package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.RecordingReverseTimeComparator;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Live call list. When a call is locally monitored it is shown in row 0, and the other active
 * calls follow in RecordingReverseTimeComparator order. Recorder events are queued and then
 * applied on the EDT.
 */
public class SwRecentCallListModel extends SwCallListModel implements RecorderListener
{
	/**
	 * Guards activeCalls and observedCall, which are read by the table and changed by the EDT
	 * handlers.
	 */
	private Object				updateLock			= new Object ();

	private Recording			observedCall;

	private ArrayList			activeCalls			= new ArrayList (maxActiveRows ());

	/**
	 * A FIFO of pending events. Each do* handler takes entry 0, which works because events are
	 * added and invokeLater runs in the same order.
	 */
	private List				recordingsForProcessing	= Collections.synchronizedList (new ArrayList ());

	public SwRecentCallListModel ()
	{
		observedCall = null;
		Recorder.getInstance ().addListener (this);
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount ()
	{
		synchronized (updateLock)
		{
			int cnt = activeCalls.size ();
			if (isCallObserved ())
			{
				cnt++;
			}
			return cnt;
		}
	}

	public Recording getRecording (int row)
	{
		synchronized (updateLock)
		{
			int idx = row;
			// When a call is observed, all active rows shift down by one.
			if (isCallObserved ())
			{
				if (row == 0)
				{
					return observedCall;
				}
				idx = row - 1;
			}

			Recording rec = null;
			try
			{
				rec = (Recording) activeCalls.get (idx);
			}
			catch (IndexOutOfBoundsException e)
			{
				// Ignore - rec stays null
			}
			return rec;
		}
	}

	private void doRecordingStarted ()
	{
		synchronized (updateLock)
		{
			Recording rec = (Recording) recordingsForProcessing.get (0);

			// Recording that was started for locally monitored channel
			if (rec.getChannelNumber () == MonitorClientManager.getInstance ().getLocallyMonitoredChannel ())
			{
				observedCall = rec;
				recordingsForProcessing.remove (0);
				// Rows are fired after the state changes, so listeners see the new count.
				fireTableRowsInserted (getObservedCallRow (), getObservedCallRow ());
			}
			else
			{
				// Insert at the position given by the comparator order
				int idx = upperBound (activeCalls, rec);
				activeCalls.add (idx, rec);
				// The model row is one higher than the list index when row 0 is the observed call.
				int row = (isCallObserved () ? idx + 1 : idx);
				recordingsForProcessing.remove (0);
				fireTableRowsInserted (row, row);
			}
		}
	}

	private void doRecordingEnded ()
	{
		synchronized (updateLock)
		{
			Recording rec = (Recording) recordingsForProcessing.get (0);
			// Recording that was removed from locally monitored channel
			if (isCallObserved () && observedCall.isSameAs (rec))
			{
				observedCall = null;
				recordingsForProcessing.remove (0);
				fireTableRowsDeleted (getObservedCallRow (), getObservedCallRow ());
			}
			else
			{
				int idx = getRecordingIdx (activeCalls, rec);
				if (idx >= 0)
				{
					activeCalls.remove (idx);
					int row = (isCallObserved () ? idx + 1 : idx);
					recordingsForProcessing.remove (0);
					fireTableRowsDeleted (row, row);
				}
				else
				{
					// An unknown recording is still dequeued, which keeps the queue aligned with
					// the posted runnables.
					recordingsForProcessing.remove (0);
				}
			}
		}
	}

	private void doRecordingUpdated ()
	{
		synchronized (updateLock)
		{
			Recording rec = (Recording) recordingsForProcessing.get (0);
			// Recording that was added to locally monitored channel
			if (!isCallObserved ())
			{
				if (rec.isMonitored ())
				{
					int idx = getRecordingIdx (activeCalls, rec);
					if (idx >= 0)
					{
						observedCall = rec;
						activeCalls.remove (idx);
						// The call moves from row idx to row 0 and the rows before it shift down by one;
						// the row count stays the same.
						fireTableRowsUpdated (0, idx);
					}
					else
					{
						logger.info ("Can not update list for monitoring, got idx=" + idx);
					}
				}
			}
			else
			{
				if (observedCall.isSameAs (rec) && !rec.isMonitored ())
				{
					// Insert at the position given by the comparator order
					int idx = upperBound (activeCalls, rec);
					activeCalls.add (idx, rec);
					observedCall = null;
					// The call moves from row 0 back to row idx; the rows before it shift up by one.
					fireTableRowsUpdated (0, idx);
				}
			}
			// Dequeued on every path so the next handler reads its own event.
			recordingsForProcessing.remove (0);
		}
	}

	/**
	 * Recorder Event submitted to processing queue and posted to EDT
	 * 
	 * @see com.talnetix.dom.recorder.RecorderListener#recordingStarted(com.talnetix.app.bom.Recording)
	 */
	public void recordingStarted (final Recording rec)
	{
		// Add for processing
		recordingsForProcessing.add (rec);
		// The event is queued before posting so that the runnable finds it.
		SwingUtilities.invokeLater (new Runnable ()
		{
			public void run ()
			{
				doRecordingStarted ();
			}
		});
	}

	/**
	 * Recorder Event submitted to processing queue and posted to EDT
	 * 
	 * @see com.talnetix.dom.recorder.RecorderListener#recordingUpdated(com.talnetix.app.bom.Recording)
	 */
	public void recordingUpdated (final Recording rec)
	{
		// Add for processing
		recordingsForProcessing.add (rec);
		SwingUtilities.invokeLater (new Runnable ()
		{
			public void run ()
			{
				doRecordingUpdated ();
			}
		});
	}

	/**
	 * Recorder Event submitted to processing queue and posted to EDT
	 * 
	 * @see com.talnetix.dom.recorder.RecorderListener#recordingEnded(com.talnetix.app.bom.Recording)
	 */
	public void recordingEnded (final Recording rec)
	{
		// Add for processing
		recordingsForProcessing.add (rec);
		SwingUtilities.invokeLater (new Runnable ()
		{
			public void run ()
			{
				doRecordingEnded ();
			}
		});
	}

	/**
	 * @see com.talnetix.dom.recorder.RecorderListener#startRecordCodeForExtension(java.lang.String)
	 */
	public void startRecordCodeForExtension (String extension)
	{
	}

	/**
	 * @see com.talnetix.dom.recorder.RecorderListener#stopRecordCodeForExtension(java.lang.String)
	 */
	public void stopRecordCodeForExtension (String extension)
	{
	}

	/**
	 * @see com.talnetix.dom.recorder.RecorderListener#recordingStored(com.talnetix.app.bom.Recording)
	 */
	@Override
	public void recordingStored (Recording rec)
	{
	}

	public boolean isCallObserved ()
	{
		return (observedCall != null);
	}

	public int getObservedCallRow ()
	{
		return 0;
	}

	/*
	 * Private implementation
	 */
	private int maxActiveRows ()
	{
		ChannelConfiguration cc = EmbeddedDB.getInstance ().getChannelConfiguration ();
		return cc.getChannelCount ();
	}

	private int getRecordingIdx (List callsList, Recording aRec)
	{
		// The binary search matches only on comparator order; a hit on another channel is
		// rejected. The list must be sorted by the same comparator.
		int idx = Collections.binarySearch (callsList, aRec, new RecordingReverseTimeComparator ());
		if (idx >= 0)
		{
			Recording idxRec = (Recording) activeCalls.get (idx);
			if (idxRec.getChannelNumber () != aRec.getChannelNumber ())
			{
				idx = -1;
			}
		}
		else if (logger.isDebugEnabled ())
		{
			logger.debug ("Binary search got wrong idx=" + idx);
		}

		// Fall back to a linear scan from the end, matching start time and channel
		if (idx < 0)
		{
			// Falls back to matching start time and channel exactly, scanning from the end of the
			// list. Returns -1 when nothing matches.
			idx = callsList.size () - 1;
			ListIterator itr = callsList.listIterator (callsList.size ());
			while (itr.hasPrevious ())
			{
				Recording lRec = (Recording) itr.previous ();
				if (lRec.getStartDateTime ().getTime () == aRec.getStartDateTime ().getTime ())
				{
					if (lRec.getChannelNumber () == aRec.getChannelNumber ())
					{
						return idx;
					}
				}
				idx--;
			}
		}

		return idx;
	}

	/*
	 * Index of the key if found in the sorted list, otherwise its insertion point (-(idx+1) of the binary search result).
	 */
	private int upperBound (List callsList, Recording aRec)
	{
		int idx = Collections.binarySearch (callsList, aRec, new RecordingReverseTimeComparator ());
		// Turns a miss into the insertion point that keeps the list sorted. For example, a result
		// of -3 gives index 2.
		return (idx >= 0 ? idx : -(idx + 1));
	}

	private void dumpActiveCalls ()
	{
		StringBuffer sb = new StringBuffer ();
		if (isCallObserved ())
		{
			sb.append ("\nM->" + observedCall.getChannelNumber () + " | " + observedCall.getStartDateTime ().getTime ());
		}
		ListIterator itr = activeCalls.listIterator ();
		while (itr.hasNext ())
		{
			Recording lRec = (Recording) itr.next ();
			sb.append ("\nA->" + lRec.getChannelNumber () + " | " + lRec.getStartDateTime ().getTime ());
		}

		logger.debug (sb.toString ());
	}

	private static Logger	logger	= LoggerFactory.getLogger ("com.talnetix.app.embeddedui.common.table");

}
