package com.talnetix.app.remoteui.common.util;

import javax.swing.JFrame;

/**
 * Holds the application's main frame, the owner of dialogs and the window whose cursor shows
 * that the application is busy.
 */
public class BaseFrame
{
	private static JFrame frame;

	private BaseFrame()
	{
	}

	public static void setFrame(JFrame aFrame)
	{
		frame = aFrame;
	}

	/**
	 * @return the main frame, or null before it is set
	 */
	public static JFrame getFrame()
	{
		return frame;
	}
}
