/*
 * Builds a Swing panel for choosing a named parser, entering a sample line, and showing the fields
 * of a parsed record in a two-column table. The combo box holds the parser names: loadSettings or
 * setParserNames replace its whole model, and updateSettings writes the selection and every entry
 * back into the settings. Buttons are handed out through getters so an outside controller supplies
 * the add, remove, fetch and parse actions, then pushes results back through setTestString and
 * setCDR. The inner PropertyTableModel renders a fixed list of six attributes from whatever record
 * it was last given.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.bom.Smdr;
import com.talnetix.app.bom.SmdrAttributeType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.SMDRCollectorSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class SNDRParserPanel extends JPanel {
	private static final long serialVersionUID = -6030364679474512492L;
	JButton addNewParserBtn;
	JButton removeParserBtn;
	JComboBox parserCombo;
	JTextArea testStringFld;
	JButton testStringBtn;
	JButton parseBtn;
	JTable propertiesTable;
	JLabel parserLbl = new JLabel(Messages.getString("SMDRParserPanel.Parser")); //$NON-NLS-1$
	/**
	 * Starts out holding an empty Smdr and is given a new record through setCDR.
	 */
	PropertyTableModel tableModel;
	
	public SNDRParserPanel() {
		parserCombo = new JComboBox();
		addNewParserBtn = new JButton(Messages.getString("SMDRParserPanel.AddNew")); //$NON-NLS-1$
		removeParserBtn = new JButton(Messages.getString("SMDRParserPanel.Remove")); //$NON-NLS-1$
		JPanel selectParserPanel = new JPanel();
		selectParserPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SMDRParserPanel.SelectParser"))); //$NON-NLS-1$
		selectParserPanel.add(parserLbl);
		selectParserPanel.add(parserCombo);
		selectParserPanel.add(addNewParserBtn);
		selectParserPanel.add(removeParserBtn);
		
		testStringFld = new JTextArea(3, 80);
		testStringFld.setLineWrap(true);
		testStringFld.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane testStringPane = new JScrollPane(testStringFld);
		testStringBtn = new JButton(Messages.getString("SMDRParserPanel.GetLastString")); //$NON-NLS-1$
		parseBtn = new JButton(Messages.getString("SMDRParserPanel.Parse")); //$NON-NLS-1$
		JPanel testButtonPanel = new JPanel();
		testButtonPanel.add(testStringBtn);
		testButtonPanel.add(parseBtn);
		
		tableModel = new PropertyTableModel(new Smdr());
		propertiesTable = new JTable(tableModel);
		propertiesTable.setPreferredScrollableViewportSize(new Dimension(300, 80));
		JScrollPane scrollPane = new JScrollPane(propertiesTable);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 0, 0, 0),
		                                       BorderFactory.createEtchedBorder()));
		
		JPanel testParserPanel = new JPanel(new BorderLayout());
		testParserPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(Messages.getString("SMDRParserPanel.TestParser")),  //$NON-NLS-1$
			BorderFactory.createEmptyBorder(5,5,5,5)));
		testParserPanel.add(testStringPane, BorderLayout.NORTH);
		testParserPanel.add(testButtonPanel, BorderLayout.CENTER);
		testParserPanel.add(scrollPane, BorderLayout.SOUTH);
		
		setLayout(new BorderLayout());
		add(selectParserPanel, BorderLayout.NORTH);
		add(testParserPanel, BorderLayout.CENTER);
	}
	
	public void loadSettings (SMDRCollectorSettings cdrSettings) {
		// The new model selects its first name, or nothing if the list is empty; the saved name
		// then overrides that only if it appears in the list, because a non-editable JComboBox
		// ignores items its model does not contain.
		parserCombo.setModel(new DefaultComboBoxModel(cdrSettings.getParserNames()));
		if (cdrSettings.getParserName() != null) {
			parserCombo.setSelectedItem(cdrSettings.getParserName());
		}
	}
	
	public void updateSettings(SMDRCollectorSettings settings) {
		// The selection is null when the model is empty. Every entry is copied in model order, so
		// names added to or removed from the combo are stored along with the chosen one.
		settings.setParserName((String)parserCombo.getSelectedItem());
		ComboBoxModel model = parserCombo.getModel();
		String[] parserNames = new String[model.getSize()];
		for (int i = 0; i < model.getSize(); i++) {
			parserNames[i] = (String)model.getElementAt(i);
		}
		settings.setParserNames(parserNames);
	}
		
	/**
	 * propertiesTable is not toggled here, so the table keeps its current state.
	 */
	public void setEnabled(boolean enable) {
		parserLbl.setEnabled(enable);
		addNewParserBtn.setEnabled(enable);
		removeParserBtn.setEnabled(enable);
		parserCombo.setEnabled(enable);
		testStringFld.setEnabled(enable);
		testStringBtn.setEnabled(enable);
		parseBtn.setEnabled(enable);
	}
	
	public void setParserNames(ArrayList parserNames) {
		// Each element is cast to String, so a non-String element throws ClassCastException; the
		// fresh model resets the selection to the first name, which setActiveParser can then
		// change.
		String[] names = new String[parserNames.size()];
		for (int i = 0; i < parserNames.size(); i++) {
			names[i] = (String)parserNames.get(i);
		}
		parserCombo.setModel(new DefaultComboBoxModel(names));
	}
	
	/**
	 * As in loadSettings, a name missing from the model leaves the current selection unchanged.
	 */
	public void setActiveParser(String parser) {
		parserCombo.setSelectedItem(parser);
	}
	
	public void setTestString(String cdr) {
		testStringFld.setText(""); //$NON-NLS-1$
		testStringFld.setText(cdr);
	}
	
	public String getTestString() {
		return testStringFld.getText();
	}
	
	public JButton getAddNewParserBtn() {
		return addNewParserBtn;
	}
	
	public JButton getRemoveParserBtn() {
		return removeParserBtn;
	}

	public JButton getParseBtn() {
		return parseBtn;
	}
	
	public JButton getTestStringBtn() {
		return testStringBtn;
	}
	
	public String getSelectedParser() {
		return (String) parserCombo.getSelectedItem();
	}
	
	public void setCDR(Smdr cdr) {
		tableModel.setCDR(cdr);
	}
	
	/**
	 * Presents one record as attribute/value pairs: column 0 holds the labels from ROWS and column
	 * 1 the formatted value for the same row index, so the order of ROWS must match the case
	 * numbers in getValueAt.
	 */
	class PropertyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 8265027226641372846L;
		/**
		 * Both formats are applied to the same getDateTimeAnswered value, splitting it into a date
		 * row and a 24-hour time row such as "14:05:09".
		 */
		private DateFormat outputDateFormat = new SimpleDateFormat("d MMM yyyy"); //$NON-NLS-1$
		private DateFormat outputTimeFormat = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
		private String[] ROWS = { Messages.getString("SMDRParserPanel.dateAnswered"),  //$NON-NLS-1$
		                          Messages.getString("SMDRParserPanel.timeAnswered"), //$NON-NLS-1$
		                          Messages.getString("SMDRParserPanel.callType"), Messages.getString("SMDRParserPanel.durationAnswered"),  //$NON-NLS-1$ //$NON-NLS-2$
		                          Messages.getString("SMDRParserPanel.calledNumber"), Messages.getString("SMDRParserPanel.callingNumber")}; //$NON-NLS-1$ //$NON-NLS-2$
		private Smdr cdr;

		PropertyTableModel(Smdr aCDR) {
			cdr = aCDR;
		}
		
		public void setCDR(Smdr c) {
			cdr = c;
			// Notifies the JTable so it re-reads every cell; assigning the field alone would leave
			// the old values on screen.
			fireTableDataChanged();
		}

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			return ROWS.length;
		}
		
		/**
		 * Any column past 1 gets an empty header, though getColumnCount only reports two.
		 */
		public String getColumnName(int col) {
			if (col == 0) {
				return Messages.getString("SMDRParserPanel.Attribute"); //$NON-NLS-1$
			} else if (col == 1) {
				return Messages.getString("SMDRParserPanel.Value"); //$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$
		}
		
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return ROWS[row];
			} else if (col == 1 && cdr != null){
				String val = ""; //$NON-NLS-1$
				// Each row shows its value only when isAvailable reports that attribute present,
				// otherwise the cell stays ""; for example, row 3 renders a duration of 95 as "95"
				// via Integer.toString.
				switch(row) {
					case 0:
						if (cdr.isAvailable(SmdrAttributeType.DATE_ANSWERED)) {
							val = outputDateFormat.format(cdr.getDateTimeAnswered());
						}
						break;
					case 1:
						if (cdr.isAvailable(SmdrAttributeType.TIME_ANSWERED)) {
							val = outputTimeFormat.format(cdr.getDateTimeAnswered());
						}
						break;
					case 2:
						if (cdr.isAvailable(SmdrAttributeType.CALL_TYPE)) {
							val = cdr.getCallType().toString();
						}
						break;
					case 3:
						if (cdr.isAvailable(SmdrAttributeType.DURATION_ANSWERED)) {
							val = Integer.toString(cdr.getDurationAnswered());
						}
						break;
					case 4:
						if (cdr.isAvailable(SmdrAttributeType.CALLED_NUMBER)) {
							val = cdr.getCalledNumber();
						}
						break;
					case 5:
						if (cdr.isAvailable(SmdrAttributeType.CALLING_NUMBER)) {
							val = cdr.getCallingNumber();
						}
						break;
					// Rows outside 0 to 5 are not requested while getRowCount returns ROWS.length,
					// and would return "".
					default:
						break;
				}
				return val;
			} else {
				return ""; //$NON-NLS-1$
			}
		}
		
	}

}
