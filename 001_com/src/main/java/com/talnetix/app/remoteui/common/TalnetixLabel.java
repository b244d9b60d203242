/*
 * Centered label that turns white and opaque while the mouse is over it and restores its earlier
 * background when the mouse leaves.
 */
package com.talnetix.app.remoteui.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TalnetixLabel extends JLabel implements MouseListener {
	Border lineBorder;
	Border emptyBorder;
	private Color defaultColor;
	public TalnetixLabel() {
		this(null, "");
	}
	
	public TalnetixLabel(ImageIcon img) {
		this(img, "");
	}

	public TalnetixLabel(ImageIcon img, String tip) {
		super("", SwingConstants.CENTER);
		emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		lineBorder = BorderFactory.createLineBorder(new Color(0, 0, 160), 1);
		setIcon(img);
		setToolTipText(tip);
		addMouseListener(this);
		setFont(new Font("Dialog", Font.BOLD, 11));
		validate();
	}

	public void mouseEntered(MouseEvent me) {
		// Saved on each entry so mouseExited can put it back; an exit without a prior entry would
		// set a null background.
		defaultColor = getBackground();
		setBackground(Color.white);
		setOpaque(true);
	}

	public void mouseExited(MouseEvent me) {
		setOpaque(false);
		setBackground(defaultColor);
		// Clears any border on exit, whatever border was set before.
		setBorder(null);
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseClicked(MouseEvent me) {
	}
}
