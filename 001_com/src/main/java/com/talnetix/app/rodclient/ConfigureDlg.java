/*
 * Shows a modal dialog to edit the connection settings kept in the RODModel singleton: server
 * address, extension, PIN and base port, plus a read-only version field. The fields are filled
 * from the model when the dialog is built. OK runs doUpdateConfiguration on a SwingWorker, and
 * once that finishes, doneUpdateConfiguration reads the shared error field. On an error it shows a
 * message and keeps the dialog open. Otherwise it saves to the model, restarts the call status
 * monitor and hides the dialog. Callers check isOK or isCancel after the modal show returns.
 */
package com.talnetix.app.rodclient;

import com.talnetix.app.common.property.Environment;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.FixedNumericDocument;
import com.talnetix.app.rodclient.util.IPFields;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.embeddedui.common.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Dialog box for configuring the connection parameters
 *
 */

public class ConfigureDlg extends JDialog implements ActionListener
{
  /**
   * Result codes stored in error and read by doneUpdateConfiguration once the worker finishes.
   */
  private static final int CONNECT_ERROR  = 1;
  private static final int SECURITY_ERROR = 2;
  private static final int NO_ERROR       = 3;

  /**
   * Colour of the status label for normal messages. It turns red after a failure and back to this
   * green on success.
   */
  private Color DarkGreen = new Color(0, 150, 0);

  private JButton btnOk;
  private JButton btnCancel;
  
  private JLabel ipAddressLbl;
  private IPFields ipAddressField;
  
  private JLabel extensionLbl;
  private JTextField extensionFld;
  
  private JLabel pinLbl;
  private JPasswordField pinField;
  
  private JLabel statusLbl;
  private JLabel portBaseLbl;
  private JLabel versionLbl1;
  private JTextField versionLbl2;
  
  
  private IntegerField portBaseField;
  
  /**
   * Written before the worker starts and read when it finishes. It is reset to NO_ERROR on every
   * OK click.
   */
  private int error;
  /**
   * True only after an attempt ends with NO_ERROR. Closing the window with its frame button leaves
   * both ok and cancel false.
   */
  private boolean ok; 
  private boolean cancel;
    
  public ConfigureDlg(JFrame parent, boolean modal)
  {
    super(parent, modal);
    init();
  }  

  /**
   * init has already loaded every field from the model, and these arguments then replace the
   * address, extension and port. The PIN stays as the model holds it.
   */
  public ConfigureDlg(JFrame parent, boolean modal, String ipAddress, String extension, int portBase)
  {
    super(parent, modal); 
    init();   
    
    ipAddressField.setAddress(ipAddress);
    extensionFld.setText(extension);
    portBaseField.setIntValue(portBase);
  }
  
