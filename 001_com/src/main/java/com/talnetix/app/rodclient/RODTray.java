/*
 * Runs a desktop client from the system tray, showing one of three icons for not connected,
 * connected and recording, or connected and not recording. The constructor builds a single popup
 * menu that all three icons share, then the main frame, and finally puts the no-connection icon in
 * the tray. Clicking any icon, or choosing Open in the menu, goes through handleIconClick to show,
 * hide or restore the frame. setConnectionIcon swaps icons by removing the one held in currentIcon
 * and adding the new one. Quit is passed to TRController.
 */
package com.talnetix.app.rodclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.ProxySelector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import com.talnetix.app.common.property.Messages;

public class RODTray implements ActionListener {
    private static Logger logger       = Logger.getLogger("com.talnetix.app.rodclient");

    /**
     * The single tray that setConnectionIcon adds icons to and removes them from.
     */
    SystemTray            tray         = SystemTray.getDefaultSystemTray();

    TrayIcon              connectedRecordingTrayIcon;
    TrayIcon              connectedNotRecordingTrayIcon;
    TrayIcon              noConnectionTrayIcon;
    JFrame                frame;
    JMenuItem             recordMenuItem;
    /**
     * Whichever of the three icons is in the tray right now, so setConnectionIcon knows which one
     * to remove.
     */
    TrayIcon              currentIcon;

