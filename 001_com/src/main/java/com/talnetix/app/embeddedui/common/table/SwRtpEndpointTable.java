/*
 * Table that switches to 25-pixel row and header heights and disables auto-resizing when the
 * language bundle reports either Arabic setting.
 */
package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

import javax.swing.JTable;

public class SwRtpEndpointTable extends SwTable
{
	private static final long	serialVersionUID	= -2454088964729413847L;

	public SwRtpEndpointTable ()
	{
		if (LanguageBundle.getInstance ().isArabicGregorian () || LanguageBundle.getInstance ().isArabicIslamic ())
		{
			setRowHeight (25);
			setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
			getTableHeader ().setPreferredSize (new Dimension (0, 25));
		}
	}
}
