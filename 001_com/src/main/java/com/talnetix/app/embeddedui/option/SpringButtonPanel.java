/*
 * Builds the options menu panel: twelve icon buttons in a 4 by 3 grid above a bold, four-row help
 * area. makeButton gives each button a padded label, an icon from the images directory and a focus
 * handler. That handler writes the button's help text into the shared help area, so the text
 * follows the focused button. When the language bundle reads right to left, the panel, the grid,
 * each button and the help area are all mirrored.
 */
package com.talnetix.app.embeddedui.option;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwTextArea;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SpringButtonPanel extends JPanel {

	private static final long serialVersionUID = 6622938641034306933L;

	/**
	 * Package-private so OptionView, in the same package, can return them directly; each is
	 * assigned once in the constructor.
	 */
	SwButton btnGeneral;
	SwButton btnNetwork;
	SwButton btnRemote;
	SwButton btnLicense;
	SwButton btnExtension;
	SwButton btnAnalogue;
	SwButton btnIsdn;
	SwButton btnVoip;
	SwButton btnCall;
	SwButton btnArchive;
	SwButton btnMaintenance;
	SwButton btnShutDown;
	/**
	 * Shared by all buttons made by makeButton; it stays empty until a button first gains focus.
	 */
	private SwTextArea txtHelp;

	/**
	 * These are field initialisers, so they are loaded before the constructor body passes them to
	 * makeButton.
	 */
	private String helpGeneral = Messages.getString(
			"SpringButtonPanel.This_option_allows_the_user_to_change_the_date_&_time,_modify_passwords,_and_change_the_language_settings_1");
	private String helpNetwork = Messages.getString(
			"SpringButtonPanel.This_option_allows_the_user_modify_network_configuration_information_such_as_IPAddress,_Netmask_etc_13");
	private String helpRemote = Messages
			.getString("SpringButtonPanel.This_option_allows_the_user_to_modify_remote_manager_settings");
	private String helpLicense = Messages
			.getString("SpringButtonPanel.This_option_allows_the_user_to_modify_license_settings");
	private String helpExtension = Messages
			.getString("SpringButtonPanel.This_option_allows_the_user_to_modify_extension_settings");
	private String helpAnalogue = Messages
			.getString("SpringButtonPanel.This_option_allows_the_user_to_modify_ANALOGUE_settings");
	private String helpIsdn = Messages.getString("SpringButtonPanel.This_option_allows_the_user_to_modify_ISDN_settings");
	private String helpVoip = Messages.getString("SpringButtonPanel.This_option_allows_the_user_to_modify_VoIP_settings");
	private String helpCall = Messages.getString(
			"SpringButtonPanel.This_option_allows_the_user_to_modify_call_settings_such_as_the_minimum_and_maximum_length_of_call,_and_time_ranges_when_the_recorder_should_be_active_10");
	private String helpArchive = Messages.getString(
			"SpringButtonPanel.This_option_allows_the_user_to_modify_automatic_archiving_settings_etc_7");
	private String helpMaintenance = Messages.getString(
			"SpringButtonPanel.This_option_allows_the_user_to_view_system_information_and_perform_maintenance_operations_such_as_rebuilding_the_database_etc_16");
	private String helpShutDown = Messages
			.getString("SpringButtonPanel.This_option_allows_the_user_to_shutdown_the_recorder_19");

	public SpringButtonPanel() {

		btnGeneral = makeButton(Messages.getString("SpringButtonPanel.General_Settings_2"), "timedate.gif", helpGeneral);
		btnNetwork = makeButton(Messages.getString("SpringButtonPanel.Network_14"), "network.gif", helpNetwork);
		btnRemote = makeButton(Messages.getString("SpringButtonPanel.Remote_Manager_Settings"), "remote.gif", helpRemote);
		btnLicense = makeButton(Messages.getString("SpringButtonPanel.License_Settings"), "keys.gif", helpLicense);
		btnExtension = makeButton(Messages.getString("SpringButtonPanel.Extension_Settings"), "extension.gif", helpExtension);
		btnAnalogue = makeButton(Messages.getString("SpringButtonPanel.Analogue_Settings"), "analogue.gif", helpAnalogue);
		btnIsdn = makeButton(Messages.getString("SpringButtonPanel.ISDN_Settings"), "isdn.gif", helpIsdn);
		btnVoip = makeButton(Messages.getString("SpringButtonPanel.VoIP_Settings"), "voip.gif", helpVoip);
		btnCall = makeButton(Messages.getString("SpringButtonPanel.Call_Settings_11"), "phone.gif", helpCall);
		btnArchive = makeButton(Messages.getString("SpringButtonPanel.Archive_8"), "cddrive2.gif", helpArchive);
		btnMaintenance = makeButton(Messages.getString("SpringButtonPanel.Maintenance_17"), "maintenance.gif",
				helpMaintenance);
		btnShutDown = makeButton(Messages.getString("SpringButtonPanel.System_Shutdown__20"), "shutdown3.gif", helpShutDown);

		// Creating this after the buttons works because their focus handlers read txtHelp only
		// when focus arrives, not when they are built.
		txtHelp = LabelGenerator.createJTextArea("", this.getBackground());
		txtHelp.setRows(4);
		txtHelp.setBorder(BorderFactory.createLoweredBevelBorder());
		txtHelp.setFont(txtHelp.getFont().deriveFont(Font.BOLD));

		// Each component is flipped separately, because setComponentOrientation on this panel
		// alone does not pass down to its children.
		if (LanguageBundle.getInstance().isRightToLeft()) {
			setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnGeneral.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnNetwork.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnRemote.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnLicense.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnExtension.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnAnalogue.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnIsdn.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnVoip.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnCall.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnArchive.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnMaintenance.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			btnShutDown.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			txtHelp.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		// Add components

		this.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		// The grid in CENTER takes the spare space, while the help area in SOUTH keeps its
		// preferred height.
		this.setLayout(new BorderLayout(10, 10));

		// Layout comprising of buttons

		JPanel buttonPannel = new JPanel();
		buttonPannel.setBorder(BorderFactory.createEmptyBorder(0, 0, 60, 0));
		// 4 rows by 3 columns with 10 pixel gaps holds the twelve buttons; the 60 pixel bottom
		// border separates them from the help text.
		buttonPannel.setLayout(new GridLayout(4, 3, 10, 10));

		// GridLayout fills cells in the container's orientation, so each row fills from the right.
		if (LanguageBundle.getInstance().isRightToLeft()) {
			buttonPannel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		buttonPannel.add(btnGeneral);
		buttonPannel.add(btnLicense);
		buttonPannel.add(btnArchive);
		buttonPannel.add(btnCall);
		buttonPannel.add(btnAnalogue);
		buttonPannel.add(btnMaintenance);
		buttonPannel.add(btnNetwork);
		buttonPannel.add(btnIsdn);
		buttonPannel.add(btnRemote);
		buttonPannel.add(btnExtension);
		buttonPannel.add(btnVoip);
		buttonPannel.add(btnShutDown);

		this.add(buttonPannel, BorderLayout.CENTER);

		// Help for the selected button.

		this.add(txtHelp, BorderLayout.SOUTH);

	}

	/**
	 * helpText is captured by the anonymous subclass; on focus gain it raises the button's bevel
	 * border and shows that text in txtHelp.
	 */
	protected SwButton makeButton(String name, String iconFileName, String helpText) {

		final String finalHelpText = helpText;

		// 18 is the width for all

		String paddedName = StringUtils.pad(name, 18);

		SwButton button = new SwButton(paddedName) {
			@Override
			public void focusGained(FocusEvent e) {
				this.setBorder(BorderFactory.createRaisedBevelBorder());
				SpringButtonPanel.this.txtHelp.setText(finalHelpText);
			}
		};

		// The path is relative, so images resolves against the process working directory;
		// File.separator gives the platform's separator.
		button.setIcon(new ImageIcon("images" + File.separator + iconFileName));
		button.setHorizontalAlignment(SwingConstants.LEFT);

		return button;
	}

	/**
	 * Builds a blank placeholder with the same padded width and an empty border. It has no focus
	 * override, so it never changes the help text.
	 */
	protected SwButton makeEmptyButton() {

		// 18 is the width for all

		String paddedName = StringUtils.pad("                ", 18);
		SwButton button = new SwButton(paddedName);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setIcon(new ImageIcon("images" + File.separator + "empty.gif"));
		button.setHorizontalAlignment(SwingConstants.LEFT);

		return button;
	}

}
