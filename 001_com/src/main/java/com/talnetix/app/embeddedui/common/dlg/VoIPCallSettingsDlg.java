/*
 * Shows a dialog that edits two sniffer provider settings held in the embedded database: the call
 * manager type and the trace-signalling flag. The constructor builds the form and the focus order,
 * then calls retrieveSettings to load the current values into the fields. Up and down keys move
 * focus through tabSequence, and the menu key jumps to the buttons. Selecting OK calls
 * storeSettings, which writes the field values back through the same providerSettings object, logs
 * an audit entry and saves; Cancel closes the dialog without writing anything.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VoIPCallSettingsDlg extends SwDlg implements TRKeyListener
{
	private static final long serialVersionUID = 1336184068908114083L;

	private JLabel  			lblCMType;
	private SwTextField  		txtCMType;
	private SwCheckbox 			chkTraceSignalling;

	private SwButton btnOk;
	private SwButton btnCancel;

	private TabSequence tabSequence;

	private SnifferProviderSettings providerSettings;

	/**
	 * Constructor
	 */
	public VoIPCallSettingsDlg(final Frame owner)
	{
		super(owner, Messages.getTitleString("VoIPCallSettingsDlg.VoIP_calls_settings"));

		setSize(380, 160);

		//
		//	Setup components
		//
		lblCMType = LabelGenerator.createJHeading(Messages.getString("VoIPCallSettingsDlg.Call_manager"));
		// The label is also left out of tabSequence, so up and down keys skip it and land only on
		// the editable fields and the buttons.
		lblCMType.setFocusable(false);  // Manage keyboard focus manually
		txtCMType = new SwTextField(EmbedConstants.getSNIFFER_CALL_MANAGER_TYPE());
		chkTraceSignalling = new SwCheckbox(Messages.getString("VoIPCallSettingsDlg.Trace_signalling"));

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblCMType, txtCMType);
		// The blank label fills the left column so that the checkbox lines up under the text field
		// in the two-column form.
		paramsPanel.addComponentLine(new JLabel(" "), chkTraceSignalling);
		paramsPanel.finishedAddingComponents(true);

		// Finish setup of dialog
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(paramsPanel,BorderLayout.CENTER);

		btnOk = makeButton(Messages.getString("VoIPCallSettingsDlg.OK"));
		btnOk.setOkButton(true);
		btnCancel = makeButton(Messages.getString("VoIPCallSettingsDlg.Cancel"));
		btnCancel.setCancelButton(true);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		// Setup tab sequence for simpler manipulation of navigable components
		tabSequence = new TabSequence();
		// The order of these adds sets the up/down order: call manager field, checkbox, OK,
		// Cancel.
		tabSequence.add(txtCMType);
		tabSequence.add(chkTraceSignalling);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// Get required embedded DB setting
		retrieveSettings();

	} // VoIPCallSettingsDlg(Frame)

	/*
	 *  SwingComponent Overrides
	 */

	/** {@inheritDoc} */
	@Override
	protected void setDefaultFocus()
	{
		txtCMType.requestFocus();
	}


	/*
	 * TRKeyListener Interface
	 */

	/**
	 * Handler for the keyPressed event, used to handle key-input.
	 */
	@Override
	public void trKeyPressed(final TRKeyEvent ne)
	{
		// Maintain focus tab sequence via the buttons
		if (ne.isSelectKey())
		{
			// Select only acts when a button has focus; pressing it on the text field or the
			// checkbox does nothing here.
			if (btnOk.hasFocus())
			{
				// Set values and leave
				storeSettings();
				// Disposing comes after storeSettings, so the dialog closes only once the save has
				// returned; if storeSettings throws, this line is not reached and the dialog stays
				// open.
				dispose();
			}
			else if (btnCancel.hasFocus())
			{
				// Just leave without setting values
				dispose();
			}
		}
		else if (ne.isUpKey())
		{
			// Tab upwards
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			// Tab downwards
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			// Tab to the OK/Cancel buttons
			tabSequence.tabToOkCancel();
		}

	} // trKeyPressed(TRKeyEvent)


	/*
	 * Internal helper methods
	 */

	private void retrieveSettings()
	{
		// Get corresponding embedded database setting
		providerSettings = new SnifferProviderSettings(EmbeddedDB.getInstance().getSnifferProviderSettings());

		// The stored type value is shown as its display text; storeSettings reverses this with
		// SnifferCallManagerType.lookup on the displayed text.
		txtCMType.setTextByValue(providerSettings.getCallManagerType());
		chkTraceSignalling.setSelected(providerSettings.isTraceSignalling());

	} // retrieveSettings()

	/**
	 * Edits the providerSettings copy that retrieveSettings filled in and saves it as a whole, so
	 * any fields this dialog does not show keep their loaded values.
	 */
	private void storeSettings()
	{
		// Store corresponding embedded database setting
		providerSettings.setCallManagerType(SnifferCallManagerType.lookup(txtCMType.getDisplayText()).getType());
		providerSettings.setTraceSignalling(chkTraceSignalling.isSelected());

		// Audit
		GenVAuditUtility.logUpdateSettings("admin", providerSettings.getClass().getSimpleName(), providerSettings);

		// Save in embedded DB
		EmbeddedDB.getInstance().setSnifferProviderSettings(providerSettings);

	} // storeSettings()

} // class VoIPCallSettingsDlg
