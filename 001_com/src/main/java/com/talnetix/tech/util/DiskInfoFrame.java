/*
 * Swing window showing the total, free and percent-full figures for one drive letter. jbInit
 * builds a File menu whose C:, D: and E: items each pass their drive to GetStats, plus Exit, and
 * shows c: figures at startup. GetStats asks DiskInfo for the three figures, formats them into one
 * string for the text field and puts the drive name in the label. Exit and closing the window both
 * end the JVM.
 */
package com.talnetix.tech.util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DiskInfoFrame extends JFrame {
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuItem jMenuItemC = new JMenuItem();
  JMenuItem jMenuItemD = new JMenuItem();
  JMenuItem jMenuItemE = new JMenuItem();
  JLabel jLabel1 = new JLabel();
  JTextField jTextField1 = new JTextField();

  /**Construct the frame*/
  public DiskInfoFrame() {
    // Turns on window-event delivery so processWindowEvent sees WINDOW_CLOSING without any
    // registered listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // Any exception while building components is only printed, and the frame object is still
    // returned.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**Component initialization*/

  private void jbInit() throws Exception  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(400, 300));
    this.setTitle("DiskInfoViewer");
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About");
    jMenuHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenuItemC.setText("C:");
    jMenuItemC.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileC_actionPerformed(e);
      }
    });
    // Listeners and texts for D: and E: are set in either order, because setText only changes the
    // item label.
    jMenuItemD.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileD_actionPerformed(e);
      }
    });
    jMenuItemE.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileE_actionPerformed(e);
      }
    });
    jMenuItemD.setText("D:");
    jMenuItemE.setText("E:");
    jLabel1.setText("jLabel1");
    jTextField1.setText("jTextField1");
    jMenuFile.add(jMenuItemC);
    jMenuFile.add(jMenuItemD);
    jMenuFile.add(jMenuItemE);
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuHelp);
    // The text field takes the CENTER area and fills the space left under the label at NORTH.
    contentPane.add(jTextField1, BorderLayout.CENTER);
    contentPane.add(jLabel1, BorderLayout.NORTH);
    this.setJMenuBar(jMenuBar1);
    // Filling in the c: figures here means the window has data before any menu choice.
    GetStats ("c:");
  }
  /**File | Exit action performed*/
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    System.exit(0);
  }
  /**Help | About action performed*/
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
  }
  /**Overridden so we can exit when window is closed*/
  protected void processWindowEvent(WindowEvent e) {
    // The default handling runs first, and then a closing window exits the whole program, not just
    // this frame.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }

  public void jMenuFileC_actionPerformed(ActionEvent e) {
    GetStats ("c:");
  }

  public void jMenuFileD_actionPerformed(ActionEvent e) {
    GetStats ("d:");
  }

  public void jMenuFileE_actionPerformed(ActionEvent e) {
    GetStats ("e:");
  }

  public void GetStats (String drive) {


    new DiskInfo();
    jLabel1.setText("c:");
      // Each figure is wrapped in an Integer only so toString can turn it into text.
      Integer nCap = new Integer(DiskInfo.getCapacity(drive));
      Integer nFree = new Integer(DiskInfo.getRemaining(drive));
      Integer nPerc = new Integer(DiskInfo.percentFull(drive));
      String strCap = nCap.toString();
      String strFree = nFree.toString();
      String strPerc = nPerc.toString();
      // For example, capacity 1000, free 250 and 75 percent on "c:" build "1000KB total on c:",
      // "250KB Free on c:" and "75% full on c:", joined by CR LF.
      StringBuffer buf = new StringBuffer();
      buf.append(strCap);
      buf.append("KB total on ");
      buf.append(drive);
      buf.append("\r\n");
      buf.append(strFree);
      buf.append("KB Free on ");
      buf.append(drive);
      buf.append("\r\n");
      buf.append(strPerc);
      buf.append("% full on ");
      buf.append(drive);
      String str2 = buf.toString();

     // The label ends up showing the drive passed in, replacing the "c:" set above.
     jLabel1.setText(drive);
     jTextField1.setText(str2);

  }

}
