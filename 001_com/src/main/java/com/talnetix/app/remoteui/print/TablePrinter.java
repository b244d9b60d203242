/*
 * Prints a JTable through Swing's built-in table printing, with the title as the page header and a
 * page number in the footer, and shows a dialog instead of failing when printing fails.
 */
package com.talnetix.app.remoteui.print;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.tech.util.StringUtils;

import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * This class is used to call the printing facility of JTable
 */
public class TablePrinter
{
	int m_maxNumPage = 999;

	int fontSize = 9;

	String m_title;

	JTable m_table;

	public TablePrinter (JTable table, String title)
	{
		m_table = table;
		m_title = title;
	}
   
	public void setFontSize(int size)
	{
		this.fontSize = size;
	}
	
	public void printData()
	{
	    try {
            // FIT_WIDTH shrinks the table so every column fits the page width. The title is read
            // as a MessageFormat pattern for the header, and the {0} in the footer becomes the
            // page number.
            m_table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(m_title), new MessageFormat("Page - {0}"));
        } catch (PrinterException e1) {
            // A PrinterException is shown in an error dialog over the main frame with its message
            // inserted, and is not rethrown.
            JOptionPane.showMessageDialog(BaseFrame.getFrame(), StringUtils.printf(Messages.getString("TablePrinter.CannotPrint"), e1.getMessage()), Messages.getString("TablePrinter.PrintingFailed"), JOptionPane.ERROR_MESSAGE);
        }
	}
}
