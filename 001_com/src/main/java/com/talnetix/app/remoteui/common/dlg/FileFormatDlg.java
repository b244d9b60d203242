package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Modal dialog for choosing the audio format: TRC, MP3 or WAV.
 */
public class FileFormatDlg extends TalnetixDlg implements ActionListener
{
	// Controls
	private JButton btnOK;
	private JButton btnCancel;
	private JComboBox cboAudioFormat;
	
	/**
	 * Starts false, so a dialog closed through the window frame, without either button,
	 * reports Cancel.
	 */
	private boolean ok = false; 
	
	/**
	 * The order must match the TRC, MP3 and WAV constants, because getFormat() and the is...()
	 * methods use the combo index.
	 */
	private String[] AUDIO_FORMATS = {
		Messages.getString("FileFormatDlg.TRC_TotalRecall_Compressed_Format_1"),  //$NON-NLS-1$
		Messages.getString("FileFormatDlg.MP3_Compressed_Audio_Format_2"), //$NON-NLS-1$
		Messages.getString("FileFormatDlg.WAV_Uncompressed_Audio_Format_3") //$NON-NLS-1$
	};

	public final static int TRC = 0; 
	
	public final static int MP3 = 1;
	
	public final static int WAV = 2;

	public FileFormatDlg()
	{
		super();

		// Add controls
		btnOK = new JButton(Messages.getString("FileFormatDlg.OK_4")); //$NON-NLS-1$
		btnCancel = new JButton(Messages.getString("FileFormatDlg.Cancel_5")); //$NON-NLS-1$
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		// Compose panels
		JPanel pTitle = PanelFactory.getLabelPanel(
				"cddrv.gif", Messages.getString("FileFormatDlg.Select_Format_7"),  Messages.getString("FileFormatDlg.Please_select_format_8")); //$NON-NLS-1$ //$NON-NLS-2$

		JPanel p1 = new JPanel();
		p1.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
		p1.setLayout(new GridLayout(1, 1, 30, 0));
		cboAudioFormat = new JComboBox(AUDIO_FORMATS); 
		p1.add(cboAudioFormat);

		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p2.add(btnOK);
		p2.add(btnCancel);

		JPanel p3 = new JPanel();
		p3.add(p1);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(pTitle, BorderLayout.NORTH);
		p.add(p3, BorderLayout.CENTER);
		p.add(p2, BorderLayout.SOUTH);

		setSize(330, 210);
		setResizable(false);
		setContentPane(p);
		setModal(true);
	}
	
	/**
	 * Returns true if selected audio format is MP3.
	 * 
	 * @return boolean
	 */
	public boolean isMP3() {
		return cboAudioFormat.getSelectedIndex() == 1;
	}

	/**
	 * Returns true if selected audio format is WAV.
	 * 
	 * @return boolean
	 */
	public boolean isWAV() {
	    return cboAudioFormat.getSelectedIndex() == 2;
	}
	
	/**
	 * Returns true if selected audio format is compressed TRC.
	 * 
	 * @return boolean
	 */
	public boolean isTRC() {
	    return cboAudioFormat.getSelectedIndex() == 0;
	}
	
	/**
	 * Returns true if the OK button was clicked.
	 * 
	 * @return boolean
	 */
	public boolean isOK() {
		return ok;
	}
	
	/**
	 * Returns 0, 1 or 2, matching TRC, MP3 and WAV.
	 */
	public int getFormat() {
		return cboAudioFormat.getSelectedIndex();
	}
	
	public boolean isCancel() {
		return !ok;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			ok = false;
			setVisible(false);	
		}
		else if (e.getSource() == btnOK) {
			ok = true;
			setVisible(false);
		}
	}
}
