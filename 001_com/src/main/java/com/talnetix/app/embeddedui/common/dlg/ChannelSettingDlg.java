/*
 * Shows the analog channel settings in a table and lets the user edit one channel, or copy one
 * channel's values to all channels, saving after each confirmed change. The constructor loads the
 * channel configuration from the embedded database into the table model, and the model's settings
 * list is the working copy that edits change. Pressing select on a row opens
 * ChannelSettingEditDlg. After it closes, the chosen values are written into the model and stored
 * by updateSettings, which also logs an audit entry. Up, down and menu keys move focus between the
 * table and the OK button.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwChannelSettingTable;
import com.talnetix.app.embeddedui.common.table.SwChannelSettingTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class ChannelSettingDlg extends SwDlg implements TRKeyListener
{
  private static final long serialVersionUID = 2499246613396642854L;

  private SwChannelSettingTable table;

  private SwChannelSettingTableModel model;

  private SwButton btnOk;

  private TabSequence tabSequence;

  public ChannelSettingDlg(JFrame owner)
  {
    super(owner, Messages.getTitleString("ChannelSettingDlg.Channel_Settings"));

    setSize(480, 300);

    ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
    // With no analog channels the model is built from null rather than from the configuration's
    // list.
    if (cc.getAnalogChannelCount() > 0)
    {
      model = new SwChannelSettingTableModel(cc.getAnalogChannelSettings());
    }
    else
    {
      model = new SwChannelSettingTableModel(null);
    }
    table = new SwChannelSettingTable();
    table.setModel(model);
    table.setFont(LabelGenerator.TABLE_TEXT_FONT);
    table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

    // Widths are taken from the model by column index, so the loop relies on the model and the
    // table's column model having the same number of columns.
    for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++)
    {
      TableColumn column = table.getColumnModel().getColumn(columnIdx);
      column.setPreferredWidth(model.getColumnWidth(columnIdx));
    }

    JScrollPane scroller = new JScrollPane(table);
    // Both scroll bars are turned off; the table is shown inside the fixed 480 by 300 dialog.
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    SwPanel buttonPanel = new SwPanel();
    buttonPanel.setLayout(new FlowLayout());
    btnOk = new SwButton(Messages.getString("ChannelSettingDlg.OK"));
    btnOk.setPreferredSize(new Dimension(90, 25));
    btnOk.setOkButton(true);
    buttonPanel.add(btnOk);

    // Order used by the up and down keys: the table first, then OK.
    tabSequence = new TabSequence();
    tabSequence.add(table);
    tabSequence.add(btnOk);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scroller, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    addNavigateListener(this);
  }

  /**
   * Gives the table focus and selects the first cell, so an immediate select key press edits row
   * 0.
   */
  protected void setDefaultFocus()
  {
    table.requestFocus();
    table.changeSelection(0, 0, false, false);
  }

  public void trKeyPressed(TRKeyEvent event)
  {
    // Select on OK only hides the dialog; every confirmed edit has already been saved by
    // updateSettings.
    if (event.isSelectKey() && btnOk.hasFocus())
    {
      setVisible(false);
    }
    else if (event.isSelectKey() && table.hasFocus())
    {
      int row = table.getSelectedRow();
      // A negative row means nothing is selected, so there is nothing to edit.
      if (row < 0)
      {
        return;
      }
      AnalogChannelSettings rowCs = model.getChannelSettings(row);

      // The edit dialog gets the channel id as text, and null for a missing trigger or beep level,
      // so its fields start from this row's current values.
      ChannelSettingEditDlg dlg =
        new ChannelSettingEditDlg(this, String.valueOf(rowCs.getId()),
            rowCs.getTrigger() == null ? null : rowCs.getTrigger().toString(),
            rowCs.getBeepLevel() == null ? null : rowCs.getBeepLevel().toString(),
            rowCs.getDetectDtmf(), rowCs.getVoxTimeout(),
            rowCs.getExtension() == null ? null : rowCs.getExtension());
      dlg.setVisible(true);

      // The result is read right after setVisible(true) returns; Apply copies all five edited
      // values into the selected row only.
      if (dlg.isOkPressed())
      {
        rowCs.setTrigger(dlg.getTriggerType());
        rowCs.setBeepLevel(dlg.getBeepType());
        rowCs.setDetectDtmf(dlg.getDetectDtmf());
        rowCs.setVoxTimeout(dlg.getVoXTimeout());
        rowCs.setExtension(dlg.getExtension());
        model.updateChannelSettings(row, rowCs);

        // Only the edited row is redrawn.
        model.fireTableRowsUpdated(row, row);

        updateSettings();
      }
      else if (dlg.isApplyAllPressed())
      {
        MessageOKCancelDlg confirmDlg = new MessageOKCancelDlg(this);
        confirmDlg.setHeading(Messages.getString("ChannelSettingDlg.Confirm"));
        String msg = StringUtils.printf(Messages.getString("ChannelSettingDlg.Change_all_channel_settings"),
            rowCs.getType().toString());
        confirmDlg.setMessage(msg);
        confirmDlg.setVisible(true);
        // On confirmation, trigger, beep level, DTMF detection and VOX timeout are copied to every
        // channel in the list, including the selected one, while each channel keeps its own
        // extension.
        if (confirmDlg.isOK())
        {
          rowCs.setTrigger(dlg.getTriggerType());
          rowCs.setBeepLevel(dlg.getBeepType());
          rowCs.setVoxTimeout(dlg.getVoXTimeout());

          List settingsList = model.getChannelSettings();
          for (int listIdx = 0; listIdx < settingsList.size(); listIdx++)
          {
            AnalogChannelSettings cs = (AnalogChannelSettings) settingsList.get(listIdx);
            cs.setTrigger(dlg.getTriggerType());
            cs.setBeepLevel(dlg.getBeepType());
            cs.setDetectDtmf(dlg.getDetectDtmf());
            cs.setVoxTimeout(dlg.getVoXTimeout());
            settingsList.set(listIdx, cs);
          }

          // Every row may have changed, so the whole table is redrawn.
          model.fireTableDataChanged();

          updateSettings();
        }
      }
      // Reselects the edited row in column 0, whichever button closed the edit dialog, so the
      // cursor stays where the user was.
      table.changeSelection(row, 0, false, false);
    }
    else if (event.isUpKey())
    {
      tabSequence.tabUp();
    }
    else if (event.isDownKey())
    {
      tabSequence.tabDown();
    }
    else if (event.isMenuKey())
    {
      tabSequence.tabToOkCancel();
    }
  }

  /**
   * Writes the model's list into the stored configuration; the audit entry, under user admin, is
   * logged before the configuration is saved back to the database.
   */
  private void updateSettings()
  {
    ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
    cc.setAnalogChannelSettings(model.getChannelSettings());
    GenVAuditUtility.logUpdateSettings("admin", "AnalogueChannelSettings",
        cc.getAnalogChannelSettings());
    EmbeddedDB.getInstance().setChannelConfiguration(cc);
  }
}
