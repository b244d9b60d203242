package com.talnetix.app.supervisor;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.SplashWindow;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Main supervisor application frame.  This class defines the 
 * complete layout and structure for the GUI.
 * 
 */

public class ApplicationFrame extends JFrame {

	/** Default serialization ID */
	private static final long serialVersionUID = -1916462007260860588L;

	/** Controller for the application */
	private ApplicationController appController = null;
	
	/** The application's menu bar attached to this frame */
	private MenuBar menuBar = null;
	
	/** Channel control tab container */
	private ChannelControlTabs channelControlTabs = null;

	/** The notes area used at the bottom of the window */
	private NotesArea notesArea = null;

	/** The status bar at the bottom of the tool window */
	private StatusBar statusBar = null;
	
	/**
	 * This method initializes the main frame.
	 * 
	 * @param secureMode  Is supervisor running in secure mode
	 */
	private void initialize(boolean secureMode) {
		if (secureMode)
			this.setUndecorated(true);
		else
			this.setTitle(Messages.getString("SupervisorFrame.Title")); //$NON-NLS-1$
	    // Default size 720 by 500; set before the controller is built so dialogs shown during
	    // login are placed against a sized frame.
	    this.setSize(new Dimension(720, 500));
	    
	    // Create the application control object (which will
	    // perform user authorization).
	    appController = new ApplicationController(this, secureMode);
	    
	    // Create the GUI elements for the application window
	    menuBar = new MenuBar(appController);
	    // The controller must exist first: building it logs the user in and connects TRs, and
	    // these elements take it as a source.
	    channelControlTabs = new ChannelControlTabs(appController);
	    notesArea = new NotesArea();
	    statusBar = new StatusBar();
	    
	    // Install each element
	    if (!secureMode)
	    	this.setJMenuBar(menuBar);
	    JPanel southPanel = new JPanel();
	    southPanel.setLayout(new BorderLayout());
	    // The notes area fills the bottom panel, with the status bar pinned below it.
	    southPanel.add("Center", notesArea); //$NON-NLS-1$
	    southPanel.add("South", statusBar); //$NON-NLS-1$
	    southPanel.validate();
	    JPanel mainPanel = new JPanel();
	    mainPanel.setLayout(new BorderLayout());
	    // Do we need to add a border for secure mode?
	    if (secureMode)
	    	mainPanel.setBorder(BorderFactory.createLineBorder(
	    			new Color(255,255,180), 3));
	    mainPanel.add("Center", channelControlTabs); //$NON-NLS-1$
	    mainPanel.add("South", southPanel); //$NON-NLS-1$
	    mainPanel.validate();
        this.setContentPane(mainPanel);
	    this.validate();
	}
    
    /**
     * Override the processWindowEvent method in order to provide support
     * for graceful closure of the frame (through specification of a WINDOW_CLOSING
     * handler).
     *
     * @param e The event being processed.
     */
    protected void processWindowEvent(WindowEvent e) {
        // Closing is always routed to the controller, which may cancel it; the default close
        // handling never runs for this event.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) 
        	appController.exitApplication();
        else
        	super.processWindowEvent(e);
    }

	/**
	 * Creates a new frame to support the application.
	 *
	 * @param	secureMode is this application run in secure mode
	 */
	public ApplicationFrame(boolean secureMode) {
	    // The splash stays up during initialize, which covers login and TR connection, and is
	    // removed afterwards.
	    SplashWindow splashScreen = null;
	    if (!secureMode)
	    	splashScreen = new SplashWindow(ImageLoader.getIcon("TRVRCopyrightLogo-300x200.png"), this); //$NON-NLS-1$
		// Initialize the application
		initialize(secureMode);
		if (splashScreen != null) {
			splashScreen.setVisible(false);
			splashScreen.dispose();
		}
	}

	/**
	 * Provide a convenience method for accessing the status bar.
	 * 
	 * @return	The display from the status bar
	 */
	public StatusBar getStatusBar() {
		return statusBar;
	}
	
	/**
	 * Channel control tab container so client modules can add
	 * new tabs for their functionality
	 * 
	 * @return	Child channel tab container for the main application frame
	 */
	public ChannelControlTabs getChannelControlTabs() {
		return channelControlTabs;
	}

	/**
	 * Provide universal access to the notes area.
	 * 
	 * @return	Notes area within this application's frame
	 */
	public NotesArea getNotesArea() {
		return notesArea;
	}
}
