/*
 * Toggle button that becomes opaque while the mouse is over it and transparent again when it
 * leaves; unlike TalnetixButton it leaves the border and background colour alone.
 */
package com.talnetix.app.remoteui.common;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class TalnetixToggleButton extends JToggleButton implements MouseListener
{
    public TalnetixToggleButton()
    {
        this(null, "");
    }

    public TalnetixToggleButton(ImageIcon icon)
    {
        this(icon, "");
    }

    /**
     * Calls the no-argument JToggleButton constructor implicitly, then sets the icon, tooltip,
     * mouse listener and bold 11-point Dialog font.
     */
    public TalnetixToggleButton(ImageIcon icon, String tooltip)
    {
        setIcon(icon);
        setToolTipText(tooltip);
        addMouseListener(this);
        setFont(new Font("Dialog", Font.BOLD, 11));

        validate();
    }

    public void mouseEntered(MouseEvent me)
    {
        setOpaque(true);
    }

    public void mouseExited(MouseEvent me)
    {
        setOpaque(false);
    }

    public void mouseReleased(MouseEvent me)
    {
    }

    public void mousePressed(MouseEvent me)
    {
    }

    public void mouseClicked(MouseEvent me)
    {
    }

}
