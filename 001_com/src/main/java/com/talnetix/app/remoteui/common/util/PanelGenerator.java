package com.talnetix.app.remoteui.common.util;

import com.talnetix.app.common.property.Environment;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class PanelGenerator 
{
	static public JPanel createVersionPanel()
	{
		JPanel versionPanel = new JPanel();

		versionPanel.setLayout(new BorderLayout());
		versionPanel.add(new JLabel(ImageLoader.getIcon("TRVRCopyrightLogo-300x200.png")), BorderLayout.NORTH);
		versionPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 20, 20));

		JTextArea jtaVersion = new JTextArea();

		String aboutText = Messages.getString("PanelGenerator._nVersion___2") //$NON-NLS-1$
			+ " " + Environment.getVersion() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$

		aboutText = aboutText
			+ LanguageBundle.getInstance().getCopyright() + "\n";

		aboutText = aboutText 
			+ Messages.getString("PanelGenerator.Visit_http"); //$NON-NLS-1$

		jtaVersion.setText(aboutText);

		jtaVersion.setEditable(false);
		// Giving the text area the panel's background color makes the non-editable text blend into
		// the panel instead of looking like an input box.
		jtaVersion.setBackground(versionPanel.getBackground());

		versionPanel.add(jtaVersion, BorderLayout.CENTER);
		return versionPanel;
	}
}
