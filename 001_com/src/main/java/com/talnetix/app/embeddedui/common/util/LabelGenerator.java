/*
 * Holds the shared fonts for the embedded UI and small factories for text widgets. Heading and
 * value labels come in AWT Label and Swing JLabel forms: the heading methods use HEADING and the
 * value methods use VALUE, through one private helper per widget type. Further factories build a
 * read-only wrapping text area and load image icons from the classpath.
 */
package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.embeddedui.TRLanEmbeddedClient;
import com.talnetix.app.embeddedui.common.SwTextArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class LabelGenerator {
	// fonts used by the ui
	public static final Font	BUTTON_FONT				= new Font("Dialog", Font.BOLD, 14);
	public static final Font	TABLE_HEADING_FONT		= new Font("Dialog", Font.PLAIN, 17);
	public static final Font	TABLE_TEXT_FONT			= new Font("Dialog", Font.PLAIN, 16);
	/**
	 * The numbers in these names are not the point sizes: SIZE10 is 14 point and SIZE11 is 15
	 * point.
	 */
	public static final Font	SIZE10					= new Font("Dialog", Font.PLAIN, 14);
	public static final Font	SIZE10BOLD				= new Font("Dialog", Font.BOLD, 14);
	public static final Font	SIZE11					= new Font("Dialog", Font.PLAIN, 15);
	public static final Font	SIZE11BOLD				= new Font("Dialog", Font.BOLD, 15);
	public static final Font	FONT_HELVETICA_14		= new Font("Dialog", Font.PLAIN, 14);
	public static final Font	HEADING					= new Font("Dialog", Font.BOLD, 15);
	public static final Font	VALUE					= new Font("Dialog", Font.PLAIN, 14);
	public static final Font	LARGE_VALUE				= new Font("Dialog", Font.PLAIN, 16);
	public static final Font	DISABLE_VALUE			= new Font("Dialog", Font.ITALIC, 14);
	public static final Font	TEXT					= new Font("Dialog", Font.PLAIN, 14);
	public static final Font	SMALL_TEXT				= new Font("Dialog", Font.PLAIN, 11);

	public static Label createHeading(String msg) {
		return createLabel(HEADING, msg);
	}

	public static Label createValue(String msg) {
		return createLabel(VALUE, msg);
	}

	private static Label createLabel(Font type, String msg) {
		Label lbl = new Label(msg);
		lbl.setFont(type);
		return lbl;
	}

	public static JLabel createJHeading(String msg) {
		return createJLabel(HEADING, msg);
	}

	public static JLabel createJValue(String msg) {
		return createJLabel(VALUE, msg);
	}

	private static JLabel createJLabel(Font type, String msg) {
		JLabel lbl = new JLabel(msg);
		lbl.setFont(type);
		return lbl;
	}

	/**
	 * Builds a non-editable area in the VALUE font that wraps long text at word boundaries over
	 * the caller's background colour.
	 */
	public static SwTextArea createJTextArea(String msg, Color backGround) {
		SwTextArea text = new SwTextArea();
		text.setText(msg);
		text.setFont(VALUE);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setBackground(backGround);
		return text;
	}

    /**
     * getResource resolves the path relative to TRLanEmbeddedClient's class location. When the
     * resource is missing, this prints to standard error and returns null, so callers must handle
     * a null icon.
     */
    public static ImageIcon createImageIcon(String path) {
    	URL imgURL = TRLanEmbeddedClient.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
}
