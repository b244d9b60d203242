/*
 * Shows the stored channel license key as six SwAnyNumberField tokens, with read-only labels for
 * the expiry date and the ISDN and VoIP channel counts, and lets the user replace the key.
 * retrieveLicense loads LicenseSettings once from the embedded database and fills the tokens and
 * details through a License built from the stored key. Select on OK calls storeLicense, which puts
 * the concatenated tokens back into that same LicenseSettings object, logs an audit entry, saves
 * it and closes the dialog. Up, down and menu keys move through a tab sequence of the tokens and
 * buttons.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChannelLicenseDlg extends SwDlg implements TRKeyListener {

	private static final long serialVersionUID = 8677379009153909162L;

	/**
	 * The separator appears only as labels between the fields; getChannelLicenseAsEntered joins
	 * the tokens without it.
	 */
	private final String TOKEN_SEPARATOR = "-";

	private SwAnyNumberField[] txtChannelLicenseTokenArray;
	private JLabel txtChannelExpiryDate;
	private JLabel txtIsdnChannels;
	private JLabel txtVoipChannels;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;
	/**
	 * This is fetched in retrieveLicense and later modified and saved by storeLicense, so
	 * storeLicense relies on the constructor having loaded it.
	 */
	private LicenseSettings licenseSettings;

	public ChannelLicenseDlg(Frame owner) {

		super(owner, Messages.getTitleString("LicenseSettingDlg.Enter_license")); //$NON-NLS-1$
		getContentPane().setLayout(new BorderLayout());
		// The size is fixed here instead of being computed from the components.
		setSize(440, 230);

		// license key token fields

		txtChannelLicenseTokenArray = new SwAnyNumberField[6];

		for (int tokenIdx = 0; tokenIdx < txtChannelLicenseTokenArray.length; tokenIdx++) {
			// Each token is an anonymous subclass in which the hash key resets that one token to
			// "0000", the same fill used when the stored key is invalid.
			txtChannelLicenseTokenArray[tokenIdx] = new SwAnyNumberField(4) {

				@Override
				public void handleHashKeyPressed() {
					setText("0000"); //$NON-NLS-1$
				}
			};
		}

		JPanel channelLicenseTokenPanel = new JPanel();
		channelLicenseTokenPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		for (int tokenIdx = 0; tokenIdx < txtChannelLicenseTokenArray.length; tokenIdx++) {
			channelLicenseTokenPanel.add(txtChannelLicenseTokenArray[tokenIdx]);

			// A separator follows every field except the last, so six fields give five separators.
			if (tokenIdx < txtChannelLicenseTokenArray.length - 1) {
				channelLicenseTokenPanel.add(new JLabel(TOKEN_SEPARATOR));
			}
		}

		// other fields

		JLabel lblChannelLicenseKey = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Channel_license_key")); //$NON-NLS-1$
		lblChannelLicenseKey.setFocusable(false);
		JLabel lblChannelExpiryDate = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Expiry_date")); //$NON-NLS-1$
		lblChannelExpiryDate.setFocusable(false);
		// The value labels start as a single space and keep it when the stored license is invalid,
		// because retrieveLicense fills them only for a valid license.
		txtChannelExpiryDate = LabelGenerator.createJValue(" "); //$NON-NLS-1$

		JLabel lblIsdnChannels = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Isdn_channel_count")); //$NON-NLS-1$
		lblIsdnChannels.setFocusable(false);
		txtIsdnChannels = LabelGenerator.createJValue(" "); //$NON-NLS-1$

		JLabel lblVoipChannels = LabelGenerator.createJHeading(Messages.getString("LicenseSettingDlg.Voip_channel_count")); //$NON-NLS-1$
		lblVoipChannels.setFocusable(false);
		txtVoipChannels = LabelGenerator.createJValue(" "); //$NON-NLS-1$

		JPanel filedsPanel = new JPanel();
		filedsPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		GridBagLayout gbLayout = new GridBagLayout();
		filedsPanel.setLayout(gbLayout);

		// In this GridBag grid, REMAINDER ends a row and RELATIVE makes a component next-to-last.
		// The heading and the token panel therefore each take a full row, and each label/value
		// pair shares one row.
		GridBagConstraints gbConstraints = new GridBagConstraints();
		gbConstraints.weightx = 1;
		gbConstraints.gridheight = 1;
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbLayout.setConstraints(lblChannelLicenseKey, gbConstraints);
		filedsPanel.add(lblChannelLicenseKey);
		// The insets change only after the heading is placed, so the heading keeps the default
		// zero insets while the token panel is indented 10 pixels on each side.
		gbConstraints.insets = new Insets(0, 10, 0, 10);
		gbLayout.setConstraints(channelLicenseTokenPanel, gbConstraints);
		filedsPanel.add(channelLicenseTokenPanel);
		gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gbConstraints.insets = new Insets(5, 0, 0, 0);
		gbLayout.setConstraints(lblChannelExpiryDate, gbConstraints);
		filedsPanel.add(lblChannelExpiryDate);
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints.insets = new Insets(5, 10, 0, 10);
		gbLayout.setConstraints(txtChannelExpiryDate, gbConstraints);
		filedsPanel.add(txtChannelExpiryDate);
		gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gbConstraints.insets = new Insets(5, 0, 0, 0);
		gbLayout.setConstraints(lblIsdnChannels, gbConstraints);
		filedsPanel.add(lblIsdnChannels);
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints.insets = new Insets(5, 10, 0, 10);
		gbLayout.setConstraints(txtIsdnChannels, gbConstraints);
		filedsPanel.add(txtIsdnChannels);
		gbConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gbConstraints.insets = new Insets(5, 0, 0, 0);
		gbLayout.setConstraints(lblVoipChannels, gbConstraints);
		filedsPanel.add(lblVoipChannels);
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints.insets = new Insets(5, 10, 0, 10);
		gbLayout.setConstraints(txtVoipChannels, gbConstraints);
		filedsPanel.add(txtVoipChannels);

		getContentPane().add(filedsPanel, BorderLayout.CENTER);

		// ok and cancel buttons

		btnOk = new SwButton(Messages.getString("LicenseSettingDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("LicenseSettingDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		// Only the token fields and the two buttons are in the navigation order; the detail labels
		// cannot be reached with the keys.
		tabSequence = new TabSequence();
		for (int tokenIdx = 0; tokenIdx < txtChannelLicenseTokenArray.length; tokenIdx++) {
			tabSequence.add(txtChannelLicenseTokenArray[tokenIdx]);
		}
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		retrieveLicense();
	}

	@Override
	protected void setDefaultFocus() {
		txtChannelLicenseTokenArray[0].requestFocus();
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			// Select while a token field has focus does nothing; only the two buttons react to it.
			if (btnOk.hasFocus()) {
				// The key is saved exactly as typed; no License check is made on it before
				// storing.
				storeLicense();
				dispose();
			}
			else if (btnCancel.hasFocus()) {
				dispose();
			}
		}
		else if (ne.isUpKey()) {
			tabSequence.tabUp();
		}
		else if (ne.isDownKey()) {
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}

	private void retrieveLicense() {
		licenseSettings = EmbeddedDB.getInstance().getLicenseSettings();
		License channelLicense = new License(licenseSettings.getChannelLicenseKey());
		for (int tokenIdx = 0; tokenIdx < txtChannelLicenseTokenArray.length; tokenIdx++) {
			// Validity is checked for each token, but it does not change inside the loop, so
			// either every token shows its key segment or every token shows "0000".
			if (channelLicense.isValid()) {
				txtChannelLicenseTokenArray[tokenIdx].setText(channelLicense.getKeySegment(tokenIdx));
			}
			else {
				txtChannelLicenseTokenArray[tokenIdx].setText("0000"); //$NON-NLS-1$
			}
		}
		if (channelLicense.isValid()) {
			Date expiryDate = channelLicense.getExpiryDate();
			// A valid license with no expiry date shows the localized "does not expire" text
			// instead of a date.
			if (expiryDate != null) {
				// The pattern gives a two-digit day, an abbreviated month name in the default
				// locale and a four-digit year.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy"); //$NON-NLS-1$
				txtChannelExpiryDate.setText(dateFormat.format(expiryDate));
			}
			else {
				txtChannelExpiryDate.setText(Messages.getString("LicenseSettingDlg.Does_not_expire")); //$NON-NLS-1$
			}
			txtIsdnChannels.setText(Integer.toString(channelLicense.getIsdnChannels()));
			txtVoipChannels.setText(Integer.toString(channelLicense.getVoipChannels()));
		}
	}

	private void storeLicense() {
		// The stored key is the plain concatenation of the tokens; for example, tokens "1234" and
		// "0000" contribute "12340000".
		licenseSettings.setChannelLicenseKey(getChannelLicenseAsEntered());
		GenVAuditUtility.logUpdateSettings("admin", licenseSettings.getClass().getSimpleName(), licenseSettings); //$NON-NLS-1$
		EmbeddedDB.getInstance().setLicenseSettings(licenseSettings);
	}

	private String getChannelLicenseAsEntered() {
		// Tokens are appended in field order with nothing between them, and an empty field adds
		// nothing, so the key becomes shorter and later segments shift.
		StringBuffer sb = new StringBuffer();
		for (int tokenIdx = 0; tokenIdx < txtChannelLicenseTokenArray.length; tokenIdx++) {
			sb.append(txtChannelLicenseTokenArray[tokenIdx].getText());
		}
		return sb.toString();
	}
}
