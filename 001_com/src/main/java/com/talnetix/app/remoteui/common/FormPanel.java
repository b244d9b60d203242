/*
 * Lays out label/field pairs or triples as rows of a grid, reversing the order within each row
 * when the language bundle is right-to-left. Callers add rows with addComponentLine, which counts
 * them, then call finishedAddingComponents once. That call turns the count into either an
 * equal-cell GridLayout or a compact SpringLayout grid. The column count must match the components
 * per row: the default is 2, so rows of three need setColumns(3) first.
 */
package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class FormPanel extends JPanel{

	private static final long serialVersionUID = -1990370027844077657L;
	private int rows=0;
	private int cols=2;
	/**
	 * Set once in the constructor; each row added later uses it to decide its add order and text
	 * alignment.
	 */
	private ComponentOrientation orientation=ComponentOrientation.LEFT_TO_RIGHT;

	public FormPanel(){
		super();
		setLayout(new SpringLayout());
		if (LanguageBundle.getInstance().isRightToLeft())
			orientation=ComponentOrientation.RIGHT_TO_LEFT;
	}
	
	public FormPanel(int top, int left, int bottom, int right){
		super();
		setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		setLayout(new SpringLayout());
		if (LanguageBundle.getInstance().isRightToLeft())
			orientation=ComponentOrientation.RIGHT_TO_LEFT;
	}

	public void addComponentLine(String label, JComponent right){
		String componentLabel=""; //$NON-NLS-1$
		// A null or empty key gives an empty label instead of a message lookup.
		if (label!=null && !"".equals(label)) //$NON-NLS-1$
			componentLabel = Messages.getString(label);
		addComponentLine(new JLabel(componentLabel),right);
	}
	
	public void addComponentLine(JComponent left,JComponent right){
		// In right-to-left mode the row is added in reverse, so the label ends up on the right.
		if (orientation==ComponentOrientation.LEFT_TO_RIGHT){
			add(left);
			add(right);
		}else{
			add(right);
			add(left);
		}
		updateComponentAlignment(left);
		updateComponentAlignment(right);
		rows++;
	}

	public void addComponentLine(JComponent left,JComponent center, JComponent right){
		if (orientation==ComponentOrientation.LEFT_TO_RIGHT){
			add(left);
			add(center);
			add(right);
		}else{
			add(right);
			add(center);
			add(left);
		}
		updateComponentAlignment(left);
		updateComponentAlignment(center);
		updateComponentAlignment(right);
		rows++;
	}
	
	public void updateComponentAlignment(JComponent c){
		int alignment=SwingConstants.LEFT;
		if (orientation==ComponentOrientation.RIGHT_TO_LEFT)
			alignment=SwingConstants.RIGHT;
		// Only labels and text fields are realigned; other components keep their own alignment.
		if (c instanceof JLabel)
			((JLabel)c).setHorizontalAlignment(alignment);
		if (c instanceof JTextField)
			((JTextField)c).setHorizontalAlignment(alignment);
	}

	public void setColumns(int cols){
		this.cols=cols;
	}
	
	public void finishedAddingComponents(boolean equispace){
		// The GridLayout replaces the SpringLayout set in the constructor.
		if (equispace)
			setLayout(new GridLayout(rows,cols));
		else
			SpringUtilities.makeCompactGrid(this, rows, cols,10,10,15,3);
	}
}
