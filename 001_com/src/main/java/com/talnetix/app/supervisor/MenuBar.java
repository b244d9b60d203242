/*
 * Builds the supervisor's menu bar with a File menu and a Help menu, and sends each item's click
 * to the matching ApplicationController action. The constructor stores the controller before
 * calling initialize, because initialize reads the current user profile through it. One MenuBar
 * instance listens to every item and tells them apart by event source.
 */
package com.talnetix.app.supervisor;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MenuBar extends JMenuBar implements ActionListener {


	/**
	 * The items are kept as fields so actionPerformed can compare the event source against each
	 * item by identity.
	 */
	private JMenuItem	jmiUsers = null;
	private JMenuItem	jmiUserPreferences = null;
	private JMenuItem	jmiAdvanced = null;
	private JMenuItem	jmiExit = null;
	private JMenuItem	jmiAbout = null;
	private JMenuItem	jmiWebFAQ = null;
	private JMenuItem	jmiWebsite = null;

	private ApplicationController appController;


	private void initialize() {

		UserProfile up = appController.getCurrentUserProfile();

		// File Menu
		this.jmiUsers = new JMenuItem(Messages.getString("SupervisorMenuBar.Users"));
		this.jmiUsers.addActionListener(this);

		this.jmiUserPreferences = new JMenuItem(Messages.getString("SupervisorMenuBar.User_Preferences"));
		this.jmiUserPreferences.addActionListener(this);

		this.jmiAdvanced = new JMenuItem(Messages.getString("SupervisorMenuBar.Advanced"));
		this.jmiAdvanced.addActionListener(this);

		this.jmiExit = new JMenuItem(Messages.getString("SupervisorMenuBar.Exit"));
		this.jmiExit.addActionListener(this);

		JMenu menuFile = new JMenu(Messages.getString("SupervisorMenuBar.File"));

		// The Users item is created and wired for everyone, but it is only added to the menu for
		// admin profiles, so a non-admin user never sees it.
		if( up.isAdminUser() ) {	// not for users
			menuFile.add(jmiUsers);
		}
		menuFile.add(jmiUserPreferences);
		menuFile.addSeparator();
		menuFile.add(jmiAdvanced);
		menuFile.addSeparator();
		menuFile.add(jmiExit);

		// Help Menu
		this.jmiAbout = new JMenuItem(Messages.getString("SupervisorMenuBar.About"));
		this.jmiAbout.addActionListener(this);

		this.jmiWebFAQ = new JMenuItem(Messages.getString("SupervisorMenuBar.WebFAQ"));
		this.jmiWebFAQ.addActionListener(this);

		this.jmiWebsite = new JMenuItem(Messages.getString("SupervisorMenuBar.Website"));
		this.jmiWebsite.addActionListener(this);

		JMenu menuHelp = new JMenu(Messages.getString("SupervisorMenuBar.Help"));

		menuHelp.add(jmiWebsite);
		menuHelp.add(jmiWebFAQ);
		menuHelp.addSeparator();
		menuHelp.add(jmiAbout);

		// Assemble
		this.add(menuFile);
		this.add(menuHelp);

	}




	/**
	 * The controller must be assigned before initialize runs, because initialize asks it for the
	 * current user profile.
	 */
	public MenuBar(ApplicationController appController) {
		this.appController = appController;
		initialize();
	}



	@Override
	public void actionPerformed(ActionEvent e) {

		// Each item maps to one controller call. A source can equal at most one item, so at most
		// one call runs per click, and events whose source is not a JMenuItem are ignored.
		if( e.getSource() instanceof JMenuItem ) {

			if( e.getSource() == this.jmiUsers ) {
				this.appController.configureUsers();
			} 
			if( e.getSource() == this.jmiUserPreferences ) {
				this.appController.configureUserPreferences();
			}
			if( e.getSource() == this.jmiAdvanced ) {
				this.appController.configureAdvanced();
			}
			else if( e.getSource() == this.jmiExit ) {
				this.appController.exitApplication();
			}
			else if( e.getSource() == this.jmiAbout ) {
				this.appController.aboutApplication();	
			}
			else if( e.getSource() == this.jmiWebsite ) {
				this.appController.showWebsite();
			}
			else if( e.getSource() == this.jmiWebFAQ ) {
				this.appController.showWebFAQ();
			}

		}

	}





}	// end class MenuBar
