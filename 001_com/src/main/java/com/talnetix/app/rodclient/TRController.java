package com.talnetix.app.rodclient;

import com.talnetix.app.bom.SecurityKey;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.tech.util.SetupEnv;
import com.talnetix.tech.util.StringUtils;

import java.awt.Color;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The <code>TRController</code> class makes all calls out to the 
 * Telephone Recorder and deals with the results of the calls.  The method invocation is
 * encapsulated inside a <code>SwingWorker</code> so as not to tie up
 * any RoD user-interface threads. Most calls requested by users are routed through
 * this controller. 
 * <p>The controller is also responsible for managing the status
 * of the connection and maintaining the <code>JLabel</code>
 * status line at the bottom of the RoD user interface.
 */
public class TRController implements CallStatusListener {

   /** Indicator that a RTE has occurred and connection cannot be made to TR
    */
   private static final int CONNECT_ERROR = 1;

   /** Indicator that a <code>SecurityException</code> has occurred
    */
   private static final int SECURITY_ERROR = 2;

   /** Indicator that the RoD settings have been disallowed via configuration
    */
   private static final int DISALLOWED_ERROR = 3;

   /** Indicator that the incorrect PIN was entered
    */
   private static final int INCORRECT_PIN_ERROR = 4;

   /** Indicator that no problem has occurred
    */
   private static final int NO_ERROR = 5;

   /** Message string from Messages keyed as "TRController.OK"
    */
   private static final String MSG_OK = "TRController.OK";

   /** Message string from Messages keyed as "TRController.Connecting"
    */
   private static final String MSG_CONNECTING = "TRController.Connecting";

   /** Message string from Messages keyed as "TRController.IncorrectPin"
    */
   private static final String MSG_INCORRECT_PIN =
         "TRController.IncorrectPin";

   /** Message string from Messages keyed as "TRController.ConnectionFailed"
    */
   private static final String MSG_CONNECT_FAILED =
         "TRController.ConnectionFailed";

   /** Message string from Messages keyed as "TRController.PINisIncorrect"
    */
   private static final String MSG_PIN_IS_INCORRECT =
         "TRController.PINisIncorrect";

   /** Message string from Messages keyed as "TRController.PleaseLogin"
    */
   private static final String MSG_LOGIN = "TRController.PleaseLogin";

   /** The main RoD <code>JFrame</code>; used for updating the 
    * status bar accurately
    */
   private RODFrame frame;

   /** The color used for the status bar text
    */
   private Color DarkGreen = new Color(0, 150, 0);

   /** Class level variable to store the custom note entered
    */
   private String aNote;

   /** Settings for a particular extension located on a line card
    */
   private ExtensionRecordingSettings extensionSettings;

   /** The network address to connect to
    */
   private String ipAddress;

   /** The TCP/IP port to connect to
    */
   private int portBase;

   /** The call monitor for the extension
    */
   private CallStatusMonitor callStatusMonitor;
   
   /** The sole instance of this class
    */
   private static TRController sInstance;
   
   private String previousAgentName;

   /** Class constructor
    * @param frame the main RoD frame
    */
   public TRController(RODFrame frame) {
      super();

      this.frame = frame;

      loadAgentHistory(RODModel.getInstance().getIpAddress(), RODModel
            .getInstance().getPortBase());
      createCallStatusMonitor();
      
      // The constructor stores itself as the shared instance only after starting the history load
      // and creating the monitor. A later construction replaces it, and getInstance() returns null
      // until the first construction completes.
      sInstance = this;
   }
   
   /**
    * Returns the sole instance of <code>TRController</code>
    * 
    * @return the sole instance of <code>TRController</code>
    */
   public static TRController getInstance() {
      return sInstance;
   }

   /** Returns true if the problem flag has been set.
    * 
    * @return true if the problem flag has been set; otherwise returns false
    */
   public boolean isError() {
      // error starts at 0, which matches none of the indicator constants, so this reports true
      // until a path sets NO_ERROR. doLoadAgentConfiguration, setRecording, addNote, frameLogin,
      // frameLogout and loadAgentHistoryAndLogout set it.
      return error != NO_ERROR;
   }

   /** The error flag
    */
   private int error;

