package com.talnetix.app.supervisor;

import com.talnetix.app.common.property.Messages;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.ProxySelector;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TRSupervisor {

	private static Logger logger =  Logger.getLogger("com.talnetix.app.supervisor");

	private ApplicationFrame appFrame;


	/**
	 * Reads the mode from the app bundle; if that fails the mode stays admin. Only "user", in any
	 * case, turns on secure mode.
	 */
	public TRSupervisor(String args[]) {

		Messages.setReplaceCD(true);

		// Get mode
		String mode = "admin";	// default mode
		try {

			ResourceBundle appProperties = ResourceBundle.getBundle("app");
			mode = appProperties.getString("mode");

		} catch(Exception e) {

			logger.warn("Problem getting mode: ", e);

		}
		logger.info("MODE: " + mode);

		boolean secureMode = mode.equalsIgnoreCase("user");

		this.appFrame = new ApplicationFrame(secureMode);

		// Get the current screen size, and Center the app on it
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = screenSize.width;
		int screenHight = screenSize.height;

		// The frame must already be sized in its constructor for centering to work. On a 1920 by
		// 1080 screen an 800 by 600 frame is placed at 560, 240.
		Dimension frameSize = this.appFrame.getSize();
		int x = (int) (screenWidth - frameSize.getWidth()) / 2;
		int y = (int) (screenHight - frameSize.getHeight()) / 2;

		this.appFrame.setLocation(x, y);
		this.appFrame.setResizable(false);

		this.appFrame.setVisible(true);

	}	// end TRSupervisor()


	/**
	 * Proxy and look and feel settings are made before any frame is created so every window uses
	 * them.
	 */
	public static void main(String[] args) {

		// Disable proxy settings
		ProxySelector.setDefault(null);

		try {

			// Load property configuration
			PropertyConfigurator.configure("log.properties");

			// Use the L&F of the current operating system
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			// Let the L&F decorate frames and dialogs
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);


			// And start
			new TRSupervisor(args);

		} catch(Exception e) {

			// Any failure during startup is logged and printed, and no window is shown.
			logger.error(e.getMessage(), e);
			e.printStackTrace();

		}

	}	// end main()






}	// end class TRSupervisor
