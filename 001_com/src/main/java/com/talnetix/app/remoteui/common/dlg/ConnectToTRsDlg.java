/*
 * Shows a non-modal progress dialog that tries to connect to each TRProfile of the current user
 * and reports each one's status in a three-column table. The constructor builds the table from the
 * user's profile vector and immediately starts a SwingWorker: its construct step runs
 * attemptConnections and its finished step hides the dialog. attemptConnections walks the user's
 * profile array, stores a status code for each row in TRConnectionsTableModel, and queues a table
 * refresh on the Swing event thread after each one. The model turns each status code into a
 * coloured JLabel, which ColorRenderer draws.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A dialog for connecting to TRs.
 * This class assumes that the user has successfully logged in and the CurrentUser
 * object is valid.
 *
 */
public class ConnectToTRsDlg extends TalnetixDlg {
    private TRConnectionsTableModel trModel;
    private JTable trTable;


    public ConnectToTRsDlg(JFrame rootFrame) {
        // Passing false makes the dialog non-modal, so showing it does not block the caller while
        // the worker runs.
        super(rootFrame, false);

        UserProfile user = CurrentUser.getCurrentUser();
        Vector profiles = user.getTRProfilesVector();

        // The model keeps one status slot per entry of this vector, and attemptConnections indexes
        // those slots by position in getTRProfiles(), so both must list the profiles in the same
        // order.
        trModel = new TRConnectionsTableModel(profiles);
        trTable = new JTable(trModel);
        trTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // getColumnClass reports JLabel for the status column, so this renderer draws that column,
        // while columns with String values keep the table's default renderer.
        trTable.setDefaultRenderer(JLabel.class, new ColorRenderer(true));

        //-- Create the title panel --
        JPanel pHeading = PanelFactory.getLabelPanel("recording.gif", //$NON-NLS-1$
                                                     Messages.getString("ConnectToTRsDlg.Connect_to_Total_Recalls_1"), //$NON-NLS-1$
                                                     Messages.getString("ConnectToTRsDlg.Attempting_to_connect_to_the_configured_Total_Recalls_2")); //$NON-NLS-1$

        setTitle(Messages.getString("ConnectToTRsDlg.Connecting_to_TR__s_3")); //$NON-NLS-1$
        getContentPane().add(pHeading, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(trTable));

        setSize(400, 450);
        setResizable(false);

        //-- Do actual work !!!! --
        SwingWorker worker = new SwingWorker(null) {
            public Object construct() {
                attemptConnections();
                return null;
            }

            public void finished() {
                close();
            }
        };
        // Started inside the constructor, so connection attempts begin before the caller shows the
        // dialog, and finished() hides it whether or not any attempt succeeded.
        worker.start();
    }

    /**
     * Close the dialog box.
     */
    private void close() {
        setVisible(false);
    }


    private void attemptConnections() {
        TRProfile[] profiles = CurrentUser.getCurrentUser().getTRProfiles();

        for (int i = 0; i < profiles.length; i++) {
            try {
                // Only LAN profiles are connected here; the others are marked NOT_DIALED without
                // any attempt.
                if (profiles[i].isLan()) {
                    trModel.setStatus(i, TRConnectionsTableModel.CONNECTING);

                    Connection conn = ConnectionManager.getNewConnection(profiles[i]);

                    // A null connection, or one that is not logged in, counts as a plain failure.
                    if (conn != null && conn.isConnectionLoggedIn())
                        trModel.setStatus(i, TRConnectionsTableModel.CONNECTION_SUCCEEDED);
                    else
                        trModel.setStatus(i, TRConnectionsTableModel.CONNECTION_FAILED);
                } else {
                    trModel.setStatus(i, TRConnectionsTableModel.NOT_DIALED);
                }
            } catch (Exception ce) {
                String message = ce.getMessage();
                // Classifies exceptions by their message text: a message such as "Invalid
                // Password", or one containing "PIN", gives FAILED_INVALID_PIN, while a null
                // message or any other text gives CONNECTION_FAILED.
                if (message != null && (message.indexOf("PIN") >= 0 || message.indexOf("Password") >= 0)) //$NON-NLS-1$ //$NON-NLS-2$
                    trModel.setStatus(i, TRConnectionsTableModel.FAILED_INVALID_PIN);
                else
                    trModel.setStatus(i, TRConnectionsTableModel.CONNECTION_FAILED);
            }

            //-- Tell table to re-draw.
            //
            SwingUtilities.invokeLater(new Runnable() {
                // fireTableDataChanged is queued onto the event thread because this loop runs in
                // the worker; one refresh is queued per profile, after its final status has been
                // stored.
                public void run() {
                    trModel.fireTableDataChanged();
                }
            });
        }
    }

    //----------------------------------------------
    //-- ColorRenderer ---------------------------
    //----------------------------------------------
    public class ColorRenderer extends JLabel implements TableCellRenderer {
        /**
         * Each border is built on its first use and then reused for every cell, with the colours
         * of the table seen at that moment.
         */
        Border unselectedBorder = null;
        Border selectedBorder = null;
        boolean isBordered = true;

