/*
 * Shows the descriptions of the first two profiles in two labels separated by a bar, in green when
 * a profile is active and in red otherwise. setStatus resets both labels first, so a label with no
 * matching profile shows "..." in red.
 */
package com.talnetix.app.supervisor;

import com.talnetix.app.remoteui.settings.TRProfile;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar extends JPanel {

	private JLabel lblPrimary;
	private JLabel lblSecondary;


	private void initialize() {

		this.lblPrimary = new JLabel();
		this.lblSecondary = new JLabel();

		this.resetStatus();
		
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(this.lblPrimary);
		this.add(new JLabel(" | "));
		this.add(this.lblSecondary);

		this.validate();

	}


	/**
	 * Used by both initialize and setStatus to show the red "..." placeholder state.
	 */
	private void resetStatus() {

		this.lblPrimary.setText("...");
		this.lblPrimary.setBackground(Color.white);
		this.lblPrimary.setForeground(Color.red);

		this.lblSecondary.setText("...");
		this.lblSecondary.setBackground(Color.white);
		this.lblSecondary.setForeground(Color.red);

	}


	public StatusBar() {

		this.initialize();

	}


	public void setStatus(TRProfile[] trProfiles) {

		this.resetStatus();

		// Profiles beyond the second are not shown. An empty array leaves both labels in their
		// reset state.
		if( trProfiles.length >= 1 ) {
			this.lblPrimary.setText(trProfiles[0].getDescription());
			this.lblPrimary.setBackground(Color.white);
			if( trProfiles[0].isActive() )
				this.lblPrimary.setForeground(new Color(0, 150, 0));
			else
				this.lblPrimary.setForeground(Color.red);
		}

		if( trProfiles.length >= 2 ) {
			this.lblSecondary.setText(trProfiles[1].getDescription());
			this.lblSecondary.setBackground(Color.white);
			if( trProfiles[1].isActive() )
				this.lblSecondary.setForeground(new Color(0, 150, 0));
			else
				this.lblSecondary.setForeground(Color.red);
		}

	}






}	// end class StatusBar
