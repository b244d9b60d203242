/*
 * Shows a notice to clean the unit's filter, with a red heading, a picture of where the fan sits
 * on this model, a message and an OK button. The two constructors differ only in owner type and
 * title key, and both build the same content in init. A select key press closes the dialog, and it
 * declines session timeout, so it stays up until dismissed.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CleanFilterDlg extends SwDlg implements TRKeyListener
{
  private static final long serialVersionUID = -7001333247405737471L;

  private SwButton btnOk;

  public CleanFilterDlg(SwDlg owner)
  {
    super(owner, Messages.getTitleString("CleanFilterDlg.0"));
    init();
  }

  public CleanFilterDlg(Frame owner)
  {
    super(owner, Messages.getTitleString("CleanFilterDlg.1"));
    init();
  }
  
  private void init()
  {
    setSize(380, 380);

    JLabel lblHeading = LabelGenerator.createJHeading(Messages.getString("CleanFilterDlg.2"));
    lblHeading.setForeground(Color.RED);
    lblHeading.setHorizontalAlignment(JLabel.CENTER);
    lblHeading.setFocusable(false);

    JLabel lblImage = new JLabel();
    String imageFile = null;
    // Pick the fan location picture for the unit's model type
    switch (EmbeddedDB.getInstance().getGeneralSettings().getModelType())
    {
      // Several model types share a picture; for example, types 1 and 7 both use the rack image.
      // Any unlisted type leaves imageFile null.
      case 0:
        imageFile = "TRDesktopFanLocation.jpg";
        break;
      case 1:
      case 7:
        imageFile = "TRRackFanLocation.jpg";
        break;
      case 3:
      case 8:
        imageFile = "TRMaxRackFanLocation.jpg";
        break;
      case 9:
        imageFile = "TRLinXNeosFanLocation.jpg";
        break;
      default:
        break;
    }
    // ImageIcon loads this path relative to the working directory; with imageFile null, the
    // concatenated name ends in the text null.
    lblImage.setIcon(new ImageIcon("images" + File.separator + imageFile));
    lblImage.setHorizontalAlignment(JLabel.CENTER);
    lblImage.setFocusable(false);

    // The message is two property strings joined with nothing in between.
    JTextArea txtMessage =
      LabelGenerator.createJTextArea(Messages.getString("CleanFilterDlg.5")
          + Messages.getString("CleanFilterDlg.6"), getBackground());
    txtMessage.setFocusable(false);
    JPanel txtPanel = new JPanel();
    txtPanel.setLayout(new BorderLayout());
    txtPanel.add(txtMessage);
    // The 90-pixel left inset moves the text in from the left edge.
    txtPanel.setBorder(BorderFactory.createEmptyBorder(5, 90, 5, 5));
    btnOk = new SwButton(Messages.getString("CleanFilterDlg.7"));
    btnOk.setPreferredSize(new Dimension(80, 25));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(lblHeading, BorderLayout.NORTH);
    panel.add(txtPanel, BorderLayout.SOUTH);
    // The heading sits on top, the picture in the middle takes the spare space, and the text sits
    // below it, all above the button row.
    panel.add(lblImage, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(btnOk);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    addNavigateListener(this);
  }

  protected void setDefaultFocus()
  {
    // OK gets focus, though the select key closes the dialog wherever focus is.
    btnOk.requestFocus();
  }

  public void trKeyPressed(TRKeyEvent event)
  {
    // Any other key is ignored.
    if (event.isSelectKey())
    {
      dispose();
    }
  }
  
  public boolean onSessionTimout()
  {
    return false;  // Don't timeout once this dialog comes up.
  }
}
