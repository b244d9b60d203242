/*
 * Stand-in for JDIC (JDesktop Integration Components, org.jdesktop.jdic), which no registry serves.
 * Only the members the project calls; the tray work is handed on to java.awt.SystemTray.
 */
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

/**
 * The desktop's notification area. Where the desktop has none, icons are accepted but not shown.
 */
public class SystemTray
{
    private static SystemTray defaultTray = new SystemTray();

    private SystemTray()
    {
    }

    public static SystemTray getDefaultSystemTray()
    {
        return defaultTray;
    }

    public void addTrayIcon(TrayIcon trayIcon)
    {
        if (trayIcon.getAwtTrayIcon() == null)
        {
            return;
        }
        try
        {
            java.awt.SystemTray.getSystemTray().add(trayIcon.getAwtTrayIcon());
        }
        catch (AWTException e)
        {
            e.printStackTrace();
        }
    }

    public void removeTrayIcon(TrayIcon trayIcon)
    {
        if (trayIcon == null || trayIcon.getAwtTrayIcon() == null)
        {
            return;
        }
        java.awt.SystemTray.getSystemTray().remove(trayIcon.getAwtTrayIcon());
    }
}
