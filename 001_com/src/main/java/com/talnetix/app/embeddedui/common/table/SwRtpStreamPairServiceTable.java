package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

public class SwRtpStreamPairServiceTable extends SwTable {

	private static final long serialVersionUID = -1757484122161396503L;

	/**
	 * Arabic layouts get taller rows and a 25 pixel header; other languages keep the base
	 * defaults.
	 */
	public SwRtpStreamPairServiceTable() {	
		// if Arabic language apply special design
		if (LanguageBundle.getInstance().isArabicGregorian() || LanguageBundle.getInstance().isArabicIslamic()) {
			// set table row height
			setRowHeight(25);
			// Repeats the base class setting; the base constructor already turns auto-resize off
			// for every language.
			setAutoResizeMode(AUTO_RESIZE_OFF);
			// set table header height
			getTableHeader().setPreferredSize(new Dimension(0,25));
		}
	}
    
}
