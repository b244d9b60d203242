package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

public class SwRtpStreamServiceTable extends SwTable {

	private static final long serialVersionUID = 165281162473671330L;

	/**
	 * Arabic layouts get taller rows and a 25 pixel header; other languages keep the base
	 * defaults.
	 */
	public SwRtpStreamServiceTable() {	
		// if Arabic language apply special design
		if (LanguageBundle.getInstance().isArabicGregorian() || LanguageBundle.getInstance().isArabicIslamic()) {
			// set table row height
			setRowHeight(25);
			setAutoResizeMode(AUTO_RESIZE_OFF);
			// set table header height
			getTableHeader().setPreferredSize(new Dimension(0,25));
		}
	}
    
}
