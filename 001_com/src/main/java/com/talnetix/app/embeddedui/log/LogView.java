/*
 * Builds the recent-call log screen. A call-list table on the given model sits in a scroll pane
 * with both scroll bars hidden, above a bottom bar of three labels: call position and counts on
 * the left, monitoring or playback status in the centre, and disk usage on the right. Label text
 * comes from RecorderStatusMgr figures and message templates, switching to replica variants while
 * replication is active. The constructor fills every label once; after that, callers must use the
 * refresh and status methods to keep them current.
 */
package com.talnetix.app.embeddedui.log;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.BaseView;
import com.talnetix.app.embeddedui.common.table.SwCallListTable;
import com.talnetix.app.embeddedui.common.table.SwRecentCallListModel;
import com.talnetix.app.embeddedui.common.table.SwScrollPane;
import com.talnetix.app.embeddedui.common.table.SwTable;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A view containing a list of recorded calls.
 */
public class LogView extends BaseView {

    private static final long serialVersionUID = -5120953863154423868L;

    //=========================================================================
    // GUI COMPONENTS
    //=========================================================================
    private SwCallListTable table;
    private JLabel lblLeft;
    private JLabel lblCenter;
    private JLabel lblRight;
    private SwScrollPane scrollPane;


    /**
     * Constructor.
     * 
     * @param model the table model to use
     * @param title the title to display on this view
     */
    public LogView(SwRecentCallListModel model, String title) {
        super("LogView", title);
        this.table = new SwCallListTable();


        // now we can create the table, based on the model
        table.setModel(model);
        table.setFont(LabelGenerator.TABLE_TEXT_FONT);
        table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);


        // Widths come from the model by column index, so each column's width stays paired with the
        // model's column order.
        for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++) {
          TableColumn column = table.getColumnModel().getColumn(columnIdx);
          column.setPreferredWidth(model.getColumnWidth(columnIdx));
        }

        // CREATE SCROLL PANE
        scrollPane = new SwScrollPane(table);
        // With neither scroll bar shown, moving through rows relies on keyboard navigation and on
        // code that scrolls the table to a row.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);


        lblLeft = new JLabel();
        lblLeft.setFont(LabelGenerator.SIZE11BOLD);

        lblRight = new JLabel();
        lblRight.setFont(LabelGenerator.SIZE11BOLD);
        
        lblCenter = new JLabel();
        lblCenter.setHorizontalAlignment(SwingConstants.CENTER);
        
        
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(lblLeft,BorderLayout.WEST);
        bottomPanel.add(lblCenter,BorderLayout.CENTER);
        bottomPanel.add(lblRight,BorderLayout.EAST);

        JPanel centerPanel = getContentPane();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(scrollPane,BorderLayout.CENTER);
        centerPanel.add(bottomPanel,BorderLayout.SOUTH);


        // These calls give the labels their first contents before any timer drives them.
        setMonitoring(false);
        refreshCallCount();
        refreshDiskUsage();

    }


    public void setDefaultFocus() {
        table.requestFocus();
    }

    public SwTable getTable() {
        return this.table;
    }


    public SwScrollPane getScrollPane() {
        return this.scrollPane;
    }


    public JLabel getProgressLabel() {
        return lblCenter;
    }
    
    /**
     * Refreshes the call count label.
     */
    public void refreshCallCount() {
        // The total comes from the recorder status, while the active count is the number of rows
        // in this table, so the two can differ.
        long callCount = RecorderStatusMgr.getNumberOfRecordings();
        int activeCallCount = table.getModel().getRowCount();
        int selectedCall = 0;
        // The position is 1-based. For example, selecting the second of 25 rows shows 2 of 25. An
        // empty table shows 0, and so does a non-empty table with no selection, since -1 + 1 is 0.
        if (activeCallCount > 0) {
            selectedCall = table.getSelectedRow()+1;
        }

        long replicaCallCount = RecorderStatusMgr.getReplicaNumberOfRecordings();
        if (!RecorderStatusMgr.isReplicating()) {
            lblLeft.setText(StringUtils.printf(Messages.getString("LogView.Call"),selectedCall,activeCallCount,callCount));
        }
        else {
            lblLeft.setText(StringUtils.printf(Messages.getString("LogView.Call_and_replica"),selectedCall,activeCallCount,callCount,replicaCallCount));
        }
    }

    public void refreshDiskUsage() {
        int diskUsed = RecorderStatusMgr.getDiskSpace();
        int replicaDiskUsed = RecorderStatusMgr.getReplicaDiskPersentUsed();
        // Red is used once local disk use reaches 100 or replica use reaches 90; for example, 99
        // and 89 stay black, while 99 and 90 turn red. The replica figure counts even when not
        // replicating.
        if (diskUsed < 100 && (replicaDiskUsed < 90)) {
            lblRight.setForeground(Color.BLACK);
        }
        else {
            lblRight.setForeground(Color.RED);            
        }
        if (!RecorderStatusMgr.isReplicating()) {
            lblRight.setText(StringUtils.printf(Messages.getString("LogView.Used"),diskUsed));
        }
        else {
            lblRight.setText(StringUtils.printf(Messages.getString("LogView.Used_and_replica"),diskUsed,replicaDiskUsed));
        }

    }




    public void setMonitoring(boolean flag) {
        // After the centre text changes, the selected row is redrawn so its cells can reflect the
        // new monitoring state.
        lblCenter.setText(flag ? Messages.getString("LogView.[Monitoring]_3") : "");
        refreshSelectedTableRow();
    }

    public void setPlayback(int progress) {
        lblCenter.setText("|------------->>-----------|");
    }
    
    public void clearStatus() {
        lblCenter.setText("");
    }
    

    public void refreshSelectedTableRow() {
        int row = table.getSelectedRow();
        // A selection of -1 means no row is selected, and then nothing is fired.
        if (row >= 0) {        
            ((SwRecentCallListModel)table.getModel()).fireTableRowsUpdated(row,row);
        }
    }



}
