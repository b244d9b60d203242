package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Table of call recordings, used by the log and search screens.
 * Arabic locales get 25-pixel rows and header, and column auto-resize is turned off.
 */
public class SwCallListTable extends SwTable
{
	private static final long	serialVersionUID	= -3315068861718286025L;

	public SwCallListTable ()
	{
		if (LanguageBundle.getInstance ().isArabicGregorian () || LanguageBundle.getInstance ().isArabicIslamic ())
		{
			setRowHeight (25);
			setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
			getTableHeader ().setPreferredSize (new Dimension (0, 25));
		}
	}
}
