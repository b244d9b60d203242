package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Table of the disks of the recorder.
 * Arabic locales get 25-pixel rows and header, and column auto-resize is turned off.
 */
public class SwDiskTable extends SwTable
{
	private static final long	serialVersionUID	= -8167034426391513602L;

	public SwDiskTable ()
	{
		if (LanguageBundle.getInstance ().isArabicGregorian () || LanguageBundle.getInstance ().isArabicIslamic ())
		{
			setRowHeight (25);
			setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
			getTableHeader ().setPreferredSize (new Dimension (0, 25));
		}
	}
}
