/*
 * Edits the internal dial plan of a connected unit as a one-column table of rule strings, and lets
 * the user test a number against the rules being edited. setConfig loads a plan into the inner
 * DialPlanTableModel and remembers it in oldPlan. The add, remove and test buttons act only on the
 * model's plan. handleApply sends that plan to the configuration service, and handleRestore
 * reloads the table from oldPlan. Disabling the view clears the model, so the table stays empty
 * until setConfig runs again.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.dlg.AddInternalDialPlanRuleDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.InternalDialPlan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

public class InternalDialPlanView extends BaseView{

    private static final long serialVersionUID = -4632918006402092411L;
    private JButton addButton = new JButton(Messages.getString("SignallingIDMappingView.Add")); //$NON-NLS-1$
    private JButton removeButton;
    private JButton testButton;
    
    private JTable dialPlanTable;
    private JTextField testNumberFld;
    private JTextField internalFld;
    private DialPlanTableModel tableModel;
    
    /**
     * Plan passed to the last setConfig call that was not null; handleRestore reloads the table
     * from it and does nothing while it is still null.
     */
    private InternalDialPlan oldPlan;
    
    public InternalDialPlanView(TRLanApplicationControl control){
        super(control);
        
        addButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                handleAdd();
            }
        });
        
        removeButton = new JButton(Messages.getString("SignallingIDMappingView.Remove")); //$NON-NLS-1$
        removeButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                handleRemove();
            }
        });
        
        testButton = new JButton(Messages.getString("SignallingIDMappingView.Test")); //$NON-NLS-1$
        testButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                handleTest();
            }
        });
        
        testNumberFld = new JTextField();
        internalFld = new JTextField();
        internalFld.setEditable(false);
        
        tableModel = new DialPlanTableModel();
        dialPlanTable = new JTable(tableModel);
        // A preferred viewport of 500 by 110 pixels sets how much of the rule list shows before
        // the scroll pane starts scrolling.
        dialPlanTable.setPreferredScrollableViewportSize(new Dimension(500, 110));
        
        JLabel testNumberLbl = new JLabel(Messages.getString("InternalDialPlanView.TestNumber")); //$NON-NLS-1$
        JLabel internalLbl = new JLabel(Messages.getString("InternalDialPlanView.Internal")); //$NON-NLS-1$
        
        //build the panel that has the dial plan and the add/remove buttons
        FormPanel dialPlanPanel = new FormPanel();
        dialPlanPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("InternalDialPlanView.InternalDialPlan"))); //$NON-NLS-1$
        
        JPanel topButtonPanel = new JPanel();
        topButtonPanel.setLayout(new SpringLayout());
        topButtonPanel.add(addButton);
        topButtonPanel.add(removeButton);
        // Stacks the two buttons in two rows and one column, with an initial offset of 30 and 10
        // pixels and padding of 25 and 3 pixels between cells.
        SpringUtilities.makeCompactGrid(topButtonPanel, 2, 1, 30, 10, 25, 3);
        
        JScrollPane pane = new JScrollPane(dialPlanTable);
        dialPlanPanel.addComponentLine(pane, topButtonPanel);
        dialPlanPanel.finishedAddingComponents(false);
        
        FormPanel testDialPlanFormPanel = new FormPanel();
        testDialPlanFormPanel.addComponentLine(testNumberLbl, testNumberFld);
        testDialPlanFormPanel.addComponentLine(internalLbl, internalFld);
        testDialPlanFormPanel.finishedAddingComponents(true);
        FormPanel testDialPlanPanel = new FormPanel();
        testDialPlanPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("InternalDialPlanView.TestInternalDialPlan"))); //$NON-NLS-1$
        // The two-line test form is nested inside the bordered panel so the test button sits on
        // the same line as both test fields.
        testDialPlanPanel.addComponentLine(testDialPlanFormPanel, testButton);
        testDialPlanPanel.finishedAddingComponents(false);
        
        thePanel.setLayout(new BorderLayout());
        thePanel.add(dialPlanPanel,BorderLayout.CENTER);
        thePanel.add(testDialPlanPanel,BorderLayout.SOUTH);
        
    }
    
    private void handleAdd(){
        AddInternalDialPlanRuleDlg dlg = new AddInternalDialPlanRuleDlg(control.getRootFrame());
        dlg.setVisible(true);
        //dlg blocks so once we get here we know if 
        //the user pressed OK
        if(dlg.isOKButtonPressed()){
            //add the rule to the table
            tableModel.addRule(dlg.getInternalRule());
        }
    }
    
    /**
     * JTable.getSelectedRow gives -1 when no row is selected; the range check in removeRule turns
     * that into a no-op.
     */
    private void handleRemove(){
        //remove the selected row from the table
        tableModel.removeRule(dialPlanTable.getSelectedRow());
    }
    
    private void handleTest(){
        // Evaluates the typed number against the rules now in the table, including adds and
        // removes not yet applied, and shows the result as localized true or false text in the
        // read-only field.
        boolean internal = tableModel.isInternal(testNumberFld.getText());
        internalFld.setText(internal?Messages.getString("InternalDialPlanView.True"):Messages.getString("InternalDialPlanView.False")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    int handleApply(Connection con, String allLabels[]) throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException {
        try{
            // Sends the model's plan, which holds every add and remove made since the last
            // setConfig; a rejected plan becomes APPLY_FAILED, while security, remote and
            // connection errors pass to the caller.
            con.getConfigurationService().setInternalDialPlan(con.getSecurityKey(), tableModel.plan);
        }catch(InvalidSettingsException e){
            return APPLY_FAILED;
        }
        return APPLY_SUCCESS;
    }

    @Override
    void handleRestore() {
        //restore the config
        if (oldPlan != null){
            tableModel.setPlan(oldPlan);
        }
    }

    public void setConfig(InternalDialPlan aPlan, TRProfile aProfile) {
        if(aPlan == null){
            return;
        }
        oldPlan = aPlan;
        tableModel.setPlan(aPlan);
        // Clears the test fields so an earlier test result is not shown next to a newly loaded
        // plan.
        testNumberFld.setText(""); //$NON-NLS-1$
        internalFld.setText(""); //$NON-NLS-1$
        allowUpdate(true);
    }

    @Override
    public void enableView(boolean enabled) {
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        testButton.setEnabled(enabled);
        testNumberFld.setEnabled(enabled);
        internalFld.setEnabled(enabled);
        // Only disabling clears the model; enabling again leaves the table empty until setConfig
        // loads a plan.
        if(!enabled){
            tableModel.clear();
        }
    }
    

    /**
     * Adapts an InternalDialPlan to JTable with one row per rule and one column showing the rule
     * string; every mutator fires a full data-changed event so the table redraws all rows.
     */
    class DialPlanTableModel extends AbstractTableModel{
        
        private InternalDialPlan plan = new InternalDialPlan();
        
        private String [] columnNames = {Messages.getString("AddInternalDialPlanRuleDlg.InternalDialPlanRule")}; //$NON-NLS-1$
        
        public void clear(){
            plan.clear();
            fireTableDataChanged();
        }
        
        public void setPlan(InternalDialPlan aPlan){
            // Builds a new InternalDialPlan from the rules of the given plan, so later adds and
            // removes are called on this new object rather than on the instance passed in, which
            // setConfig keeps as oldPlan.
            plan = new InternalDialPlan(aPlan.getRules());
            fireTableDataChanged();
            
        }
        
        public boolean isInternal(String id){
            return plan.isInternal(id);
        }
        
        public void addRule(String rule){
            plan.addRule(rule);
            fireTableDataChanged();
        }
        
        public void removeRule(int n){
            // Indexes outside 0 to size-1, such as -1 when nothing is selected, are skipped, but
            // the change event is still fired.
            if(n < plan.size() && n >= 0){
                plan.removeRule(n);
            }
            fireTableDataChanged();
        }
        
        @Override
        public int getRowCount(){
            return plan.size();
        }
        
        @Override
        public int getColumnCount(){
            return columnNames.length;
        }
        
        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            String rule = plan.getRuleString(rowIndex);
            // Column 0 is the only column; any other index returns null, and getColumnCount never
            // reports more than one column.
            switch(columnIndex){
                case 0: return rule;
                default: return null;
            }
        }
    }

}
