/*
 * Loads an icon from the images folder next to the TRLanFrame class on the classpath, through the
 * default AWT toolkit, and wraps it as an ImageIcon.
 */
package com.talnetix.app.remoteui.common.util;

import com.talnetix.app.remoteui.TRLanFrame;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageLoader 
{
	public static ImageIcon getIcon(String imgName)
	{
		URL url = TRLanFrame.class.getResource("images/"+imgName);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image im = toolkit.getImage(url);
	    return (new ImageIcon(im));
	}
}
