package com.talnetix.app.embeddedui.common.table;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Scroll pane of the call tables, whose Up and Down arrow scrolling can be switched off, for
 * example while a call is monitored or played.
 */
public class SwScrollPane extends JScrollPane
{
	private static final long	serialVersionUID	= -1370429934573186342L;

	private Object				upArrowActionMapKey;
	private Object				downArrowActionMapKey;

	public SwScrollPane (Component view)
	{
		super (view);

		// remember the default up and down arrow actions, so they can be restored later
		upArrowActionMapKey = getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get (KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0));
		downArrowActionMapKey = getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get (KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 0));
	}

	/**
	 * Only the ancestor input map is changed, as in SwTable.
	 */
	public void enableArrowKeys (boolean enable)
	{
		if (enable)
		{
			getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0), upArrowActionMapKey);
			getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 0), downArrowActionMapKey);
		}
		else
		{
			getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0), "none");
			getInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 0), "none");
		}
	}
}
