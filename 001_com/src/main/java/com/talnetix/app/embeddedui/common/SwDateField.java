/*
 * Date picker made of three fields: a two-digit day, a month chosen from twelve localized names
 * whose values are zero-based month indexes, and a four-digit year limited to 1997 through 2097.
 * It starts on the current date, orders the fields year-month-day in right-to-left languages when
 * asked, reads and writes dates as year.month.day strings, and on leaving any field clamps the
 * year to its range and the day to the chosen month's length.
 */
package com.talnetix.app.embeddedui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SwDateField extends SwPanel implements FocusListener {

  private static final long serialVersionUID = -5694834275339032174L;
  
  
  private SwNumberField day;
  private SwTextField month;

  private SwNumberField year;
  private Font font;
  
  /**
   * The static block fills this with 1 to 31 as choices for the day field.
   */
  private static String[] DAY_LIST = new String[31];
  /**
   * The first entry of each pair is the Calendar.MONTH index, so January is 0; setDate and
   * getDateStr shift by one to and from month numbers in text.
   */
  private String MONTH_LIST[][] = { 
      { "0", Messages.getString("SwDateField.JAN_2") },
      { "1", Messages.getString("SwDateField.FEB_4") },
      { "2", Messages.getString("SwDateField.MAR_6") },
      { "3", Messages.getString("SwDateField.APR_8") },
      { "4", Messages.getString("SwDateField.MAY_10") },
      { "5", Messages.getString("SwDateField.JUN_12") },
      { "6", Messages.getString("SwDateField.JUL_14") },
      { "7", Messages.getString("SwDateField.AUG_16") },
      { "8", Messages.getString("SwDateField.SEP_18") },
      { "9", Messages.getString("SwDateField.OCT_20") },
      { "10", Messages.getString("SwDateField.NOV_22") },
      { "11", Messages.getString("SwDateField.DEC_24") } };

  private static final int YEAR_MIN = 1997;
  private static final int YEAR_MAX = 2097;

  private static String[] YEAR_LIST;

  static {

    for (int i = 0; i < 31; i++) {
      DAY_LIST[i] = String.valueOf(i + 1);
    }

    // 101 entries, one per year from YEAR_MIN to YEAR_MAX inclusive.
    YEAR_LIST = new String[YEAR_MAX - YEAR_MIN + 1];
    for (int i = 0; i < YEAR_LIST.length; i++) {
      YEAR_LIST[i] = String.valueOf(YEAR_MIN + i);
    }
  }

  public SwDateField() {
    init(true);
  }

  public SwDateField(boolean adjustForRightToLeft) {
    init(adjustForRightToLeft);
  }

  private void init(boolean adjustForRightToLeft) {
    day = new SwNumberField(DAY_LIST, 2);
    month = new SwTextField(MONTH_LIST);

    year = new SwNumberField(YEAR_LIST, 4);

    Calendar cal = Calendar.getInstance();
    setYear(cal.get(Calendar.YEAR));
    // Calendar.MONTH is already zero-based, matching the month field's index.
    setMonth(cal.get(Calendar.MONTH));
    setDay(cal.get(Calendar.DAY_OF_MONTH));

    Label lblSeparator = new Label("-");

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 17;
    gridbag.setConstraints(lblSeparator, c);
    gridbag.setConstraints(day, c);
    gridbag.setConstraints(month, c);
    gridbag.setConstraints(year, c);

    this.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
    
    // Right-to-left order applies only when both the flag and the language bundle ask for it.
    if (adjustForRightToLeft && LanguageBundle.getInstance().isRightToLeft()) {
      this.add(year);
      this.add(month);
      this.add(day);
    } else {
      this.add(day);
      this.add(month);
      this.add(year);
    }
    
    year.addFocusListener(this);
    month.addFocusListener(this);
    day.addFocusListener(this);
    

  }

  public void setYear(int aYear) {
    year.setText(String.valueOf(aYear));
  }

  public void setMonth(int aMonth) {
    month.setTextByIndex(aMonth);
  }

  public void setDay(int aDay) {
    day.setText(String.valueOf(aDay));
  }
  
  public void resetFont(Font f){
    this.day.setFont(f);
    this.month.setFont(f);
    this.year.setFont(f);
    this.font = f;
  }
  
  public void setDate(String date){
    
    if (date == null || date.equals("")) return;
    // Expects year.month.day; the month part becomes the zero-based index, so 03 becomes the value
    // 2, and the day is parsed, so 07 is shown as 7.
    String[] dateParts = date.split("\\.");
    this.year.setText(dateParts[0]);
    this.month.setTextByValue(Integer.toString(Integer.parseInt(dateParts[1])-1));
    this.setDay(Integer.parseInt(dateParts[2]));
  }

  public void setDate(int aDay, int aMonth, int aYear) {
    setYear(aYear);
    setMonth(aMonth);
    setDay(aDay);
  }

  public SwNumberField getDayField() {
    return day;
  }

  public SwTextField getMonthField() {
    return month;
  }

  public SwNumberField getYearField() {
    return year;
  }
  
  public int getYear(){
    return Integer.parseInt(year.getText());
  }

  public int getMonth(){
    return month.getActualIntValue();
  }
  
  public int getDay(){
    return Integer.parseInt(day.getText());
  }
  

  public String getDateStr() {
    StringBuffer buf = new StringBuffer();
    buf.append(String.valueOf(this.getYear()));
    buf.append("." );
    
    int actualMonth = (this.getMonth() + 1);
    String strMonth;
    // Pads the month to two digits, so index 2 gives 03, while the day is appended as typed and
    // unpadded.
    if (actualMonth < 10) {
      strMonth = "0" + String.valueOf(actualMonth);
    } else {
      strMonth = String.valueOf(actualMonth);
    }
    
    buf.append(strMonth);
    buf.append(".");
    buf.append(day.getText());
    return buf.toString();
  }
  
  public void setEnabled(boolean yesno){
    day.setEnabled(yesno);
    month.setEnabled(yesno);
    year.setEnabled(yesno);
    
    // Reapplies the font last given to resetFont, if any, after changing the enabled state.
    if(font != null) this.resetFont(font);
  }
  

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {

    // Out-of-range years are pulled back to the nearest limit, so 2100 becomes 2097.
    int aYear = Integer.parseInt(year.getText());
    
    if (aYear > YEAR_MAX){
      aYear = YEAR_MAX;
    }
    else if (aYear < YEAR_MIN){
      aYear = YEAR_MIN;
    }
    
    setYear(aYear);
    
    
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.set(Calendar.YEAR, aYear);
    calendar.set(Calendar.MONTH, month.getActualIntValue());
    // Day 1 is set before asking for the month length, so a current day such as 31 cannot roll the
    // calendar into the next month when a shorter month is set.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    
    
    int aDay = Integer.parseInt(day.getText());
    // Clamps the day to that month's length, leap years included, so 31 in month index 3 becomes
    // 30; zero or negative becomes 1.
    if ( aDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH) )
    {
      aDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      setDay(aDay);
    }
    else if (aDay <= 0){
      setDay(1);
    }
  }
}
