/*
 * Lets the user choose which calls to archive and to which device, shows a call count and size
 * estimate for the chosen set, and saves the choices into the given ManualArchiveSettings. The
 * constructor reads the license to decide whether network-share archiving is offered. It picks the
 * option lists by user role and by whether search criteria were passed, then loads the stored
 * settings into the fields. Device key events move focus through a TabSequence and, on select,
 * save, cancel or open the share details dialog. Each change of the calls option starts a
 * background estimate, and a counter lets only the newest request update the labels.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualArchiveDlg extends SwDlg implements TRKeyListener, TextFieldListener 
{
    /** Version ID for serialization */
    private static final long serialVersionUID = 5468925463476844503L;
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.dlg");
    
    private SwTextField txtArchiveCalls;
    private JLabel txtCallCountValue;
    private JLabel txtCallSizeValue;
    private SwTextField txtArchiveDevice;
    private SwButton btnOk; 
    private SwButton btnCancel;  
    private SwButton btnShareDetails;
    
    private TabSequence tabSequence;
    
    /**
     * Kept so the share details dialog opened from this one gets the same parent frame.
     */
    private Frame owner;
    /**
     * Its stored values are shown when the dialog opens; on OK, this same object gets the chosen
     * types and is written back through EmbeddedDB.
     */
    private ManualArchiveSettings mas;
    /**
     * May be null; it decides whether the option lists include found calls, and it is passed to
     * the recording service for the found-calls estimate.
     */
    private SearchCriteria sc;
    /**
     * Stays false unless OK is selected, so closing any other way reads as cancelled.
     */
    private boolean isOk;
    
    /**
     * The format pattern comes from the message bundle and is applied to the size estimate before
     * the MB suffix is appended.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(Messages.getString("ManualArchiveDlg.Decimal_Format")); //$NON-NLS-1$
    
    /**
     * Integer value of the calls option at the latest estimate request; handleEstimates reads this
     * field rather than the text field widget.
     */
    private int archiveCallsOption;
    
    /**
     * Constructor
     * 
     * @param owner Frame
     * @param mas ManualArchiveSettings
     * @param sc SearchCriteria
     */
    public ManualArchiveDlg(Frame owner, ManualArchiveSettings mas, SearchCriteria sc)
    {
        super(owner, Messages.getTitleString("ManualArchiveDlg.Manual_Archive_2")); //$NON-NLS-1$
        
        setSize(360, 200);
        
        this.owner = owner;
        this.mas = mas;
        this.sc = sc;
        isOk = false;
        
        boolean networkArchiveAllowed = false;
        
        // Network archiving needs a feature license key that is valid and grants network archive;
        // with no key the flag stays false.
        String licenseKey = EmbeddedDB.getInstance().getLicenseSettings().getFeatureLicenseKey();      
        
        if (licenseKey != null)
        {
            License myLicense = new License(licenseKey);
            
            networkArchiveAllowed = (myLicense != null) &&
                            myLicense.isValid() && 
                            myLicense.isNetworkArchiveAllowed();
        }
        
        JLabel lblArchiveCalls = LabelGenerator.createJHeading(Messages.getString("ManualArchiveDlg.Archive_Calls___3")); //$NON-NLS-1$
        lblArchiveCalls.setFocusable(false);
        
        // With no search criteria the NO_FOUND_CALLS lists are used, since the found-calls
        // estimate needs sc; admins get the ARCHIVE_OPTIONS lists and other users the USER_
        // variants.
        if (sc != null)
        {
            if (SessionState.getInstance().isAdminUser())
                txtArchiveCalls = new SwTextField(EmbedConstants.getARCHIVE_OPTIONS());
            else            
                txtArchiveCalls = new SwTextField(EmbedConstants.getUSER_ARCHIVE_OPTIONS());        
        }
        else
        {
            if (SessionState.getInstance().isAdminUser())
                txtArchiveCalls = new SwTextField(EmbedConstants.getARCHIVE_OPTIONS_NO_FOUND_CALLS());
            else            
                txtArchiveCalls = new SwTextField(EmbedConstants.getUSER_ARCHIVE_OPTIONS_NO_FOUND_CALLS());
        }
        
        
        // Listens so that a change of the calls option re-runs the estimate.
        txtArchiveCalls.addTextFieldListener(this);
        
        JLabel lblCallCount = LabelGenerator.createJHeading(Messages.getString("ManualArchiveDlg.Number_of_Calls__1")); //$NON-NLS-1$
        lblCallCount.setFocusable(false);
        
        // Count and size are read-only labels that the estimate worker fills in.
        txtCallCountValue = LabelGenerator.createJValue(""); //$NON-NLS-1$
        
        JLabel lblCallSize = LabelGenerator.createJHeading(Messages.getString("ManualArchiveDlg.Call_Size(MB)___6")); //$NON-NLS-1$
        lblCallSize.setFocusable(false);
        
        txtCallSizeValue = LabelGenerator.createJValue(""); //$NON-NLS-1$
        
        JLabel lblArchiveDevice = LabelGenerator.createJHeading(Messages.getString("ManualArchiveDlg.Archive_Device___4")); //$NON-NLS-1$
        lblArchiveDevice.setFocusable(false);
        
        // The full device list is offered only when network archiving is licensed and a non-blank
        // share path is already stored; otherwise the basic list is used.
        if (networkArchiveAllowed)
        {
            if ((mas.getNsPath() != null) &&
                            ("".compareTo(mas.getNsPath().trim()) != 0)) //$NON-NLS-1$
                txtArchiveDevice = new SwTextField(EmbedConstants.getARCHIVE_DEVICE_TYPES());   
            else
                txtArchiveDevice = new SwTextField(EmbedConstants.getBASIC_ARCHIVE_DEVICE_TYPES());
        }
        else
            txtArchiveDevice = new SwTextField(EmbedConstants.getBASIC_ARCHIVE_DEVICE_TYPES());
        
        // Listens so that a device change updates the share details button.
        txtArchiveDevice.addTextFieldListener(this);
        
        getContentPane().setLayout(new BorderLayout());
        
        FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
        paramsPanel.setColumns(2);
        
        paramsPanel.addComponentLine(lblArchiveCalls, txtArchiveCalls);
        paramsPanel.addComponentLine(lblCallCount, txtCallCountValue);
        paramsPanel.addComponentLine(lblCallSize, txtCallSizeValue);
        paramsPanel.addComponentLine(lblArchiveDevice, txtArchiveDevice);
        
        paramsPanel.finishedAddingComponents(false);
        
        getContentPane().add(paramsPanel, BorderLayout.CENTER);
        
        btnOk = new SwButton(Messages.getString("ManualArchiveDlg.OK_8")); //$NON-NLS-1$
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);        
        
        btnCancel = new SwButton(Messages.getString("ManualArchiveDlg.Cancel_9")); //$NON-NLS-1$
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);
        
        btnShareDetails = new SwButton(Messages.getString("ManualArchiveDlg.Share_details")); //$NON-NLS-1$
        btnShareDetails.setPreferredSize(new Dimension(140, 25));
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);  
        
        // The share details button is only placed in the panel and in the tab order when network
        // archiving is licensed.
        if (networkArchiveAllowed)
            buttonPanel.add(btnShareDetails);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);    
        
        // Routes device key events to trKeyPressed.
        addNavigateListener(this);
        
        // Up and down keys move focus in this order: calls, device, OK, Cancel, then share details
        // when it is present.
        tabSequence = new TabSequence();
        tabSequence.add(txtArchiveCalls);       
        tabSequence.add(txtArchiveDevice); 
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);
        
        if (networkArchiveAllowed)      
            tabSequence.add(btnShareDetails); 

        // Stored values are loaded first so updateEnabling sees the stored device type;
        // retrieveSettings also starts the first estimate.
        retrieveSettings();
        
        updateEnabling();
    }
    
    
    /**
     * Sets the available control that should get focus
     * when dialog is displayed.
     */
    protected void setDefaultFocus()
    {
        txtArchiveCalls.requestFocus();
    }

    /**
     * Returns true if OK selected, false otherwise
     * 
     * @return boolean
     */
    public boolean isOkPressed()
    {
        return isOk;
    }
    
    /**
     * Returns archive calls selection
     * 
     * @return ArchiveCallsType
     */
    public ArchiveCallsType getCallsType()
    {
        // Maps the visible text of the field back to its enum value.
        return ArchiveCallsType.lookup(txtArchiveCalls.getDisplayText());
    }
    
    /**
     * Returns archive device type selection
     * 
     * @return ArchiveDeviceType
     */
    public ArchiveDeviceType getArchiveDeviceType()
    {
        return ArchiveDeviceType.lookup(txtArchiveDevice.getDisplayText());
    }
    
    /**
     * Handles navigation key events
     * 
     * @param ne TRKeyEvent
     */
    public void trKeyPressed(TRKeyEvent ne)
    {
        // Select acts on whichever button holds focus; select on either text field does nothing
        // here.
        if (ne.isSelectKey())
        {
            if (btnOk.hasFocus())
            {
                // The choices are copied into mas before the audit entry and the save, so both
                // record the new values.
                mas.setCallsType(getCallsType().getType());
                mas.setDeviceType(getArchiveDeviceType().getType());
                
                //-- Record entry into audit trail --//
                GenVAuditUtility.logUpdateSettings("admin", mas.getClass().getSimpleName(), mas);     //$NON-NLS-1$
                
                EmbeddedDB.getInstance().setManualArchiveSettings(mas);                
                isOk = true;
                // Closes only after saving, so a caller that sees isOkPressed true can rely on the
                // settings being written.
                dispose();
            }
            else if (btnCancel.hasFocus())
            {
                isOk = false;
                dispose();
            }
            else if (btnShareDetails.hasFocus())
            {     
                // Opens share details with the stored share type, path, user name and password;
                // this dialog stays open behind it.
                NetworkShareDetailsDlg nsdDlg = new NetworkShareDetailsDlg(owner, 
                		mas.getNsType(),
                		mas.getNsPath(),
                		mas.getNsUserName(), 
                		mas.getNsPassword());
                
                nsdDlg.setVisible(true);
            }
        }
        else if (ne.isUpKey())
        {
            tabSequence.tabUp();
        }
        else if (ne.isDownKey())
        {
            tabSequence.tabDown();
        }
        else if (ne.isMenuKey())
        {
            // The menu key jumps focus to the OK/Cancel buttons.
            tabSequence.tabToOkCancel();
        }    
    }
    
    /**
     * Handles the field change action on Archive Calls and Archive Device fields
     * 
     * @param e TextFieldEvent
     */
    public void handleFieldChange(TextFieldEvent e)
    {
        // A change of calls option re-estimates; a change of device only toggles the share details
        // button.
        if (e.getSource() == txtArchiveCalls)
        {
            showEstimates();   
        }
        else if (e.getSource() == txtArchiveDevice)
        {
            updateEnabling();
        }
    }
    
    
    /**
     * Handles updating of enabling of controls
     */
    private void updateEnabling()
    {
        // The button is enabled exactly when the selected device type is NETWORK_SHARE.
        ArchiveDeviceType adt = ArchiveDeviceType.lookup(txtArchiveDevice.getText());
        
        if (adt.getType() != ArchiveDeviceType.NETWORK_SHARE.getType())
            btnShareDetails.setEnabled(false);
        else
            btnShareDetails.setEnabled(true);
    }
    
    
    /**
     * Populates the archive settings into the gui.
     */
    private void retrieveSettings()
    {   
       // Estimates depend on the calls field, so they start right after that field holds the
       // stored option.
       txtArchiveCalls.setTextByValue(mas.getCallsType());
       
       showEstimates();
       
       txtArchiveDevice.setTextByValue(mas.getDeviceType());
    }
    
    
    /**
     * Results written by handleEstimates in the worker and read by the worker's finished() to fill
     * the labels.
     */
    private float diskSpace = 0;
    private long numberOfCalls = 0;
    /**
     * Request counter; each showEstimates call increments it and hands the new number to its
     * worker.
     */
    private int estimatesWorkerPriority = 0;
    
    /**
     * Retrieves the estimates for archive calls in the background
     * via handleEstimates() and displays them.
     */
    private void showEstimates()
    {
        // Captured before the worker starts, so handleEstimates uses the option that is selected
        // now.
        archiveCallsOption = txtArchiveCalls.getActualIntValue();
        
        // Placeholder text until the worker's finished() replaces it.
        txtCallCountValue.setText(Messages.getString("ManualArchiveDlg.Calculating..._16")); //$NON-NLS-1$
        txtCallSizeValue.setText(Messages.getString("ManualArchiveDlg.Calculating..._16")); //$NON-NLS-1$
        
        estimatesWorkerPriority++;
        
        // Example: two quick option changes raise the counter to 1 and then 2; if worker 1
        // finishes after that, 2 > 1, so it leaves the labels alone and only worker 2 writes them.
        SwingWorker estimatesWorker = new SwingWorker(new Integer(estimatesWorkerPriority)) 
        {
            public Object construct()
            {
                handleEstimates();               
                
                return null;
            }
            
            public void finished()
            {  
                // The request number handed to this worker when it was created.
                Integer myPriority = (Integer)getArgument();
                
                // A newer request has been started; its results take precedence
                if (estimatesWorkerPriority > myPriority.intValue())
                    return;
                
                // The size is shown with the bundle's decimal pattern plus the MB suffix.
                txtCallCountValue.setText(Long.toString(numberOfCalls));
                txtCallSizeValue.setText(decimalFormat.format(diskSpace) + Messages.getString("ManualArchiveDlg._MB_15")); //$NON-NLS-1$
            }
        };
        
        estimatesWorker.start();
    }
    
    
    /**
     * Retrieves estimates from the recording service for the archive calls option. This
     * method is intended to be used by the SwingWorker in showEstimates()
     */
    private void handleEstimates() 
    {   
        try
        {   
            // Each calls type has its own pair of size and count queries; FOUND_CALLS passes the
            // stored search criteria.
            if (archiveCallsOption == ArchiveCallsType.ALL_CALLS.getType())
            {
                diskSpace = RecordingService.getInstance().getFileSizeOfAll();
                numberOfCalls = RecordingService.getInstance().getCountOfAll();
            }
            else if (archiveCallsOption == ArchiveCallsType.UNARCHIVED_CALLS.getType())
            {
                diskSpace = RecordingService.getInstance().getFileSizeOfNotArchived();      
                numberOfCalls = RecordingService.getInstance().getCountOfNotArchived();
            }
            else if (archiveCallsOption == ArchiveCallsType.TAGGED_CALLS.getType())
            {
                diskSpace = RecordingService.getInstance().getFileSizeOfTagged();
                numberOfCalls = RecordingService.getInstance().getCountOfTagged();
            }
            else if (archiveCallsOption == ArchiveCallsType.FOUND_CALLS.getType())
            {
                diskSpace = RecordingService.getInstance().getFileSize(sc);
                numberOfCalls = RecordingService.getInstance().getCount(sc);
            }
            
            // Scales the reported size down by one million before display, so 2,500,000 becomes
            // 2.5 before the format pattern is applied.
            diskSpace /= (1000000);
        }
        catch(Exception e)
        {
            // On any failure the error is logged and the size is set to zero, so the size label
            // shows 0.
            logger.error(Messages.getString("ManualArchiveDlg.Couldn__t_get_estimates_22"), e); //$NON-NLS-1$
            
            diskSpace = 0;
        }  
    }   
}
