/*
 * Wraps one TalnetixTimeField in a padded panel and converts between it and colon-separated time
 * strings, with the setters clearing the smaller units.
 */
package com.talnetix.app.remoteui.common;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TimePanel extends JPanel 
{
  TalnetixTimeField timeField = new TalnetixTimeField();
  
//--------------------------------------------------------------------------------
  public TimePanel()
{
	timeField.setMaximumSize(new Dimension (50, 25));
	setLayout (new BorderLayout());
	add  (timeField, BorderLayout.CENTER);
	// The padding is 2 pixels at the top and bottom and 25 pixels at the left and right.
	setBorder (BorderFactory.createEmptyBorder(2, 25, 2, 25));
}

 //--------------------------------------------------------------------------------
  public void setHours(int hours)
{
  // Hours alone reset minutes and seconds to zero.
  timeField.setHoursOfTheDay(hours);
  timeField.setMinutes(0);
  timeField.setSeconds(0);
}

 //--------------------------------------------------------------------------------
  public void setMinutes(int minutes)
{
  // Seconds are cleared, but the hour is kept.
  timeField.setMinutes(minutes);
  timeField.setSeconds(0);
}
  
//--------------------------------------------------------------------------------
public void setTime (String time)
{
  // For "7:30" the parts are "7" and "30", giving hour 7 and minute 30 while seconds keep the
  // reset value; parts past the third are ignored, and a null string, an empty string or a
  // non-numeric part throws.
  String[] timeParts = time.split(":");  
    
  timeField.setValues (0, 0, 0, 0);

  if (timeParts.length > 0)
  {
    timeField.setHoursOfTheDay(Integer.parseInt(timeParts[0]));
  }
  if (timeParts.length > 1)
  {
    timeField.setMinutes(Integer.parseInt(timeParts[1]));
  }
  if (timeParts.length > 2)
  {
    timeField.setSeconds(Integer.parseInt(timeParts[2]));
  }
    
}

 //--------------------------------------------------------------------------------
  public String getSimpleTimeString()
{
  // The values are not zero-padded and seconds are dropped: hour 9 and minute 5 give "9:5".
  return 
    String.valueOf(timeField.getHour()) + 
    ":"      +
    String.valueOf(timeField.getMinute());
}
 
//--------------------------------------------------------------------------------
  
}
