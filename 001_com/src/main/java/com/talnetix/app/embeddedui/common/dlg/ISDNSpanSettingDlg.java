/*
 * Edits one ISDNSpanSettings object in a dialog laid out as a two-column form of labels and
 * fields. The constructor builds the form, fills it from the settings through retrieveSettings,
 * and wires key, field-change and focus listeners back to this class. Pressing Select while OK has
 * focus writes the fields back through storeSettings before closing, and isOkSelected then reports
 * true. Changing the line interface to E1 or T1 fills the related fields with defaults. If the D
 * port or B ports field is empty when it loses focus, it gets the interface's default count. Up,
 * Down and Menu keys move focus through a TabSequence.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.ISDNCountryCodeType;
import com.talnetix.base.settings.ISDNDialPlanType;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNLineCodeType;
import com.talnetix.base.settings.ISDNLineFrameType;
import com.talnetix.base.settings.ISDNProtocolType;
import com.talnetix.base.settings.ISDNSpanSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog to modify the settings of an ISDN span
 */
public class ISDNSpanSettingDlg extends SwDlg implements TRKeyListener, TextFieldListener, FocusListener{
	private static final long serialVersionUID = 1249553923814206544L;

	/**
	 * Each choice field is built from an EmbedConstants value set and read back as display text,
	 * which storeSettings maps to an int with the matching type's lookup.
	 */
	private SwTextField txtLineInterface;
	private SwTextField txtLineCode;
	private SwTextField txtLineFrame;
	private SwTextField txtProtocol;
	/**
	 * Both number fields are created with 2 as their argument and share focusLost, which refills
	 * them when left empty.
	 */
	private SwAnyNumberField txtDPort;
	private SwAnyNumberField txtBPorts;
	private SwTextField txtDialPlan;
	private SwTextField txtLocalDialPlan;
	private SwTextField txtCountryCode;
	private SwCheckbox chkTraceSignalling;
	private SwButton btnOk;
	private SwButton btnCancel;

	/**
	 * Focus order used by the Up, Down and Menu keys in trKeyPressed, from the first form field
	 * down to Cancel.
	 */
	private TabSequence tabSequence;

	/**
	 * The caller's object, written in place by storeSettings, so getSpanSettings returns the same
	 * reference that was passed in.
	 */
	private ISDNSpanSettings spanSettings;

	/**
	 * Set to true only on the OK path of trKeyPressed; Cancel and construction leave it false.
	 */
	private boolean okSelected;

