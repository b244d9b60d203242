package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertFalse;

import com.talnetix.app.embeddedui.log.LogView;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

import org.junit.Test;

/**
 * The Log screen's table of live calls and its once-a-second refresh.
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
}
