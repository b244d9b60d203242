/*
 * Edits the ISDN span settings of a provider in a Swing view: a table lists one row per span of
 * every non-null card, and selecting a row loads that span into a form of combos, fields and a
 * checkbox. handleApply writes the form back into the selected span, checks the whole set for
 * compatibility and sends it to the configuration service. setConfig must run first so the table
 * has settings to show, and handleRestore reloads from the settings it stored. The row-to-span
 * mapping lives in the shared cardIdx and spanIdx fields, which setCardSpanIdx fills and the inner
 * table model reads right after each call. The ignoreComboAction flag keeps the line interface
 * defaults from overwriting values loaded from a span.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.ISDNCardSettings;
import com.talnetix.base.settings.ISDNCountryCodeType;
import com.talnetix.base.settings.ISDNDialPlanType;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNLineCodeType;
import com.talnetix.base.settings.ISDNLineFrameType;
import com.talnetix.base.settings.ISDNProtocolType;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.ISDNSpanSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ISDNSettingsView extends BaseView {

  /**
   * D-channel port of the selected span; picking E1 sets it to 16 and picking T1 sets it to 24.
   */
  private IntegerField dPortFld;
  /**
   * Read-only display of the span's port count; handleApply does not copy its text back into the
   * span.
   */
  private JTextField bChannelsFld;

  /**
   * Each combo lists the getNames() of its type; loading indexes that type's types array with the
   * stored int, and applying maps the shown name back through lookup(...).getType().
   */
  private JComboBox lineInterfaceCbo,
                    lineCodeCbo,
                    lineFrameCbo,
                    protocolCbo,
                    dialPlanCbo,
                    localDialPlanCbo,
                    countryCodeCbo;

  private JCheckBox cbTraceSignalling;

  private IsdnCardTableModel tableModel;
  private JTable isdnCardsTable;

  /**
   * Kept as given to setConfig so handleRestore can reload the table from it.
   */
  private ISDNProviderSettings settings;
  private TRProfile profile;

  /**
   * Set just before a span is loaded into the combos so that handleLineInterfaceCombo skips its
   * defaults; that handler clears it again on its next run.
   */
  private boolean ignoreComboAction = false;
  
  private static final long serialVersionUID = 753652828487730187L;


  /**
   * Builds the span table at the top of thePanel and the parameter form in its centre.
   */
  public ISDNSettingsView(TRLanApplicationControl aControl)
  {
    super(aControl);
    
    JPanel cardTablePanel = createCardTablePanel();
    JPanel cardParamsPanel = createCardParamsPanel();

    thePanel.setLayout(new BorderLayout());
    thePanel.add(cardTablePanel, BorderLayout.NORTH);
    thePanel.add(cardParamsPanel, BorderLayout.CENTER);
  }


  private JPanel createCardTablePanel()
  {
    JPanel outerPanel = new JPanel(new BorderLayout());
    JPanel callServersPanel = new JPanel(new BorderLayout());

    outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ISDNSettingsView.Links")));
    outerPanel.add(callServersPanel, BorderLayout.CENTER);

    tableModel = new IsdnCardTableModel();

    isdnCardsTable = new JTable(tableModel);
    // 500 by 70 pixels leaves room for only a few span rows before the scroll pane scrolls.
    isdnCardsTable.setPreferredScrollableViewportSize(new Dimension(500, 70));

    isdnCardsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        //Ignore extra messages.
        if (e.getValueIsAdjusting())
          return;

        // A cleared selection passes row -1, which disables the whole form.
        handleTableSelected(isdnCardsTable.getSelectedRow());
      }
    });

    JScrollPane pane = new JScrollPane(isdnCardsTable);

    callServersPanel.add(pane, BorderLayout.CENTER);
    return outerPanel;
  }

  private JPanel createCardParamsPanel()
  {
    JPanel cardParamsOuterPanel = new JPanel(new BorderLayout());
    FormPanel cardParamsInnerPanel = new FormPanel(0, 40, 0, 40);

    cardParamsOuterPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ISDNSettingsView.LinkParameters")));
    cardParamsOuterPanel.add(cardParamsInnerPanel, BorderLayout.CENTER);

    dPortFld = new IntegerField(6);

    lineInterfaceCbo = new JComboBox(ISDNInterfaceType.getNames());
    lineInterfaceCbo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        handleLineInterfaceCombo();
      }
    });

    lineCodeCbo = new JComboBox(ISDNLineCodeType.getNames());

    lineFrameCbo = new JComboBox(ISDNLineFrameType.getNames());

    protocolCbo = new JComboBox(ISDNProtocolType.getNames());

    dialPlanCbo = new JComboBox(ISDNDialPlanType.getNames());

    localDialPlanCbo = new JComboBox(ISDNDialPlanType.getNames());

    countryCodeCbo = new JComboBox(ISDNCountryCodeType.getNames());

    bChannelsFld = new JTextField();
    bChannelsFld.setEditable(false);

    cbTraceSignalling = new JCheckBox(Messages.getString("ISDNSettingsView.TraceSignalling"));

    // Labels are message keys, laid out as label and component pairs in two columns; the checkbox
    // gets an empty label because its own text names it.
    cardParamsInnerPanel.setColumns(2);
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.LineInterface", lineInterfaceCbo);    // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.DChannelPort", dPortFld);    // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.BChannels", bChannelsFld);           // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.LineCode", lineCodeCbo);    // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.LineFrame", lineFrameCbo);    // NOI18N

    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.Protocol", protocolCbo);    // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.DialPlan", dialPlanCbo);    // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.LocalDialPlan", localDialPlanCbo);     // NOI18N
    cardParamsInnerPanel.addComponentLine("ISDNSettingsView.CountryCode", countryCodeCbo);    // NOI18N
    cardParamsInnerPanel.addComponentLine("", cbTraceSignalling);    // NOI18N

    cardParamsInnerPanel.finishedAddingComponents(true);

    return cardParamsOuterPanel;
  }

  /** Called when line interface is changed. */
  private void handleLineInterfaceCombo()
  {
    // Only user changes fill in defaults. For example, choosing E1 selects CRC4, HDB3, EURO_E1 and
    // AU, with D port 16 and "30" B channels; choosing T1 selects ESF, B8ZS, NATIONAL_2 and USA,
    // with D port 24 and "23". Any other interface leaves the form as it is.
    if (!ignoreComboAction)
    {
      if (lineInterfaceCbo.getSelectedItem().equals(ISDNInterfaceType.E1.toString()))
      {
        lineFrameCbo.setSelectedItem(ISDNLineFrameType.CRC4.toString());
        lineCodeCbo.setSelectedItem(ISDNLineCodeType.HDB3.toString());
        protocolCbo.setSelectedItem(ISDNProtocolType.EURO_E1.toString());
        countryCodeCbo.setSelectedItem(ISDNCountryCodeType.AU.toString());

        dPortFld.setIntValue(16);
        bChannelsFld.setText("30");
      }
      else if (lineInterfaceCbo.getSelectedItem().equals(ISDNInterfaceType.T1.toString()))
      {
        lineFrameCbo.setSelectedItem(ISDNLineFrameType.ESF.toString());
        lineCodeCbo.setSelectedItem(ISDNLineCodeType.B8ZS.toString());
        protocolCbo.setSelectedItem(ISDNProtocolType.NATIONAL_2.toString());
        countryCodeCbo.setSelectedItem(ISDNCountryCodeType.USA.toString());

        dPortFld.setIntValue(24);
        bChannelsFld.setText("23");
      }
    }
    // The flag is cleared in every case, so only the single programmatic selection made while
    // loading a span is skipped.
    ignoreComboAction = false;
  }


  /**
   * Enables and fills the form from the span at the given row, or disables every control when the
   * row is negative or maps to no span.
   */
  private void handleTableSelected(int lastSelectedRow)
  {
    ISDNSpanSettings iss = null;

    if (lastSelectedRow >= 0)
      iss = tableModel.getSpanSettings(lastSelectedRow);

    if (iss != null)
    {
      dPortFld.setEnabled(true);
      bChannelsFld.setEnabled(true);
      lineInterfaceCbo.setEnabled(true);
      lineCodeCbo.setEnabled(true);
      lineFrameCbo.setEnabled(true);
      protocolCbo.setEnabled(true);
      dialPlanCbo.setEnabled(true);
      localDialPlanCbo.setEnabled(true);
      countryCodeCbo.setEnabled(true);
      cbTraceSignalling.setEnabled(true);
      
      // Must be set before lineInterfaceCbo.setSelectedItem, whose action event would otherwise
      // replace the span's stored code, frame, protocol, country and ports with the E1 or T1
      // defaults.
      ignoreComboAction = true;

      bChannelsFld.setText(Integer.toString(iss.getPortCnt()));
      dPortFld.setIntValue(iss.getDPort());

      // Each stored int is used directly as an index into its type's types array, so it must lie
      // within that array.
      lineInterfaceCbo.setSelectedItem(ISDNInterfaceType.types[iss.getLineInterface()].toString());
      lineCodeCbo.setSelectedItem(ISDNLineCodeType.types[iss.getLineCode()].toString());
      lineFrameCbo.setSelectedItem(ISDNLineFrameType.types[iss.getLineFrame()].toString());

      protocolCbo.setSelectedItem(ISDNProtocolType.types[iss.getProtocol()].toString());
      dialPlanCbo.setSelectedItem(ISDNDialPlanType.types[iss.getDialPlan()].toString());
      localDialPlanCbo.setSelectedItem(ISDNDialPlanType.types[iss.getLocalDialPlan()].toString());
      countryCodeCbo.setSelectedItem(ISDNCountryCodeType.types[iss.getCountryCode()].toString());

      cbTraceSignalling.setSelected(iss.isTraceSignalling());
    }
    else
    {
      bChannelsFld.setEnabled(false);
      dPortFld.setEnabled(false);
      lineInterfaceCbo.setEnabled(false);
      lineCodeCbo.setEnabled(false);
      lineFrameCbo.setEnabled(false);
      protocolCbo.setEnabled(false);
      dialPlanCbo.setEnabled(false);
      localDialPlanCbo.setEnabled(false);
      countryCodeCbo.setEnabled(false);
      cbTraceSignalling.setEnabled(false);
    }
  }

  /**
   * Returns APPLY_FAILED when no row is selected. It writes the form into the span object returned
   * by the table model, then sends the model's whole provider settings. A row that maps to no span
   * returns APPLY_SUCCESS with nothing sent. Security, remote and connection failures propagate to
   * the caller.
   */
  int handleApply(Connection con, String[] errText)
      throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException
  {
    int lastSelectedRow = isdnCardsTable.getSelectedRow();
    if (lastSelectedRow < 0)
      return APPLY_FAILED;

    ISDNSpanSettings iss = tableModel.getSpanSettings(lastSelectedRow);
    if (iss != null)
    {
      iss.setDPort(dPortFld.getIntValue());
      // Every combo value goes from its displayed name back to its stored int through lookup; the
      // B channel count is not written.
      iss.setLineInterface(ISDNInterfaceType.lookup(lineInterfaceCbo.getSelectedItem().toString()).getType());
      iss.setLineCode(ISDNLineCodeType.lookup(lineCodeCbo.getSelectedItem().toString()).getType());
      iss.setLineFrame(ISDNLineFrameType.lookup(lineFrameCbo.getSelectedItem().toString()).getType());
      iss.setProtocol(ISDNProtocolType.lookup(protocolCbo.getSelectedItem().toString()).getType());
      iss.setDialPlan(ISDNDialPlanType.lookup(dialPlanCbo.getSelectedItem().toString()).getType());
      iss.setLocalDialPlan(ISDNDialPlanType.lookup(localDialPlanCbo.getSelectedItem().toString()).getType());
      iss.setCountryCode(ISDNCountryCodeType.lookup(countryCodeCbo.getSelectedItem().toString()).getType());
      iss.setTraceSignalling(cbTraceSignalling.isSelected());

      // Redraws the rows so the interface and port columns show the values just written.
      tableModel.refresh();

      // Incompatible spans raise a warning and return APPLY_PENDING without contacting the
      // service. The edited values stay in the model until a restore or a new setConfig.
      if (!tableModel.isCompatibleSpanRowSettings())
      {
        JOptionPane.showMessageDialog(control.getConfigureControl().getRootFrame(),
            Messages.getString("ISDNProviderSettingDlg.Incompatible_settings_message"),    // NOI18N
            Messages.getString("ISDNSettingsView.InvalidLinkConfiguration"),
            JOptionPane.WARNING_MESSAGE);
        return APPLY_PENDING;
      }

      try
      {
        con.getConfigurationService().setISDNProviderSettings(con.getSecurityKey(), tableModel.getProviderSettings());
      }
      catch (InvalidSettingsException e)
      {
        // A rejection from the service returns APPLY_FAILED; the model still holds the rejected
        // edits.
        return APPLY_FAILED;
      }
    }
    return APPLY_SUCCESS;
  }

  /**
   * Discards unsaved edits by reloading the stored settings, then reselects the previous row so
   * the form refills from the reloaded span.
   */
  void handleRestore()
  {
    int lastSelectedRow = isdnCardsTable.getSelectedRow();
    setConfig(settings, profile);
    if (lastSelectedRow >= 0)
    {
      // Clearing first makes adding the same row a real selection change, so the listener fires
      // and reloads the form.
      isdnCardsTable.getSelectionModel().clearSelection();
      isdnCardsTable.getSelectionModel().addSelectionInterval(lastSelectedRow, lastSelectedRow);
    }
  }

  /**
   * The model receives a new ISDNProviderSettings built from isdnSettings, so it does not hold the
   * caller's object. Edits therefore leave the stored settings field as it was for handleRestore.
   */
  public void setConfig(ISDNProviderSettings isdnSettings, TRProfile lastSelectedProfile)
  {
    settings = isdnSettings;
    profile = lastSelectedProfile;

    tableModel.setProviderSettings(isdnSettings);

    allowUpdate(true);
  }


  public void handleLeavingTab()
  {
    // The selection listener then receives row -1 and disables the form.
    isdnCardsTable.getSelectionModel().clearSelection();
  }

  public void enableView(boolean enable)
  {
    // Disabling always acts; enabling acts only while a row is selected, so the form never edits a
    // missing span.
    if (!enable || isdnCardsTable.getSelectedRow() >= 0) // only enable while a row is selected
    {
      bChannelsFld.setEnabled(enable);
      dPortFld.setEnabled(enable);
      lineInterfaceCbo.setEnabled(enable);
      lineCodeCbo.setEnabled(enable);
      lineFrameCbo.setEnabled(enable);
      lineFrameCbo.setEnabled(enable);
      protocolCbo.setEnabled(enable);
      dialPlanCbo.setEnabled(enable);
      localDialPlanCbo.setEnabled(enable);
      countryCodeCbo.setEnabled(enable);
      cbTraceSignalling.setEnabled(enable);
    }

    if (!enable)
    {
      // Swaps in empty settings, so the table shows no spans until setConfig supplies data again.
      tableModel.clear();
    }
  }

  /**
   * Outputs of setCardSpanIdx for the last row looked up. Every lookup overwrites them, so they
   * must be read right after the call that set them.
   */
  private int cardIdx	= -1;		// zero based card index
  private int spanIdx	= -1;		// zero based span index

  /**
   * Maps a table row to a card and span. An empty (null) card takes no row, and each span of a
   * card takes one row. For cards [2 spans, null, 1 span], rows 0 and 1 map to card 0 spans 0 and
   * 1, and row 2 maps to card 2 span 0. A row past the end leaves both indexes at -1.
   */
  private void setCardSpanIdx(int row, ISDNCardSettings[] cardSettings)
  {
    // Starts at -1 so that the first span found is counted as row 0.
    int rowIdx = -1;

    for (cardIdx = 0; cardIdx < cardSettings.length; ++cardIdx)
    {
      if (cardSettings[cardIdx] == null)
      {
        continue;		// empty card, no row
      }
      else
      {
        for (spanIdx = 0; spanIdx < cardSettings[cardIdx].getSpanCount(); ++spanIdx)
        {
          // Returning here leaves cardIdx and spanIdx pointing at the span for this row.
          if (++rowIdx == row)
            return;
        }
        // Ensures a card whose spans all come before the row does not leave a stale span index
        // once the outer loop moves on.
        spanIdx = -1;		// nothing more on this card
      }
    }
    cardIdx = -1;
    spanIdx = -1;		// row is out of index range
  }

  
  /**
   * Shows one row per span with three string columns: link number, line interface name, and the
   * channel summary.
   */
  class IsdnCardTableModel extends AbstractTableModel
  {

    /**
     * Starts as empty settings so that row counts and lookups work before setConfig is called.
     */
    private ISDNProviderSettings  providerSettings;
    private String            columnNames[] =
    {
      Messages.getString("ISDNSettingsView.Link"), Messages.getString("ISDNSettingsView.Interface"), Messages.getString("ISDNSettingsView.Ports")
    };

    public IsdnCardTableModel()
    {
      super();

      providerSettings = new ISDNProviderSettings();
    }

    public void setProviderSettings(ISDNProviderSettings aProviderSettings)
    {
      // Firing the change makes the table re-read its row count and cells.
      providerSettings = new ISDNProviderSettings(aProviderSettings);
      fireTableDataChanged();
    }

    public void clear()
    {
      providerSettings = new ISDNProviderSettings();
    }

    public ISDNProviderSettings getProviderSettings()
    {
      return providerSettings;
    }

    /**
     * Returns null for a row out of range. Span numbers passed to getSpanSettings
     * are 1-based, hence spanIdx + 1.
     */
    public ISDNSpanSettings getSpanSettings(int rowIndex)
    {
      ISDNCardSettings[] cardSettings = providerSettings.getCardSettings();
      setCardSpanIdx(rowIndex, cardSettings);	// set cardIdx and spanIdx
      // The null check repeats the one in setCardSpanIdx, which never maps a row to a null card.
      if ((cardIdx != -1) && (spanIdx != -1) && (cardSettings[cardIdx] != null))
        return cardSettings[cardIdx].getSpanSettings(spanIdx + 1);

      return null;
    }

    public boolean isCompatibleSpanRowSettings()
    {
      return providerSettings.isCompatibleSpanRowSettings();
    }

    public void refresh()
    {
      fireTableDataChanged();
    }

    // table model implementation ...............................................
    public int getColumnCount()
    {
      return columnNames.length;
    }

    public String getColumnName(int column)
    {
      return columnNames[column];
    }

    public Class getColumnClass(int columnIndex)
    {
      return String.class;
    }

    public int getRowCount()
    {
      // The row count is the sum of the span counts of the non-null cards; cards of 2 spans, null
      // and 1 span give 3 rows.
      ISDNCardSettings[] cardSettings = providerSettings.getCardSettings();
      int rowCnt = 0;
      for (int cardIdx = 0; cardIdx < cardSettings.length; ++cardIdx)
        if (cardSettings[cardIdx] != null)
          rowCnt += cardSettings[cardIdx].getSpanCount();
      return rowCnt;
    }

    public Object getValueAt(int row, int column)
    {
      ISDNCardSettings[] cardSettings = providerSettings.getCardSettings();
      // "--" is returned for any cell with no span behind it.
      final String NA_VALUE = new String("--");

      // Rows outside 0 to getRowCount()-1 return "--" before any mapping is done.
      if (row >= getRowCount() || row < 0)
        return NA_VALUE;

      setCardSpanIdx(row, cardSettings);	// set cardIdx and spanIdx
      if (cardIdx == -1)
        return NA_VALUE;		// row is out of index range

      switch (column)
      {
        case 0: // link number
        {
          if (spanIdx == -1)
            return NA_VALUE;

          StringBuffer sb = new StringBuffer();
          // Links are numbered across all cards starting at 1, so row 2 shows "3" even when it is
          // span 0 of card 2.
          sb.append(row + 1);
          return sb.toString();
        }

        case 1: // span line interface
        {
          if (spanIdx == -1)
            return NA_VALUE;	// nothing more on this card
          ISDNSpanSettings iss = cardSettings[cardIdx].getSpanSettings(spanIdx + 1);
          if (iss == null)
            return NA_VALUE;

          return ISDNInterfaceType.types[iss.getLineInterface()].toString();
        }

        case 2: // #bChannel
        {
          if (spanIdx == -1)
            return NA_VALUE;

          ISDNSpanSettings iss = cardSettings[cardIdx].getSpanSettings(spanIdx + 1);
          if (iss == null)
            return NA_VALUE;
          StringBuffer sb = new StringBuffer();
          // A span with 30 ports and D port 16 shows "30B+1D(16)"; with D port -1 the suffix is
          // dropped, giving "30B".
          sb.append(iss.getPortCnt() + "B");
          if (iss.getDPort() != -1)
            sb.append("+1D(" + iss.getDPort() + ")");
          return sb.toString();
        }

        default:
          return NA_VALUE;
      }
    }

  }

}
