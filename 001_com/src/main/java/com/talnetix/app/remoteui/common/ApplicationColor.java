package com.talnetix.app.remoteui.common;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours shared by the application's panels.
 */
public class ApplicationColor
{
	private ApplicationColor()
	{
	}

	/**
	 * The background of the search panels: the panel background of the look and feel in use.
	 */
	public static Color getBackground()
	{
		return UIManager.getColor("Panel.background");
	}
}
