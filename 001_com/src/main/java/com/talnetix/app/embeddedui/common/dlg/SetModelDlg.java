/*
 * Edits the model type number kept in the general settings of the EmbeddedDB store. The
 * constructor builds a single labelled text field above OK and Cancel buttons and registers the
 * dialog for navigation keys. It then orders focus as field, OK, Cancel, and loads the stored
 * value last. Select on OK writes the value back and closes, while select on Cancel or the menu
 * key closes without saving. Up and down keys step focus through the tab sequence.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetModelDlg extends SwDlg implements
		TRKeyListener {

	private static final long serialVersionUID = 8120814976017688105L;
	private SwTextField txtSetModel;
	private SwButton btnOk;
	private SwButton btnCancel;
	/**
	 * Focus order used by the up and down keys: text field, OK, Cancel.
	 */
	private TabSequence tabSequence;

	public SetModelDlg(SwDlg owner) {
		super(owner, Messages.getTitleString("SetModelDlg.0"));

		setSize(320, 120);

		JLabel lblSetModel = new JLabel(Messages.getString("SetModelDlg.1"));
		lblSetModel.setFocusable(false);
		txtSetModel = new SwTextField(EmbedConstants.getMODEL_TYPE());

		FormPanel paramsPanel = new FormPanel(5, 5, 15, 5);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblSetModel, txtSetModel);

		paramsPanel.finishedAddingComponents(false);

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();

		btnOk = new SwButton(Messages.getString("SetModelDlg.2"));
		btnOk.setOkButton(true);
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnCancel = new SwButton(Messages.getString("SetModelDlg.3"));
		btnCancel.setCancelButton(true);
		btnCancel.setPreferredSize(new Dimension(90, 25));

		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		tabSequence = new TabSequence();
		tabSequence.add(txtSetModel);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// Runs after the field is built, so the stored value replaces the initial text.
		loadSettings();
	}

	@Override
	protected void setDefaultFocus() {
		txtSetModel.requestFocus();
	}

	private void loadSettings() {
		GeneralSettings s = EmbeddedDB.getInstance().getGeneralSettings();
		// The stored integer is shown as decimal text, so a model type of 3 appears as "3".
		txtSetModel.setTextByValue(Integer.toString(s.getModelType()));
	}

	private void saveSettings() {
		GeneralSettings s = EmbeddedDB.getInstance().getGeneralSettings();
		// The whole settings object is read, changed and written back, so the other general
		// settings keep their stored values.
		s.setModelType(txtSetModel.getActualIntValue());
		EmbeddedDB.getInstance().setGeneralSettings(s);
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			// Select acts only when a button has focus; pressing it in the text field does
			// nothing.
			if (btnOk.hasFocus()) {
				saveSettings();
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			// The menu key closes the dialog like Cancel, without saving.
			dispose();
		}
	}
}
