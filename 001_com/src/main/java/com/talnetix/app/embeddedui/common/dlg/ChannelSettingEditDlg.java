/*
 * Edits one analog channel's trigger, beep level, DTMF detection, VOX timeout and extension, and
 * records whether Apply, Apply All or Cancel closed it. The caller builds it with the current
 * values, shows it, then reads isOkPressed, isApplyAllPressed and the typed getters. Key presses
 * drive it: select acts on the focused button, and up and down move through a fixed tab order.
 * Each change of the trigger field re-runs updateEnabling, so only the fields that matter for that
 * trigger can be edited.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwField;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.BeepType;
import com.talnetix.base.settings.TriggerType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChannelSettingEditDlg extends SwDlg implements TRKeyListener, TextFieldListener
{
  private static final long serialVersionUID = 1373613726670162532L;

  private SwField valChannel;

  private SwTextField txtTrigger;

  private JLabel lblBeep;

  private SwTextField txtBeep;

  private JLabel lblDtmf;

  private SwTextField txtDtmf;

  private JLabel lblVOXTimeout;

  private SwTextField txtVOXTimeout;

  private JLabel lblExtension;

  private SwAnyNumberField txtExtension;

  private SwButton btnOk;

  private SwButton btnApplyAll;

  private SwButton btnCancel;

  /**
   * Set by trKeyPressed when a button closes the dialog; at most one of isOk and isApplyAll ends
   * up true.
   */
  private boolean isOk;

  private boolean isApplyAll;

  private TabSequence tabSequence;

  /**
   * The channel value is shown but not part of the tab order, so it cannot be edited; trigger is the
   * trigger's display text.
   */
  public ChannelSettingEditDlg(JDialog owner, String channel, String trigger, String beep, boolean detectDtmf, int voxTimeout, String extension)
  {
    super(owner, Messages.getTitleString("ChannelSettingEditDlg.Channel_Configuration"));
    getContentPane().setLayout(new BorderLayout(5, 5));
    setSize(350, 260);

    JLabel lblChannel = LabelGenerator.createJHeading(Messages.getString("ChannelSettingEditDlg.Channel"));
    // Labels are not focusable, so key navigation skips them.
    lblChannel.setFocusable(false);

    valChannel = new SwField(channel);

    JLabel lblTrigger = LabelGenerator.createJHeading(Messages.getString("ChannelSettingEditDlg.Trigger"));
    lblTrigger.setFocusable(false);

    txtTrigger = new SwTextField(EmbedConstants.getTRIGGER_TYPE());
    // Trigger and beep are matched by their display text, while DTMF and VOX timeout below are set
    // by value.
    txtTrigger.setTextByText(trigger);
    // Only the trigger field has a listener, and its changes drive updateEnabling.
    txtTrigger.addTextFieldListener(this);

    lblBeep = LabelGenerator.createJHeading(Messages.getString("ChannelSettingEditDlg.Beep"));
    lblBeep.setFocusable(false);

    txtBeep = new SwTextField(EmbedConstants.getBEEP_TYPE());
    txtBeep.setTextByText(beep);

    lblDtmf = LabelGenerator.createJHeading(Messages.getString("ChannelSettingEditDlg.Dtmf"));
    lblDtmf.setFocusable(false);

    txtDtmf = new SwTextField(EmbedConstants.getDETECT_DTMF());
    // The DTMF field is set by value from Boolean.toString, which gives the text true or false.
    Boolean detected = new Boolean(detectDtmf);
    if (detectDtmf) {
    	txtDtmf.setTextByValue(detected.toString());
    }
    else {
    		txtDtmf.setTextByValue(detected.toString());
    }
    
    lblVOXTimeout = LabelGenerator.createJHeading(Messages.getString("ChannelSettingEditDlg.VOX_timeout"));
    lblVOXTimeout.setFocusable(false);

    txtVOXTimeout = new SwTextField(EmbedConstants.getVOX_TIMEOUT());
    // The VOX timeout is set from the int value passed in, not from display text.
    txtVOXTimeout.setNumberKeySize(2);
    txtVOXTimeout.setTextByValue(voxTimeout);

    lblExtension = LabelGenerator.createJHeading(Messages.getString("ChannelSettingEditDlg.Extension"));
    lblExtension.setFocusable(false);
    
    txtExtension = new SwAnyNumberField(5);
    txtExtension.setClearOnFirstkeyStroke(true);
    // A null extension shows as an empty field, and getExtension maps empty back to null.
    if (extension == null) {
    	txtExtension.setText("");
    }
    else {
    	txtExtension.setText(extension);	
    }
    
    // Two-column form in which each line pairs a label with its field, in the same top-to-bottom
    // order as the tab sequence after the channel row.
    FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
    paramsPanel.setColumns(2);
    paramsPanel.addComponentLine(lblChannel, valChannel);
    paramsPanel.addComponentLine(lblTrigger, txtTrigger);
    paramsPanel.addComponentLine(lblBeep, txtBeep);
    paramsPanel.addComponentLine(lblDtmf, txtDtmf);
    paramsPanel.addComponentLine(lblVOXTimeout, txtVOXTimeout);
    paramsPanel.addComponentLine(lblExtension, txtExtension);
    paramsPanel.finishedAddingComponents(true);

    getContentPane().add(paramsPanel, BorderLayout.CENTER);

    btnOk = new SwButton(Messages.getString("ChannelSettingEditDlg.Apply"));
    btnOk.setPreferredSize(new Dimension(90, 25));
    btnOk.setOkButton(true);

    btnCancel = new SwButton(Messages.getString("ChannelSettingEditDlg.Cancel"));
    btnCancel.setPreferredSize(new Dimension(90, 25));
    btnCancel.setCancelButton(true);

    btnApplyAll = new SwButton(Messages.getString("ChannelSettingEditDlg.Apply_All"));
    btnApplyAll.setPreferredSize(new Dimension(90, 25));

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(btnOk);
    buttonPanel.add(btnApplyAll);
    buttonPanel.add(btnCancel);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    addNavigateListener(this);

    // Up and down move through the five input fields, then Apply, Apply All and Cancel; the
    // channel field is left out.
    tabSequence = new TabSequence();
    tabSequence.add(txtTrigger);
    tabSequence.add(txtBeep);
    tabSequence.add(txtDtmf);
    tabSequence.add(txtVOXTimeout);
    tabSequence.add(txtExtension);
    tabSequence.add(btnOk);
    tabSequence.add(btnApplyAll);
    tabSequence.add(btnCancel);

    // Both flags start false, so a dialog closed without a button press reads as neither Apply nor
    // Apply All.
    isOk = false;
    isApplyAll = false;

    // Runs once here so the enabled fields match the trigger passed in before any key is pressed.
    updateEnabling();
  }

  protected void setDefaultFocus()
  {
    txtTrigger.requestFocus();
  }

  public void trKeyPressed(TRKeyEvent event)
  {
    // Select closes the dialog only when a button has focus; on an input field it does nothing
    // here.
    if (event.isSelectKey())
    {
      if (btnOk.hasFocus())
      {
        isOk = true;
        dispose();
      }
      else if (btnCancel.hasFocus())
      {
        isOk = false;
        dispose();
      }
      else if (btnApplyAll.hasFocus())
      {
        // Apply All clears isOk so that the caller, which checks isOkPressed first, takes the
        // Apply All path.
        isApplyAll = true;
        isOk = false;
        dispose();
      }
    }
    else if (event.isUpKey())
    {
      tabSequence.tabUp();
    }
    else if (event.isDownKey())
    {
      tabSequence.tabDown();
    }
    else if (event.isMenuKey())
    {
      tabSequence.tabToOkCancel();
    }
  }

  public boolean isOkPressed()
  {
    return isOk;
  }
  
  public boolean isApplyAllPressed()
  {
    return isApplyAll;
  }

  public TriggerType getTriggerType()
  {
    // Turns the shown trigger text back into a TriggerType through lookup.
    return TriggerType.lookup(txtTrigger.getText());
  }

  public BeepType getBeepType()
  {
    return BeepType.lookup(txtBeep.getText());
  }
  
  public boolean getDetectDtmf() {
  	// Boolean(String) gives true only for the text true, ignoring case; any other value, null
  	// included, gives false, and the result is unboxed on return.
  	Boolean detected = new Boolean(txtDtmf.getActualValue());
  	return detected;
  }
  
  public int getVoXTimeout() {
    // Returns the field's underlying int value rather than its display text.
    return txtVOXTimeout.getActualIntValue();
  }
  
  public String getExtension() {
  	// Empty text and 0 both mean no extension and return null; for example 0 gives null while 105
  	// gives 105.
  	if (txtExtension.getText().equalsIgnoreCase("") || txtExtension.getText().equalsIgnoreCase("0")) {
  		return null;
  	}
    return txtExtension.getText();
  }
  
  public void handleFieldChange(TextFieldEvent event)
  {
    updateEnabling();
  }
  
  private void updateEnabling() {
    // The trigger's underlying int value is compared against each TriggerType's type code.
    int trigger = txtTrigger.getActualIntValue();
    
    boolean isOff = trigger == TriggerType.OFF.getType();
    boolean isVox = false;
    if (!isOff) {
      isVox = trigger == TriggerType.VOX_1.getType() ||
              trigger == TriggerType.VOX_2.getType() ||
              trigger == TriggerType.VOX_3.getType() ||
              trigger == TriggerType.VOX_4.getType() ||
              trigger == TriggerType.VOX_5.getType() ||
              trigger == TriggerType.VOX_6.getType(); 
    }
    
    // Example: OFF disables beep, DTMF, VOX timeout and extension; VOX_3 enables all four; any
    // other trigger that is not OFF enables all but VOX timeout, which applies only to the six VOX
    // triggers. Each label is toggled with its field.
    lblBeep.setEnabled(!isOff);
    txtBeep.setEnabled(!isOff);
    
    lblDtmf.setEnabled(!isOff);
    txtDtmf.setEnabled(!isOff);
    
    lblVOXTimeout.setEnabled(isVox);
    txtVOXTimeout.setEnabled(isVox);

    lblExtension.setEnabled(!isOff);
    txtExtension.setEnabled(!isOff);
  }
}