   /** Verifies a combination of agent user name and password
    * 
    * @param agentName The agent user name
    * @param password The agent password
    * @return True if the user name and password combination is
    * recognized at the TR; false otherwise or if the TR cannot be contacted
    */
   public boolean isValidAgent(String agentName, String password) {
      // This runs synchronously on the caller's thread and can block on the remote bind and
      // authorization call. A RemoteException sets CONNECT_ERROR and shows the connection-failed
      // dialog through doneSoUpdateStatus.
      try {
         if (RODTRConnection.getInstance().getConnectionStatus() == RODTRConnection.NOT_CONNECTED)
            RODTRConnection.getInstance().bind(
                  RODModel.getInstance().getIpAddress(),
                  RODModel.getInstance().getPortBase());
         return RODTRConnection.getInstance().getRemoteInterface()
               .isAuthorizedAgent(agentName, password);
      } catch (RemoteException e1) {
         e1.printStackTrace();
         error = CONNECT_ERROR;
         doneSoUpdateStatus();
         return false;
      }

   }
   
   /**
    * The old monitor is stopped before a new one replaces it. Without the stop, both monitors
    * would stay registered and deliver call events to this listener twice.
    */
   public void restartCallStatusMonitor() {
      if (callStatusMonitor != null)
         callStatusMonitor.stopMonitoring();
      createCallStatusMonitor();
   }
   
   /**
    * The address, port and extension are read from the model at creation time, so a later change
    * in the model takes effect only after restartCallStatusMonitor.
    */
   public void createCallStatusMonitor() {
      callStatusMonitor = new CallStatusMonitor(RODModel.getInstance().getIpAddress(),
            RODModel.getInstance().getPortBase(), 
            RODModel.getInstance().getExtension());
      callStatusMonitor.addCallStatusListener(this);
   }

   /** Downloads the most recent agent history from the 
    * Telephone Recorder
    * @param ipAddress the network address of the machine we want to login to
    * @param portBase the TCP/IP port that the TR is listening on
    */
   public void loadAgentHistory(String ipAddress, int portBase) {

      // These fields are stored before the worker starts because doLoadAgentConfiguration reads
      // ipAddress and portBase on the background thread.
      this.ipAddress = ipAddress;
      this.portBase = portBase;
      JLabel statusLbl = frame.getStatusLabel();
      statusLbl.setText(Messages.getString(MSG_CONNECTING));
      
      // When the model uses defaults, the status stays at "connecting" and no worker runs. error
      // is not reset here and doneLoadingAgentHistory is not called, so the login panel history is
      // not refreshed.
      if (RODModel.getInstance().isUsingDefaults())
         return;

      SwingWorker worker = new SwingWorker(null) {
         public Object construct() {
            doLoadAgentConfiguration();
            return null; //return value not used by this program 
         }

         //Runs on the event-dispatching thread. 
         public void finished() {
            // finished() runs on the event-dispatching thread, so the Swing updates in
            // doneLoadingAgentHistory happen there and not on the worker thread.
            doneLoadingAgentHistory();
         }
      };

      worker.start(); //required for SwingWorker 
      
   }

   /** Downloads the most recent agent history from the 
    * Telephone Recorder and logs out the 
    * extension.
    * @param ipAddress The network address 
    * of the machine we want to login to
    * @param portBase The TCP/IP port that we want to connect to
    */
   public void loadAgentHistoryAndLogout(String ipAddress, int portBase) {

      this.ipAddress = ipAddress;
      this.portBase = portBase;

      frame.getStatusLabel().setForeground(DarkGreen);
      frame.getStatusLabel().setText(Messages.getString(MSG_CONNECTING));
      // The error is reset before the worker starts so that doneSoUpdateStatus in finished()
      // reports only failures from this load-and-logout.
      error = NO_ERROR;

      SwingWorker worker = new SwingWorker(null) {
         public Object construct() {

            try {
               doLoadAgentConfiguration();
               // Logout runs only after the configuration loaded without throwing.
               // doLoadAgentConfiguration handles its own exceptions and records them in error, so
               // doLogout still runs after a load failure that it recorded.
               doLogout();
            } catch (RemoteException e1) {
               e1.printStackTrace();
               error = CONNECT_ERROR;
            } catch (com.talnetix.base.exception.SecurityException e1) {
               e1.printStackTrace();
               error = SECURITY_ERROR;
            }

            return null; //return value not used by this program 
         }

         //Runs on the event-dispatching thread. 
         public void finished() {
            // The model is marked logged out even when doLogout failed or was skipped. The UI
            // language then returns to the install language, defaulting to English.
            RODModel.getInstance().setLoggedIn(false);
            String language = SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH);
            LanguageBundle.getInstance().setLanguage(language);
            RODModel.getInstance().setLanguage(language);
            frame.handleLanguageChange();            
            // Status is updated after the language change so its message text uses the restored
            // language. The status label is then overwritten with the login prompt.
            doneSoUpdateStatus();
            frame.setDisable(true);
            frame.getTray().disableRecordItem(true);
            frame.getStatusLabel().setText(Messages.getString("TRController.PleaseLogin2"));
         }
      };

