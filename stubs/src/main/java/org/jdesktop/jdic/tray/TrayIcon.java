/*
 * Stand-in for JDIC (JDesktop Integration Components, org.jdesktop.jdic), which no registry serves.
 * Only the members the project calls; the tray work is handed on to java.awt.TrayIcon.
 */
package org.jdesktop.jdic.tray;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * An icon for the notification area with a tooltip caption and a Swing popup menu, which opens on
 * the platform's popup trigger (usually the right button). Where the desktop has no notification
 * area the icon is kept but never shown.
 */
public class TrayIcon
{
    private java.awt.TrayIcon awtTrayIcon;

    private JPopupMenu popup;

    public TrayIcon(Icon icon, String caption, JPopupMenu popup)
    {
        this.popup = popup;
        if (!java.awt.SystemTray.isSupported())
        {
            return;
        }
        awtTrayIcon = new java.awt.TrayIcon(toImage(icon), caption);
        awtTrayIcon.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                showPopup(e);
            }
        });
    }

    /**
     * With auto size on, the image is scaled to the space the tray gives it.
     */
    public void setIconAutoSize(boolean autoSize)
    {
        if (awtTrayIcon != null)
        {
            awtTrayIcon.setImageAutoSize(autoSize);
        }
    }

    /**
     * The listener is told when the icon is activated (clicked or double-clicked, by platform).
     */
    public void addActionListener(ActionListener listener)
    {
        if (awtTrayIcon != null)
        {
            awtTrayIcon.addActionListener(listener);
        }
    }

    /** @return the AWT icon, or null where the desktop has no notification area */
    java.awt.TrayIcon getAwtTrayIcon()
    {
        return awtTrayIcon;
    }

    private void showPopup(MouseEvent e)
    {
        if (popup != null && e.isPopupTrigger())
        {
            // A Swing popup needs an invoker; being its own invoker it opens at screen position,
            // above or left of the pointer where it would not fit on the screen below or right.
            Dimension size = popup.getPreferredSize();
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            int x = e.getXOnScreen();
            int y = e.getYOnScreen();
            if (y + size.height > screen.y + screen.height)
            {
                y -= size.height;
            }
            if (x + size.width > screen.x + screen.width)
            {
                x -= size.width;
            }
            popup.setLocation(x, y);
            popup.setInvoker(popup);
            popup.setVisible(true);
        }
    }

    private static Image toImage(Icon icon)
    {
        if (icon instanceof ImageIcon)
        {
            return ((ImageIcon) icon).getImage();
        }
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()),
                Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image;
    }
}
