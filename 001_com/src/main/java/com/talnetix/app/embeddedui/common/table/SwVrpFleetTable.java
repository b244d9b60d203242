package com.talnetix.app.embeddedui.common.table;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.Dimension;

public class SwVrpFleetTable extends SwTable {
	
	private static final long serialVersionUID = 1482933113697851538L;

	/**
	 * Arabic layouts get taller rows and a 25 pixel header; other languages keep the base
	 * defaults.
	 */
	public SwVrpFleetTable() {	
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
