/*
 * A modal dialog that lets the user pick a UI language from the list the LanguageBundle singleton
 * reports as supported. init builds two parallel arrays: supportedLanguages holds the language
 * identifiers, and the combo box shows their display names at the same indices, so a selected
 * index maps straight back to an identifier. The constructors that take a frame preselect the
 * entry that matches a given string. OK and Cancel both hide the dialog and record which button
 * was pressed. The caller reads okPressed and getSelectedLanguage afterwards.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.LanguageType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickLanguageDlg extends TalnetixDlg implements ActionListener {
	private JButton btnOk;
	private JButton btnCancel;
	private JLabel lblTitle;
	private JComboBox cboLanguage;
	/**
	 * Parallel to the combo box entries: the identifier at index i here belongs to the display
	 * name at index i in cboLanguage.
	 */
	private String[] supportedLanguages;
	/**
	 * Becomes true only when OK closes the dialog. Closing the window any other way leaves the
	 * last recorded value unchanged.
	 */
	private boolean ok = false;

	public PickLanguageDlg(JFrame root, LanguageType initialLanguage) {
		super(root, true);
		init();
		/* Select UI language appropriately */
		String initLanguageStr = initialLanguage.toString();
		// Compares initialLanguage's toString form with each identifier. If none matches, the
		// combo box keeps its default selection, which is the first entry when the list is not
		// empty.
		for (int i = 0; i < supportedLanguages.length; i++) {
			if (initLanguageStr.equals(supportedLanguages[i]))
				cboLanguage.setSelectedIndex(i);
		}
	}
	public PickLanguageDlg(JFrame root) {
		super(root, true);
		init();
		/* Select current language appropriately */
		String initLanguageStr = LanguageBundle.getInstance().getLanguage();
		for (int i = 0; i < supportedLanguages.length; i++) {
			if (initLanguageStr.equals(supportedLanguages[i]))
				cboLanguage.setSelectedIndex(i);
		}
	}
	/**
	 * Nothing is preselected here, so the first language in the list is shown.
	 */
	public PickLanguageDlg(JDialog dlg) {
		super(dlg, true);
		init();
	}

	@SuppressWarnings("unchecked")
	public void init() {
		this.setTitle(Messages.getString("PickLanguageDlg.Title"));
		btnOk = new JButton(Messages.getString("NotesDlg.OK"));
		btnCancel = new JButton(Messages.getString("NotesDlg.Cancel_3"));
		lblTitle = new JLabel(Messages.getString("PickLanguageDlg.Heading"));

		supportedLanguages = LanguageBundle.getInstance()
				.getSupportedLanguages();
		// Names are built in the same order as the identifiers, which keeps the indices aligned.
		String[] displayLanguages = new String[supportedLanguages.length];
		for (int i = 0; i < supportedLanguages.length; i++) {
			displayLanguages[i] = LanguageBundle.getInstance()
					.getLanguageName(supportedLanguages[i]);
		}
		cboLanguage = new JComboBox<String>(displayLanguages);

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.RIGHT)); // right align, same
														// line
		p1.add(btnOk);
		p1.add(btnCancel);
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.setLayout(new BorderLayout());
		p.add(lblTitle, BorderLayout.NORTH);
		p.add(cboLanguage, BorderLayout.CENTER);
		p.add(p1, BorderLayout.SOUTH);

		this.setSize(270, 130);
		this.setResizable(true);
		this.setContentPane(p);
		this.setModal(true);
		btnOk.setDefaultCapable(true);
		// Pressing Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btnOk);
	}

	/**
	 * Returns the identifier at the selected index. With an empty language list the index is -1,
	 * and the array lookup throws ArrayIndexOutOfBoundsException.
	 */
	public String getSelectedLanguage() {
		return supportedLanguages[cboLanguage.getSelectedIndex()];
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) // clicked OK
		{
			ok = true;
			this.setVisible(false);
		} else if (e.getSource() == btnCancel) // clicked Cancel
		{
			ok = false;
			this.setVisible(false);
		}
	}

	public boolean okPressed() {
		return ok;
	}
}