	public ISDNSpanSettingDlg(JDialog owner, ISDNSpanSettings spanSettings) {
		super(owner, Messages.getTitleString("ISDNSpanSettingDlg.ISDN_card_settings"));
		
		//initialize dialog
		getContentPane().setLayout(new BorderLayout(5, 5));
		// Fixed size sized to the thirteen form rows plus the button row.
		setSize(360, 320);

		//Create the panel with the settings to be configured
		JLabel lblLineInterface = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Line_interface"));
		lblLineInterface.setFocusable(false);
		txtLineInterface = new SwTextField(EmbedConstants.getISDN_INTERFACE_TYPE());
		// Only the line interface field reports changes, so handleFieldChange only reacts to it.
		txtLineInterface.addTextFieldListener(this);		
		JLabel lblLineFrame = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Line_frame"));
		lblLineFrame.setFocusable(false);		
		txtLineFrame = new SwTextField(EmbedConstants.getISDN_LINE_FRAME_TYPE());		
		JLabel lblLineCode = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Line_code"));
		lblLineCode.setFocusable(false);		
		txtLineCode = new SwTextField(EmbedConstants.getISDN_LINE_CODE_TYPE());		
		JLabel lblProtocol = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Protocol"));
		lblProtocol.setFocusable(false);		
		txtProtocol = new SwTextField(EmbedConstants.getISDN_PROTOCOL_TYPE());	
		
		JLabel lblDPort = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.D_port"));
		lblDPort.setFocusable(false);		
		txtDPort = new SwAnyNumberField(2);		
		txtDPort.addFocusListener(this);
		
		JLabel lblBPorts = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.B_ports"));
		lblBPorts.setFocusable(false);		
		txtBPorts = new SwAnyNumberField(2);		
		txtBPorts.addFocusListener(this);

		JLabel lblDialPlan = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Dial_plan"));
		lblDialPlan.setFocusable(false);		
		txtDialPlan = new SwTextField(EmbedConstants.getISDN_DIAL_PLAN_TYPE());
		
		JLabel lblLocalDialPlan = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Local_dial_plan"));
		lblLocalDialPlan.setFocusable(false);		
		txtLocalDialPlan = new SwTextField(EmbedConstants.getISDN_DIAL_PLAN_TYPE());		

		JLabel lblCountryCode = LabelGenerator.createJHeading(Messages.getString("ISDNSpanSettingDlg.Country_code"));
		lblCountryCode.setFocusable(false);		
		txtCountryCode = new SwTextField(EmbedConstants.getISDN_COUNTRY_CODE_TYPE());		
		
		chkTraceSignalling = new SwCheckbox(Messages.getString("ISDNSpanSettingDlg.Trace_signalling"));

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2); //2 columns for each component
		//populate
		paramsPanel.addComponentLine(lblLineInterface, txtLineInterface);
		paramsPanel.addComponentLine(lblLineFrame, txtLineFrame);
		paramsPanel.addComponentLine(lblLineCode, txtLineCode);
		paramsPanel.addComponentLine(lblProtocol, txtProtocol);
		paramsPanel.addComponentLine(lblDPort, txtDPort);
		paramsPanel.addComponentLine(lblBPorts, txtBPorts);
		// Pairs of single-space labels act as blank spacer rows that group the port, dial plan and
		// country settings.
		paramsPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
		paramsPanel.addComponentLine(lblDialPlan, txtDialPlan);
		paramsPanel.addComponentLine(lblLocalDialPlan, txtLocalDialPlan);
		paramsPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
		paramsPanel.addComponentLine(lblCountryCode, txtCountryCode);
		paramsPanel.addComponentLine(new JLabel(" "), new JLabel(" "));
		paramsPanel.addComponentLine(new JLabel(" "), chkTraceSignalling);
		paramsPanel.finishedAddingComponents(true); //make 2 columns line up nicely
		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		//Create OK and Cancel buttons		
		btnOk = new SwButton(Messages.getString("ISDNSpanSettingDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("ISDNSpanSettingDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		//Set listeners
		addNavigateListener(this);		
		
		//Set tab sequence
		tabSequence = new TabSequence();
		// The order added here is the order tabUp and tabDown move through.
		tabSequence.add(txtLineInterface);
		tabSequence.add(txtLineFrame);
		tabSequence.add(txtLineCode);
		tabSequence.add(txtProtocol);
		tabSequence.add(txtDPort);
		tabSequence.add(txtDialPlan);
		tabSequence.add(txtLocalDialPlan);
		tabSequence.add(txtCountryCode);
		tabSequence.add(chkTraceSignalling);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		//set up models
		this.spanSettings = spanSettings;					
		
		//Retrieve settings from the object
		retrieveSettings();						
		
		okSelected=false;
	}

	/**
	 * Puts the first field in focus so navigation starts at the top of the tab sequence.
	 */
	protected void setDefaultFocus() {
		txtLineInterface.requestFocus();
	}	
	
	/**
	 * Select only acts when OK or Cancel has focus; on any other component it does nothing. Up and
	 * Down step through tabSequence, and Menu calls tabToOkCancel.
	 */
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				// Settings are stored before dispose, so the model is already updated by the time
				// the flag reads true.
				storeSettings();
				okSelected=true;
				dispose();
			} else if (btnCancel.hasFocus()) {
				okSelected=false;
				dispose(); //Dispose - cancel is selected
			} 
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} 
		else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}		
	}
	
	/**
	 * Ignores changes from every field except the line interface. E1 sets CRC4, HDB3, EURO_E1, D
	 * port 16, B ports 30 and country AU. T1 sets ESF, B8ZS, NATIONAL_2, D port 24, B ports 23 and
	 * country USA. Any other interface leaves the fields as they are, and the dial plans are never
	 * touched.
	 */
	public void handleFieldChange(TextFieldEvent tfe) {
		if (tfe.getSource().equals(txtLineInterface)) {
			ISDNInterfaceType iit = ISDNInterfaceType.lookup(txtLineInterface.getDisplayText());
			if (iit.equals(ISDNInterfaceType.E1)) {
				//For E1 default to certain settings
	        	txtLineFrame.setTextByText(ISDNLineFrameType.CRC4.toString());
	        	txtLineCode.setTextByText(ISDNLineCodeType.HDB3.toString());
	        	txtProtocol.setTextByText(ISDNProtocolType.EURO_E1.toString());
	        	txtDPort.setText(Integer.toString(16));
	        	txtBPorts.setText(Integer.toString(30));
	        	txtCountryCode.setTextByText(ISDNCountryCodeType.AU.toString());
			} else if (iit.equals(ISDNInterfaceType.T1)) {
				//For T1 default to certain settings
	        	txtLineFrame.setTextByText(ISDNLineFrameType.ESF.toString());
	        	txtLineCode.setTextByText(ISDNLineCodeType.B8ZS.toString());
	        	txtProtocol.setTextByText(ISDNProtocolType.NATIONAL_2.toString());
	        	txtDPort.setText(Integer.toString(24));
	        	txtBPorts.setText(Integer.toString(23));
	        	txtCountryCode.setTextByText(ISDNCountryCodeType.USA.toString());
			}
		}
	}
	
	/**
	 * Return whether "OK" was selected
	 * @return Whether "OK" was selected
	 */
	public boolean isOkSelected() {
		return okSelected;
	}
	
	/**
	 * Get the settings for the port.
	 * @return The settings for the port.
	 */
	public ISDNSpanSettings getSpanSettings() {
		return spanSettings;
	}

	//FocusListener
	public void focusGained(FocusEvent e){
	}
	/**
	 * Runs for both number fields and checks both each time, whichever one lost focus. For
	 * example, with E1 selected and B ports cleared, leaving either field sets B ports to "30". An
	 * empty field stays empty if the interface is neither E1 nor T1.
	 */
	public void focusLost(FocusEvent e){

		ISDNInterfaceType iit = ISDNInterfaceType.lookup(txtLineInterface.getDisplayText());
		String str = txtDPort.getText();		
		if (str==null || str.length()==0){
			if (iit.equals(ISDNInterfaceType.E1)) {
				txtDPort.setText(Integer.toString(16));
			} else if (iit.equals(ISDNInterfaceType.T1)) {
				txtDPort.setText(Integer.toString(24));
			}					
		}
		str = txtBPorts.getText();		
		if (str==null || str.length()==0){
			if (iit.equals(ISDNInterfaceType.E1)) {
				txtBPorts.setText(Integer.toString(30));
			} else if (iit.equals(ISDNInterfaceType.T1)) {
				txtBPorts.setText(Integer.toString(23));
			}					
		}
	}	

	/**
	 * Retrieve settings from the model
	 */
	private void retrieveSettings() {
		// Each stored int is used as an index into the type's types array, so a value outside that
		// array's range throws ArrayIndexOutOfBoundsException while the dialog is being built.
		txtLineInterface.setTextByText(ISDNInterfaceType.types[spanSettings.getLineInterface()].toString());
		txtLineFrame.setTextByText(ISDNLineFrameType.types[spanSettings.getLineFrame()].toString());
		txtLineCode.setTextByText(ISDNLineCodeType.types[spanSettings.getLineCode()].toString());
		txtProtocol.setTextByText(ISDNProtocolType.types[spanSettings.getProtocol()].toString());
		txtDPort.setText(Integer.toString(spanSettings.getDPort()));
		txtBPorts.setText(Integer.toString(spanSettings.getPortCnt()));
		txtDialPlan.setTextByText(ISDNDialPlanType.types[spanSettings.getDialPlan()].toString());
		txtLocalDialPlan.setTextByText(ISDNDialPlanType.types[spanSettings.getLocalDialPlan()].toString());
		txtCountryCode.setTextByText(ISDNCountryCodeType.types[spanSettings.getCountryCode()].toString());
		chkTraceSignalling.setSelected(spanSettings.isTraceSignalling());
	}
	
	/**
	 * Store settings in the model
	 */
	private void storeSettings() {
		// Turns each field's display text back into a type code with lookup and getType, and reads
		// the D port as a number through getNumber.
		spanSettings.setLineInterface(ISDNInterfaceType.lookup(txtLineInterface.getDisplayText()).getType());
		spanSettings.setLineFrame(ISDNLineFrameType.lookup(txtLineFrame.getDisplayText()).getType());
		spanSettings.setLineCode(ISDNLineCodeType.lookup(txtLineCode.getDisplayText()).getType());
		spanSettings.setProtocol(ISDNProtocolType.lookup(txtProtocol.getDisplayText()).getType());
		spanSettings.setDPort(txtDPort.getNumber());
		spanSettings.setDialPlan(ISDNDialPlanType.lookup(txtDialPlan.getDisplayText()).getType());
		spanSettings.setLocalDialPlan(ISDNDialPlanType.lookup(txtLocalDialPlan.getDisplayText()).getType());
		spanSettings.setCountryCode(ISDNCountryCodeType.lookup(txtCountryCode.getDisplayText()).getType());
		spanSettings.setTraceSignalling(chkTraceSignalling.isSelected());		
	}

}
