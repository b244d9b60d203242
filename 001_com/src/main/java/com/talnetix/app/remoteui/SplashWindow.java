package com.talnetix.app.remoteui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Borderless window showing the product image in the middle of the screen while the application
 * starts. It shows itself when created; the creator hides and disposes of it.
 */
public class SplashWindow extends JWindow
{
	public SplashWindow(ImageIcon image, Frame owner)
	{
		super(owner);

		JLabel lblImage = new JLabel(image);
		lblImage.setBorder(BorderFactory.createLineBorder(Color.gray));
		getContentPane().add(lblImage, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
