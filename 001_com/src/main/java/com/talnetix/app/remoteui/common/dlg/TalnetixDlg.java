/*
 * Base class for the application's dialogs. It turns window open and close events into the
 * overridable onOpen and onClose hooks, and it centres the dialog over its parent when shown.
 * Every constructor calls init, so the hooks work in any subclass.
 */
package com.talnetix.app.remoteui.common.dlg;

import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class TalnetixDlg 
	extends JDialog
{
	private static final long serialVersionUID = 849060330608067929L;
	
	public TalnetixDlg()
	{
		super();
		init();
	}
	
	public TalnetixDlg(JDialog dlg)
	{
		super(dlg);
		init();
	}
	
	public TalnetixDlg(JFrame parent, boolean modal)
	{
		super(parent, modal);
		init();
	}
	
	
	public TalnetixDlg(JDialog dlg, boolean modal)
	{
		super(dlg, modal);
		init();
	}
	
	private void init()
	{
		// windowOpened is delivered only the first time the window becomes visible, so onOpen does
		// not repeat on later shows.
		addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent event)	{
					onOpen();
				}
				
				public void windowClosing(WindowEvent event) { 
					onClose();
				}
			});		
	}
	
	/**
	 * Override this to be notified of when the dialog is
	 * opened or closed
	 */
	protected void onOpen() {}
	protected void onClose() {} 
	
	/**
	 * Shows dialog, centered to the parent window
	 */
	
	public void show() 
	{
		Window parent = (Window)getParent();
	    Point loc;
	    
		try {
	        // getLocationOnScreen throws when the parent is not showing on screen; in that case
	        // the dialog is centred on the whole screen instead.
	        loc = parent.getLocationOnScreen();
	    } catch (IllegalComponentStateException e) {
	        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension s = getSize();
	        int x = d.width / 2 - s.width / 2;
	        int y = d.height / 2 - s.height / 2;
	        setLocation(x, y);
	        super.show();
	        return;
	    }
		Dimension parentDim = parent.getSize();
	    Dimension myDim = getSize();
	    // Centres over the parent: a parent at (100,100) sized 800x600 with a 380x180 dialog gives
	    // (100+210, 100+210) = (310,310).
	    loc.x += (parentDim.width - myDim.width) / 2;
	    loc.y += (parentDim.height - myDim.height) / 2;
	    if (loc.x < 0) {
	        loc.x = 0;
	    }
	    if (loc.y < 0) {
	        loc.y = 0;
	    }
	    Dimension screen = getToolkit().getScreenSize();
	    // The size is capped at the screen size, and then the dialog is moved left or up so its
	    // far edge stays on screen; on a 1024-wide screen, a 380-wide dialog at x=800 moves to
	    // x=644.
	    if (myDim.width > screen.width) {
	    	myDim.width = screen.width;
	    }
	    if (myDim.height > screen.height) {
	    	myDim.height = screen.height;
	    }
	    if (loc.x + myDim.width > screen.width) {
	        loc.x = screen.width - myDim.width;
	    }
	    if (loc.y + myDim.height > screen.height) {
	        loc.y = screen.height - myDim.height;
	    }
	    setBounds(loc.x, loc.y, myDim.width, myDim.height);
	    super.show(); 
	}
	
}
