/*
 * Builds the event pane: a yellow list of log lines drawn by a level-aware renderer, and a bottom
 * row with three filter toggles and a refresh button, all reporting to the given LogControl.
 * setData replaces the whole list content, and the renderer picks each row's icon from the same
 * level markers that LogControl filters on.
 */
package com.talnetix.app.remoteui.log;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.TalnetixToggleButton;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class LogEventView extends JPanel
{

	/**
	 * Loaded once per class; imgOk and imgWarn are shared by the buttons and the row renderer.
	 */
	static final ImageIcon		imgFail			= ImageLoader.getIcon("fail.gif"); //$NON-NLS-1$
	static final ImageIcon		imgSmallFail	= ImageLoader.getIcon("small_fail.gif"); //$NON-NLS-1$
	static final ImageIcon		imgOk			= ImageLoader.getIcon("link.gif"); //$NON-NLS-1$
	static final ImageIcon		imgWarn			= ImageLoader.getIcon("warn.gif"); //$NON-NLS-1$
	static final ImageIcon		imgRefresh		= ImageLoader.getIcon("refresh.gif"); //$NON-NLS-1$
	static final ImageIcon		imgHiphen		= ImageLoader.getIcon("up.gif"); //$NON-NLS-1$

	/**
	 * Package-private so LogControl can match event sources against these buttons.
	 */
	TalnetixToggleButton					btnWarn;
	TalnetixToggleButton					btnOk;
	TalnetixToggleButton					btnFail;
	TalnetixButton						btnRefresh;
	JLabel								lblShow;

	/**
	 * Created with the field, before the constructor body configures it.
	 */
	private JList						lstEvents		= new JList();

	public LogEventView(LogControl control)
	{

		lstEvents.setBackground(new Color(255, 255, 188));
		lstEvents.setCellRenderer(new MyCellRenderer());

		// Buttons for warning, success , failure and refresh.
		btnWarn = new TalnetixToggleButton(imgWarn);
		btnWarn.setToolTipText(Messages.getString("LogEventView.Click_here_to_filter_out_warning_messages._7")); //$NON-NLS-1$
		btnOk = new TalnetixToggleButton(imgOk);
		btnOk.setToolTipText(Messages.getString("LogEventView.Click_here_to_filter_out_successful_messages._8")); //$NON-NLS-1$
		btnFail = new TalnetixToggleButton(imgFail);
		btnFail.setToolTipText(Messages.getString("LogEventView.Click_here_to_filter_out_failed_messages._9"));		 //$NON-NLS-1$
		btnRefresh = new TalnetixButton(imgRefresh);
		btnRefresh.setToolTipText(Messages.getString("LogEventView.Click_here_to_refresh_events_log._10")); //$NON-NLS-1$
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		p.add(btnOk);
		p.add(btnWarn);
		p.add(btnFail);
		p.add(btnRefresh);
		// All four buttons share one listener, which tells them apart by event source.
		btnOk.addActionListener(control);
		btnWarn.addActionListener(control);
		btnFail.addActionListener(control);
		btnRefresh.addActionListener(control);

		setLayout(new BorderLayout());
		add(p, BorderLayout.SOUTH);
		add(new JScrollPane(lstEvents), BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public void setData(Vector v)
	{
		lstEvents.setListData(v);
	}

	class MyCellRenderer extends JLabel implements ListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			String s = value.toString();
			setText(s);
			// Checks INFO, then ERROR, then WARN, and the first match wins, so a line containing
			// both " INFO " and " ERROR " gets the ok icon; lines with no marker get imgHiphen.
			if (s.indexOf(" INFO ") > 0) //$NON-NLS-1$
				setIcon(imgOk);
			else if (s.indexOf(" ERROR ") > 0) //$NON-NLS-1$
				setIcon(imgSmallFail);
			else if (s.indexOf(" WARN ") > 0) //$NON-NLS-1$
				setIcon(imgWarn);
			else
				setIcon(imgHiphen);

			if (isSelected)
			{
				setBackground(Color.black);
				setForeground(Color.white);
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// JLabel is not opaque by default, so without this the selection background would not
			// be painted.
			setOpaque(true);
			// The same label instance is reused for every row, so each property is reset on every
			// call.
			return this;
		}
	}

}
