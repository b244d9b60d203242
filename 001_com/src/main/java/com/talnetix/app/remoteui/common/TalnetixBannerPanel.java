package com.talnetix.app.remoteui.common;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The right side of a main tab: a heading banner (icon and title) over the tab's content.
 */
public class TalnetixBannerPanel extends JPanel
{
	public TalnetixBannerPanel(String iconName, String heading, JComponent body)
	{
		setLayout(new BorderLayout());
		add(PanelFactory.getLabelPanel(iconName, heading), BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
	}
}
