/*
 * Builds a two-column grid of heading and value labels that shows recorder status. The constructor
 * reads the general settings and RecorderStatusMgr once, fills each value through its setter, then
 * adds the pairs row by row and sizes the grid with SpringUtilities.makeCompactGrid. The grid's
 * row count must equal the number of pairs added, and both depend on the same model-type check.
 * The public setters let callers refresh single values later. The recorder ID is an SwNumberField,
 * so it can be cycled through EmbedConstants.getRecorderIDs with the select key.
 */
package com.talnetix.app.embeddedui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;

import java.awt.BorderLayout;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class SwSystemInfo extends JPanel
{
  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 1784941734748547714L;

  private JLabel            valRevision;
  private JLabel            valAnalogChannels;
  private JLabel            valIsdnChannels;
  private JLabel            valSnifferChannels;
  /**
   * Unlike the other values, this is a selectable number field, not a JLabel, so getRecorderID
   * reads it back as an int.
   */
  private SwNumberField     valRecorderId;
  private JLabel            valCurrentCalls;
  private JLabel            valDiskFull;
  private JLabel            valNextFilterChange;
  private JLabel            valTZDVersion;
  /**
   * Grid row count the constructor computes; it is also exposed through getRows.
   */
  private int               rows;

  /**
   * C'tor
   * 
   * @param fullScreen
   */
  public SwSystemInfo(boolean fullScreen)
  {
    // Settings are read once; their model type decides whether the next-filter-change row exists,
    // and they also supply the recorder ID and the date.
    GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();

    JPanel infoPanel = new JPanel();

    // Use SpringLayout:
    infoPanel.setLayout(new SpringLayout());

    // Header labels
    JLabel lblRevision = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_Revision___1"));
    JLabel lblAnalogChannels = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_Analog_Channel"));
    JLabel lblIsdnChannels = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_Isdn_Channel"));
    JLabel lblSnifferChannels = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_VoIP_Channel"));
    JLabel lblRecorderId = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_Recorder_ID___3"));
    JLabel lblCurrentCalls = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_Currently_stored_calls___4"));
    JLabel lblDiskFull = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.*_Percentage_of_disk_full___5"));
    JLabel lblNextFilterChange = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.NextFilterChange"));
    JLabel lblTZDVersion = LabelGenerator.createJHeading(Messages.getString("SwSystemInfo.TZDVersion"));
   // Info labels

    valRevision = LabelGenerator.createJValue("");
    // Each setter dereferences its label, so a label must be created before its setter runs.
    setRevision(RecorderStatusMgr.getApplicationVersion());
    valAnalogChannels = LabelGenerator.createJValue("");
    setAnalogChannels(RecorderStatusMgr.getAnalogChannelDescription());
    valIsdnChannels = LabelGenerator.createJValue("");
    setIsdnChannels(RecorderStatusMgr.getIsdnChannelDescription());
    valSnifferChannels = LabelGenerator.createJValue("");
    setSnifferChannels(RecorderStatusMgr.getVoipChannelDescription());
    // Field length 3 makes setText left-pad with zeros, so ID 7 shows as "007"; a value longer
    // than three digits is ignored and the field keeps its old text.
    valRecorderId= new SwNumberField(EmbedConstants.getRecorderIDs(),3);
    valCurrentCalls = LabelGenerator.createJValue("0");
    setCurrentCalls(Long.toString(RecorderStatusMgr.getNumberOfRecordings()));
    valDiskFull = LabelGenerator.createJValue("0%");
    setDiskFull(Integer.toString(RecorderStatusMgr.getDiskSpace()));
    valNextFilterChange = LabelGenerator.createJValue("------------");
    valTZDVersion = LabelGenerator.createJValue("");
    // assign initial time zone data file version
    setTZDVersion(SystemInfo.getInstance().getTimeZoneDataVersion());
    
    // makeCompactGrid fills two columns row by row in add order, so adding the value first puts it
    // in the left column for right-to-left languages.
    if (LanguageBundle.getInstance().isRightToLeft())
    {
      infoPanel.add(valRevision);
      infoPanel.add(lblRevision);
      infoPanel.add(valAnalogChannels);
      infoPanel.add(lblAnalogChannels);
      infoPanel.add(valIsdnChannels);
      infoPanel.add(lblIsdnChannels);
      infoPanel.add(valSnifferChannels);
      infoPanel.add(lblSnifferChannels);
      infoPanel.add(valRecorderId);
      infoPanel.add(lblRecorderId);
      infoPanel.add(valCurrentCalls);
      infoPanel.add(lblCurrentCalls);
      infoPanel.add(valDiskFull);
      infoPanel.add(lblDiskFull);
      // Model types 0, 1, 3, 7, 8 and 9 get the filter-change row; this check is repeated below
      // and at the rows calculation, and all three must stay identical or the grid size will not
      // match the components.
      if (gs.getModelType() == 0 ||
          gs.getModelType() == 1 ||
          gs.getModelType() == 3 ||
          gs.getModelType() == 7 ||
          gs.getModelType() == 8 ||
          gs.getModelType() == 9)
      {
        infoPanel.add(valNextFilterChange);
        infoPanel.add(lblNextFilterChange);
      }
      // Time zone data information
      infoPanel.add(valTZDVersion);
      infoPanel.add(lblTZDVersion);
    }
    else
    {
      infoPanel.add(lblRevision);
      infoPanel.add(valRevision);
      infoPanel.add(lblAnalogChannels);
      infoPanel.add(valAnalogChannels);
      infoPanel.add(lblIsdnChannels);
      infoPanel.add(valIsdnChannels);
      infoPanel.add(lblSnifferChannels);
      infoPanel.add(valSnifferChannels);
      infoPanel.add(lblRecorderId);
      infoPanel.add(valRecorderId);
      infoPanel.add(lblCurrentCalls);
      infoPanel.add(valCurrentCalls);
      infoPanel.add(lblDiskFull);
      infoPanel.add(valDiskFull);
      if (gs.getModelType() == 0 ||
          gs.getModelType() == 1 ||
          gs.getModelType() == 3 ||
          gs.getModelType() == 7 ||
          gs.getModelType() == 8 ||
          gs.getModelType() == 9)
      {
        infoPanel.add(lblNextFilterChange);
        infoPanel.add(valNextFilterChange);
      }
      // Time zone data information
      infoPanel.add(lblTZDVersion);
      infoPanel.add(valTZDVersion);
    }

    int recID=gs.getRecorderID();
    // setIntValue pads the ID, and getRecorderID parses it back, so "007" returns 7.
    setRecorderId(recID);

    // Set next filter change value
    DateFormat format = DateTimeFormatter.getPrintableDateFormat();
    // The date is formatted and stored even when the filter-change row was not added to the panel.
    setNextFilterChange(format.format(gs.getNextFilterChangeDate()));
 
    // Eight rows are revision, analog, ISDN, VoIP, recorder ID, calls, disk full and time zone
    // data; the filter-change row makes nine, for 18 components.
    rows = 8;

    if (gs.getModelType() == 0 ||
        gs.getModelType() == 1 ||
        gs.getModelType() == 3 ||
        gs.getModelType() == 7 ||
        gs.getModelType() == 8 ||
        gs.getModelType() == 9)
        
    {
      rows = 9;
    }
    
    // Full screen starts the grid at (150, 80) with 35 by 15 padding; otherwise it starts at (30,
    // 10) with 25 by 10 padding.
    if (fullScreen)
    {
      // Lay out the panel:
      // rows, cols, initX, initY, xPad, yPad
      SpringUtilities.makeCompactGrid(infoPanel, rows, 2, 150, 80, 35, 15);
    }
    else
    {
      // Lay out the panel:
      // rows, cols, initX, initY, xPad, yPad
      SpringUtilities.makeCompactGrid(infoPanel, rows, 2, 30, 10, 25, 10);
    }
    // CENTER lets the grid panel take all space this panel gets.
    setLayout(new BorderLayout());
    add(infoPanel, BorderLayout.CENTER);

  }

  /**
   * Sets the information shown.
   * 
   * @param date
   *          Information shown.
   */
  public void setNextFilterChange(String date)
  {
    valNextFilterChange.setText(date);
  }

  /**
   * Sets the information shown.
   * 
   * @param text
   *          Information shown.
   */
  public void setRevision(String text)
  {
    valRevision.setText(text);
  }

  /**
   * Sets the information shown.
   * 
   * @param text
   *          Information shown.
   */
  public void setAnalogChannels(String text)
  {
    valAnalogChannels.setText(text);
  }

  /**
   * Sets the information shown.
   * 
   * @param text
   *          Information shown.
   */
  public void setIsdnChannels(String text)
  {
    valIsdnChannels.setText(text);
  }

  /**
   * Shows the VoIP channel description, which the constructor takes from
   * getVoipChannelDescription.
   */
  public void setSnifferChannels(String text)
  {
    valSnifferChannels.setText(text);
  }

  /**
   * Sets the information shown.
   * 
   * @param id
   *          Information shown.
   */
  public void setRecorderId(int id)
  {
    valRecorderId.setIntValue(id);
  }

  /**
   * Sets the information shown.
   * 
   * @param text
   *          Information shown.
   */
  public void setCurrentCalls(String text)
  {
    valCurrentCalls.setText(text);
  }

  /**
   * Sets the information shown.
   * 
   * @param text
   *          Information shown.
   */
  public void setDiskFull(String text)
  {
    // The caller passes only the number, so "42" is shown as "42%".
    valDiskFull.setText(text + "%");
  }

  /**
   * Gets the information shown.
   */
  public int getRecorderID()
  {
    // Parses the zero-padded text the field displays rather than a stored int.
    return valRecorderId.getIntValue();
  }

  /*
   * Gets the Recorder ID field.
   */
  public SwNumberField getRecorderIDField()
  {
    return valRecorderId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    // Always returns the fully qualified class name, whatever name was set on the component.
    return SwSystemInfo.class.getName();
  }

  /**
   * @return the rows
   */
  public int getRows()
  {
    return rows;
  }

  // Time zone data version
  public String getZDVersion()
  {
    // Returns the text last set by setTZDVersion or by the constructor, not a fresh system query.
    return valTZDVersion.getText();
  }
  
  public void setTZDVersion(String version)
  {
    valTZDVersion.setText(version);
  }
}
