/*
 * Main window of the embedded recorder interface, holding a system information view plus option,
 * search and log views as cards in a CardLayout. TRLanEmbeddedControl builds the three working
 * views and receives navigation events, while this frame arranges them and tracks the visible card
 * in currentView. A language change rebuilds the views from the control. Startup runs on the Swing
 * event thread: logging and look and feel are set, the recorder application is obtained, the frame
 * is shown, and a separate thread then starts the command line.
 */
package com.talnetix.app.embeddedui;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.common.property.Environment;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.i18n.LanguageChangeListener;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.CursorHandler;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.SwSystemInfo;
import com.talnetix.app.embeddedui.log.LogView;
import com.talnetix.app.embeddedui.option.OptionView;
import com.talnetix.app.embeddedui.search.SearchView;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRLanEmbeddedClient
    extends SwFrame implements
    LanguageChangeListener {

  private static final long serialVersionUID = -3353945325655892580L;

  private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui");

  /**
   * Name of the visible card, set only by showView; being static, it is shared by every instance.
   */
  private static String currentView;
  private SwSystemInfo iView;
  private LogView lView;
  private SearchView sView;
  private OptionView oView;
  private TRLanEmbeddedControl control;

  public TRLanEmbeddedClient() {
    super(Messages.getString("TRLanEmbeddedClient.Total_Recall_1"));
    
    Dimension s = Environment.getEmbeddedScreenResolution();
    setSize(s);
    logger.debug("Screen size " + s.width + " X " + s.height);
    
	// Centres the window: for a 1024 by 768 screen and a 320 by 240 window, x = 512 - 160 = 352
	// and y = 384 - 120 = 264.
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int x = d.width / 2 - s.width / 2;
    int y = d.height / 2 - s.height / 2;
    setLocation(x, y);
    
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) { 
			System.exit(0); 
		}
	});
    CursorHandler.getInstance().hideCursor(this);
    SystemInfo.getInstance().lockCDDraw();

	
    control = new TRLanEmbeddedControl(this);
     
    addNavigateListener(control);
    // When a DVD drive is reported, later Messages lookups replace "CD" with "DVD/CD", except in
    // strings containing "CD-R" or "CDR".
    Messages.setReplaceCD(RecorderStatusMgr.isDvdDriveInstalled());
	oView = control.getOptionControl().getView();
    sView = control.getSearchControl().getView();
    lView = control.getLogControl().getView();
    iView = new SwSystemInfo(true);

	Container p = getContentPane();    
	p.setLayout(new CardLayout());
	p.add(iView, iView.getName());
    p.add(oView, oView.getName());
    p.add(sView, sView.getName());
    p.add(lView, lView.getName());
    
    // Cards are keyed by each view's getName, so showView must be passed those same names; the
    // system information card is shown first.
    showView(iView.getName());
    
    control.startSystemInfoViewTimer();

    // Register for the languageChanged event.
    LanguageBundle.getInstance().addLanguageChangeListener(this);
  }

  /**
   * Replaces every card with the views the control rebuilds in its own languageChanged; the system
   * information card is not re-added, and the option view is shown afterwards.
   */
  public void languageChanged() {
    Container p = getContentPane();   
    p.removeAll();
    control.languageChanged();
    oView = control.getOptionControl().getView();
    sView = control.getSearchControl().getView();
    lView = control.getLogControl().getView();
	p.setLayout(new CardLayout());
    p.add(oView, oView.getName());
    p.add(sView, sView.getName());
    p.add(lView, lView.getName());
    showView(oView.getName());
  }

  public void setDefaultFocus() {
	  // Deferred to the event thread, so currentView is read when the task runs; on the system
	  // information view no view receives focus.
	  SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			if (currentView.equals(oView.getName())) {
				  oView.setDefaultFocus();
			} else if (currentView.equals(sView.getName())) {
				  sView.setDefaultFocus();
			} else if (currentView.equals(lView.getName())) {
				  lView.setDefaultFocus();
			}				
		}
	  });
  }
  
  // View management
  public void showView(String viewId) {
	  CardLayout cl = (CardLayout) getContentPane().getLayout();
      cl.show(getContentPane(), viewId);    
      currentView = viewId;
  }
  
  public void showLogView() {
	  showView(lView.getName());
  }
  
  // Cycle between option view, log view and search view
  public void showNext() {
      // Cycle: option goes to log, log goes to search, and search goes to option for an admin user
      // or to log otherwise; from the system information view nothing changes.
      if (currentView.equals(oView.getName())) {
    	  showView(lView.getName());
      } else if (currentView.equals(sView.getName())) {
    	  if (SessionState.getInstance().isAdminUser())
    		  showView(oView.getName());
    	  else
    		  showView(lView.getName());
      } else if (currentView.equals(lView.getName())) {
    	  showView(sView.getName());    	  
      }
  }

  public boolean isSystemInfoView() {
    return currentView.equals(iView.getName());
  }

  public boolean isLogView() {
    if (currentView == null || lView == null)
      return false;
    return currentView.equals(lView.getName());
  }

  public boolean isSearchView() {
    if (currentView == null || sView == null)
      return false;
    return currentView.equals(sView.getName());
  }

  public boolean isOptionView() {
    if (currentView == null || oView == null)
      return false;
    return currentView.equals(oView.getName());
  }

  public void lockViews(boolean flag) {
	  // Blocks the caller, polling once a second, until all three views exist; interrupts are
	  // ignored and the wait continues.
	  while (oView == null ||
			  lView == null ||
			  sView == null) {
		  try {
			  Thread.sleep(1000);
		  } catch (InterruptedException e1) {
			  // NOP
		  }
	  }
      oView.setLock(flag);
      sView.setLock(flag);
      lView.setLock(flag);
  }

  private static void createAndShowGUI() {

    // Catch everything so that any startup failure leads to a shutdown.
    try {
      PropertyConfigurator.configure("log4j.properties");
      
      JFrame.setDefaultLookAndFeelDecorated(true);
      JDialog.setDefaultLookAndFeelDecorated(true);
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      
      RecorderStatusMgr.setStartupInProgress(true);
      RecorderApp.getInstance();
      TRLanEmbeddedClient appFrame = new TRLanEmbeddedClient();
      appFrame.setVisible(true);
      
    // CmdLineThread is an inner class, so it is created through the frame instance; it runs the
    // command line on its own thread so the event thread is not held by it.
    CmdLineThread cl = appFrame.new CmdLineThread();
    cl.start();
    }
    catch (Throwable t) {
      logger.error("Exception during startup: ", t);

      // Shut down immediately.
      RecorderApp.getInstance().shutdown(false);
    }
  }

  public static void main(String[] args) throws IOException {
	  
	// createAndShowGUI builds Swing components, so it is queued to the event dispatch thread
	// instead of running on the main thread.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		  createAndShowGUI();
		}
	  });   
  }
  
  class CmdLineThread extends Thread {
	  public void run() {
		  try {
			RecorderApp.getInstance().startCommandLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
  }
}
