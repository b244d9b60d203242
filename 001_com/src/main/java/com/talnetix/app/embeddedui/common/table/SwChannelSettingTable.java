package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Table of the analog channel settings.
 * Arabic locales get 25-pixel rows and header, and column auto-resize is turned off.
 */
public class SwChannelSettingTable extends SwTable
{
	private static final long	serialVersionUID	= 5206420871349985519L;

	public SwChannelSettingTable ()
	{
		if (LanguageBundle.getInstance ().isArabicGregorian () || LanguageBundle.getInstance ().isArabicIslamic ())
		{
			setRowHeight (25);
			setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
			getTableHeader ().setPreferredSize (new Dimension (0, 25));
		}
	}
}
