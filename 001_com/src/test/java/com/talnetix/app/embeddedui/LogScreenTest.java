package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.embeddedui.common.table.SwRecentCallListModel;
import com.talnetix.app.embeddedui.log.LogView;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

/**
 * The Log screen's table of live calls: its once-a-second refresh and a call that becomes the
 * locally monitored one.
 */
public class LogScreenTest {

	@Test
	public void refreshChangesTheTableOnTheEventThread() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		LogView view = null;
		for (Component c : panel.getContentPane().getComponents()) {
			if (c instanceof LogView) {
				view = (LogView) c;
			}
		}
		final AtomicInteger changes = new AtomicInteger();
		final AtomicBoolean offEventThread = new AtomicBoolean();
		TableModelListener listener = e -> {
			if (!SwingUtilities.isEventDispatchThread()) {
				offEventThread.set(true);
			}
			changes.incrementAndGet();
		};
		view.getTable().getModel().addTableModelListener(listener);
		try {
			FrontPanel.until(() -> changes.get() >= 3);
		} finally {
			view.getTable().getModel().removeTableModelListener(listener);
		}
		assertFalse("table changed off the event thread", offEventThread.get());
	}

	@Test
	public void monitoringACallMovesItsRowWithATableEvent() throws Exception {
		FrontPanel.get();
		SwRecentCallListModel model = new SwRecentCallListModel();
		Recording older = new Recording((short) 0, new Date(1000000L));
		model.recordingStarted(older);
		model.recordingStarted(new Recording((short) 1, new Date(2000000L)));
		SwingUtilities.invokeAndWait(() -> { });
		final List<TableModelEvent> events = Collections.synchronizedList(new ArrayList<TableModelEvent>());
		model.addTableModelListener(events::add);

		// the older call, in row 1, becomes the monitored one and moves to row 0
		Recording monitored = new Recording(older);
		monitored.setMonitored(true);
		model.recordingUpdated(monitored);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue("monitored call in row 0", model.getRecording(0).isMonitored());
		boolean bothRows = false;
		for (TableModelEvent e : events) {
			bothRows |= e.getFirstRow() <= 0 && e.getLastRow() >= 1;
		}
		assertTrue("rows 0 and 1 reported changed", bothRows);
	}
}