    public RODTray() {
        try {
            // explicitly choose the system L&F
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.setProperty("javax.swing.adjustPopupLocationToFit", "false");

        // This must come before RODFrame is built, because makePopupMenu is what creates
        // recordMenuItem, and that item is passed to the frame.
        JPopupMenu menu = makePopupMenu();

        // Construct TrayIcon objects

        ImageIcon noConnectionIcon = new ImageIcon(RODTray.class.getResource("images/noConnection.gif"));
        noConnectionTrayIcon = new TrayIcon(noConnectionIcon, Messages.getString("RODTray.TRNotConnected"), menu);
        // explicitly configure TrayIcon to auto-size the image.
        noConnectionTrayIcon.setIconAutoSize(true);
        // Clicking the TrayIcon toggles the main frame
        noConnectionTrayIcon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                handleIconClick();
            }
        });

        ImageIcon recordingIcon = new ImageIcon(RODTray.class.getResource("images/recIcon.gif"));
        connectedRecordingTrayIcon = new TrayIcon(recordingIcon, Messages.getString("RODTray.TRRecording"), menu);
        // enable auto-size mode
        connectedRecordingTrayIcon.setIconAutoSize(true);
        // Clicking the TrayIcon toggles the main frame
        connectedRecordingTrayIcon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleIconClick();

            }

        });

        ImageIcon notRecordingIcon = new ImageIcon(RODTray.class.getResource("images/notRecIcon.gif"));
        connectedNotRecordingTrayIcon = new TrayIcon(notRecordingIcon, Messages.getString("RODTray.TRNotRecording"), menu);
        connectedNotRecordingTrayIcon.setIconAutoSize(true);
        connectedNotRecordingTrayIcon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleIconClick();

            }

        });

        // show no connection
        currentIcon = noConnectionTrayIcon;

        //Create a window to resemble the ROD look and feel.
        JFrame.setDefaultLookAndFeelDecorated(true);
        frame = new RODFrame(recordMenuItem, this);
        frame.setVisible(true);
        frame.setState(JFrame.NORMAL);

        setConnectionIcon(false, false);
    }

    /**
     * A frame that is visible but minimized is restored rather than hidden; otherwise the frame's
     * visibility is flipped, and when it becomes visible it is raised and un-minimized.
     */
    public void handleIconClick() {

        if (frame.isVisible() && frame.getState() == JFrame.ICONIFIED) {
            frame.setState(JFrame.NORMAL);
        } else {
            frame.setVisible(!frame.isVisible());
            if (frame.isVisible()) {
                frame.toFront();
                frame.setState(JFrame.NORMAL);


            }
        }
    }

    /**
     * Enables or disables the record menu item.
     */
    public void disableRecordItem(boolean disable) {
        recordMenuItem.setEnabled(!disable);
    }

    /**
     * Changes the text of the record menu item.
     */
    public void setRecordItemText(String txt) {
        recordMenuItem.setText(txt);
    }

    /**
     * Only one icon is in the tray at a time; for example connected=true, recording=false removes
     * the current icon and adds connectedNotRecordingTrayIcon. The recording flag only matters
     * when connected is true.
     */
    void setConnectionIcon(boolean connected, boolean recording) {
        tray.removeTrayIcon(currentIcon);
        if (connected) {
            if (recording) {
                tray.addTrayIcon(connectedRecordingTrayIcon);
                currentIcon = connectedRecordingTrayIcon;
            } else {
                tray.addTrayIcon(connectedNotRecordingTrayIcon);
                currentIcon = connectedNotRecordingTrayIcon;
            }
        } else {

            tray.addTrayIcon(noConnectionTrayIcon);
            currentIcon = noConnectionTrayIcon;

        }
    }

    /**
     * Builds Open (Ctrl+R), a separator, Record (mnemonic C) and Quit. Each item sends its action
     * command to actionPerformed in this class.
     */
    private JPopupMenu makePopupMenu() {
        //Create the popup menu.
        JPopupMenu menu = new JPopupMenu(Messages.getString("RODTray.ROD"));
        JMenuItem menuItem = new JMenuItem(Messages.getString("RODTray.OpenROD"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        menuItem.setActionCommand("OPEN_ROD");
        menuItem.getAccessibleContext().setAccessibleDescription(Messages.getString("RODTray.OpensROD"));
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();
        // the record item; RODFrame adds the listener that acts on it
        recordMenuItem = new JMenuItem(Messages.getString("RODTray.Record"));
        recordMenuItem.setActionCommand("RECORD");
        recordMenuItem.setMnemonic(KeyEvent.VK_C);
        recordMenuItem.addActionListener(this);
        menu.add(recordMenuItem);
        menuItem = new JMenuItem(Messages.getString("RODTray.Quit"));
        menuItem.setActionCommand("QUIT");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        return menu;
    }

    /**
     * Strips the package part, so "javax.swing.JMenuItem" becomes "JMenuItem"; a name with no dot
     * gives lastIndexOf -1, so the whole name is returned.
     */
    protected String getClassName(Object o) {
        String classString = o.getClass().getName();
        int dotIndex = classString.lastIndexOf(".");
        return classString.substring(dotIndex + 1);
    }

    /**
     * Commands are compared without regard to case. RECORD is deliberately ignored here, and any
     * command not recognized is only printed to standard output.
     */
    public void actionPerformed(ActionEvent e) {
        //actionPerformed handles events from all the popup menu items
        JMenuItem source = (JMenuItem) (e.getSource());
        String text = source.getActionCommand();
        if (text.equalsIgnoreCase("QUIT")) {
            TRController.getInstance().quit();
        } else if (!text.equalsIgnoreCase("RECORD")) {
            if (text.equalsIgnoreCase("OPEN_ROD")) {
                handleIconClick();
            } else {
                System.out.println(text);
                text = "Action event detected." + newline
                        + "    Event source: " + source
                        + " (an instance of " + getClassName(source) + ")";
                System.out.println(text);
            }
        }
    }
    /**
     * The line break used in the debug message that actionPerformed prints.
     */
    final static String newline = "\r\n";

    public static void main(String[] args) {
        // Turn off automatic proxy detection
        ProxySelector.setDefault(null);
        try {
            // The log4j configuration is read from a file path that is resolved against the
            // working directory.
            PropertyConfigurator.configure("log.properties");

            // explicitly choose the system L&F
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            //Make sure we have nice window decorations.
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);

            new RODTray();
        } catch (Exception e) {
            // A failure during startup is both logged and printed, and after that main returns.
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }
    }
}
