/*
 * Builds the tabbed pane of per-channel control panels from the controller's channel
 * configuration, with up to twelve panels on each tab. The constructor takes the controller from
 * the application controller and calls initilaize. initilaize can be called again to rebuild every
 * tab from scratch. channelControls holds the panels in configuration order, and the status for
 * each channel is read from the controller's status array at the same index.
 */
package com.talnetix.app.supervisor;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.TriggerType;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ChannelControlTabs extends JTabbedPane {

	/**
	 * Panels per tab: a tab is closed and added as soon as it holds this many.
	 */
	private static final int	MAX_CHANNELS	= 12;

	private ChannelControlController	channelControlController;

	private ChannelControlPanel channelControls[];

	public ChannelControlTabs(ApplicationController appController) {
		this.channelControlController = appController.getChannelControlController();
		this.channelControls = null;

		initilaize();

	}

	public void initilaize() {

		// Without a configuration, one placeholder tab titled "..." is shown. With a zero or
		// negative analog channel count, the pane stays empty and channelControls stays null.
		this.removeAll();
		this.channelControls = null;

		ChannelConfiguration channelConfiguration = this.channelControlController.getChannelConfiguration();
		if( channelConfiguration == null ) {

			JPanel aTabPane = new JPanel();
			aTabPane.setLayout(new FlowLayout());
			this.add("...", aTabPane);

			return;

		}

		int acCnt = channelConfiguration.getAnalogChannelCount();
		if( acCnt <= 0 ) {
			return;
		}

		ChannelStatus channelStatus[] = this.channelControlController.getChannelStatus();

		this.channelControls = new ChannelControlPanel[acCnt];

		List acsList = channelConfiguration.getAnalogChannelSettings();

		// (Re-)build tabpane
		JPanel aTabPane = new JPanel();
		aTabPane.setLayout(new FlowLayout());

		String tabTitle = null;
		int chIdx = 0;
		int ccCnt = 0;	// channel control count
		do {

			AnalogChannelSettings acs = (AnalogChannelSettings) acsList.get(chIdx);

			this.channelControls[chIdx] = new ChannelControlPanel(this.channelControlController,
																acs.getId(),
																acs.getExtension()
																);

			// Only manually triggered channels stay usable. For those, a status of 2 starts the
			// panel with its record control toggled.
			if( acs.getTrigger().getType() != TriggerType.MANUAL.getType() ) {

				this.channelControls[chIdx].disable();

			} else {

				switch (channelStatus[chIdx].getStatus()) {

				case 2:
					this.channelControls[chIdx].toggleRecordControl();
				break;

				default:
				break;

				}

			}

			aTabPane.add(this.channelControls[chIdx]);

			// Tab title runs from the first to the last channel id on the pane
			if( ccCnt == 0 ) {
				tabTitle = Integer.toString(acs.getId()) + " to ";
			}

			ccCnt++;
			// A tab is closed when it holds twelve panels or when the last channel is reached. For
			// 30 channels with ids 1 to 30, this gives the tabs "1 to 12", "13 to 24" and "25 to
			// 30".
			if( (ccCnt == ChannelControlTabs.MAX_CHANNELS) || (chIdx==(acsList.size()-1)) ) {

				tabTitle = tabTitle + Integer.toString(acs.getId());

				this.add(tabTitle, aTabPane);

				// A fresh panel is needed so the next group does not land on the tab that was just
				// added.
				aTabPane = new JPanel();
				aTabPane.setLayout(new FlowLayout());

				ccCnt = 0;
			}

			chIdx++;

		} while( chIdx < acsList.size() );

	}














}	// end class ChannelControlTabs
