/*
 * Base dialog that lays out form lines in a SpringLayout panel plus an optional row of buttons,
 * reversing the order of both for right-to-left languages. Callers add lines with
 * addComponentLine, optionally add buttons, then call finishedAddingComponents once. That call
 * places the panels, builds a grid from the counted rows and the column count, and sizes the
 * window by packing and then padding. The orientation is read from LanguageBundle at construction.
 * Pressing OK sets a flag that isOKButtonPressed reports.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class TalnetixFormDlg extends TalnetixDlg {
	private static final long serialVersionUID = -4356034273903642722L;
	
	protected JButton okButton = new JButton(Messages.getString("MessageOKCancelDlg.OK_7")); //$NON-NLS-1$
	protected JButton cancelButton = new JButton(Messages.getString("MessageOKCancelDlg.Cancel_8")); //$NON-NLS-1$
	private JPanel buttonPanel = new JPanel();
	/**
	 * Decides whether buttonPanel is placed in the SOUTH region and which padding
	 * finishedAddingComponents adds.
	 */
	private boolean useButtons = false;
	private boolean okButonPressed = false;
	
	// RTL or LTR
	private ComponentOrientation orientation = ComponentOrientation.LEFT_TO_RIGHT;
	
	
	// where label and controls go
	private JPanel formPanel = new JPanel();
	
	/**
	 * rows counts the addComponentLine calls. cols must equal the number of components each line
	 * adds, because the grid expects rows x cols children: a form built from two-component lines
	 * needs setColumns(2).
	 */
	int rows = 0;
	int cols = 3;
	
	
	public TalnetixFormDlg(JFrame owner, boolean flag, String title) {
		super(owner, flag);
		setTitle(title);
		formPanel.setLayout(new SpringLayout());
		
		if (LanguageBundle.getInstance().isRightToLeft()) {
			orientation = ComponentOrientation.RIGHT_TO_LEFT;			
		}		
	}
	
	public TalnetixFormDlg(JDialog owner, boolean flag, String title) {
		super(owner, flag);
		setTitle(title);
		formPanel.setLayout(new SpringLayout());
		
		if (LanguageBundle.getInstance().isRightToLeft()) {
			orientation = ComponentOrientation.RIGHT_TO_LEFT;			
		}		
	}
	
	
	public boolean isOKButtonPressed() {
		return okButonPressed;
	}
	
	public void setColumns(int numCols) {
		cols = numCols;
	}	
	
	/**
	 * Overrides the Component methods to read and write only this field, so children keep their
	 * own orientation. Change it before adding lines or buttons, because their order is fixed when
	 * they are added.
	 */
	public ComponentOrientation getComponentOrientation() {
		return orientation;
	}
	
	public void setComponentOrientation(ComponentOrientation ori) {
		orientation = ori;
	}
	
	/**
	 * The OK listener from addOKAndCancelButtons calls this, so overriding it changes that path.
	 * addOKButton's listener sets the flag directly and bypasses it. Cancel hides the dialog
	 * without resetting the flag.
	 */
	protected void handleOKButton() {
		okButonPressed = true;
		setVisible(false);
	}
	
	public void addOKAndCancelButtons() {
		okButton.setPreferredSize(new Dimension(90, 25));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOKButton();
			}			
		});
		
		cancelButton.setPreferredSize(new Dimension(90, 25));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}			
		});
		
		// In right-to-left mode Cancel is added first, which mirrors the left-to-right order.
		if (orientation == ComponentOrientation.RIGHT_TO_LEFT) {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		}
		else {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);		
		}
		
		useButtons = true;
	}

	public void addOKButton() {
		okButton.setPreferredSize(new Dimension(90, 25));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButonPressed = true;
				setVisible(false);
			}			
		});
		
		buttonPanel.add(okButton);
		useButtons = true;
	}
	
	public void addCancelButton() {
		cancelButton.setPreferredSize(new Dimension(90, 25));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}			
		});
		
		buttonPanel.add(cancelButton);	
		useButtons = true;
	}
	
	public void addButton(JButton button) {
		buttonPanel.add(button);
		useButtons = true;		
	}
	
	public void addButtons(JButton b1, JButton b2, JButton b3) {
		if (getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT) {
			buttonPanel.add(b1);
			buttonPanel.add(b2);
			buttonPanel.add(b3);
		} else {
			buttonPanel.add(b3);
			buttonPanel.add(b2);
	 		buttonPanel.add(b1);
		}
		useButtons = true;
		
	}
	
	public void addComponentLine(JComponent left, JComponent right) {
		if (getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT) {
			formPanel.add(left);
			formPanel.add(right);
		} else {
			formPanel.add(right);
			formPanel.add(left);
		}
			
		updateComponentAlignment(left);
		updateComponentAlignment(right);
		rows++;			
	}
	
	/**
	 * Only the outer two components get their alignment set; center keeps its own.
	 */
	public void addComponentLine(JComponent left, JComponent center, JComponent right) {
		if (getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT) {
			formPanel.add(left);
			formPanel.add(center);			
			formPanel.add(right);
		} else {			
			formPanel.add(right);
			formPanel.add(center);
			formPanel.add(left);
		}
			
		updateComponentAlignment(left);
		updateComponentAlignment(right);
		rows++;			
	}
	
	public void addComponentLine(JComponent left, JComponent centerL, JComponent centerR, JComponent right) {
		if (getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT) {
			formPanel.add(left);
			formPanel.add(centerL);	
			formPanel.add(centerR);
			formPanel.add(right);
		} else {			
			formPanel.add(right);
			formPanel.add(centerR);
			formPanel.add(centerL);
			formPanel.add(left);
		}
			
		updateComponentAlignment(left);
		updateComponentAlignment(centerL);
		updateComponentAlignment(centerR);
		updateComponentAlignment(right);		
		rows++;			
	}

	
	/**
	 * Only JLabel and JTextField are realigned; any other component is left as it is.
	 */
	public void updateComponentAlignment(JComponent c) {
		int alignment = SwingConstants.LEFT;
		
		if (getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
			alignment = SwingConstants.RIGHT;
		
		if (c instanceof JLabel) {
			((JLabel) c).setHorizontalAlignment(alignment);
		}
		
		if (c instanceof JTextField) {
			((JTextField) c).setHorizontalAlignment(alignment);			
		}	
	}
	
	/**
	 * label is a Messages key, not display text.
	 */
	public void addComponentLine(String label, JComponent right) {
		// right is a JComp to account for combo box and other controls
		JComponent left  = new JLabel(Messages.getString(label)); 
		addComponentLine(left, right);
	}
	
	/**
	 * Returns null here. A subclass may override it to put a component below the form.
	 * getFormPanel calls it twice, so an override should return the same component both times.
	 */
	public JComponent getExtraComponentAboveButtons() {
		return null;
	}
	
	public void addBorder(int top, int left, int bot, int right) {
		formPanel.setBorder(BorderFactory.createEmptyBorder(top, left, bot, right));
	}
	
	public JPanel getFormPanel() {
		if (getExtraComponentAboveButtons() == null) {
			return formPanel;
		} else {
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			
			p.add(formPanel, BorderLayout.CENTER);
			p.add(getExtraComponentAboveButtons(), BorderLayout.SOUTH);
			p.setBorder(BorderFactory.createEmptyBorder(0,  0, 10, 0));
			
			return p;
		}
	}
	
	/**
	 * When buttonEvenGrid is true, the SpringLayout is replaced with a GridLayout of equal-size
	 * cells. Otherwise the compact spring grid sizes each column to fit its contents.
	 */
	public void finishedAddingComponents(boolean buttonEvenGrid) {
		getContentPane().add(getFormPanel(), BorderLayout.CENTER);
		
		if (useButtons)
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		if (buttonEvenGrid) {
			
			formPanel.setLayout(new GridLayout(rows, cols));
		} else {	
			SpringUtilities.makeCompactGrid(formPanel,
                    rows, cols,
                    10, 20,        
                    5, 10);       
		}
		
		pack();			// need to pack to get the height, width of the buttons
		Dimension d = getSize();
		
		if (useButtons) {
			// Pads the packed size: 300 x 200 becomes 310 x 215 with buttons and 310 x 205
			// without.
			setSize(d.width+10, d.height + 15);			
		} else {
			setSize(d.width+10, d.height + 5);
		}
	}
	
	/**
	 * Same steps as the version above, always using the compact spring grid.
	 */
	public void finishedAddingComponents() {
		getContentPane().add(getFormPanel(), BorderLayout.CENTER);
		
		if (useButtons)
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		SpringUtilities.makeCompactGrid(formPanel,
                rows, cols,
                10, 20,        
                5, 10);       
	
		pack();			// need to pack to get the height, width of the buttons
		Dimension d = getSize();
		
		if (useButtons) {
			setSize(d.width+10, d.height + 15);			
		} else {
			setSize(d.width+10, d.height + 5);
		}
	
	}
}
