/*
 * Builds, only in its constructor, a two-column grid of label rows from one SystemStatus snapshot.
 * The values are copied into JLabels once, so later changes to the status object do not show in an
 * open dialog.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.bom.SystemStatus;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.util.BaseFrame;

import javax.swing.JLabel;

/**
 * A dialog to display TotalRecall system information.
 *
 */
public class TRStatusDlg extends TalnetixFormDlg
{
	private static final long serialVersionUID = -6374364794878351634L;

/**
	 * The constructor.
	 * 
	 * @param status
	 *            The system status of the TotalRecall.
	 */
    public TRStatusDlg(SystemStatus status)
    {
        // The owner comes from BaseFrame rather than from a parameter, so callers pass only the
        // status.
        super(BaseFrame.getFrame(), true, Messages.getString("TRStatusDlg.TotalRecallSysInfo")); //$NON-NLS-1$
        super.addOKButton();
        super.addComponentLine("TRStatusDlg.SoftwareRevision", new JLabel(status.getVersion())); //$NON-NLS-1$
        super.addComponentLine("TRStatusDlg.AnalogChannels", new JLabel(status.getAnalogChannelDescription())); //$NON-NLS-1$
        super.addComponentLine("TRStatusDlg.ISDNChannels", new JLabel(status.getIsdnChannelDescription()));		 //$NON-NLS-1$
        super.addComponentLine("TRStatusDlg.VOIPChannels", new JLabel(status.getVoipChannelDescription()));		 //$NON-NLS-1$
        super.addComponentLine("TRStatusDlg.RecorderID", new JLabel(status.getRecorderID())); //$NON-NLS-1$
        // Numeric values are turned into text here, and disk usage gets a percent sign, so 42
        // shows as "42%".
        super.addComponentLine("TRStatusDlg.StoredCalls", new JLabel(Long.toString(status.getNumberOfRecordings()))); //$NON-NLS-1$
        super.addComponentLine("TRStatusDlg.DiskUsage", new JLabel(Integer.toString(status.getDiskPercentUsed()) + "%")); //$NON-NLS-1$ //$NON-NLS-2$
        super.addComponentLine("TRStatusDlg.TZDVersion", new JLabel(status.getTimeZoneDataVersion())); //$NON-NLS-1$
        super.addBorder(0, 10, 0, 10);
        super.setColumns(2);
        super.finishedAddingComponents(false);
    }

}