      worker.start(); //required for SwingWorker 

   }

   /** Update the drop down combo box with a new list of
    * most recently logged in agents 
    */
   private void doneLoadingAgentHistory() {
      frame.getLoginPanel().setAgentHistory(
            RODModel.getInstance().getAgentHistory());
      frame.getLoginPanel().setSelectedAgent(RODModel.getInstance().getLastAgentLoggedIn());
      doneSoUpdateStatus();

      // On failure the status label keeps the red error text set by doneSoUpdateStatus. The login
      // prompt replaces it only on success.
      if (error == NO_ERROR)
         frame.getStatusLabel().setText(Messages.getString(MSG_LOGIN));

      frame.setDisable(true);
      frame.getTray().disableRecordItem(true);
   }

   /** Background thread to download the most recent agent history
    * from the Telephone Recorder 
    */
   private void doLoadAgentConfiguration() {

      try {

         // This runs on the worker thread. Resetting error here means a failure from an earlier
         // action does not carry into this load.
         error = NO_ERROR;
         TRSystemServiceRI trSystemService = null;
         try {
            trSystemService = TRRemoteUtility.getSystemService(ipAddress,
                  portBase);
         } catch (RemoteException e) {
            e.printStackTrace();
            error = CONNECT_ERROR;

            return;
         }

         SecurityKey securityKey = null;
         try {
            securityKey = trSystemService.logon(RODModel.getInstance()
                  .getPin(), "RoD");
         } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException during logon is reported as a security error, not a connection
            // error. That shows the incorrect-PIN dialog instead of the connection-failed one.
            error = SECURITY_ERROR;
            return;
         } catch (com.talnetix.base.exception.SecurityException e) {
            e.printStackTrace();
            error = SECURITY_ERROR;
            return;
         }

         // which connected Remote Interface are we going to use
         RODTRConnection.getInstance().bind(ipAddress, portBase);

         // obtain a copy of the AgentConfiguration from the TR
         AgentConfiguration conf = RODTRConnection.getInstance().getRemoteInterface()
               .getAgentConfiguration(securityKey.toString());

         // store the most recent configuration on this workstation
         RODModel.getInstance().setAgentHistory(conf);
         
      } catch (RemoteException e1) {
         e1.printStackTrace();
         error = CONNECT_ERROR;
         return;
      } catch (com.talnetix.base.exception.SecurityException e1) {
         e1.printStackTrace();
         error = SECURITY_ERROR;
         return;
      }

   }

   /**
    * In add-notes-only mode the recording state is never toggled at the TR. Only the buttons are
    * refreshed from the model.
    */
   public void setRecording(boolean recording) {
      RODModeType mode;
      mode = RODModel.getInstance().getRodMode();
      
      if (mode.getType() == RODModeType.ADD_NOTES_ONLY.getType()) {
         updateRecordingStatus();
         return;
      }
      
      error = NO_ERROR;
      frame.getStatusLabel().setForeground(DarkGreen);
      frame.getStatusLabel().setText(Messages.getString(MSG_CONNECTING));
      
      // update the model with the current recording status
      RODModel.getInstance().setRecording(recording);

      SwingWorker worker = new SwingWorker(null) {
         public Object construct() {
            doSetRecording();
            return null; //return value not used by this program 
         }

         //Runs on the event-dispatching thread. 
         public void finished() {
            doneSoUpdateStatus();
            updateRecordingStatus();
         }
      };

      worker.start(); //required for SwingWorker 

   }

   /** Adds a note to an agent
    * @param note The Strings note to be added to the
    * currently logged in agent
    */
   public void addNote(String note) {

      error = NO_ERROR;
      // The note is held in a field that the worker reads. A second addNote before the first
      // worker runs construct() can replace the note the first worker sends.
      aNote = note;
      frame.getStatusLabel().setForeground(DarkGreen);
      frame.getStatusLabel().setText(Messages.getString(MSG_CONNECTING));
      SwingWorker worker = new SwingWorker(null) {
         public Object construct() {
            doAddNote(aNote);
            return null; //return value not used by this program 
         }

         //Runs on the event-dispatching thread. 
         public void finished() {
            doneSoUpdateStatus();
         }
      };

      worker.start(); //required for SwingWorker 

   }

   /** Logs in the agent at the TR 
    */
   public void frameLogin() {

      frame.getStatusLabel().setForeground(DarkGreen);
      frame.getStatusLabel().setText(Messages.getString(MSG_CONNECTING));
      error = NO_ERROR;

      SwingWorker worker = new SwingWorker(null) {
         public Object construct() {

            try {
               doLogin();
            } catch (RemoteException e1) {
               e1.printStackTrace();
               error = CONNECT_ERROR;
            } catch (com.talnetix.base.exception.SecurityException e1) {
               e1.printStackTrace();
               error = SECURITY_ERROR;
            }

            return null; //return value not used by this program 
         }

         //Runs on the event-dispatching thread. 
         public void finished() {
            
            if (error == NO_ERROR) {
               // Another agent already logged in at this extension blocks the login. The dialog
               // names that agent, and the method returns before extension settings or mode are
               // applied.
               if (RODModel.getInstance().isAnotherAgentLoggedIn()) {
                  previousAgentName = RODModel.getInstance().getOtherAgentLoggedIn();
                  JOptionPane.showMessageDialog(frame,
                    StringUtils.printf(Messages.getString("TRController.TwoRODsLoggedIn"), //$NON-NLS-1$ 
                        previousAgentName, previousAgentName),
                        Messages.getString("TRController.LoginFailed"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);                     
                  // now reset to original user

                  JLabel statusLbl = frame.getStatusLabel();
                  statusLbl.setForeground(DarkGreen);
                  statusLbl.setText(Messages.getString(MSG_LOGIN));
                  
                  return;
               }   
               else {
                  RODModel.getInstance().setLoggedIn(true);
                  // The agent's stored language value is used directly as an index into
                  // LanguageType.types. A value outside that array would throw here on the event
                  // thread.
                  String language = LanguageType.types[
                      RODModel.getInstance().getCurrentAgentSettings().getLanguage()].toString();
                  LanguageBundle.getInstance().setLanguage(language);
                  RODModel.getInstance().setLanguage(language);
                  frame.handleLanguageChange();
               }
            }

            // the login failed or no extension settings were loaded
            if (error != NO_ERROR || extensionSettings == null) {
               doneSoUpdateStatus();
               return;
            }
            
            // The mode from the extension settings is passed through lookup, and the result is the
            // one stored and applied.
            RODModeType mode = RODModeType.lookup(extensionSettings.getRodMode());
           
            RODModel.getInstance().setRodMode(mode);
            // Recording starts off after login regardless of mode. callStarted later sets the
            // per-call default.
            RODModel.getInstance().setRecording(false);            
            doneSoUpdateStatus();
            setMode(mode);
            frame.getLoginPanel().setSelectedAgent(RODModel.getInstance().getCurrentAgentSettings());
         }
      };

      worker.start(); //required for SwingWorker 
   }

   /** Set the RoD mode for this instance of RoD
    * @param mode The RoD mode as defined by
    * the TR
    */
   public void setMode(RODModeType mode) {

      if (mode.getType() == RODModeType.DISALLOW.getType()) {
         frame.setDisable(false);
         String txt = Messages.getString("TRController.RODDisabled");

         frame.getRecordingButton().setEnabled(false);
         frame.getRecordingButton().setText(txt);
         frame.getRecordingButton().setToolTipText( 
               Messages.getString("TRController.RODNotAllowed"));
         frame.getAddNoteButton().setEnabled(false);

         frame.getTray().disableRecordItem(true);
         frame.getTray().setConnectionIcon(false, false);
         frame.getTray().setRecordItemText(txt);

         // DISALLOW still enables the frame, with only the record and note controls disabled, and
         // it tells the user through a modal dialog.
         JOptionPane.showMessageDialog(
               frame,
               Messages.getString("TRController.ConfiguredNotToAllowThisChannel") + //$NON-NLS-1$
                     Messages.getString("TRController.ToAccessThis"), //$NON-NLS-1$
               Messages.getString("TRController.RODClientDisabled"), //$NON-NLS-1$
               JOptionPane.ERROR_MESSAGE);
      }
      else if (mode.getType() == RODModeType.DO_NOT_RECORD_BY_DEFAULT.getType()
            || mode.getType() == RODModeType.RECORD_PARTIAL_CALLS.getType()) {
         frame.setDisable(false);
         updateRecordingStatus();
         frame.getTray().disableRecordItem(false);
      }
      else if (mode.getType() == RODModeType.RECORD_BY_DEFAULT.getType()) {
         frame.setDisable(false);
         updateRecordingStatus();
         frame.getTray().disableRecordItem(false);
      } else if (mode.getType() == RODModeType.ADD_NOTES_ONLY.getType()) {
         frame.setDisable(false);
         updateRecordingStatus();
         // In add-notes-only mode the tray record item stays disabled, but the connection icon
         // shows recording.
         frame.getTray().disableRecordItem(true);
         frame.getTray().setConnectionIcon(true, true);
      }

   }

   private void updateRecordingStatus() {
      
      if (RODModel.getInstance().isRecording()) {
         frame.getRecordingButton().setText(
               Messages.getString("TRController.Recording"));
         frame.getRecordingButton().setToolTipText( 
               Messages.getString("TRController.WillRecordThisCall"));
         frame.getTray().setRecordItemText(
               Messages.getString("TRController.DontRecordThisCall"));
         frame.getTray().setConnectionIcon(true, true);
      } else {
         frame.getRecordingButton().setText(
               Messages.getString("TRController.Not_Recording"));
         frame.getRecordingButton().setToolTipText( 
               Messages.getString("TRController.WillNotRecordTheCurrentCall"));
         frame.getTray().setRecordItemText(
               Messages.getString("TRController.RecordThisCall"));
         frame.getTray().setConnectionIcon(true, false);
      }
      
      // The recording button is enabled only during an active call, whatever the recording state.
      if (RODModel.getInstance().isActiveCall() == true)
         frame.getRecordingButton().setEnabled(true);
      else
         frame.getRecordingButton().setEnabled(false);
      
   }
   
   public void quit() {
      try {
         doLogout();
         RODModel.getInstance().saveModel();
         // On a RemoteException the model is still saved and the program exits. On a
         // SecurityException the program does not exit.
         System.exit(0);
      } catch (RemoteException e1) {
         RODModel.getInstance().saveModel();
         System.exit(0);
      } catch (com.talnetix.base.exception.SecurityException e1) {
         e1.printStackTrace();
      }      
   }

   /** Logs out the agent at the TR 
    */
   public void frameLogout() {

      frame.getStatusLabel().setForeground(DarkGreen);
      frame.getStatusLabel().setText(Messages.getString(MSG_CONNECTING));
      error = NO_ERROR;

      SwingWorker worker = new SwingWorker(null) {
         public Object construct() {

            try {
               doLogout();
            } catch (RemoteException e1) {
               e1.printStackTrace();
               error = CONNECT_ERROR;
            } catch (com.talnetix.base.exception.SecurityException e1) {
               e1.printStackTrace();
               error = SECURITY_ERROR;
            }

            return null; //return value not used by this program 
         }

         //Runs on the event-dispatching thread. 
         public void finished() {
            RODModel.getInstance().setLoggedIn(false);
            String language = SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH);
            LanguageBundle.getInstance().setLanguage(language);
            RODModel.getInstance().setLanguage(language);
            frame.handleLanguageChange();            
            doneSoUpdateStatus();
            frame.setDisable(true);
            frame.getTray().disableRecordItem(true);
            frame.getTray().setConnectionIcon(false, false);
            frame.getStatusLabel().setText(Messages.getString("TRController.PleaseLogin2"));
         }
      };

      worker.start(); //required for SwingWorker 

   }

   /** Background thread to add a note 
    */
   private void doAddNote(String note) {

      try {
         if (RODTRConnection.getInstance().getConnectionStatus() != RODTRConnection.LOGGED_IN)
            doLogin();

         RODTRConnection.getInstance().getRemoteInterface().addNote(
               RODModel.getInstance().getSecurityKey(),
               RODModel.getInstance().getExtension(), note);
      } catch (RemoteException e1) {
         e1.printStackTrace();
         error = CONNECT_ERROR;
      } catch (com.talnetix.base.exception.SecurityException e1) {
         e1.printStackTrace();
         error = SECURITY_ERROR;
      }

   }

   /** Background thread to turn the recording
    * state on and off 
    */
   private void doSetRecording() {

      try {
         
         if (RODTRConnection.getInstance().getConnectionStatus() != RODTRConnection.LOGGED_IN)
            doLogin();

         RODTRConnection.getInstance().getRemoteInterface()
               .toggleRecording(RODModel.getInstance().getSecurityKey(),
                     RODModel.getInstance().getExtension());

      } catch (RemoteException e1) {

         e1.printStackTrace();
         error = CONNECT_ERROR;

      } catch (com.talnetix.base.exception.SecurityException e1) {
         e1.printStackTrace();
         error = SECURITY_ERROR;
         
         // The reason type refines SECURITY_ERROR: 2 becomes DISALLOWED_ERROR and 1 becomes
         // INCORRECT_PIN_ERROR. Any other value stays SECURITY_ERROR.
         if (e1.getReasonType() == 2)
            error = DISALLOWED_ERROR;
         
         if (e1.getReasonType() == 1)
            error = INCORRECT_PIN_ERROR;

      }

   }

   /** Log an agent into the TR and handle error conditions.  This 
    * method is not run on the event-dispatch thread, so it is possible
    * to pause for a second or two if the TR does not respond to
    * a request immediately.
    */
   private void doLogin() throws RemoteException,
         com.talnetix.base.exception.SecurityException {

      // if no agent to log on with, then return
      if (RODModel.getInstance().getCurrentAgentName() == null)
         return;
      // The literal string "null", not just a null reference, is treated as no agent.
      if ("null".compareTo(RODModel.getInstance().getCurrentAgentName()) == 0)
         return;

      // login
      boolean success = RODTRConnection.getInstance().login();

      // update the model
      if (success) {
         RODModel.getInstance().setLoggedIn(true);
      }

      // This is read even when login returned false, so extensionSettings reflects whatever the
      // model holds after the attempt.
      extensionSettings = RODModel.getInstance().getExtensionSettings();

   }

   /** Logout an agent from the TR and handle errors
    */
   private void doLogout() throws RemoteException,
         com.talnetix.base.exception.SecurityException {

      // if not already logged in, then do nothing
      if (!RODModel.getInstance().isLoggedIn())
         return;

      boolean success = RODTRConnection.getInstance().getRemoteInterface()
            .logout(RODModel.getInstance().getSecurityKey(),
                  RODModel.getInstance().getCurrentAgentName(),
                  RODModel.getInstance().getExtension());

      // update the model
      if (success) {
         RODModel.getInstance().setLoggedIn(false);
      }

   }

   /** Finish the asynchronous login or logout making sure the
    * UI is properly reflecting the current connection state
    */
   private void doneSoUpdateStatus() {
      JLabel statusLbl = frame.getStatusLabel();
      // Each error case disables the frame and shows a modal dialog. Only CONNECT_ERROR also
      // clears the logged-in flag and resets the connection status to 0.
      switch (error) {
      case CONNECT_ERROR:

         RODModel.getInstance().setLoggedIn(false);
         frame.getTray().setConnectionIcon(false, false);
         frame.setDisable(true);
         frame.getTray().disableRecordItem(true);
         statusLbl.setForeground(Color.RED);
         statusLbl.setText(Messages.getString(MSG_CONNECT_FAILED));
         RODTRConnection.getInstance().setConnectionStatus(RODTRConnection.NOT_CONNECTED);

         JOptionPane.showMessageDialog(frame,
               Messages.getString("TRController.UnableToContactTR"), //$NON-NLS-1$
               Messages.getString(MSG_CONNECT_FAILED),
               JOptionPane.ERROR_MESSAGE);

         break;
      case SECURITY_ERROR:
         frame.setDisable(true);
         frame.getTray().disableRecordItem(true);
         frame.getTray().setConnectionIcon(false, false);
         statusLbl.setForeground(Color.RED);
         statusLbl.setText(Messages.getString(MSG_INCORRECT_PIN));
         JOptionPane.showMessageDialog(frame,
               Messages.getString(MSG_PIN_IS_INCORRECT),
               Messages.getString(MSG_INCORRECT_PIN),
               JOptionPane.ERROR_MESSAGE);

         break;
      case DISALLOWED_ERROR:
         
         frame.setDisable(true);
         frame.getTray().disableRecordItem(true);
         frame.getTray().setConnectionIcon(false, false);
         statusLbl.setForeground(Color.RED);
         statusLbl.setText(Messages.getString("TRController.Disallowed"));
         JOptionPane.showMessageDialog(frame,
            Messages.getString("TRController.RODNotAllowed"),
               Messages.getString("TRController.Disallowed2"),
         JOptionPane.ERROR_MESSAGE);
         break;         
      
      case INCORRECT_PIN_ERROR:
         
         frame.setDisable(true);
         frame.getTray().disableRecordItem(true);
         frame.getTray().setConnectionIcon(false, false);
         statusLbl.setForeground(Color.RED);
         statusLbl.setText(Messages.getString(MSG_INCORRECT_PIN));
         JOptionPane.showMessageDialog(frame,
               Messages.getString(MSG_PIN_IS_INCORRECT),
               Messages.getString(MSG_INCORRECT_PIN),
               JOptionPane.ERROR_MESSAGE);
         break;
      
      case NO_ERROR:
         statusLbl.setForeground(DarkGreen);
         statusLbl.setText(Messages.getString(MSG_OK));
         break;
      }
   }

   public void callStarted() {
      if (!RODModel.getInstance().isLoggedIn())
         return;
      RODModeType mode;
      mode = RODModel.getInstance().getRodMode();
     
      // At call start, two modes default to not recording: do-not-record-by-default and
      // partial-call recording. All other modes, add-notes-only included, default to recording.
      if (mode.getType() == RODModeType.DO_NOT_RECORD_BY_DEFAULT.getType()
            || mode.getType() == RODModeType.RECORD_PARTIAL_CALLS.getType()) {
         RODModel.getInstance().setRecording(false);
      } else {
         RODModel.getInstance().setRecording(true);
      }
      RODModel.getInstance().setActiveCall(true);
      updateRecordingStatus();

   }

   public void callEnded() {
      if (!RODModel.getInstance().isLoggedIn())
         return;
      RODModel.getInstance().setRecording(false);
      RODModel.getInstance().setActiveCall(false);
      updateRecordingStatus();
   }

   public void extensionSettingsChanged() {
      if (!RODModel.getInstance().isLoggedIn())
         return;      

      ExtensionRecordingSettings currentLineSettings = null;
      ExtensionRecordingSettings oldLineSettings = RODModel.getInstance()
            .getExtensionSettings();

      // With no stored settings, the remote call is skipped, and the null check below forces a
      // logout.
      if (oldLineSettings != null) {
         try {
            currentLineSettings = RODTRConnection.getInstance()
                  .getRemoteInterface().getExtensionSettings(
                        RODModel.getInstance().getSecurityKey(),
                        RODModel.getInstance().getExtension());
         } catch (RemoteException e) {
            e.printStackTrace();
         } catch (com.talnetix.base.exception.SecurityException e) {
            e.printStackTrace();
         }
      }

      // Failing to fetch the settings is treated like a change. Both cause a logout through the
      // button's click so that the usual logout path runs.
      if (currentLineSettings == null || oldLineSettings == null) {
         frame.getLoginPanel().getLogoutButton().doClick();
         return;
      }

      if (!currentLineSettings.equals(oldLineSettings)) {
         frame.getLoginPanel().getLogoutButton().doClick();
         return;
      }
   }

   public void startRecordCodeEntered() {
      if (!RODModel.getInstance().isLoggedIn())
         return;      
      if (RODModel.getInstance().isRecording())
         return;
      RecordingButton button = frame.getRecordingButton();
      // The click is issued before the model is set. The model then ends up recording no matter
      // what the click handler did to it.
      button.doProgrammaticClick();
      RODModel.getInstance().setRecording(true);
      updateRecordingStatus();
   }

   public void stopRecordCodeEntered() {
      if (!RODModel.getInstance().isLoggedIn())
         return;
      if (!RODModel.getInstance().isRecording())
         return;
      RecordingButton button = frame.getRecordingButton();
      button.doProgrammaticClick();
      RODModel.getInstance().setRecording(false);
      updateRecordingStatus();
   }

   public void lostConnection() {
      // A guard stops repeated lost-connection events from stacking dialogs while CONNECT_ERROR is
      // already shown. The UI update is sent to the event thread because the notification can come
      // from the monitor's thread.
      if (error != CONNECT_ERROR) {
         error = CONNECT_ERROR;
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               doneSoUpdateStatus();
            }
         });
      }
   }
}
