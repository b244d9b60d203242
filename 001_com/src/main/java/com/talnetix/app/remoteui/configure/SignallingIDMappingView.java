/*
 * Lets the user keep an ordered list of signalling ID mapping rules, each a match expression and a
 * replacement, and try them on a sample ID. The rules live in a SignallingIDMap held by the inner
 * MappingTableModel, which shows one rule per table row. The add, edit and remove buttons change
 * that map through the model, which then refreshes the table. setConfig loads a map and keeps it
 * as oldMap for handleRestore, and handleApply sends the model's current map to the configuration
 * service.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.dlg.AddSignallingMappingDlg;
import com.talnetix.app.remoteui.common.dlg.EditSignallingMappingDlg;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SignallingIDMappingRule;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

public class SignallingIDMappingView extends BaseView {

  private static final long serialVersionUID = -4632918006402092411L;

  private JButton addButton;
  private JButton editButton;
  private JButton removeButton;
  private JButton testButton;

  private JTable mappingTable;

  private JTextField testRawIDFld;
  private JTextField mappedIDFld;

  private MappingTableModel tableModel;

  /**
   * Map last passed to setConfig; handleRestore reloads the table from it, and it stays null until
   * setConfig receives a non-null map.
   */
  private SignallingIDMap oldMap;

  public SignallingIDMappingView(TRLanApplicationControl control) {
    super(control);

    addButton = new JButton(Messages.getString("SignallingIDMappingView.Add")); //$NON-NLS-1$
    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleAdd();
      }
    });

    removeButton = new JButton(Messages.getString("SignallingIDMappingView.Remove")); //$NON-NLS-1$
    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleRemove();
      }
    });

    editButton = new JButton(Messages.getString("SignallingIDMapping.Edit")); //$NON-NLS-1$
    editButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleEdit();
      }
    });

    testButton = new JButton(Messages.getString("SignallingIDMappingView.Test")); //$NON-NLS-1$
    testButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleTest();
      }
    });

    testRawIDFld = new JTextField();
    mappedIDFld = new JTextField();
    // Shows only the result of handleTest, so the user cannot type into it.
    mappedIDFld.setEditable(false);

    tableModel = new MappingTableModel();
    mappingTable = new JTable(tableModel);
    mappingTable.setPreferredScrollableViewportSize(new Dimension(500, 110));

    JLabel testRawIDLbl = new JLabel(Messages.getString("SignallingIDMappingView.TestRawID")); //$NON-NLS-1$
    JLabel mappedIDLbl = new JLabel(Messages.getString("SignallingIDMappingView.MappedID")); //$NON-NLS-1$

    FormPanel mappingPanel = new FormPanel();
    mappingPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SignallingIDMappingView.Mapping"))); //$NON-NLS-1$

    JPanel topButtonPanel = new JPanel();
    topButtonPanel.setLayout(new SpringLayout());
    topButtonPanel.add(addButton);
    topButtonPanel.add(editButton);
    topButtonPanel.add(removeButton);
    SpringUtilities.makeCompactGrid(topButtonPanel, 3, 1, 30, 10, 25, 3);

    JScrollPane pane = new JScrollPane(mappingTable);
    mappingPanel.addComponentLine(pane, topButtonPanel);
    mappingPanel.finishedAddingComponents(false);

    FormPanel testMappingFormPanel = new FormPanel();
    testMappingFormPanel.addComponentLine(testRawIDLbl, testRawIDFld);
    testMappingFormPanel.addComponentLine(mappedIDLbl, mappedIDFld);
    testMappingFormPanel.finishedAddingComponents(true);

    FormPanel testMappingPanel = new FormPanel();
    testMappingPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SignallingIDMappingView.TestMapping"))); //$NON-NLS-1$
    testMappingPanel.addComponentLine(testMappingFormPanel, testButton);
    testMappingPanel.finishedAddingComponents(false);

    thePanel.setLayout(new BorderLayout());
    thePanel.add(mappingPanel, BorderLayout.CENTER);
    thePanel.add(testMappingPanel, BorderLayout.SOUTH);
  }

  @Override
  public void enableView(boolean enabled) {
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
    editButton.setEnabled(enabled);
    testButton.setEnabled(enabled);

    // Disabling also empties the table's rules; setConfig or handleRestore has to load a map again
    // to show them.
    if (!enabled)
      tableModel.clear();
    testRawIDFld.setEnabled(enabled);
    mappedIDFld.setEnabled(enabled);
  }

  private void handleAdd() {

    AddSignallingMappingDlg dlg = new AddSignallingMappingDlg(this.control.getRootFrame());
    dlg.setVisible(true);

    if (dlg.isOKButtonPressed()) {
      try {
        // addRule may throw PatternSyntaxException for a bad match expression; the dialog then
        // shows the parser message and the table is not refreshed.
        tableModel.addRule(dlg.getMatchExpression(), dlg.getReplacement());
      } catch (PatternSyntaxException e) {
        JOptionPane.showMessageDialog(BaseFrame.getFrame(),
            StringUtils.printf(Messages.getString("SignallingIDMappingView.InvalidMatchExpression1"), e.getMessage()), //$NON-NLS-1$
            Messages.getString("SignallingIDMappingView.InvalidMatchExpression2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
      }
    }
  }

  private void handleRemove() {
    // getSelectedRow gives -1 when no row is selected; removeRule then only refreshes the table.
    tableModel.removeRule(mappingTable.getSelectedRow());
  }

  private void handleEdit() {
    int row = mappingTable.getSelectedRow();
    // Without a selected row there is nothing to edit.
    if (row < 0)
      return;
    SignallingIDMappingRule rule = tableModel.getRule(row);
    // The dialog opens filled with the selected rule, and the rule is written back at the same row
    // only when OK is pressed.
    EditSignallingMappingDlg dlg = new EditSignallingMappingDlg(this.control.getRootFrame(), rule.getExpression(), rule.getReplacement());
    dlg.setVisible(true);

    if (dlg.isOKButtonPressed()) {
      tableModel.setRule(row, dlg.getMatchExpression(), dlg.getReplacement());
    }
  }

  private void handleTest() {
    // Runs the raw ID through the current table rules, including edits not yet applied, and shows
    // the mapped result.
    mappedIDFld.setText(tableModel.getMappedValue(testRawIDFld.getText()));
  }

  /**
   * lines is not used. A rejected map yields APPLY_FAILED without a message, and oldMap is not
   * replaced on success, so handleRestore returns to the map from the last setConfig call.
   */
  int handleApply(Connection con, String[] lines) throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException {
    try {
      con.getConfigurationService().setSignallingIDMap(con.getSecurityKey(), tableModel.map);
    } catch (InvalidSettingsException e) {
      return APPLY_FAILED;
    }
    return APPLY_SUCCESS;
  }

  void handleRestore() {
    // Before any setConfig call with a map there is nothing to restore, so the table is left as it
    // is.
    if (oldMap != null)
      tableModel.setMap(oldMap);
  }

  /**
   * A null map leaves the table, oldMap and both test fields unchanged.
   */
  public void setConfig(SignallingIDMap aMap, TRProfile aProfile) {
    if (aMap == null) // can not operate without a mapping for now
      return;

    this.oldMap = aMap;
    tableModel.setMap(aMap);
    // The test fields are cleared because an earlier result may not hold for the newly loaded
    // rules.
    mappedIDFld.setText(""); //$NON-NLS-1$
    testRawIDFld.setText(""); //$NON-NLS-1$

    allowUpdate(true);
  }

  /**
   * Adapts a SignallingIDMap to JTable: rows are the map's rules in list order, column 0 is the
   * match expression and column 1 the replacement. Every change method calls fireTableDataChanged
   * so the whole table redraws.
   */
  class MappingTableModel extends AbstractTableModel {

    private SignallingIDMap map;
    private String[] columnNames = { Messages.getString("SignallingIDMappingView.MatchExpression"), Messages.getString("SignallingIDMappingView.Replacement") }; //$NON-NLS-1$ //$NON-NLS-2$

    public MappingTableModel() {
      // Starts with an empty map so the table can be shown before any setConfig call.
      map = new SignallingIDMap();
    }

    public void clear() {
      map.clearRules();
      fireTableDataChanged();
    }

    public void setMap(SignallingIDMap aMap) {
      // The model builds its own SignallingIDMap from aMap instead of holding aMap, so oldMap and
      // the edited map are separate objects.
      map = new SignallingIDMap(aMap);
      fireTableDataChanged();
    }

    public String getMappedValue(String id) {
      return map.getMappedSignallingID(id);
    }

    public void addRule(String match, String replacement) {
      map.addRule(match, replacement);
      fireTableDataChanged();
    }

    public SignallingIDMappingRule getRule(int pos) {
      return map.getRule(pos);
    }

    public void setRule(int pos, String match, String replacement) {
      map.setRule(pos, match, replacement);
      fireTableDataChanged();
    }

    public void removeRule(int n) {
      // Any index outside the rule list, such as -1 from an unselected table or a stale row, is
      // ignored.
      if ((n < map.getRules().size()) && (n >= 0))
        map.removeRule(n);
      fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
      return map.getRules().size();
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
      return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

      SignallingIDMappingRule rule = (SignallingIDMappingRule) map.getRules().get(rowIndex);
      // Any column other than 0 returns the replacement; with two column names, only columns 0 and
      // 1 are requested.
      if (columnIndex == 0) {
        return rule.getExpression();

      } else {
        return rule.getReplacement();
      }
    }
  }
}
