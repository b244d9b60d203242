/*
 * Presents a menu of license actions as a single column of four buttons that the user steps
 * through with the up and down keys. The constructor puts each button on its own row of a
 * GridBagLayout and records the same order in a tab sequence. When select is pressed, trKeyPressed
 * opens the hardware key, channel license or feature license dialog for the focused button, using
 * this dialog's owner frame. Only the return button closes this dialog.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.TabSequence;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * 
 *   license settings dialog
 *   
 */
public class LicenseSettingDlg extends SwDlg implements TRKeyListener {

    private static final long serialVersionUID = 7334922224099439049L;
    
    private SwButton btnHardwareKey;
    private SwButton btnChannelLicense;
    private SwButton btnFeatureLicense;
    private SwButton btnReturn;
    
    private TabSequence tabSequence;

    public LicenseSettingDlg(Frame owner) {
        super(owner, Messages.getTitleString("LicenseSettingDlg.Enter_license")); //$NON-NLS-1$

        getContentPane().setLayout(new BorderLayout());

        // The fixed 256 by 180 size is sized to hold the four stacked buttons.
        setSize(256, 180);
        
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // The same constraint object is shared by every button. REMAINDER ends the row after each
        // button, so each one gets its own row. BOTH fill with weightx 1.0 stretches it to the
        // dialog width, less 22 pixels of inset on each side.
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        c.weightx = 1.0;
        c.insets = new Insets(2, 22, 2, 22);

        
        btnHardwareKey = makeButton(Messages.getString("LicenseSettingDlg.Hardware_key"), gridbag, c); //$NON-NLS-1$
        btnChannelLicense = makeButton(Messages.getString("LicenseSettingDlg.Channel_license_key"), gridbag, c); //$NON-NLS-1$
        btnFeatureLicense = makeButton(Messages.getString("LicenseSettingDlg.Feature_license_key"), gridbag, c); //$NON-NLS-1$

        String ret = LanguageBundle.getInstance().getText("return"); //$NON-NLS-1$
        btnReturn = makeButton(ret, gridbag, c);
        
        // The content pane is switched to the gridbag layout before the buttons are added.
        getContentPane().setLayout(gridbag);
        
        getContentPane().add(btnHardwareKey); 
        getContentPane().add(btnChannelLicense);
        getContentPane().add(btnFeatureLicense);        
        getContentPane().add(btnReturn); 
        
        addNavigateListener(this);

        // The tab order matches the top-to-bottom order of the buttons, so up and down move focus
        // to the button visually above or below.
        tabSequence = new TabSequence();
        tabSequence.add(btnHardwareKey);        
        tabSequence.add(btnChannelLicense);
        tabSequence.add(btnFeatureLicense); 
        tabSequence.add(btnReturn);
    }
    
    protected void setDefaultFocus() {
        btnHardwareKey.requestFocus();
    }

    /* (non-Javadoc)
     * @see com.talnetix.app.embeddedui.common.event.TRKeyListener
     * #trKeyPressed(com.talnetix.app.embeddedui.common.event.TRKeyEvent)
     */
    public void trKeyPressed(TRKeyEvent ne) {
        if (ne.isSelectKey()) {
            if (btnHardwareKey.hasFocus()) {
                // The sub-dialog is created with this dialog's owner, cast to Frame, so it belongs
                // to the same frame rather than to this dialog. This dialog is not disposed and
                // remains open behind it.
                HardwareKeyDlg dlg = new HardwareKeyDlg((Frame)getOwner());
                dlg.setVisible(true);
            }
            else if (btnChannelLicense.hasFocus()) {
                ChannelLicenseDlg dlg = new ChannelLicenseDlg((Frame)getOwner());
                dlg.setVisible(true);
            }
            else if (btnFeatureLicense.hasFocus()) {
                FeatureLicenseDlg dlg = new FeatureLicenseDlg((Frame)getOwner());
                dlg.setVisible(true);
            }            
            else if (btnReturn.hasFocus()) {
                dispose();
            }
        }
        else if (ne.isUpKey()){
            tabSequence.tabUp();
        }
        else if (ne.isDownKey()){
            tabSequence.tabDown();
        }
        else if (ne.isMenuKey()) {
            // The menu key does not close the dialog. It only moves focus through the tab
            // sequence.
            tabSequence.tabToOkCancel();
        }
    }
}
