/*
 * Swing panel that edits the sniffer client settings held in a properties file. main takes exactly
 * one argument, stores it as the static file name through setConfigFile, then builds the panel on
 * the event thread. init, run from the constructor, loads the file through SnifferClientConfig and
 * fills an 8-by-2 grid of labels and text fields with the stored values. Save copies every field
 * back into the configuration, whose setters may reject or replace a value, then writes the file;
 * Exit or closing the window ends the JVM. The file name must be set before the panel is
 * constructed, because init reads it only once.
 */
package com.talnetix.dom.telephony.config;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Sniffer Client configurator.
 *
 */

public class SnifferClientConfigurator extends JPanel implements ActionListener {

    /**
     * Widget titles.
     */
    public static final String Title = "Sniffer Client Configurator";
    public static final String ParameterTitle = "Parameter Name";
    public static final String ParameterValue = "Value";
    public static final String MediaServer = "Media Server IP addr:";
    public static final String MediaPort = "Media Server Port:";
    public static final String Filter = "Protocol Filter (UDP):";
    public static final String Device = "Ethernet Device:";
    public static final String ServerProtocol = "Server Protocol (UDP|TCP):";
    public static final String LogLevel = "Logging (DEBUG|INFO|WARN)";
    public static final String Save = "Save";
    public static final String Exit = "Exit";

    /**
     * Sniffer Client configuration parameters.
     */
    private SnifferClientConfig snifferConfig;
    /**
     * Static so that main can set it before any panel exists; each panel reads it once, in init.
     */
    private static String cfgFileName;

    /**
     * Data entry fields.
     */
    private JTextField textMediaServer;
    private JTextField textMediaPort;
    private JTextField textDevice;
    private JTextField textFilter;
    private JTextField textServerProtocol;
    private JTextField textLogLevel;

    private JButton buttonSave;
    private JButton buttonExit;

    private static final long serialVersionUID = 2863215828524169343L;

    /**
     * Constructor
     */
    public SnifferClientConfigurator() {
        init();
    }

    /**
     * Set name of configuration file.
     *
     * @param configFile - Configuration file.
     */
    public static void setConfigFile(String configFile) {
        cfgFileName = configFile;
    }

    /**
     * Overriden method to indent with insets.
     */
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }

    /**
     * Initialization.
     */
    public void init() {
        // Falls back to a file in the working directory when setConfigFile was not called before
        // construction.
        if (cfgFileName == null)
            cfgFileName = "./sniffer.properties";

        // Points the shared Config singleton at this file and loads it; a missing or unreadable
        // file is only reported on stderr, so the fields below start empty.
        snifferConfig = new SnifferClientConfig(cfgFileName);

        // Eight rows: one header row, six parameter rows and one button row. GridLayout fills
        // cells row by row, so each label must be added just before its field.
        GridLayout gridLayout = new GridLayout(8, 2);
        gridLayout.setHgap(10);
        gridLayout.setVgap(5);
        setLayout(gridLayout);

        JLabel labelParameterTitle = new JLabel(ParameterTitle);
        add(labelParameterTitle);
        JLabel labelParameterValue = new JLabel(ParameterValue);
        add(labelParameterValue);
        JLabel labelMediaServer = new JLabel(MediaServer);
        add(labelMediaServer);
        textMediaServer = new JTextField(snifferConfig.getServerName());
        add(textMediaServer);
        JLabel labelMediaPort = new JLabel(MediaPort);
        add(labelMediaPort);
        textMediaPort = new JTextField(snifferConfig.getServerPort());
        add(textMediaPort);
        JLabel labelDevice = new JLabel(Device);
        add(labelDevice);
        textDevice = new JTextField(snifferConfig.getDevice());
        add(textDevice);
        JLabel labelFilter = new JLabel(Filter);
        add(labelFilter);
        textFilter = new JTextField(snifferConfig.getFilter());
        add(textFilter);
        JLabel labelServerProtocol = new JLabel(ServerProtocol);
        add(labelServerProtocol);
        textServerProtocol = new JTextField(snifferConfig.getServerProtocol());
        add(textServerProtocol);
        JLabel labelLogLevel = new JLabel(LogLevel);
        add(labelLogLevel);
        textLogLevel = new JTextField(snifferConfig.getLogLevel());
        add(textLogLevel);

        buttonSave = new JButton(Save);
        buttonSave.addActionListener(this);
        add(buttonSave);
        buttonExit = new JButton(Exit);
        buttonExit.addActionListener(this);
        add(buttonExit);
    }

    /**
     * Process button events.
     *
     * @param e - event.
     */
    public void actionPerformed(ActionEvent e) {
        // A JButton's action command defaults to its text, so the Save and Exit label constants
        // also serve as command identifiers.
        if (e.getActionCommand().equals(Save)) {
            snifferConfig.setServerName(textMediaServer.getText());
            // A non-integer port such as "80a" is printed to stderr and the old value is kept. An
            // unknown protocol is stored as TCP, and an unknown log level as INFO. The file is
            // still saved afterwards.
            snifferConfig.setServerPort(textMediaPort.getText());
            snifferConfig.setDevice(textDevice.getText());
            snifferConfig.setFilter(textFilter.getText());
            snifferConfig.setServerProtocol(textServerProtocol.getText());
            snifferConfig.setLogLevel(textLogLevel.getText());
            // Writes the entire properties set back to the file loaded in init, including keys
            // this form does not show.
            snifferConfig.saveProperties();
        } else if (e.getActionCommand().equals(Exit)) {
            System.exit(0);
        }
    }

    /**
     * Main method.
     */
    public static void main(String[] args) {
        // The configuration file name is the only accepted argument.
        if (args.length != 1) {
            System.err.println("Usage: SnifferClientConfigurator <configFileName>");
            System.exit(0);
        }

        String cfgFile = args[0];
        setConfigFile(cfgFile);

        // Builds and shows the GUI on the Swing event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Component gui = new SnifferClientConfigurator();
                JFrame frame = new JFrame(Title);
                frame.getContentPane().add(gui);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing the window ends the JVM, just as the Exit button does.
                        System.exit(0);
                    }
                });
                frame.setSize(400, 300);
                frame.setLocation(400, 400);
                // pack runs after setSize, so the frame ends up at the grid's preferred size.
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
