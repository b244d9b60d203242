package com.talnetix.app.util;

import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Form of label and field lines for the vendor tools: FormPanel without the language bundle, left
 * to right only.
 */
class SimpleFormPanel extends JPanel {

    private static final long serialVersionUID = 4270377785946474031L;

    /**
     * Counted per addComponentLine call; the grid of finishedAddingComponents needs it.
     */
    private int rows = 0;

    /**
     * Must equal the number of components per line.
     */
    private int cols = 2;

    public SimpleFormPanel() {
        setLayout( new SpringLayout() );
    }

    public void setColumns( int cols ) {
        this.cols = cols;
    }

    public void addComponentLine( JComponent left, JComponent right ) {
        add( left );
        add( right );
        rows++;
    }

    /**
     * Call this when all the lines have been added.
     * @param equispace true for cells of one size, false for columns as wide as their widest
     *            component.
     */
    public void finishedAddingComponents( boolean equispace ) {
        if ( equispace ) {
            setLayout( new GridLayout( rows, cols ) );
        } else {
            SpringUtilities.makeCompactGrid( this, rows, cols, 10, 10, 15, 3 );
        }
    }
}
