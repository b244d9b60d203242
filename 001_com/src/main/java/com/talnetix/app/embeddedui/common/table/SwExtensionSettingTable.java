/*
 * Table that, under either Arabic language check, sets rows and header to 25 pixels high and turns
 * off column auto-resizing; other languages keep SwTable's defaults.
 */
package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

import javax.swing.JTable;

public class SwExtensionSettingTable extends SwTable
{
	private static final long	serialVersionUID	= 6368147261458565818L;

	public SwExtensionSettingTable ()
	{
		if (LanguageBundle.getInstance ().isArabicGregorian () || LanguageBundle.getInstance ().isArabicIslamic ())
		{
			setRowHeight (25);
			setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
			getTableHeader ().setPreferredSize (new Dimension (0, 25));
		}
	}

}
