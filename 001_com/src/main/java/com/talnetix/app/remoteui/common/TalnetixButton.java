/*
 * Flat button that paints its border and a white opaque background only while the mouse is over
 * it, and carries an isValueSet flag that subclasses such as TalnetixDateButton set when they hold
 * a value.
 */
package com.talnetix.app.remoteui.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class TalnetixButton extends JButton implements MouseListener  {
	protected boolean isValueSet;

	public TalnetixButton(){
		this(null, "");
	}
	
	public TalnetixButton(ImageIcon img){
		this(img, null);
	}
	
	public TalnetixButton(ImageIcon img, String tip) {
		super();
		setIcon(img);
		setToolTipText(tip);
		setBorderPainted(false);
		addMouseListener(this);
		setFont(new Font("Dialog", Font.BOLD, 11));
		validate();
	}

	public void mouseEntered(MouseEvent me) {
		setBackground(Color.white);
		setBorderPainted(true);
		setOpaque(true);
	}

	/**
	 * Leaving drops opacity and border but keeps the white background, which shows again on the
	 * next entry.
	 */
	public void mouseExited(MouseEvent me) {
		setOpaque(false);
		setBorderPainted(false);
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseClicked(MouseEvent me) {
	}
	
	public void setValueSet(boolean s){
		isValueSet = s;
	}
	
	public boolean isValueSet(){
		return isValueSet;
	}
	
}
