/*
 * Modal dialog for editing a list of directory paths. It starts from the given array, lets the
 * user add directories through a file chooser, and removes selected or all entries. vDirectory
 * backs the JList and is pushed back into it after each change, while Remove and Remove All are
 * enabled or disabled to match the list. Callers check okPressed, then read getDirectories and
 * isRemovedSomePaths.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfigureExternalFileDlg extends TalnetixDlg implements ActionListener, ListSelectionListener
{
  private JButton btnOk, btnCancel, btnAdd, btnRemove, btnRemoveAll;
  private boolean okPressed;
  /**
   * Set by any Remove or Remove All and never cleared. It stays true even if the same paths are
   * added back later.
   */
  private boolean removedSomePaths = false;

  private JList lstDirectory;
  /**
   * Working list of path strings shown in lstDirectory. Remove All swaps in a new Vector rather
   * than clearing this one.
   */
  private Vector vDirectory = new Vector();

  private JFrame owner;

  public ConfigureExternalFileDlg(JFrame parent, String[] model)
  {
    super(parent, true);

    // A null model leaves the list empty, and then Remove All starts disabled.
    for (int i = 0; model != null && i < model.length; i++)
      vDirectory.add(model[i]);

    owner = parent;
    lstDirectory = new JList(vDirectory);

    btnOk = new JButton(Messages.getString("ConfigureExternalFileDlg.OK_1"));
    btnCancel = new JButton(Messages.getString("ConfigureExternalFileDlg.Cancel_2"));
    btnAdd = new JButton(Messages.getString("ConfigureExternalFileDlg.Add_..._3"));
    btnRemove = new JButton(Messages.getString("ConfigureExternalFileDlg.Remove_4"));
    btnRemoveAll = new JButton(Messages.getString("ConfigureExternalFileDlg.Remove_All_5"));

    lstDirectory.addListSelectionListener(this);

    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);
    btnAdd.addActionListener(this);
    btnRemove.addActionListener(this);
    btnRemoveAll.addActionListener(this);

    // Remove stays disabled until a selection event enables it.
    btnRemove.setEnabled(false);

    if (vDirectory.size() == 0)
      btnRemoveAll.setEnabled(false);

    JPanel pTitle = PanelFactory.getLabelPanel("chip02.gif", Messages.getString("ConfigureExternalFileDlg.Configure_External_Source_File_7"), Messages.getString("ConfigureExternalFileDlg.Specify_where_about_the_external_file_is._8"));


    JPanel p3 = new JPanel();
    p3.setLayout(new FlowLayout(FlowLayout.RIGHT));
    p3.add(btnAdd);
    p3.add(btnRemove);
    p3.add(btnRemoveAll);

    JPanel p1 = new JPanel();
    p1.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
    p1.setLayout(new BorderLayout());
    p1.add(new JScrollPane(lstDirectory), BorderLayout.CENTER);
    p1.add(p3, BorderLayout.SOUTH);

    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
    p2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
    p2.add(btnOk);
    p2.add(btnCancel);

    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());

    p.add(pTitle, BorderLayout.NORTH);
    p.add(p1, BorderLayout.CENTER);
    p.add(p2, BorderLayout.SOUTH);

    setSize(400, 320);
    setResizable(true);
    setContentPane(p);
    setModal(true);

    btnOk.setDefaultCapable(true);
    getRootPane().setDefaultButton(btnOk);
  }

  /**
   * Enables Remove when the event's first changed index is non-negative. Add, Remove and Remove
   * All each disable it again after rebuilding the list.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getFirstIndex() > -1)
      btnRemove.setEnabled(true);
    else
      btnRemove.setEnabled(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    // Cleared on every action, so only a closing OK leaves it true. Cancel falls through to the
    // last branch with it false.
    okPressed = false;

    if (e.getSource() == btnAdd)
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      int returnVal = chooser.showOpenDialog(owner);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        // Appends the chosen directory's absolute path with no duplicate check. A cancelled
        // chooser changes nothing.
        vDirectory.addElement(chooser.getSelectedFile().getAbsolutePath());
        lstDirectory.setListData(vDirectory);

        if (vDirectory.size() > 0)
          btnRemoveAll.setEnabled(true);

        btnRemove.setEnabled(false);
      }
    }
    else if (e.getSource() == btnRemove)
    {
      // the vector indices need to be removed in reverse order, otherwise,
      // the Vector will be shifted
      removedSomePaths = true;

      int[] selection = lstDirectory.getSelectedIndices();

      // Example: selection [1, 3] in a five-entry list removes index 3 and then 1. Going forward
      // would remove 1 and then the entry that was originally at index 4.
      for (int i = selection.length - 1; i > -1; i--)
      {
        vDirectory.removeElementAt(selection[i]);
      }

      lstDirectory.setListData(vDirectory);

      if (lstDirectory.getModel().getSize() == 0)
        btnRemoveAll.setEnabled(false);

      btnRemove.setEnabled(false);
    }
    else if (e.getSource() == btnRemoveAll)
    {
      removedSomePaths = true;

      // The new Vector is passed to setListData so the list and vDirectory stay in step.
      vDirectory = new Vector();

      lstDirectory.setListData(vDirectory);
      btnRemoveAll.setEnabled(false);
      btnRemove.setEnabled(false);
    }
    else if (e.getSource() == btnOk)
    {
      okPressed = true;
      setVisible(false);
    }
    else
    {
      setVisible(false);
    }
  }

  public Vector getDirectories()
  {
    // Returns a shallow copy, so the caller can change the returned Vector without altering the
    // dialog's list.
    return (Vector)vDirectory.clone();
  }

  public boolean okPressed()
  {
    return okPressed;
  }

  public boolean isRemovedSomePaths()
  {
    return removedSomePaths;
  }
}
