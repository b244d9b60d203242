/*
 * Builds a form one row at a time: each addComponentLine call adds two or three components,
 * mirrored in order when the language bundle reports right-to-left at construction, aligns labels,
 * text fields and buttons to the reading side, and counts the row. Once every row is added,
 * finishedAddingComponents lays the collected children out as a grid of rows by cols, so cols must
 * equal the number of components per line.
 */
package com.talnetix.app.embeddedui.common;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Simple wrapper class to allow my forms to have a miggin container and be
 * right to left ready.
 */
public class FormPanel extends JPanel {
  private static final long serialVersionUID = -643237736524781735L;
  /**
   * Counts addComponentLine calls; this becomes the row count handed to the final grid layout.
   */
  private int rows = 0;
  /**
   * Defaults to two for label-plus-field lines; call setColumns(3) before finishing if the
   * three-component form of addComponentLine is used.
   */
  private int cols = 2;
  private ComponentOrientation orientation = ComponentOrientation.LEFT_TO_RIGHT;

  public FormPanel() {
    setLayout(new SpringLayout());
    if (LanguageBundle.getInstance().isRightToLeft()) {
      orientation = ComponentOrientation.RIGHT_TO_LEFT;
    }
  }

  public FormPanel(int top, int left, int bottom, int right) {
    setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
    setLayout(new SpringLayout());
    if (LanguageBundle.getInstance().isRightToLeft()) {
      orientation = ComponentOrientation.RIGHT_TO_LEFT;
    }
  }

  /**
   * @param label The text label
   * @param right
   */
  public void addComponentLine(String label, JComponent right) {
    addComponentLine(new JLabel(label), right);
  }

  /**
   * @param left
   * @param right
   */
  public void addComponentLine(JComponent left, JComponent right) {
    if (orientation == ComponentOrientation.LEFT_TO_RIGHT) {
      add(left);
      add(right);
    } else {
      // Reversed add order puts the left component in the rightmost cell for right-to-left
      // reading.
      add(right);
      add(left);
    }
    updateComponentAlignment(left);
    updateComponentAlignment(right);
    rows++;
  }

  public void addComponentLine(JComponent left, JComponent center, JComponent right) {
    if (orientation == ComponentOrientation.LEFT_TO_RIGHT) {
      add(left);
      add(center);
      add(right);
    } else {
      add(right);
      add(center);
      add(left);
    }
    updateComponentAlignment(left);
    updateComponentAlignment(center);
    updateComponentAlignment(right);
    rows++;
  }

  public void updateComponentAlignment(JComponent c) {
    int alignment = JLabel.LEFT;
    if (orientation == ComponentOrientation.RIGHT_TO_LEFT) {
      alignment = JLabel.RIGHT;
    }
    if (c instanceof JLabel) {
      ((JLabel) c).setHorizontalAlignment(alignment);
    }
    if (c instanceof JTextField) {
      ((JTextField) c).setHorizontalAlignment(alignment);
    }
    if (c instanceof JButton) {
      ((JButton) c).setHorizontalAlignment(alignment);
    }
  }

  /**
   * @param cols the cols to set
   */
  public void setColumns(int cols) {
    this.cols = cols;
  }

  /**
   * Call this when all the addComponentLine calls have been made and you want
   * this class to do the layout
   */
  public void finishedAddingComponents(boolean equispace) {
    if (equispace) {
      // Replaces the SpringLayout with equal-size cells; otherwise SpringUtilities arranges the
      // same rows and cols within the existing SpringLayout.
      setLayout(new GridLayout(rows, cols));
    } else {
      SpringUtilities.makeCompactGrid(this, rows, cols, 10, 10, 15, 3);
    }
  }

}
