/*
 * Shows a column of seven buttons driven by remote-style key events instead of the mouse: Up and
 * Down move focus through a tab sequence, Select acts on whichever button has focus, and Menu
 * closes the dialog. Four of the buttons open their own settings dialogs. Both password buttons
 * share one change-password dialog. When it is confirmed, the new password is written into the
 * GeneralSettings object given to the constructor, that object is audited and saved to the
 * embedded database, and a confirmation is shown. Because the object is kept by reference, the
 * caller's instance holds the new password afterwards.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General Settings Dlg.
 */
public class GeneralSettingDlg extends SwDlg implements TRKeyListener {

	private static final long serialVersionUID = 728145753822647156L;

	private static Logger logger = LoggerFactory
			.getLogger("com.talnetix.app.embeddedui.common.dlg"); //$NON-NLS-1$

	private SwButton btnLanguage;
	private SwButton btnTimeDate;
	private SwButton btnUserSession;
	private SwButton btnRecentCalls;
	private SwButton btnPassword;
	private SwButton btnAdminPassword;
	private SwButton btnReturn;

	private GeneralSettings settings;

	private TabSequence tabSequence;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 */
	public GeneralSettingDlg(final Frame owner, final GeneralSettings set) {
		super(owner, Messages.getTitleString("GeneralSettingDlg.General_Settings_1")); //$NON-NLS-1$

		setSize(256, 280);
		settings = set;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		// The same constraints object is passed to every makeButton call. REMAINDER ends each row
		// after one button, so the buttons stack in a single column, and fill plus weightx stretch
		// each one to the dialog width less the 22-pixel side insets.
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(2, 22, 2, 22);

		final String lang = LanguageBundle.getInstance().getText("language"); //$NON-NLS-1$
		btnLanguage = makeButton(lang, gridbag, c);
		final String timeDate = LanguageBundle.getInstance().getText("time_date"); //$NON-NLS-1$
		btnTimeDate = makeButton(timeDate, gridbag, c);
		btnUserSession = makeButton(Messages.getString("GeneralSettingDlg.User_Session"), gridbag, c); //$NON-NLS-1$
		btnRecentCalls = makeButton(Messages.getString("GeneralSettingDlg.Recent_Calls"), gridbag, c); //$NON-NLS-1$
		final String pwd = LanguageBundle.getInstance().getText("password"); //$NON-NLS-1$
		btnPassword = makeButton(pwd, gridbag, c);
		final String adPwd = LanguageBundle.getInstance().getText(
				"admin_password"); //$NON-NLS-1$
		btnAdminPassword = makeButton(adPwd, gridbag, c);
		final String ret = LanguageBundle.getInstance().getText("return"); //$NON-NLS-1$
		btnReturn = makeButton(ret, gridbag, c);

		// The layout must be set on the content pane before the buttons are added to it.
		getContentPane().setLayout(gridbag);
		getContentPane().add(btnLanguage);
		getContentPane().add(btnTimeDate);
		getContentPane().add(btnUserSession);
		getContentPane().add(btnRecentCalls);
		getContentPane().add(btnPassword);
		getContentPane().add(btnAdminPassword);
		getContentPane().add(btnReturn);

		addNavigateListener(this);

		// The tab order repeats the order in which the buttons were added, so Up and Down move to
		// the button visually above or below.
		tabSequence = new TabSequence();
		tabSequence.add(btnLanguage);
		tabSequence.add(btnTimeDate);
		tabSequence.add(btnUserSession);
		tabSequence.add(btnRecentCalls);
		tabSequence.add(btnPassword);
		tabSequence.add(btnAdminPassword);
		tabSequence.add(btnReturn);

		btnLanguage.requestFocusInWindow();
	}

	/**
	 * setDefaultFocus
	 */
	@Override
	protected void setDefaultFocus() {
		btnLanguage.requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talnetix.app.embeddedui.common.event.TRKeyListener#trKeyPressed(
	 * com.talnetix.app.embeddedui.common.event.TRKeyEvent)
	 */
	@Override
	public void trKeyPressed(final TRKeyEvent event) {
		// At most one branch runs, chosen by the focused button. If none of them has focus, Select
		// does nothing.
		if (event.isSelectKey()) {
			if (btnLanguage.hasFocus()) {
				final LanguageSettingDlg dlg = new LanguageSettingDlg(
						(Frame) getOwner());
				dlg.setVisible(true);
			} else if (btnTimeDate.hasFocus()) {
				// Time and date settings are read fresh from the database on each open rather than
				// taken from the settings field.
				final TimeDateSettings set = EmbeddedDB.getInstance()
						.getTimeDateSettings();
				final DateTimeSettingDlg dlg = new DateTimeSettingDlg(this, set);
				dlg.setVisible(true);
			} else if (btnUserSession.hasFocus()) {
				final SessionSettingsDlg dlg = new SessionSettingsDlg(
						(Frame) getOwner());
				dlg.setVisible(true);
			} else if (btnRecentCalls.hasFocus()) {
				final RecentCallsSettingsDlg dlg = new RecentCallsSettingsDlg(
						(Frame) getOwner());
				dlg.setVisible(true);
			} else if (btnPassword.hasFocus() || btnAdminPassword.hasFocus()) {
				// This is read before the child dialog opens and takes focus, so the branch taken
				// later does not depend on where focus is when the dialog closes.
				final boolean setAdmin = btnAdminPassword.hasFocus();

				final ChangePasswordDlg dlg = new ChangePasswordDlg(this);
				if (setAdmin) {
					dlg.setMessage(Messages.getString("GeneralSettingDlg.Please_enter_the_new_administrator_password._1")); //$NON-NLS-1$
				} else {
					dlg.setMessage(Messages.getString("GeneralSettingDlg.Please_enter_the_new_user_password._2")); //$NON-NLS-1$
				}
				dlg.setVisible(true);

				// A cancelled password dialog changes nothing, saves nothing and shows no message.
				if (!dlg.isOK()) {
					return;
				}

				final MessageOkDlg msgDlg = new MessageOkDlg((Frame) getOwner());
				if (!setAdmin) {
					msgDlg.setHeading(Messages.getString("GeneralSettingDlg.New_user_password_accepted_2")); //$NON-NLS-1$
					settings.setPassword(dlg.getPassword());
					logger.info(Messages.getString("GeneralSettingDlg.User_password_changed_3")); //$NON-NLS-1$
				} else {
					msgDlg.setHeading(Messages.getString("GeneralSettingDlg.New_administrator_password_accepted_4")); //$NON-NLS-1$
					settings.setAdminPassword(dlg.getPassword());
					logger.info(Messages.getString("GeneralSettingDlg.Admin_password_changed_5")); //$NON-NLS-1$
				}
				// Whichever password changed, the whole settings object is audited under the fixed
				// user name admin and then persisted.
				GenVAuditUtility.logUpdateSettings("admin", //$NON-NLS-1$
						settings.getClass().getSimpleName(), settings);
				EmbeddedDB.getInstance().setGeneralSettings(settings);

				// The confirmation appears only after the settings have been written.
				msgDlg.setVisible(true);
			} else if (btnReturn.hasFocus()) {
				dispose();
			}
		} else if (event.isUpKey()) {
			tabSequence.tabUp();
		} else if (event.isDownKey()) {
			tabSequence.tabDown();
		} else if (event.isMenuKey()) {
			dispose();
		}
	}
}