  private void init()
  {
    // create buttons
    btnOk = new JButton("OK");
    btnCancel = new JButton("Cancel");
    
    btnCancel.addActionListener(this);
    btnOk.addActionListener(this);
    btnOk.setEnabled(true);
    btnOk.setDefaultCapable(true);
    
    // button panel
    JPanel jpnButtons = new JPanel();
    jpnButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    jpnButtons.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
    jpnButtons.add(btnOk);
    jpnButtons.add(btnCancel);

    // main panel
    JPanel mainPanel = new  JPanel();
    mainPanel.setLayout(new SpringLayout());
        
    // content
    versionLbl1 = new JLabel(Messages.getString("ConfigureDlg.Version")); //$NON-NLS-1$
    versionLbl2 = new JTextField(Environment.getVersion());
    versionLbl2.setEditable(false);
    
    ipAddressLbl = new JLabel(Messages.getString("ConfigureDlg.TRIPAddress")); //$NON-NLS-1$
    extensionLbl = new JLabel(Messages.getString("ConfigureDlg.TRExtension")); //$NON-NLS-1$
    pinLbl = new JLabel(Messages.getString("ConfigureDlg.TRPIN")); //$NON-NLS-1$
    
    ipAddressField = new IPFields();
    extensionFld = new JTextField();
    // The PIN field has 8 columns and uses a FixedNumericDocument built with length 8.
    pinField = new JPasswordField(new FixedNumericDocument(8, true), "", 8); //$NON-NLS-1$
        
    portBaseLbl = new JLabel(Messages.getString("ConfigureDlg.TRPortBase")); //$NON-NLS-1$
    portBaseField = new IntegerField(6);
    
    statusLbl = new JLabel(" "); //$NON-NLS-1$
    statusLbl.setForeground(DarkGreen);
    
    JPanel statusPanel = new JPanel();
    statusPanel.setBorder(BorderFactory.createEtchedBorder());
    statusPanel.add(statusLbl);
    
    mainPanel.add(ipAddressLbl);
    mainPanel.add(ipAddressField);
    mainPanel.add(extensionLbl);
    mainPanel.add(extensionFld);
    mainPanel.add(pinLbl);
    mainPanel.add(pinField);
    
    mainPanel.add(portBaseLbl);
    mainPanel.add(portBaseField);
    
    mainPanel.add(versionLbl1);
    mainPanel.add(versionLbl2);
    mainPanel.add(new JLabel(" ")); //$NON-NLS-1$
    mainPanel.add(statusPanel);
    
    // Six rows of two columns, matching the twelve components added in label/field pairs above.
    // Adding a row of fields means raising the row count here.
    SpringUtilities.makeCompactGrid(mainPanel, 6, 2, 15, 10, 15, 3);

    JPanel p = new JPanel();
    p.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
    p.setLayout(new BorderLayout());
    p.add(mainPanel, BorderLayout.CENTER);
    p.add(jpnButtons, BorderLayout.SOUTH);
    
    setTitle("Configuration"); //$NON-NLS-1$
    getContentPane().removeAll();
    getContentPane().add(p);
    // The size is set here so that show can center the dialog from getSize(). setModal(true) makes
    // the dialog modal whatever value the constructor was given.
    setSize(370, 266);
    setModal(true);
    
    // Called last, because it needs every field created above.
    loadFromModel();
  }    
    
  /**
   * Centers the dialog on its parent window. The parent is cast to Window, so it must be one.
   */
  public void show()
  {
    Window parent = (Window) getParent();
    Dimension dim = parent.getSize();
    
    Point loc; 
    
    try
    {
      loc = parent.getLocationOnScreen();
    } 
    catch (IllegalComponentStateException e)
    {
      // The parent is not on screen, so getLocationOnScreen throws, and the dialog is centered on
      // the whole screen instead.
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension s = getSize();
      
      int x = d.width / 2 - s.width / 2;
      int y = d.height / 2 - s.height / 2;
    
      setLocation(x, y);
      super.show();
      return;
    }
    
    Dimension size = getSize();
    // Example: a parent of 800x600 at (100,50) with this 370x266 dialog gives x = 100 +
    // (800-370)/2 = 315 and y = 50 + (600-266)/2 = 217.
    loc.x += (dim.width - size.width) / 2;
    loc.y += (dim.height - size.height) / 2;
    
    // Clamp to the screen. Negative positions go to 0, the size shrinks to the screen, and a
    // dialog that runs off the right or bottom edge is shifted back. On a 1024-wide screen, x =
    // 800 becomes 1024 - 370 = 654.
    if(loc.x < 0) loc.x = 0;
    if(loc.y < 0) loc.y = 0;
        
    // check size
    Dimension screen = getToolkit().getScreenSize();
    
    if(size.width > screen.width) size.width = screen.width;
    if(size.height > screen.height) size.height = screen.height;
    if(loc.x + size.width > screen.width)
      loc.x = screen.width - size.width;
    
    if(loc.y + size.height > screen.height)
      loc.y = screen.height - size.height;
    
    setBounds(loc.x, loc.y, size.width, size.height);
    super.show();
  } 
  
  public boolean isCancel()
  {
    return cancel;
  }

  public boolean isOK()
  {
    return ok;
  }