        public ColorRenderer(boolean isBordered) {
            this.isBordered = isBordered;
            // Opaque, so that the background colour set for a cell is actually painted.
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // A String value sets only the text, while a JLabel from the model supplies both text
            // and foreground colour, with the background forced to white.
            if (obj instanceof String) {
                setText(obj.toString());
            } else if (obj instanceof JLabel) {
                JLabel lbl = (JLabel)obj;

                setText(lbl.getText());
                setBackground(Color.WHITE);
                setForeground(lbl.getForeground());
            }
            //---- Create border
            if (isBordered) {
                if (isSelected) {
                    if (selectedBorder == null) {
                        selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
                    }
                    setBorder(selectedBorder);
                } else {
                    if (unselectedBorder == null) {
                        unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
                    }
                    setBorder(unselectedBorder);
                }
            }

            // One label instance is reused for every cell that this renderer paints.
            return this;
        }
    }

    //----------------------------------------------
    //-- TRConnectionsTableModel ---------------------------
    //----------------------------------------------
    class TRConnectionsTableModel extends AbstractTableModel {
        /**
         * Colour used for the connecting and connected states; failures use red, and not-dialled
         * uses the label's default colour.
         */
        private Color DarkGreen = new Color(0, 150, 0);
        final String[] columnNames = {Messages.getString("ConfigUserDlg.Address_21"), Messages.getString("ConfigUserDlg.Description_23"), //$NON-NLS-1$ //$NON-NLS-2$
                                      Messages.getString("ConnectToTRsDlg.Status_5")}; //$NON-NLS-1$

        /**
         * Status codes stored per row in status, which getValueAt maps to a label text and colour.
         */
        public static final int NOT_ATTEMPTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTION_SUCCEEDED = 2;
        public static final int CONNECTION_FAILED = 3;
        public static final int FAILED_INVALID_PIN = 4;
        public static final int NOT_DIALED = 5;

        private Vector trProfiles;
        private int[] status;

        public TRConnectionsTableModel(Vector trProfiles) {
            this.trProfiles = trProfiles;
            // One slot per profile, sized from the vector at construction; each slot starts at
            // NOT_ATTEMPTED, which renders as an empty label.
            status = new int[trProfiles.size()];

            for (int i = 0; i < trProfiles.size(); i++) {
                status[i] = NOT_ATTEMPTED;
            }
        }

        /**
         * Called from the worker thread with the row position; an index outside the array throws
         * ArrayIndexOutOfBoundsException.
         */
        public void setStatus(int profileNumber, int status) {
            this.status[profileNumber] = status;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return trProfiles.size();
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            TRProfile profile = (TRProfile)trProfiles.get(row);
            Object obj = ""; //$NON-NLS-1$

            switch (col) {
                case 0:
                    obj = profile.getAddress();
                    break;
                case 1:
                    obj = profile.getDescription();
                    break;
                case 2:
                    JLabel label = null;
                    // Builds a new JLabel on every call, so the status cell shows the latest code
                    // each time the table repaints.
                    switch (status[row]) {
                        case NOT_ATTEMPTED:
                            label = new JLabel(""); //$NON-NLS-1$
                            break;
                        case CONNECTING:
                            label = new JLabel(Messages.getString("ConnectToTRsDlg.Connecting..._8")); //$NON-NLS-1$
                            label.setForeground(DarkGreen);
                            break;
                        case CONNECTION_SUCCEEDED:
                            label = new JLabel(Messages.getString("ConnectToTRsDlg.Connected_9")); //$NON-NLS-1$
                            label.setForeground(DarkGreen);
                            break;
                        case CONNECTION_FAILED:
                            label = new JLabel(Messages.getString("ConnectToTRsDlg.Failed__Cannot_Connect_10")); //$NON-NLS-1$
                            label.setForeground(Color.RED);
                            break;
                        case FAILED_INVALID_PIN:
                            label = new JLabel(Messages.getString("ConnectToTRsDlg.Failed__Invalid_Pin_11")); //$NON-NLS-1$
                            label.setForeground(Color.RED);
                            break;
                        case NOT_DIALED:
                            label = new JLabel(Messages.getString("ConnectToTRsDlg.Not_Dialled_12")); //$NON-NLS-1$
                            break;
                    }

                    obj = label;
            }

            return obj;
        }

        /*
          * JTable uses this method to determine the default renderer/
          * editor for each cell.
          */
        public Class getColumnClass(int c) {
            // Takes each column's class from row 0's value, so the status column reports JLabel,
            // which selects ColorRenderer for it.
            return getValueAt(0, c).getClass();
        }

        /*
          * Cells are read-only.
          */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        //--------------------------------------------------
        //-- End of methods we have to implement for having a table

        public
        void addTR(TRProfile tr) {
            // Changes only the backing vector; the status array keeps the length it was given at
            // construction.
            trProfiles.add(tr);
        }

        public
        void removeTR(int i) {
            trProfiles.remove(i);
        }

        public
        void setTR(TRProfile tr, int i) {
            trProfiles.setElementAt(tr, i);
        }

        public TRProfile getTR(int i) {
            return (TRProfile)trProfiles.get(i);
        }

        public
        TRProfile[] getAllTRs() {
            // Copies the profiles into a new array in vector order.
            TRProfile[] array = new TRProfile[trProfiles.size()];

            for (int i = 0; i < trProfiles.size(); i++) {
                array[i] = (TRProfile)trProfiles.get(i);
            }

            return array;
        }
    }
}
