package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SwTextField is a special text field that displays a list of strings and one
 * of these strings can be selected. The value of the selected string is the
 * actual value of the field.
 * 
 */
public class SwTextField extends SwField
{

  /**
   * serialVersionUID
   */
  private static final long    serialVersionUID = 2153508447548879215L;

  /** Logger */
  private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");
  /**
   * The list of strings. The first column contains the values that are stored
   * for this list. The second column contains text that is shown on the Display
   * when the value is select
   */
  private String[][]           selection;

  /**
   * The current item.
   */
  private int                  currentItem;

  private Vector               listeners        = new Vector();

  /**
   * Constructs the text field.
   * 
   * @param values
   *          Allowed values.
   */
  public SwTextField(String[][] values)
  {
    // Alignment is ignored by the two-argument constructor.
    this(values, 0);
  }

  /**
   * Constructs the text field.
   * 
   * @param values
   *          Allowed values.
   * @param alignment
   *          Alignment of the text in the field (not used).
   */
  public SwTextField(String[][] values, float alignment)
  {
    setValues(values);
  }

  /**
   * Sets a new array of values.
   * 
   * @param values
   *          Values shown.
   */
  public void setValues(String[][] values)
  {
    selection = values;

    // Resets to the first entry; values must hold at least one row, or setTextByIndex indexes past
    // the end.
    currentItem = 0;
    setTextByIndex(0);
  }

  /**
   * Adds a listener for text field change events of this object.
   * 
   * @param il
   *          Listener.
   */
  public void addTextFieldListener(TextFieldListener il)
  {
    listeners.add(il);
  }

  /*
   * Returns the current displayed text
   * 
   * @return the text
   */
  public String getDisplayText()
  {
    return selection[currentItem][1];
  }

  /*
   * Returns the current actual value
   * 
   * @return the value
   */
  public String getActualValue()
  {
    return selection[currentItem][0];
  }

  public int getActualIntValue()
  {
    return Integer.parseInt(this.getActualValue());
  }

  /**
   * Gets the index of the text field.
   */
  public int getSelectedIndex()
  {
    return currentItem;
  }
  
  /**
   * Gets whether the text field has a specific value.
   */
  public boolean isSpecific()
  {
    
    if(!this.getActualValue().equals(EmbedConstants.getANY()))
    {
      return true;
    }

    return false;
  }

  /**
   * Sets the text field to the value with the index 'which'.
   * 
   * @param which
   *          Index of selected value.
   */
  public void setTextByIndex(int which)
  {

    // Only the upper bound is checked; a negative index throws instead of being logged.
    if (which < selection.length)
    {
      currentItem = which;

      // show second column (display text)
      String text = selection[currentItem][1];
      super.setText(text);
    }
    else
      logger.error("Invalid index (out of range). " + which);
  }

  /**
   * Sets the text field to show the text connected to the given 'value'. Call
   * is ignored if value does not exist.
   * 
   * @param value
   *          Selected value.
   */
  public void setTextByValue(String value)
  {

    for (int i = 0; i < selection.length; i++)
    {
      // There is no break, so with duplicate values the last match wins.
      if (selection[i][0].equals(value))
      {
        setTextByIndex(i);
      }
    }
  }

  /**
   * It converts the value to a String.
   * 
   * @param value
   */
  public void setTextByValue(int value)
  {
    setTextByValue(String.valueOf(value));
  }

  /**
   * Sets the text field to show the textItem given as 'text'. Call is ignored
   * if the textItem does not exist.
   * 
   * @param text
   *          Selected text.
   */
  public void setTextByText(String text)
  {

    for (int i = 0; i < selection.length; i++)
    {
      if (selection[i][1].equals(text))
      {
        setTextByIndex(i);
      }
    }
  }

  /**
   * Sets the text field to show the last textItem containing the specified
   * text.
   * 
   * @param text
   *          Text to look for.
   */
  public void setTextByLikeText(String text)
  {

    for (int i = 0; i < selection.length; i++)
    {
      // Substring match; with several hits the last one in the list is selected.
      if (selection[i][1].indexOf(text) > -1)
      {
        setTextByIndex(i);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleSelectKeyPressed()
  {
    // If we are at the end of the list wrap around to the beginning
    if (++currentItem >= selection.length)
    {
      currentItem = 0;
    }

    // show second column (display text)
    String text = selection[currentItem][1];
    super.setText(text);

    for (int i = 0; i < listeners.size(); i++)
    {
      TextFieldListener il = (TextFieldListener) listeners.get(i);
      TextFieldEvent e = new TextFieldEvent(this, selection[currentItem][0],
          selection[currentItem][1]);
      il.handleFieldChange(e);
    }
  }

  /**
   * The number entered by the Keyboard
   */
  private char[] digits        = new char[2];

  /**
   * how many keys should be used to concatenate a number
   */
  private int    numberKeySize = -1;

  /**
   * Position of the last entered digit.
   */
  private int    currentDigit  = 0;

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleNumberKeyPressed(char c)
  {
    // Number keys are ignored until setNumberKeySize has been called with a positive size.
    if (numberKeySize <= 0)
    {
      return;
    }

    // The first key is written at index 1, not 0, because the increment happens first; once full,
    // digits shift left. For example, size 2 starting at "00" becomes "03" after the key 3, then
    // "34" after the key 4.
    if (currentDigit < numberKeySize - 1)
    {
      currentDigit++;
    }
    else
    {// moves a step to the left
      for (int i = 0; i < digits.length - 1; i++)
      {
        digits[i] = digits[i + 1];
      }
    }

    digits[currentDigit] = c;

    String digitsStr = String.valueOf(digits);
    setTextByLikeText(digitsStr);
  }

  /**
   * Sets how many keys should be used to concatenate a number.
   * 
   * @param s
   *          the size to set
   */
  public void setNumberKeySize(int s)
  {
    numberKeySize = s;
    // Resets digits to all '0' so the first partial entry is zero-padded for the substring search.
    digits = new char[s];
    for (int i = 0; i < digits.length; i++)
    {
      digits[i] = '0';
    }
    currentDigit = 0;
  }
}
