/*
 * Modal dialog for editing an AuthorisedExtensionsSet in one of three modes picked by radio
 * buttons: all extensions, only the listed ones, or all except the listed ones. Each of the two
 * lists is backed by its own ExtensionsTableModel, which holds a private AuthorisedExtensionsSet.
 * updateForSet loads an incoming set into the table that matches its mode and clears the other
 * table. Text typed in the add field is split on commas and routed to the list whose radio button
 * is selected. After the modal dialog hides, a caller checks isOK and then reads
 * getAuthorizedExtensionsSet.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.ExtensionRange;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

public class AuthorizedExtensionsDlg extends TalnetixDlg {
	
	private static final long serialVersionUID = -8657375824813643256L;	
	
    private JButton addExtnBtn;
    private JButton removeBtn;    
    private JButton okBtn;
    private JButton cancelBtn;
    
    /**
     * Starts false and is written only by the OK and Cancel listeners. Closing the window any
     * other way leaves its last value.
     */
    private boolean ok = false;
    
    private JRadioButton allRadioButton;
    private JRadioButton theseExtnsRadioButton;
    private JRadioButton exceptTheseRadioButton;
    
    private JTable theseExtensionsTable;
    private JTable exceptTheseExtensionsTable;
    
    private ExtensionsTableModel theseExtensionsModel;
    private ExtensionsTableModel exceptTheseExtensionsModel;
    
    private JTextField addTextField;
    
    
    public AuthorizedExtensionsDlg(TalnetixDlg parent, AuthorisedExtensionsSet extensionsSet) {
        super(parent);
        
        setTitle(Messages.getString("AuthorizedExtensionsDlg.SelectAuthorizedExtensions")); //$NON-NLS-1$
        
        addTextField = new JTextField();
        addTextField.setMaximumSize(new Dimension(500, 25));                
        
        okBtn = new JButton(Messages.getString("AuthorizedExtensionsDlg.OK")); //$NON-NLS-1$
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before hiding so that a caller blocked in the modal setVisible(true) sees
                // true as soon as it resumes.
                ok = true;
                setVisible(false);
            }        
        });
        
        cancelBtn = new JButton(Messages.getString("AuthorizedExtensionsDlg.Cancel")); //$NON-NLS-1$
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = false;
                setVisible(false);
            }        
        });        
        
		addExtnBtn = new JButton(Messages.getString("AuthorizedExtensionsDlg.Add")); //$NON-NLS-1$
		addExtnBtn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        handleAddBtn();
		    }
		});				
		        
		removeBtn = new JButton(Messages.getString("AuthorizedExtensionsDlg.Remove")); //$NON-NLS-1$
		removeBtn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        handleRemoveButton();
		    }
		});			
		
		allRadioButton = new JRadioButton(Messages.getString("AuthorizedExtensionsDlg.AuthAll")); //$NON-NLS-1$
		allRadioButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        handleRadioButton();
		    }
		});
		
		theseExtnsRadioButton = new JRadioButton(Messages.getString("AuthorizedExtensionsDlg.AuthThese")); //$NON-NLS-1$
		theseExtnsRadioButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        handleRadioButton();
		    }
		});
		
		exceptTheseRadioButton = new JRadioButton(Messages.getString("AuthorizedExtensionsDlg.AuthAllButThese")); //$NON-NLS-1$
		exceptTheseRadioButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        handleRadioButton();
		    }
		});
				
		
        // The group keeps the three choices mutually exclusive. All three listeners call
        // handleRadioButton, which works out the mode by asking which button is now selected.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(allRadioButton);
        radioButtonGroup.add(theseExtnsRadioButton);
        radioButtonGroup.add(exceptTheseRadioButton);
        
        // create the buttons panel
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(removeBtn);
        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);
		
		JPanel addPanel = new JPanel(new SpringLayout());
		addPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("AuthorizedExtensionsDlg.ExtensionOrExtensionRange"))); //$NON-NLS-1$
		addPanel.add(addTextField);
		addPanel.add(addExtnBtn);
		// The 1 and 2 are the row and column counts and match the two children added above. Adding
		// a child here means changing them, and the same holds for the 5 x 1 and 3 x 1 grids
		// below.
		SpringUtilities.makeCompactGrid(addPanel, 1, 2, 30, 10, 25, 3);

		// set modes: 1 = all, 2 = these extensions, 3 = all except these
		theseExtensionsModel = new ExtensionsTableModel();
		// Each model is tied to one mode, so getSet hands back a set already tagged THESE or
		// ALL_EXCEPT.
		theseExtensionsModel.setMode(AuthorisedExtensionsSet.THESE);
		
		exceptTheseExtensionsModel = new ExtensionsTableModel();
		exceptTheseExtensionsModel.setMode(AuthorisedExtensionsSet.ALL_EXCEPT);
		
		theseExtensionsTable = new JTable(theseExtensionsModel);
        theseExtensionsTable.setPreferredScrollableViewportSize(new Dimension(300, 60));
		exceptTheseExtensionsTable = new JTable(exceptTheseExtensionsModel);
        exceptTheseExtensionsTable.setPreferredScrollableViewportSize(new Dimension(300, 60));
        
        
        JPanel topPanel = new JPanel(new SpringLayout());
        topPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("AuthorizedExtensionsDlg.AuthorizedExtensionSelectionOptions"))); //$NON-NLS-1$
		topPanel.add(allRadioButton);
        topPanel.add(theseExtnsRadioButton);
        topPanel.add(new JScrollPane(theseExtensionsTable));
        topPanel.add(exceptTheseRadioButton);
		topPanel.add(new JScrollPane(exceptTheseExtensionsTable));
		SpringUtilities.makeCompactGrid(topPanel, 5, 1, 30, 3, 25, 3);
        
		JPanel mainPanel = new JPanel(new SpringLayout());
		mainPanel.add(topPanel);
        mainPanel.add(addPanel);
        mainPanel.add(buttonPanel);        
        
        SpringUtilities.makeCompactGrid(mainPanel, 3, 1, 30, 3, 25, 3);
               
        getContentPane().add(mainPanel);
                
		setSize(400, 425);
		setModal(true);
		
        // Must run last because it touches the radio buttons and both models, which exist only
        // from this point on.
        updateForSet(extensionsSet);
    }
    
    public boolean isOK() {
        return ok;
    }
    
    /**
     * In the THESE and ALL_EXCEPT cases the model's own set object is returned, not a copy. For
     * "all" it returns a set made with the no-argument constructor.
     */
    public AuthorisedExtensionsSet getAuthorizedExtensionsSet() {
        if (allRadioButton.isSelected()) {
            return new AuthorisedExtensionsSet();
        }
        if (theseExtnsRadioButton.isSelected()) {
            return theseExtensionsModel.getSet();
        } 
        else
            return exceptTheseExtensionsModel.getSet();
    }
    
    public void updateForSet(AuthorisedExtensionsSet extensionsSet) {        
        // Any mode that is neither ALL nor THESE falls through to the ALL_EXCEPT branch. Calling
        // setSelected in code does not fire action events, so handleRadioButton does not run here,
        // and that is why the lists are cleared explicitly.
        if (extensionsSet.getMode() == AuthorisedExtensionsSet.ALL) {
            allRadioButton.setSelected(true);
            theseExtensionsModel.clear();
            exceptTheseExtensionsModel.clear();
        }
        else if (extensionsSet.getMode() == AuthorisedExtensionsSet.THESE) {
            theseExtnsRadioButton.setSelected(true);
            theseExtensionsModel.setSet(extensionsSet);
            // Mode is applied again after setSet so the model's new set carries THESE whatever the
            // constructor used by setSet kept.
            theseExtensionsModel.setMode(AuthorisedExtensionsSet.THESE);
            exceptTheseExtensionsModel.clear();            
        }
        else {
            exceptTheseRadioButton.setSelected(true);
            exceptTheseExtensionsModel.setSet(extensionsSet);
            exceptTheseExtensionsModel.setMode(AuthorisedExtensionsSet.ALL_EXCEPT);
            theseExtensionsModel.clear();
        }
    }
    
    /**
     * Clears the add field and the list that the new mode does not use, while the newly selected
     * list keeps its rows. Modes are reapplied because clear() swaps in a fresh set without
     * setting a mode. For example, after "all" clears both lists, switching to "these" restores
     * THESE on that model.
     */
    private void handleRadioButton() {
        if (allRadioButton.isSelected()) {
            addTextField.setText(""); //$NON-NLS-1$
            theseExtensionsModel.clear();
            exceptTheseExtensionsModel.clear();
        }
        else if (theseExtnsRadioButton.isSelected()) {
            addTextField.setText(""); //$NON-NLS-1$
            exceptTheseExtensionsModel.clear();
            theseExtensionsModel.setMode(AuthorisedExtensionsSet.THESE);
            exceptTheseExtensionsModel.setMode(AuthorisedExtensionsSet.ALL_EXCEPT);
        }
        else {
            addTextField.setText(""); //$NON-NLS-1$
            theseExtensionsModel.clear();
            theseExtensionsModel.setMode(AuthorisedExtensionsSet.THESE);
            exceptTheseExtensionsModel.setMode(AuthorisedExtensionsSet.ALL_EXCEPT);
        }
    }

    
    /* when the remove button is pressed */
    private void handleRemoveButton() {
        // There is no list in "all" mode, so there is nothing to remove.
        if (allRadioButton.isSelected())
            return;
        
        if (theseExtnsRadioButton.isSelected()) {
            // getSelectedRow gives -1 when no row is selected, and remove ignores negative
            // indexes.
            theseExtensionsModel.remove(theseExtensionsTable.getSelectedRow());
        } else
            exceptTheseExtensionsModel.remove(exceptTheseExtensionsTable.getSelectedRow());
    }
    
    /**
     * Handles one comma-separated piece. Empty pieces are skipped: "1,,2" splits into "1", "" and
     * "2". Pieces are not trimmed, so "1, 2" adds " 2" as a plain extension.
     */
    private void addExtensionPart(String text) {
        if (text == null || text.length() == 0)
            return;
            
        // Only digits, a hyphen, then digits count as a range, for example "100-199". Text such as
        // "a-b" or "1-2-3" contains a hyphen but fails this test and gets the warning instead.
        boolean range = text.matches("[0-9]+-[0-9]+"); //$NON-NLS-1$
        
        if ((text.indexOf("-") >= 0) && !range) { //$NON-NLS-1$
            JOptionPane.showMessageDialog(getOwner(), 
                    Messages.getString("AuthorizedExtnsDlg.AlphanumericRangeNotSupported")); //$NON-NLS-1$
            return;
        }
        
        // handleAddBtn has already returned in "all" mode, so the else branch here means "all
        // except these".
        if (theseExtnsRadioButton.isSelected()) {
            if (range)
                theseExtensionsModel.addRange(text);
            else
                theseExtensionsModel.addExtension(text);
        }
        else {
            if (range)
                exceptTheseExtensionsModel.addRange(text);
            else
                exceptTheseExtensionsModel.addExtension(text);
        }
    }
    
    private void handleAddBtn() {
        if (addTextField.getText() == null || addTextField.getText().length() == 0)
            return;
        
        // In "all" mode there is no list to add to, so the input is thrown away.
        if (allRadioButton.isSelected()) {
            addTextField.setText(""); //$NON-NLS-1$
            return;
        }
               
        String text = addTextField.getText();
        
        // For "100,200-299" the parts are "100", added as a single extension, and "200-299", added
        // as a range.
        if (text.indexOf(",") >= 0) { //$NON-NLS-1$
            String []parts = text.split(","); //$NON-NLS-1$
            for(int i=0; i<parts.length; i++) {
                addExtensionPart(parts[i]); 
            }
        }
        else { 
            addExtensionPart(text); 
        }
        
        addTextField.setText(""); //$NON-NLS-1$
    }
    
    
	/**
	 * Shows one column whose rows list every range first, then every single extension. With 2
	 * ranges and 3 extensions, rows 0 and 1 are ranges and row 3 is extension 3 - 2 = 1.
	 */
	class ExtensionsTableModel extends AbstractTableModel {
		private AuthorisedExtensionsSet set = new AuthorisedExtensionsSet();
		private String [] columnNames = {Messages.getString("AuthorizedExtensionsDlg.Extensions")}; //$NON-NLS-1$
		
		
		public void setMode(int mode) {
		    set.setMode(mode);
		}
		
		/**
		 * Maps the row index back to a range or an extension using the same split as getValueAt. A
		 * negative index means no row was selected.
		 */
		public void remove(int index) {
		    if (index < 0)
		        return;
		    if (index < set.getExtensionRangeCnt()) {
		        set.removeExtensionRange(index);
		    } else {
		        set.removeExtension(index - set.getExtensionRangeCnt());
		    }
		    
		    // Tells the JTable to read the row count and values again, so the view matches the
		    // set.
		    fireTableDataChanged();
		}
		
		public void addRange(String range) {
		    // Relies on the caller having matched digits-hyphen-digits, so the split yields
		    // exactly two parts: "100-199" gives "100" and "199".
		    String []parts = range.split("-"); //$NON-NLS-1$
		    set.addExtensionRange(parts[0], parts[1]);
		    fireTableDataChanged();
		}
		
		public void addExtension(String extension) {
		    set.addExtension(extension);
		    fireTableDataChanged();
		}
		
		public void clear() {
		    // The fresh set has no mode applied here, so callers call setMode again afterwards.
		    set = new AuthorisedExtensionsSet();
		    fireTableDataChanged();
		}
		
		public void setSet(AuthorisedExtensionsSet aSet) {
		    // Builds a new set from aSet rather than keeping the caller's reference, so edits go
		    // to the new object.
		    set = new AuthorisedExtensionsSet(aSet);
		    fireTableDataChanged();
		}
	
		public int getRowCount() {
			return set.getExtensionCnt() + set.getExtensionRangeCnt();
		}
	
		public int getColumnCount() {
			return columnNames.length;
		}
	
		public String getColumnName(int column) {
			return columnNames[column];
		}
	
		/**
		 * columnIndex is ignored because the model has a single column.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
		    if (rowIndex  < set.getExtensionRangeCnt()) {
		        ExtensionRange er = set.getExtensionRange(rowIndex);
		        return er.toString();
		    }
		    return set.getExtension(rowIndex - set.getExtensionRangeCnt());
		}
		
		
		public AuthorisedExtensionsSet getSet() {
		    return set;
		}
		
	};
}
