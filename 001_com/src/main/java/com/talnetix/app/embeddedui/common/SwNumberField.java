package com.talnetix.app.embeddedui.common;

/**
 * SwNumberField is a special text field that displays a list of numbers and one
 * of these numbers can be selected.
 * 
 */
public class SwNumberField extends SwAnyNumberField
{

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -2572549606188347506L;
  /**
   * The list of numbers.
   */
  private String[]          selection        = null;

  /**
   * The current number (index)
   */
  private int               currentItem      = 0;

  /**
   * Constructs the text field without a number list.
   * 
   * @param length
   *          Length of the Numberfield.
   */
  public SwNumberField(int length)
  {
    super(length);
  }

  /**
   * Constructs the text field.
   * 
   * @param values
   *          Allowed numbers.
   * @param length
   *          Length of the Numberfield.
   */
  public SwNumberField(String[] values, int length)
  {
    super(length);
    selection = values;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setText(String num)
  {
    // Null, blank and too-long input are ignored, so the shown text and currentItem keep their
    // previous values.
    if (num == null || num.trim().length() == 0)
    {
      return;
    }
    if (num.length() > this.getFieldLength())
    {
      return;
    }
    // adding leading zeros
    String s = new String(num);
    while (s.length() < this.getFieldLength())
    {
      s = "0" + s;
    }

    super.setText(s);

    if (selection != null)
    {
      for (int i = 0; i < selection.length; i++)
      {
        // Matching uses the unpadded string, so "07" never matches a list entry "7" and leaves
        // currentItem unchanged.
        if (num.compareTo(selection[i]) == 0)
        {
          currentItem = i;
          break;
        }
      }
    }
  }

  /**
   * Shows integer value 'value' in display form ("0", "1", "2")
   */
  public void setIntValue(int value)
  {
    setText(Integer.toString(value));
  }

  /**
   * @return The integer value shown
   */
  public int getIntValue()
  {
    // Throws NumberFormatException if the shown text is not a plain integer.
    return Integer.parseInt(getText());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleSelectKeyPressed()
  {
    // If we are at the end of the list wrap around to the beginning
    if (++currentItem == selection.length)
    {
      currentItem = 0;
    }

    setText(selection[currentItem]);
  }
}
