package com.talnetix.app.remoteui.common;

import javax.swing.JSplitPane;

/**
 * Left/right split pane of a main tab. The description is the tab title.
 */
public class TalnetixSplitPane extends JSplitPane
{
	private String description;

	public TalnetixSplitPane(String description)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.description = description;
		setOneTouchExpandable(true);
	}

	public String getDescription()
	{
		return description;
	}
}
