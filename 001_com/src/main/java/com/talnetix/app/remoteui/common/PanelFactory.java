package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.remoteui.common.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Builds the heading panels of the dialogs and tabs: an icon beside a bold title, with an
 * optional description under the title. In right-to-left languages the icon is on the east side.
 */
public class PanelFactory
{
	private PanelFactory()
	{
	}

	public static JPanel getLabelPanel(String iconName, String title)
	{
		return getLabelPanel(iconName, title, null);
	}

	/**
	 * @param iconName image loaded through ImageLoader
	 * @param description text under the title, or null for none
	 */
	public static JPanel getLabelPanel(String iconName, String title, String description)
	{
		boolean rightToLeft = LanguageBundle.getInstance().isRightToLeft();

		JLabel lblTitle = new JLabel(title);
		lblTitle.setFont(new Font("Dialog", Font.BOLD, 14));
		lblTitle.setHorizontalAlignment(rightToLeft ? SwingConstants.RIGHT : SwingConstants.LEFT);

		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.setOpaque(false);
		textPanel.add(lblTitle, BorderLayout.NORTH);
		if (description != null)
		{
			JTextPane txtDescription = getTextPane(description);
			txtDescription.setOpaque(false);
			textPanel.add(txtDescription, BorderLayout.CENTER);
		}

		JLabel lblIcon = new JLabel(ImageLoader.getIcon(iconName));

		JPanel p = new JPanel(new BorderLayout(10, 0));
		p.setBackground(Color.white);
		p.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
				BorderFactory.createEmptyBorder(5, 10, 5, 10)));
		p.add(lblIcon, rightToLeft ? BorderLayout.EAST : BorderLayout.WEST);
		p.add(textPanel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Read-only, wrapping text on the panel background, aligned to the reading direction of the
	 * current language.
	 */
	public static JTextPane getTextPane(String text)
	{
		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setFocusable(false);
		textPane.setBackground(UIManager.getColor("Panel.background"));
		textPane.setFont(new Font("Dialog", Font.PLAIN, 12));
		textPane.setText(text);

		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setAlignment(set, LanguageBundle.getInstance().isRightToLeft()
				? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT);
		StyledDocument doc = textPane.getStyledDocument();
		doc.setParagraphAttributes(0, doc.getLength(), set, false);
		return textPane;
	}
}
