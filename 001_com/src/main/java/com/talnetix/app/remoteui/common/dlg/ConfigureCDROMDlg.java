/*
 * Modal dialog that lets the user pick a CD-ROM drive letter from a fixed list and reports the
 * choice. The caller shows it, checks okPressed, then reads getDriveLetter. Enter triggers OK
 * through the default button.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfigureCDROMDlg extends TalnetixDlg implements ActionListener
{
  private JButton btnOk, btnCancel;
  private boolean okPressed = false;
  private JComboBox cboDrives;
  /**
   * 23 entries, D: through Z:; no earlier letters are offered.
   */
  private String[] drives = {"D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:",
                              "L:", "M:", "N:", "O:", "P:", "Q:", "R:", "S:",
                              "T:", "U:", "V:", "W:", "X:", "Y:", "Z:"};

  public ConfigureCDROMDlg(JFrame parent, String driveLetter)
  {
    super(parent, true);

    // create the ok and cancel buttons and the drive list
    btnOk = new JButton(Messages.getString("ConfigureCDROMDlg.OK_24"));
    btnCancel = new JButton(Messages.getString("ConfigureCDROMDlg.Cancel_25"));
    cboDrives = new JComboBox(drives);
    // With a null letter the first entry, D:, stays selected. A letter not in the list also leaves
    // the selection unchanged, because the combo box is not editable.
    if (driveLetter != null)
      cboDrives.setSelectedItem(driveLetter);

    // allow the ok and cancel buttons to close the dialog box
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);

    // create title
    JPanel pTitle = PanelFactory.getLabelPanel("cddrv.gif", Messages.getString("ConfigureCDROMDlg.Configure_CD_ROM_27"), Messages.getString("ConfigureCDROMDlg.Select_CD_Drive_and_hit_OK._28"));

    // initialize the GUI components
    FormPanel p1 = new FormPanel();
    p1.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
    p1.addComponentLine(new JLabel(Messages.getString("ConfigureCDROMDlg.CD_Driver_Letter__29")), cboDrives);
    p1.finishedAddingComponents(true);
    ((GridLayout) p1.getLayout()).setHgap(20);

    // create another panel in order to create button panel at bottom of the dialog
    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
    p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p2.add(btnOk);
    p2.add(btnCancel);

    // Wrapping the form in a default FlowLayout panel keeps it at its preferred size and centred,
    // rather than stretched across the centre area.
    JPanel p3 = new JPanel();
    p3.add(p1);

    // create the main panel
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.add(pTitle, BorderLayout.NORTH);
    p.add(p3, BorderLayout.CENTER);
    p.add(p2, BorderLayout.SOUTH);

    // configure dialog
    setResizable(false);
    setContentPane(p);
    pack();
    setModal(true);

    btnOk.setDefaultCapable(true);
    getRootPane().setDefaultButton(btnOk);
  }

  /**
   * okPressed is cleared first, so any source other than OK (here only Cancel) closes the dialog
   * as not confirmed.
   */
  public void actionPerformed(ActionEvent e)
  {
    okPressed = false;
    if (e.getSource() == btnOk)
    {
      okPressed = true;
    }

    setVisible(false);
  }

  public boolean okPressed()
  {
    return okPressed;
  }

  /**
   * Returns the current selection however the dialog was closed, so okPressed is what tells
   * whether it was confirmed.
   */
  public String getDriveLetter()
  {
    return (String)cboDrives.getSelectedItem();
  }
}
