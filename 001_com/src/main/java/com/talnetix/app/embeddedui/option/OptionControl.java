/*
 * Controls the options menu screen. It builds an OptionView of twelve buttons and registers them
 * in a TabSequence so the up and down keys move focus between them. The select key opens the
 * settings dialog of the focused button, or asks to confirm a shutdown. After construction and
 * after every handled key, updateEnabling rereads channel and license settings from EmbeddedDB to
 * enable or disable the Analogue, ISDN and VoIP buttons. Entering the screen suspends automatic
 * archiving until handleLeaveScreen lifts the suspension, so the two calls must come in pairs.
 */
package com.talnetix.app.embeddedui.option;

import com.talnetix.app.RecorderApp;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.TRLanEmbeddedControl;
import com.talnetix.app.embeddedui.common.BaseControl;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.dlg.AutomaticArchiveDlg;
import com.talnetix.app.embeddedui.common.dlg.CallSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.ChannelSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.ExtensionSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.GeneralSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.ISDNProviderSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.LicenseSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.MessageOKCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.NetworkSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.RemoteManagerSettingDlg;
import com.talnetix.app.embeddedui.common.dlg.SystemMaintenanceDlg;
import com.talnetix.app.embeddedui.common.dlg.VoipProviderSettingDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.archiver.AutoArchiver;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionControl extends BaseControl {

	private OptionView view;
	/**
	 * Focus order for the up and down keys; updateEnabling also calls tabDown on it to move focus
	 * off a button it is about to disable.
	 */
	private TabSequence tabSequence;

	public OptionControl(TRLanEmbeddedControl appControl) {

		super(appControl);
		logger.debug("Initialise option control.");

		String viewName = LanguageBundle.getInstance().getText("option_view");
		view = new OptionView(this, viewName);

		// SpringButtonPanel fills its 4 by 3 grid row by row: General, License, Archive / Call,
		// Analogue, Maintenance / Network, ISDN, Remote / Extension, VoIP, ShutDown. This order
		// therefore walks that grid column by column, so the first column gives General, Call,
		// Network, Extension.
		tabSequence = new TabSequence();
		tabSequence.add(view.getBtnGeneral());
		tabSequence.add(view.getBtnCall());
		tabSequence.add(view.getBtnNetwork());
		tabSequence.add(view.getBtnExtension());
		tabSequence.add(view.getBtnLicense());
		tabSequence.add(view.getBtnAnalogue());
		tabSequence.add(view.getBtnIsdn());
		tabSequence.add(view.getBtnVoip());
		tabSequence.add(view.getBtnArchive());
		tabSequence.add(view.getBtnMaintenance());
		tabSequence.add(view.getBtnRemote());
		tabSequence.add(view.getBtnShutDown());

		updateEnabling();

	}

	@Override
	public void handleTRKeyPress(TRKeyEvent e) {

		// Select acts only on the button that holds focus; if none of the twelve has it, nothing
		// opens.
		if (e.isSelectKey()) {
			if (view.getBtnGeneral().hasFocus()) {
				// Only the General and Archive dialogs are handed a settings object read fresh
				// from EmbeddedDB; the others receive just the frame.
				GeneralSettings set = EmbeddedDB.getInstance().getGeneralSettings();
				GeneralSettingDlg dlg = new GeneralSettingDlg(appControl.getFrame(), set);
				dlg.setVisible(true);
			} else if (view.getBtnLicense().hasFocus()) {
				LicenseSettingDlg dlg = new LicenseSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnExtension().hasFocus()) {
				ExtensionSettingDlg dlg = new ExtensionSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnAnalogue().hasFocus()) {
				ChannelSettingDlg dlg = new ChannelSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnIsdn().hasFocus()) {
				ISDNProviderSettingDlg dlg = new ISDNProviderSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnVoip().hasFocus()) {
				VoipProviderSettingDlg dlg = new VoipProviderSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnArchive().hasFocus()) {
				AutoArchiveSettings set = EmbeddedDB.getInstance().getAutoArchiveSettings();
				AutomaticArchiveDlg dlg = new AutomaticArchiveDlg(appControl.getFrame(), set);
				dlg.setVisible(true);
			} else if (view.getBtnCall().hasFocus()) {
				CallSettingDlg dlg = new CallSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnMaintenance().hasFocus()) {
				SystemMaintenanceDlg dlg = new SystemMaintenanceDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnRemote().hasFocus()) {
				RemoteManagerSettingDlg dlg = new RemoteManagerSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnNetwork().hasFocus()) {
				NetworkSettingDlg dlg = new NetworkSettingDlg(appControl.getFrame());
				dlg.setVisible(true);
			} else if (view.getBtnShutDown().hasFocus()) {
				MessageOKCancelDlg msgDlg = new MessageOKCancelDlg(appControl.getFrame());
				msgDlg.setTitle(Messages.getTitleString("OptionControl.Shutdown"));
				msgDlg.setHeading(Messages.getString("OptionControl.SYSTEM_SHUTDOWN"));
				msgDlg.setMessage(Messages.getString("OptionControl.Shutdown_message"));
				// Cancel starts focused, so a single select press does not confirm the shutdown.
				msgDlg.setFocusOnCancel();
				msgDlg.setVisible(true);
				// isOK is read as soon as setVisible returns. Only a confirmed dialog writes the
				// audit entry, shuts the recorder down and then ends the JVM with status 0.
				if (msgDlg.isOK()) {
					GenVAuditUtility.logShutdownRecorder("admin");
					RecorderApp.getInstance().shutdown(false);
					System.exit(0);
				}
			}
		} else if (e.isUpKey()) {
			tabSequence.tabUp();
		} else if (e.isDownKey()) {
			tabSequence.tabDown();
		} else if (e.isStopKey()) {
			// Stop is passed to SessionManager.timeOut instead of being handled on this screen.
			SessionManager.getInstance().timeOut();
		}
		// Runs after every key, including when a dialog returns, so a channel or license change
		// made in a dialog shows in the button states at once.
		updateEnabling();
	}

	public OptionView getView() {

		return view;

	}

	/**
	 * Archiving stays paused while this screen is shown and resumes in handleLeaveScreen.
	 */
	public void handleEnterScreen() {
		AutoArchiver.getInstance().setTemporaryDisable(true);
		updateEnabling();
	}

	public void handleLeaveScreen() {

		AutoArchiver.getInstance().setTemporaryDisable(false);

	}

	// Handle the graying out of occluded buttons (where license settings prevent
	// functionality).

	private void updateEnabling() {

		// Analogue may be disabled from the beginning but don't just disable in
		// this case because the disable controls might be the ones with the focus.

		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

		// One analogue channel or more enables the button. With zero channels, focus is first
		// moved on with tabDown if the button holds it.
		if (cc.getAnalogChannelCount() > 0) {
			view.getBtnAnalogue().setEnabled(true);
		} else {
			if (view.getBtnAnalogue().hasFocus()) {
				tabSequence.tabDown();
			}
			view.getBtnAnalogue().setEnabled(false);
		}

		// ISDN and VOIP are only enabled with a valid key that licenses channels
		// of that type.

		LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
		License currentLicense = new License(ls.getChannelLicenseKey());

		// An invalid key disables both buttons, each after moving focus on if it held it.
		if (!currentLicense.isValid()) {

			if (view.getBtnIsdn().hasFocus()) {
				tabSequence.tabDown();
			}

			view.getBtnIsdn().setEnabled(false);

			if (view.getBtnVoip().hasFocus()) {
				tabSequence.tabDown();
			}

			view.getBtnVoip().setEnabled(false);

		} else {

			// With a valid key, each button changes only when its state disagrees with the
			// licensed channel count. For example, a key for 0 ISDN and 8 VoIP channels leaves
			// ISDN disabled and VoIP enabled.
			if (!view.getBtnIsdn().isEnabled() && currentLicense.getIsdnChannels() > 0) {
				view.getBtnIsdn().setEnabled(true);
			} else if (view.getBtnIsdn().isEnabled() && currentLicense.getIsdnChannels() <= 0) {
				view.getBtnIsdn().setEnabled(false);
			}

			if (!view.getBtnVoip().isEnabled() && currentLicense.getVoipChannels() > 0) {
				view.getBtnVoip().setEnabled(true);
			} else if (view.getBtnVoip().isEnabled() && currentLicense.getVoipChannels() <= 0) {
				view.getBtnVoip().setEnabled(false);
			}
		}
	}

	/**
	 * Static, so it is set when the class loads and is ready for the constructor's debug call even
	 * though it is declared last.
	 */
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.option");

}
