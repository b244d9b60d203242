package com.talnetix.app.embeddedui.common;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * Handles hiding the mouse pointer.
 * 
 */
public class CursorHandler {


	private static CursorHandler sInstance = new CursorHandler();


	/**
	 * The cursor is built from an image, so its look depends entirely on what images/nocursor.gif
	 * contains.
	 */
	private ImageIcon icon = new ImageIcon( "images/nocursor.gif" );
                                                                                                                            
	/**
	 * The hotspot is at 0,0. The cursor is built once and shared by every component passed to
	 * hideCursor.
	 */
	private Cursor cursor = Toolkit.getDefaultToolkit().createCustomCursor(
                icon.getImage(),
                new Point( 0, 0), "null cursor");

	private CursorHandler() {
   	}

	/**
	 * Sets the invisible cursor on the component argument
	 */
	public void hideCursor( Component aComp ) {
		aComp.setCursor( cursor );
	}

	/**
	 * Returns the singleton instance
	 */
	public static CursorHandler getInstance() {
		return sInstance;
	}

} // end of class CursorHandler
