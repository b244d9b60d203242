/*
 * Builds a modal form dialog in two phases: callers first add rows of components and any buttons,
 * then call finishedAddingComponents once to lay everything out. Each addComponentLine call
 * appends its components to the form panel in reading order, reversed for right-to-left, and
 * counts one row. The button methods fill a separate button panel and set useButtons. The
 * finishing step puts the form in the centre of the content pane and the buttons at the south,
 * arranges the form as a grid of rows by cols, packs the dialog and pads its size.
 */
package com.talnetix.app.embeddedui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class SwFormDialog
    extends SwDlg {
	private static final long serialVersionUID = -2686386964147858157L;
	protected SwButton okButton = new SwButton(Messages.getString("MessageOKCancelDlg.OK_7"));
    protected SwButton cancelButton = new SwButton(Messages.getString("MessageOKCancelDlg.Cancel_8"));
    private JPanel buttonPanel = new JPanel();
    /**
     * Set by every button-adding method; while false, finishedAddingComponents leaves the button
     * panel out and pads the height by 5 instead of 15.
     */
    private boolean useButtons = false;

    private ComponentOrientation orientation = ComponentOrientation.LEFT_TO_RIGHT;

    private JPanel formPanel = new JPanel();
    /**
     * Incremented once per addComponentLine call, however many components that line holds; the
     * final grid uses it as its row count.
     */
    private int rows = 0;
    /**
     * The final grid is laid out as rows by this many columns, so the default 3 fits lines of
     * three components; a form built from two-component lines calls setColumns(2) before
     * finishing.
     */
    private int cols = 3;

    public SwFormDialog(Frame owner, String title) {
        super(owner, title);
        formPanel.setLayout(new SpringLayout());
        // Orientation is fixed here from the language bundle; setComponentOrientation can change
        // it, but only lines and buttons added afterwards follow the new value.
        if (LanguageBundle.getInstance().isRightToLeft()) {
            orientation = ComponentOrientation.RIGHT_TO_LEFT;
        }
    }

    public void setColumns(int cols) {
        this.cols = cols;
    }

    public SwFormDialog(Dialog owner, String title) {
        super(owner, title);
        formPanel.setLayout(new SpringLayout());
        if (LanguageBundle.getInstance().isRightToLeft()) {
            orientation = ComponentOrientation.RIGHT_TO_LEFT;
        }
    }

    /**
     * Returns this class's own field rather than the AWT component orientation, so all ordering
     * and alignment decisions here follow setComponentOrientation.
     */
    public ComponentOrientation getComponentOrientation() {
        return orientation;
    }

    public void setComponentOrientation(ComponentOrientation ori) {
        orientation = ori;
    }

    public void addOKAndCancelButtons() {
        okButton.setPreferredSize(new Dimension(90, 25));
        cancelButton.setPreferredSize(new Dimension(90, 25));

        // Cancel is added before OK here, the reverse of the left-to-right order, so the pair is
        // mirrored for right-to-left readers.
        if (orientation == ComponentOrientation.RIGHT_TO_LEFT) {
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
        } else {
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }

        useButtons = true;
    }
    
    /**
     * Adds only an OK button to the bottom of the dialog.
     */
    public void addOKButton() {
        okButton.setPreferredSize(new Dimension(90, 25));
        
        buttonPanel.add(okButton);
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

    public void addCancelButton() {
        buttonPanel.add(cancelButton);
        useButtons = true;
    }

    public void addComponentLine(JComponent left, JComponent right) {
        // Swapping the add order mirrors the row: in right-to-left mode the right component is
        // added first and so takes the row's first cell.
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
    
    // The center component keeps its own alignment.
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

    /**
     * Unlike the three-component form, every component here, both centre ones included, gets its
     * alignment updated.
     */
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
     * Only JLabel and JTextField get an alignment, LEFT or in right-to-left mode RIGHT; any other
     * component is left as it is.
     */
    public void updateComponentAlignment(JComponent c) {
        
        int alignment = SwingConstants.LEFT;
        if (getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
            alignment = SwingConstants.RIGHT;
        }
            if ( c instanceof JLabel ) {
                ((JLabel)c).setHorizontalAlignment(alignment);
            } 
            if ( c instanceof JTextField ) {
                ((JTextField)c).setHorizontalAlignment(alignment);
            } 
    }
    
    
    /**
     * label is a message key, looked up through Messages before the JLabel is made.
     */
    public void addComponentLine(String label, JComponent right) {
        addComponentLine(new JLabel(Messages.getString(label)), right);
    }
    
    /**
     * Called just before adding the buttons to the dialog. 
     * @return The component to be added between the form and the buttons.
     */
    public JComponent getExtraComponentAboveButtons() {
        return null;
    }
    
    public void addBorder(int top, int left, int bot, int right) {
        formPanel.setBorder(BorderFactory.createEmptyBorder(top, left, bot, right));
        
    }
    
    public JPanel getFormPanel() {
        // getExtraComponentAboveButtons is called twice, once to test and once to add, so an
        // override should return the same component both times.
        if (getExtraComponentAboveButtons() == null) {
            return formPanel;
        } else {
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(formPanel, BorderLayout.CENTER);
            p.add(getExtraComponentAboveButtons(), BorderLayout.SOUTH);
            p.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
            return p;
        }
    }
    
    /**
     * This should be called after all components are added.
     * @param equidistant       If true all cells are equidistant
     */
    public void finishedAddingComponents(boolean equidistant) {
        getContentPane().add(getFormPanel(), BorderLayout.CENTER);
        if (useButtons) {
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }
        
        // Equidistant mode replaces the SpringLayout with a GridLayout of rows by cols; otherwise
        // makeCompactGrid arranges the SpringLayout grid with the given padding values.
        if ( equidistant ) {
            formPanel.setLayout(new GridLayout(rows, cols));
        } else {
            SpringUtilities.makeCompactGrid(formPanel, rows, cols, 10, 20, 5, 10);
        }
        pack();
        
        // pack gives the preferred size, then padding is added: a 300x200 pack becomes 310x215
        // with buttons or 310x205 without.
        Dimension d = getSize();
        if (useButtons) {
            setSize(d.width + 10, d.height + 15);        
        } else {
            setSize(d.width + 10, d.height + 5);
        }

    }

    
    /**
     * Same steps as finishedAddingComponents(false): always uses the SpringLayout compact grid.
     */
    public void finishedAddingComponents() {
        getContentPane().add(getFormPanel(), BorderLayout.CENTER);
        if (useButtons) {
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }
        SpringUtilities.makeCompactGrid(formPanel, rows, cols, 10, 20, 5, 10);
        pack();

        Dimension d = getSize();
        if (useButtons) {
            setSize(d.width + 10, d.height + 15);        
        } else {
            setSize(d.width + 10, d.height + 5);
        }
    }
}