  /**
   * Overwrites all four editable fields with the model's current values, including the PIN.
   */
  public void loadFromModel()
  {
    ipAddressField.setAddress(RODModel.getInstance().getIpAddress());
    extensionFld.setText(RODModel.getInstance().getExtension());
    portBaseField.setIntValue(RODModel.getInstance().getPortBase());
    pinField.setText(RODModel.getInstance().getPin());
  }
  
  public String getIPAddress()
  {
    return ipAddressField.getAddress();
  }

  public String getExtension()
  {
    return extensionFld.getText();
  }
  
  public int getPortBase()
  {
    return portBaseField.getIntValue();
  }
    
  /**
   * All four values are set before saveModel, so the saved model holds the whole new configuration
   * together.
   */
  public void saveToModel()
  {
    RODModel.getInstance().setIpAddress(ipAddressField.getAddress());
    RODModel.getInstance().setExtension(extensionFld.getText());
    RODModel.getInstance().setPortBase(portBaseField.getIntValue());
    RODModel.getInstance().setPin(getPin());
    RODModel.getInstance().saveModel();
  }
  
  private String getPin()
  {
    return new String(pinField.getPassword());
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // The dialog stays open while the worker runs. The status text is set to Connecting and error
    // is reset first, so the finish handler starts from NO_ERROR.
    if(e.getSource() == btnOk)
    {
      cancel = false;
      statusLbl.setText(Messages.getString("ConfigureDlg.Connecting")); //$NON-NLS-1$
      error = NO_ERROR;                  
      
      SwingWorker worker = new SwingWorker(null) 
      {
        // construct holds the connection work, and finished then reports the outcome through
        // doneUpdateConfiguration.
        public Object construct() 
        {
           doUpdateConfiguration();
           return null;
        } 

        public void finished()
        {
          doneUpdateConfiguration();
          return;
        }
      };
                  
      worker.start();    
    }
    else if(e.getSource() == btnCancel)
    {      
      // Cancel hides the dialog without saving anything, so the model keeps its earlier values.
      cancel = true;
      setVisible(false);
    }
  }
  
  private void doneUpdateConfiguration()
  {
    // Both error cases keep the dialog visible with ok false, so the user can correct the values
    // and press OK again. A PIN error also selects the PIN text so it can be retyped.
    switch(error)    
    {
    case CONNECT_ERROR :
      statusLbl.setForeground(Color.RED);
      statusLbl.setText(Messages.getString("ConfigureDlg.ConnectionFailed")); //$NON-NLS-1$
      JOptionPane.showMessageDialog(this, Messages.getString("ConfigureDlg.UnableToContactTR"), //$NON-NLS-1$
          Messages.getString("ConfigureDlg.ConnectionFailed1"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
      ok = false;
      break;
          
    case SECURITY_ERROR :
      statusLbl.setForeground(Color.RED);
      statusLbl.setText(Messages.getString("ConfigureDlg.IncorrectPin")); //$NON-NLS-1$
      pinField.requestFocusInWindow();
      pinField.selectAll();
      JOptionPane.showMessageDialog(this, Messages.getString("ConfigureDlg.PINgivenIsIncorrect"), //$NON-NLS-1$
          Messages.getString("ConfigureDlg.IncorrectPin1"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
      ok = false;
      break;
          
    case NO_ERROR :
      statusLbl.setForeground(DarkGreen);
      statusLbl.setText(Messages.getString("ConfigureDlg.OK")); //$NON-NLS-1$
      // Saving comes before the restart so that the model already holds the new values when the
      // call status monitor is restarted.
      saveToModel();
      TRController.getInstance().restartCallStatusMonitor();
      ok = true;
      setVisible(false);
      break;
    }
  }
  /**
   * Marks the shared connection as NOT_CONNECTED. It does not change error, so the finish step
   * acts on the value that was set before the worker started.
   */
  private void doUpdateConfiguration()
  {
    RODModel.getInstance().getCurrentAgentName();

    RODTRConnection.getInstance().setConnectionStatus(RODTRConnection.NOT_CONNECTED);
    return;
  }  
}
