package com.talnetix.app.embeddedui.common;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;

/**
 * SwTimeField is a special field that displays hour, minute and second
 * Particularly for EmbeddedUI display size.
 * 
 */
public class SwTimeField extends SwPanel implements FocusListener
{
  private static final long serialVersionUID = 1682656345548211448L;

  private SwNumberField     hour;

  private SwNumberField     minute;

  private SwNumberField     second;

  private static String[]   HOUR_LIST;

  private static String[]   MINUTE_LIST;

  private static String[]   SECOND_LIST;
 
  /**
   * Default time field indices
   */
  public static final String  NINE_AM;
  public static final String  FIVE_PM;
  public static final String  ZERO;
  
  static {
    // initialize static lists
    HOUR_LIST = new String[24];
    for (int i = 0; i < 24; i++)
    {
      HOUR_LIST[i] = String.valueOf(i);
    }
    MINUTE_LIST = new String[60];
    for (int i = 0; i < 60; i++)
    {
      MINUTE_LIST[i] = String.valueOf(i);
    }
    SECOND_LIST = new String[60];
    for (int i = 0; i < 60; i++)
    {
      SECOND_LIST[i] = String.valueOf(i);
    }
    // NINE_AM and FIVE_PM are the strings "9" and "17", taken from the hour list.
    NINE_AM = HOUR_LIST[9];
    FIVE_PM = HOUR_LIST[17];
    ZERO = MINUTE_LIST[0]; 
  }
  
  /**
   * Default C'tor
   */
  public SwTimeField()
  {
   // A null second means the seconds field is never created; getSecondField then returns null.
   this(HOUR_LIST[0], MINUTE_LIST[0], null);
  }
  
  /**
   * C'tor
   * 
   * @param adjustForRightToLeft
   *          whether the field order follows right-to-left languages
   */
  public SwTimeField(boolean adjustForRightToLeft)
  {
   init(HOUR_LIST[0], MINUTE_LIST[0], null, adjustForRightToLeft);
  }
  
  /**
   * C'tor
   * 
   * @param defaultHour
   *          start hour
   */
  public SwTimeField(String defaultHour)
  {
    this(defaultHour, MINUTE_LIST[0], null);
  }

  /**
   * C'tor
   * 
   * @param defaultMinute
   *          minute
   * @param defaultHour
   *          hour
   */
  public SwTimeField(String defaultHour, String defaultMinute)
  {
    this(defaultHour, defaultMinute, null);
  }

  /**
   * C'tor
   * 
   * @param defaultHour
   *          hour
   * @param defaultMinute
   *          minute
   * @param defaultSecond
   *          second
   */
  public SwTimeField(String defaultHour, String defaultMinute,
      String defaultSecond)
  {
    init(defaultHour, defaultMinute, defaultSecond, false);
  }
  
  
  /**
   * Creates and lays out the fields.
   * 
   * @param defaultHour
   *          hour
   * @param defaultMinute
   *          minute
   * @param defaultSecond
   *          second
   * @param adjustForRightToLeft
   *          whether the field order follows right-to-left languages
   */
  private void init(String defaultHour, String defaultMinute,
      String defaultSecond, boolean adjustForRightToLeft)
  {
    // Width 2 pads values, e.g. hour 7 is shown as "07".
    hour =    new SwNumberField(HOUR_LIST, 2);
    minute =  new SwNumberField(MINUTE_LIST, 2);
    if (defaultSecond != null)
    {
      second =  new SwNumberField(SECOND_LIST, 2);
    }

    hour.setText(defaultHour);
    minute.setText(defaultMinute);
    if (defaultSecond != null)
    {
      second.setText(defaultSecond);
    }    
    
    // The order is reversed only when the caller asks for it and the current language is
    // right-to-left.
    if ( adjustForRightToLeft && LanguageBundle.getInstance().isRightToLeft() )
    {
      setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      if (defaultSecond != null)
      {
        add(second);
        add(new JLabel(":"));
      }
      add(minute);
      add(new JLabel(":"));
      add(hour);
    }
    else
    {
      setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      add(hour);
      add(new JLabel(":"));
      add(minute);
      if (defaultSecond != null)
      {
        add(new JLabel(":"));
        add(second);
      }
    }
    
    hour.addFocusListener(this);
    minute.addFocusListener(this);
    if (second != null)
    {
      second.addFocusListener(this);
    }
  }

  /**
   * Returns the hour field
   * 
   * @return hour
   */
  public SwNumberField getHourField()
  {
    return hour;
  }

  /**
   * Returns the minute field
   * 
   * @return minute
   */
  public SwNumberField getMinuteField()
  {
    return this.minute;
  }

  /**
   * Returns the second field
   * 
   * @return second
   */
  public SwNumberField getSecondField()
  {
    return this.second;
  }

  /**
   * Sets the hour field
   */
  public void setHour(int h)
  {
    this.hour.setText(String.valueOf(h));
  }

  /**
   * Sets the minute field
   */
  public void setMinute(int m)
  {
    this.minute.setText(String.valueOf(m));
  }

  /**
   * Sets the second field
   */
  public void setSecond(int s)
  {
    if (this.second != null)
    {
      this.second.setText(String.valueOf(s));
    }
  }

  /**
   * Returns the hour field
   * 
   * @return hour
   */
  public int getHour()
  {
    return Integer.parseInt(this.hour.getText());
  }

  /**
   * Returns the minute field
   * 
   * @return minute
   */
  public int getMinute()
  {
    return Integer.parseInt(this.minute.getText());
  }

  /**
   * Gets the time in format hh:mm:ss
   * @return Current time value.
   */
  public String getTime()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(this.hour.getText());
    buf.append(":");
    buf.append(this.minute.getText());
    buf.append(":");
    if (this.second != null)
    {
      buf.append(this.second.getText());
    }
    else
    {
      // Without a seconds field, the time always ends in ":00", e.g. "09:30:00".
      buf.append("00");
    }
    return buf.toString();
  }
  
  /**
   * Sets hour and minute from a time in format hh:mm:ss
   * @param time
   */
  public void setTime(String time)
  {
    if(time==null || time.equals(""))
      return;
    
    // Expects at least "hh:mm"; a string with no colon throws ArrayIndexOutOfBoundsException, and
    // non-numeric parts throw NumberFormatException. Seconds are ignored.
    String[] timeParts = time.split(":");
    setHour(Integer.parseInt(timeParts[0]));
    setMinute(Integer.parseInt(timeParts[1]));
    
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean yesno)
  {
    this.hour.setEnabled(yesno);
    this.minute.setEnabled(yesno);
    if (this.second != null)
    {
      this.second.setEnabled(yesno);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
   */
  @Override
  public void focusGained(FocusEvent e)
  {
    // Do nothing
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
   */
  @Override
  public void focusLost(FocusEvent e)
  {
    // Validate the time
    int aHour = Integer.parseInt(this.hour.getText());
    if (aHour > 23)
    {
      setHour(23);
    }
    else if (aHour < 0)
    {
      setHour(0);
    }
    int aMinute = Integer.parseInt(this.minute.getText());
    if (aMinute > 59)
    {
      setMinute(59);
    }
    else if (aMinute < 0)
    {
      setMinute(0);
    }

    if (this.second != null)
    {
      int aSecond = Integer.parseInt(this.second.getText());
      if (aSecond > 59)
      {
        setSecond(59);
      }
      else if (aSecond < 0)
      {
        setSecond(0);
      }
    }
  }

}
