/*
 * Runs a small Swing admin tool that performs maintenance actions on a remote unit over RMI after
 * a one-off password check. The panel shows a challenge code, and each action button first calls
 * checkPassword. That method compares the typed password with the one derived from the code and,
 * on a match, stores an admin security key. The action then runs in a TaskRunner, whose construct
 * binds to the operator service at the entered address and port, caching the stub, and calls the
 * action with that key. Its finished reports either success or the captured error in the status
 * line.
 */
package com.talnetix.app.util;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Environment;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.TROperatorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.TalnetixFormDlg;
import com.talnetix.base.security.OnceOffPassword;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TRMaxAdminApp extends JPanel {

	private Color DarkGreen = new Color(0, 150, 0);
	
	/**
	 * Admin key string produced by checkPassword and passed to every remote call; each successful
	 * check replaces it with a new one.
	 */
	private String securityKey;
	/**
	 * Cached remote stub: bind reuses it while it is set, and a RemoteException clears it, so the
	 * next task connects again and picks up any changed address or port.
	 */
	private TROperatorServiceRI trOperatorControl;
	private JTextField codeLbl;
	private JLabel statusLbl;
	private IntegerField passwordFld;
	private IntegerField portFld;
	private OnceOffPassword onceOffPassword = new OnceOffPassword();
	private IPFields ipAddressFld;
	private JButton resetPasswordsBtn;
	private JButton eraseAllCallsBtn;
	private JButton restoreDefaultsBtn;
	private JButton setModelBtn;
	private JButton exitBtn;
	/**
	 * Written by the TaskRunner's construct and read by its finished to choose between the success
	 * message and the failure message.
	 */
	private String errorMsg;
	/**
	 * Static so that the model dialog can use the window built in createAndShowGUI as its owner.
	 */
	private static JFrame frame;
	/**
	 * Combo index chosen in handleSetModel, kept in a field so the anonymous runner can send it.
	 */
	private int selectedModel;

	private TRMaxAdminApp() {

		// The displayed code is the challenge; checkPassword reads it back from this field, which
		// is why the field is made read-only.
		String key = onceOffPassword.getCurrentKey();
		codeLbl = new JTextField(key);
		codeLbl.setEditable(false);
		passwordFld = new IntegerField(6);
		portFld = new IntegerField(6);
		// Default remote port; bind parses whatever the field holds at the moment a task runs.
		portFld.setText("10010");
		ipAddressFld = new IPFields();
		FormPanel topPanel = new FormPanel();
		topPanel.setColumns(2);
		topPanel.addComponentLine("TRMaxAdminApp.TRIPAddress", ipAddressFld);
		topPanel.addComponentLine("TRMaxAdminApp.TRPort", portFld);
		topPanel.addComponentLine("TRMaxAdminApp.Code", codeLbl);
		topPanel.addComponentLine("TRMaxAdminApp.Password", passwordFld);
		topPanel.finishedAddingComponents(false);
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);

		resetPasswordsBtn = new JButton(Messages.getString("TRMaxAdminApp.ResetPasswords"));
		eraseAllCallsBtn = new JButton(Messages.getString("TRMaxAdminApp.EraseAllCalls"));
		restoreDefaultsBtn = new JButton(Messages.getString("TRMaxAdminApp.RestoreFactoryDefaults"));
		setModelBtn = new JButton(Messages.getString("TRMaxAdminApp.SetModel"));
		exitBtn = new JButton(Messages.getString("TRMaxAdminApp.Exit"));

		final int NUMBER_OF_BUTTONS = 5;
		JPanel buttonPanel = new JPanel(new GridLayout(NUMBER_OF_BUTTONS, 1));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
		buttonPanel.add(resetPasswordsBtn);
		buttonPanel.add(eraseAllCallsBtn);
		buttonPanel.add(restoreDefaultsBtn);
		buttonPanel.add(setModelBtn);
		buttonPanel.add(exitBtn);

		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(BorderFactory.createEtchedBorder());
		statusLbl = new JLabel(Messages.getString("TRMaxAdminApp.EnterTRandPassword"));
		statusLbl.setForeground(DarkGreen);
		statusPanel.add(statusLbl);
		add(statusPanel, BorderLayout.SOUTH);
		add(buttonPanel, BorderLayout.CENTER);

		resetPasswordsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleResetPasswords();
			}
		});

		eraseAllCallsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleEraseAllCalls();
			}
		});

		restoreDefaultsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleRestoreDefaults();
			}
		});

		setModelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleSetModel();
			}
		});
		
		exitBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				System.exit(0);		
			}
		});
	}

	private void handleResetPasswords() {
		if (!checkPassword())
			return;
		showMessage("TRMaxAdminApp.ResettingPasswords");
		TaskRunner runner = new TaskRunner() {
			public void operation() throws RemoteException, com.talnetix.base.exception.SecurityException, Exception {
				trOperatorControl.resetPasswords(securityKey);
			}
		};
		runner.start();
	}

	private void handleEraseAllCalls() {
		if (!checkPassword())
			return;
		TaskRunner runner = new TaskRunner() {
			public void operation() throws RemoteException, com.talnetix.base.exception.SecurityException, Exception {
				trOperatorControl.eraseAllRecordings(securityKey);
			}
		};
		runner.start();
		showMessage("TRMaxAdminApp.ErasingCalls");
	}

	private void handleRestoreDefaults() {
		if (!checkPassword())
			return;
		
		TaskRunner runner = new TaskRunner() {
			public void operation() throws RemoteException, com.talnetix.base.exception.SecurityException, Exception {
				trOperatorControl.restoreFactoryDefaults(securityKey);
			}
		};
		runner.start();
		showMessage("TRMaxAdminApp.RestoringDefaults");
	}

	private void handleSetModel() {
		if (!checkPassword())
			return;
		
		// The index sent later is the position in this list, so the remote side must use the same
		// order.
		JComboBox box = new JComboBox(EmbedConstants.getMODEL_LIST());
		TalnetixFormDlg dlg = new TalnetixFormDlg(frame, true, "Set Model");
		dlg.setColumns(2);
		dlg.addComponentLine("TRMaxAdminApp.Model", box);
		dlg.addOKAndCancelButtons();
		dlg.finishedAddingComponents();
		dlg.setVisible(true);
		// Cancelling ends here, with no task started and no remote call made.
		if(!dlg.isOKButtonPressed()) {
			showMessage("TRMaxAdminApp.Cancelled");
			return;
		}
		selectedModel = box.getSelectedIndex();
		
		TaskRunner runner = new TaskRunner() {
			public void operation() throws RemoteException, com.talnetix.base.exception.SecurityException, Exception {
				trOperatorControl.setModel(selectedModel, securityKey);
			}
		};
		runner.start();
		showMessage("TRMaxAdminApp.TRMaxAdminApp.SettingModel");
	}

	private boolean checkPassword() {
		String password = passwordFld.getText();
		// The expected password is derived from the code currently shown, and the typed text must
		// match it exactly as a string.
		String pw = onceOffPassword.getPassword(codeLbl.getText());
		if (password.equals(pw)) {
			// Fallback user name, kept when the local host address cannot be resolved.
			String user = "TRMaxAdminApp-UnknownIP";
			try {
				user = "TRMaxAdminApp-" + InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			// Each successful check makes a fresh ADMIN-level key tied to this tool's user name.
			securityKey = SecurityMgr.getInstance().generateKey(SecurityLevelType.ADMIN, user).toString();
			return true;
		}
		showError("TRMaxAdminApp.PasswordIncorrect");
		return false;
	}

	private void showError(String msg) {
		statusLbl.setForeground(Color.RED);
		statusLbl.setText(Messages.getString(msg));
	}

	private void showMessage(String msg) {
		statusLbl.setForeground(DarkGreen);
		statusLbl.setText(Messages.getString(msg));
	}

	private void bind() throws MalformedURLException, RemoteException, NotBoundException {
		if (trOperatorControl != null)
			return;

		// An empty or non-numeric port makes parseInt throw NumberFormatException, which the
		// generic catch in construct turns into the failure message.
		trOperatorControl = TRRemoteUtility.getOperatorService(ipAddressFld.getAddress(), Integer.parseInt(portFld.getText()));
		// A null result leaves the field null, so the operation call that follows fails and
		// construct reports that exception.
		if (trOperatorControl == null)
			System.out.println("Failed to bind to remote TR Operator Control.");
	}

	/**
	 * Background runner shared by all actions: subclasses supply only operation, and construct
	 * wraps it with binding and error capture.
	 */
	private class TaskRunner extends SwingWorker {

		public TaskRunner() {
			super(null);
		}
		
		@Override
		public Object construct() {
			try {
				bind();
				// Cleared only after a successful bind, so a message left by an earlier task is
				// not shown for this one.
				errorMsg = null;
				operation();
			} catch (RemoteException e) {
				trOperatorControl = null;
				// Some exceptions carry no message, so toString is used to show at least the
				// exception class.
				errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
				e.printStackTrace();
			} catch (com.talnetix.base.exception.SecurityException e) {
				errorMsg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void finished() {
			if (errorMsg == null)
				showMessage("TRMaxAdminApp.Complete");
			else {
				statusLbl.setForeground(Color.RED);
				// The failure text is a message template, with the error filled in by
				// StringUtils.printf.
				statusLbl.setText(StringUtils.printf(Messages.getString("TRMaxAdminApp.Failed"), errorMsg));
			}
		}
		
		/**
		 * Does nothing by default; each handler overrides it with a single remote call.
		 */
		public void operation() throws RemoteException, com.talnetix.base.exception.SecurityException, Exception {
		}
	};

	private static void createAndShowGUI() {
		frame = new JFrame(Messages.getString("TRMaxAdminApp.Title") + " " + Environment.getVersion());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		TRMaxAdminApp app = new TRMaxAdminApp();
		frame.getContentPane().add(app, BorderLayout.CENTER);
		frame.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize(); 
		// Clamps the packed size to the screen before centring, so the origin is never negative;
		// for example, a 400x500 frame on a 1920x1080 screen is placed at (760, 290).
		if(frameSize.height>screenSize.height)
			frameSize.height = screenSize.height;
		if(frameSize.width>screenSize.width)
			frameSize.width = screenSize.width ;
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// Builds the window on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
}
