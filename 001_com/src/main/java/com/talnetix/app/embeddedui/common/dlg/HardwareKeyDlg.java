package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.SimpleHexAddressEncrypter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Identify your server by showing a hardware key.
 */
public class HardwareKeyDlg extends SwDlg implements TRKeyListener {

	private static final long serialVersionUID = 6416253149693838089L;

	/** Constant for the token separator used on the hardware key */
	private final String TOKEN_SEPARATOR = "-";//$NON-NLS-1$

	/** Cancel button. */
	private SwButton btnCancel;

	/**
	 * @param owner
	 */
	public HardwareKeyDlg(final Frame owner) {
		super(owner, Messages.getTitleString("LicenseSettingDlg.Hardware_key")); //$NON-NLS-1$

		getContentPane().setLayout(new BorderLayout());

		setSize(320, 140);

		// Hardware Key heading
		JLabel lblHardwareKey = LabelGenerator
				.createJHeading(Messages.getString("LicenseSettingDlg.Hardware_key")); //$NON-NLS-1$
		lblHardwareKey.setFocusable(false);

		// Generate Hardware Key
		String hardwareKey = null;

		// First check eth1 ...
		InetInterface eth = SystemInfo.getInstance().getInetInterface("eth1"); //$NON-NLS-1$

		if (eth == null) {
			// Then check eth0
			eth = SystemInfo.getInstance().getInetInterface("eth0"); //$NON-NLS-1$
		}

		// With neither interface present, a fixed placeholder is shown so the dialog still builds
		// three token fields.
		if (eth == null) {
			hardwareKey = new String("0000 0000 0000"); //$NON-NLS-1$
		} else {
			hardwareKey = SimpleHexAddressEncrypter.getInstance().encrypt(
					eth.getHardwareAddress());
		}

		// create the token panel
		JPanel hardwareKeyTokenPanel = new JPanel();
		hardwareKeyTokenPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		// Create a string tokenizer (separator is space) so we can create a set
		// of segment textfields according to the token/segment length
		StringTokenizer st = new StringTokenizer(hardwareKey);
		while (st.hasMoreTokens()) {
			String tokenData = st.nextToken();

			SwAnyNumberField tokenField = new SwAnyNumberField(tokenData
					.length());
			tokenField.setText(tokenData);
			hardwareKeyTokenPanel.add(tokenField);

			// Separate token fields with a separator '-' such as in the
			// hardware address
			if (st.hasMoreTokens()) {
				hardwareKeyTokenPanel.add(new JLabel(TOKEN_SEPARATOR));
			}
		}

		// GridbagLayout setup
		JPanel filedsPanel = new JPanel();
		filedsPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		GridBagLayout gbLayout = new GridBagLayout();
		filedsPanel.setLayout(gbLayout);

		GridBagConstraints gbConstraints = new GridBagConstraints();
		gbConstraints.weightx = 1.0;
		gbConstraints.gridheight = 1;
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;

		// ----------------------
		// Add Hardware Key Label
		// ----------------------
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbLayout.setConstraints(lblHardwareKey, gbConstraints);

		filedsPanel.add(lblHardwareKey);

		// ---------------------------------
		// Add Hardware Key Token Field Panel
		// ---------------------------------
		gbConstraints.weightx = 0.0;
		gbConstraints.insets = new Insets(0, 10, 0, 10);

		gbLayout.setConstraints(hardwareKeyTokenPanel, gbConstraints);
		filedsPanel.add(hardwareKeyTokenPanel);

		getContentPane().add(filedsPanel, BorderLayout.CENTER);

		btnCancel = new SwButton(Messages.getString("LicenseSettingDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talnetix.app.embeddedui.common.SwDlg#setDefaultFocus()
	 */
	@Override
	protected void setDefaultFocus() {
		btnCancel.requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnetix.app.embeddedui.common.event.TRKeyListener#trKeyPressed(com
	 * .talnetix.app.embeddedui.common.event.TRKeyEvent)
	 */
	@Override
	public void trKeyPressed(final TRKeyEvent event) {
		// Only the select key closes the dialog; every other key is ignored.
		if (event.isSelectKey()) {
			this.dispose();
		}
	}
}
