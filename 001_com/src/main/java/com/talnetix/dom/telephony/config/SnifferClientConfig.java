package com.talnetix.dom.telephony.config;

/**
 * Sniffer Client configuration.
 *
 */

class SnifferClientConfig {

    /**
     * These strings are the key names in the properties file, so renaming one orphans values
     * already saved under the old key.
     */
    private static final String ServerName = "ServerName";
    private static final String ServerPort = "ServerPort";
    private static final String Device = "Device";
    private static final String Filter = "Filter";
    private static final String LogLevel = "LogLevel";
    private static final String ServerProtocol = "ServerProtocol";

    /**
     * Constructor
     *
     * @param cfgFileName - name of configuration file.
     */
    public SnifferClientConfig(String cfgFileName) {
        // Load the config parameters from file.
        Config.getInstance().setCfgFileName(cfgFileName);
        // Loading goes into the shared Config, so a second instance with another file name merges
        // into the same properties instead of replacing them.
        Config.getInstance().loadProperties();
    }

    /**
     * Get the name (IP addr) of the server.
     *
     * @return returns the name of the server.
     */
    public String getServerName() {
        return Config.getInstance().getProperty(ServerName);
    }

    /**
     * Set the name (IP addr) of the server.
     *
     * @param serverName - name (IP addr) of the server.
     */
    public void setServerName(String serverName) {
        Config.getInstance().setProperty(ServerName, serverName);
    }

    /**
     * Get the port number of the sniffer server.
     */
    public String getServerPort() {
        return Config.getInstance().getProperty(ServerPort);
    }

    /**
     * Set the port number of the server.
     *
     * @param port - port number of the server.
     */
    public void setServerPort(String port) {
        // validate contents as a number.
        try
        {
            // Only the parse is checked, so any integer passes, including negative or out-of-range
            // ports; an invalid value leaves the stored port unchanged.
            Integer.parseInt(port);
        }
        catch (NumberFormatException nfe)
        {
            System.err.println("Invalid value port=" + port);
            return;
        }

        Config.getInstance().setProperty(ServerPort, port);
    }

    /**
     * Get the filter to apply to the packet capture.
     * For example, only capture UDP packets.
     */
    public String getFilter() {
        return Config.getInstance().getProperty(Filter);
    }

    /**
     * Set the filter to apply to the packet capture.
     *
     * @param filter - filter to apply to the packet capture.
     */
    public void setFilter(String filter) {
        Config.getInstance().setProperty(Filter, filter);
    }

    /**
     * Get the name of the log level.
     *
     * return Returns the log level.
     */
    public String getLogLevel() {
        return Config.getInstance().getProperty(LogLevel);
    }

    /**
     * Set logging level.
     *
     * @param logLevel - logging level.
     */
    public void setLogLevel(String logLevel) {
        // Matching ignores case and the value is stored as typed, so "debug" is kept in lower
        // case; any other value, including empty, is replaced by INFO. A null argument throws.
        if (logLevel.compareToIgnoreCase("DEBUG") != 0 && logLevel.compareToIgnoreCase("INFO") != 0 &&
            logLevel.compareToIgnoreCase("WARN") != 0 && logLevel.compareToIgnoreCase("ERROR") != 0 &&
            logLevel.compareToIgnoreCase("FATAL") != 0) {
            System.err.println("Invalid LogLevel discarded, assuming INFO");
            Config.getInstance().setProperty(LogLevel, "INFO");
        } else {
            Config.getInstance().setProperty(LogLevel, logLevel);
        }
    }

    /**
     * Get name of the Ethernet device.
     *
     * @return returns the name of the ethernet device.
     */
    public String getDevice() {
        return Config.getInstance().getProperty(Device);
    }

    /**
     * Set name of the ethernet device.
     *
     * @param device - name of the ethernet device.
     */
    public void setDevice(String device) {
        Config.getInstance().setProperty(Device, device);
    }

    /**
     * Get the server protocol to use (TCP or UDP).
     */
    public String getServerProtocol() {
        return Config.getInstance().getProperty(ServerProtocol);
    }

    /**
     * Set the server protocol to use (TCP or UDP)
     *
     * @param serverProtocol - TCP or UDP
     */
    public void setServerProtocol(String serverProtocol) {
        // An unknown protocol falls back silently to TCP without any message, unlike the log
        // level.
        if (!serverProtocol.equalsIgnoreCase("TCP") && !serverProtocol.equalsIgnoreCase("UDP"))
            Config.getInstance().setProperty(ServerProtocol, "TCP");
        else
            Config.getInstance().setProperty(ServerProtocol, serverProtocol);
    }

    /**
     * Save properties.
     */
    public void saveProperties() {
        Config.getInstance().saveProperties();
    }
}
