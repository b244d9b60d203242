/*
 * Shows a list of log lines in a scroll pane, with Down, Up and Cancel buttons for stepping the
 * selection. The constructor wraps long lines into a second indented entry, fills the list, and
 * removes the list's own up and down arrow bindings. Because of that, the arrow keys reach
 * trKeyPressed and move between the three buttons instead of moving the list. Pressing select on
 * Up or Down moves the selected row one step and scrolls it into view. Pressing select on any
 * other focused component closes the dialog.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * 
 *	display the log information
 * 
 */
public class LogDisplayDlg extends SwDlg implements TRKeyListener {

    private static final long serialVersionUID = 9167923813071766903L;

    private JList logList;
    private SwButton btnUp;
    private SwButton btnDown;
    private SwButton btnCancel;
    private TabSequence tabSequence;
    /**
     * This is the number of list entries after wrapping, not the number of input lines. The Down
     * button uses it as its upper bound.
     */
    private int listSize = 0;
    
    public LogDisplayDlg(Frame owner, String[] data) {
        super(owner, Messages.getTitleString("LogDisplayDlg.Log_1")); //$NON-NLS-1$
        
        setSize(580, 350);

        ArrayList<String> wrappedData = new ArrayList<String>(data.length);
        for (int i = 0; i < data.length; i++) {
            // Lines shorter than 90 characters are kept as they are. A longer line is split only
            // once: for example, a 200-character line becomes its first 89 characters plus a
            // second entry of four spaces followed by the remaining 111 characters, which may
            // still be long.
            if (data[i].length() < 90) {
                wrappedData.add(data[i]);
            }
            else {
                wrappedData.add(data[i].substring(0, 89));
                wrappedData.add("    " + data[i].substring(89, data[i].length())); //$NON-NLS-1$
            }
        }
        listSize = wrappedData.size();

        
        logList = new JList(wrappedData.toArray());
        logList.setFont(LabelGenerator.SMALL_TEXT);
        // Mapping up and down to "none" while any child of the list's ancestor has focus stops the
        // list from consuming the arrow keys, so they reach the dialog's navigate listener.
        logList.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
        		  KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
        logList.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      		  KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");

        JScrollPane sPane = new JScrollPane();
        sPane.getViewport().setView(logList);

        JLabel lbl = new JLabel(Messages.getString("LogDisplayDlg.[Select]_to_close_log._2")); //$NON-NLS-1$
        lbl.setAlignmentX(1.0f);
        lbl.setFocusable(false);

        btnUp = makeButton(Messages.getString("LogDisplayDlg.Up_3")); //$NON-NLS-1$
        btnDown = makeButton(Messages.getString("LogDisplayDlg.Down_4")); //$NON-NLS-1$
        btnCancel = makeButton(Messages.getString("LogDisplayDlg.Cancel_5")); //$NON-NLS-1$
        SwPanel buttonPanel = new SwPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(btnDown);
        buttonPanel.add(btnUp);
        buttonPanel.add(btnCancel);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(buttonPanel, BorderLayout.SOUTH);
        pane.add(sPane, BorderLayout.CENTER);

        addNavigateListener(this);
        
        // The first row is selected only when there is input. With an empty list, the selected
        // index stays -1.
        if (data.length > 0) {
            logList.setSelectedIndex(0);
        }
        
        tabSequence = new TabSequence();
        tabSequence.add(btnDown);
        tabSequence.add(btnUp);
        tabSequence.add(btnCancel);
        // The tab sequence is positioned on its first entry, Down, which matches setDefaultFocus.
        tabSequence.tabToFirst();
    }
    
    protected void setDefaultFocus() {
        btnDown.requestFocus();
    }

    /* (non-Javadoc)
     * @see com.talnetix.app.embeddedui.common.event.TRKeyListener
     * #trKeyPressed(com.talnetix.app.embeddedui.common.event.TRKeyEvent)
     */
    public void trKeyPressed(TRKeyEvent ne) {
        if (ne.isSelectKey()) {
            if (btnUp.hasFocus()) {
                int selectedIndex = logList.getSelectedIndex();
                // Stops at the first row. It also stops when nothing is selected, because
                // getSelectedIndex then returns -1.
                if (selectedIndex <= 0) {
                    return;
                }
                logList.setSelectedIndex(selectedIndex - 1);
                logList.ensureIndexIsVisible(selectedIndex - 1);
            }
            else if (btnDown.hasFocus()) {
                int selectedIndex = logList.getSelectedIndex();
                // Stops at the last wrapped entry; listSize - 1 is the highest valid index.
                if (selectedIndex >= listSize - 1) {
                    return;
                }
                logList.setSelectedIndex(selectedIndex + 1);
                logList.ensureIndexIsVisible(selectedIndex + 1);
            }
            else {
                // cancel button
                dispose();
            }
        }
        else if (ne.isUpKey()) {
            tabSequence.tabUp();
        }
        else if (ne.isDownKey()) {
            tabSequence.tabDown();
        }
    }
}
