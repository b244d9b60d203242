package com.talnetix.app.remoteui.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows how a Printable will print: every page is drawn on the default page format and the pages
 * are shown one below the other at their printed size (one pixel a point) in a window of their
 * own. The constructor builds and shows the window; it may be called from any thread.
 */
public class PrintPreview extends JDialog
{
	private Printable printable;

	public PrintPreview(JFrame owner, Printable printable, String title)
	{
		super(owner, title, false);
		this.printable = printable;

		if (SwingUtilities.isEventDispatchThread())
		{
			build();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						build();
					}
				});
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			catch (InvocationTargetException e)
			{
				throw new RuntimeException(e.getCause());
			}
		}
	}

	private void build()
	{
		JPanel pages = new JPanel();
		pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
		pages.setBackground(Color.gray);
		pages.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		try
		{
			PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
			// The page indexes must be asked for in order: a table printable lays its pages out
			// as it goes.
			for (int pageIndex = 0;; pageIndex++)
			{
				Image page = drawPage(pageFormat, pageIndex);
				if (page == null)
					break;
				JLabel lblPage = new JLabel(new ImageIcon(page));
				lblPage.setBorder(BorderFactory.createLineBorder(Color.black));
				lblPage.setAlignmentX(CENTER_ALIGNMENT);
				pages.add(lblPage);
				pages.add(Box.createVerticalStrut(10));
			}
		}
		catch (PrinterException e)
		{
			JOptionPane.showMessageDialog(getOwner(), e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		JScrollPane scroll = new JScrollPane(pages);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		setContentPane(scroll);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		Dimension size = getSize();
		setSize(Math.min(size.width + 20, 800), Math.min(size.height, 700));
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * @return the page drawn on white, or null after the last page
	 */
	private Image drawPage(PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		int width = (int) Math.ceil(pageFormat.getWidth());
		int height = (int) Math.ceil(pageFormat.getHeight());
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
			g.setColor(Color.black);
			if (printable.print(g, pageFormat, pageIndex) != Printable.PAGE_EXISTS)
				return null;
		}
		finally
		{
			g.dispose();
		}
		return image;
	}
}
