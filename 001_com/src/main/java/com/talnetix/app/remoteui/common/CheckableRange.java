/*
 * Offers a call-length filter: a check box that, when checked, shows a button opening
 * CallLengthDlg to pick a minimum and a maximum. The bounds are kept as strings, and the localized
 * NOT_APPLY text means unset. After the dialog is confirmed, the button shows either its icon or a
 * summary of the chosen bounds. getMinRange and getMaxRange turn the unset marker into null for
 * callers.
 */
package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.dlg.CallLengthDlg;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.tech.util.StringUtils;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class CheckableRange extends JPanel implements ItemListener, ActionListener {

	private JCheckBox check;
	private TalnetixButton btnRange;
	private ImageIcon imgLength = ImageLoader.getIcon("length.gif");
	private JPanel togglePanel;
	private JFrame parent;
	private String NOT_APPLY = Messages.getString("CallLengthDlg.not_set__1");
	private String UNIT = Messages.getString("CallLengthDlg._mins_2");
	
	/**
	 * Both bounds start unset. They are passed to the dialog each time it opens and are replaced
	 * only when it is confirmed with OK.
	 */
	private String min = NOT_APPLY;
	private String max = NOT_APPLY;
	
	
	public CheckableRange(JFrame parent, JPanel panel){
		this.parent = parent;
		String lbl = LanguageBundle.getInstance().getText("call_length");
		check = new JCheckBox(lbl);
		check.addItemListener(this);
		
		btnRange = new TalnetixButton(imgLength);
		btnRange.addActionListener(this);
		
		togglePanel = new JPanel();
		togglePanel.setLayout(new GridLayout(1, 2));
		togglePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 18));
		togglePanel.add(btnRange);
		setLayout(new GridLayout(1, 2));
		setBackground(ApplicationColor.getBackground());
		
		// In right-to-left mode the button panel goes in the left grid cell and the check box on
		// the right.
		if(LanguageBundle.getInstance().isRightToLeft()){
			add(togglePanel);
			add(check);
			check.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}else {
			add(check);
			add(togglePanel);
		}
		
		// The button panel stays hidden until the box is checked.
		togglePanel.setVisible(false);
		
	}
	
	public void setIcon(ImageIcon icon){
		btnRange.setIcon(icon);
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource() == btnRange){
			CallLengthDlg dlg = new CallLengthDlg(parent, min, max);
			dlg.show();
			// Bounds change only when the dialog reports OK; a cancel leaves min, max and the
			// button as they were.
			if(dlg.okPressed()){
				this.min = dlg.getMinTime();
				this.max = dlg.getMaxTime();
				// Example: min "3" with max unset gives the over-text filled with 3 and the
				// minutes unit. Both unset restores the icon and clears the text.
				if(NOT_APPLY.equals(min) && NOT_APPLY.equals(max)){
					btnRange.setIcon(imgLength);
					btnRange.setText("");
				}else {
					btnRange.setIcon(null);
					if(NOT_APPLY.equals(min)){
						btnRange.setText(StringUtils.printf(Messages.getString("CheckableRange.under_%s%s_3"), max, UNIT));
					}else if(NOT_APPLY.equals(max)){
						btnRange.setText(StringUtils.printf(Messages.getString("CheckableRange.over_%s%s_4"), min, UNIT));
					}else {
						btnRange.setText(StringUtils.printf(Messages.getString("CheckableRange.%s%s_-_%s%s_5"), new Object[]{min, UNIT, max, UNIT}));
					}
				}
			} 
		}
	}
	
	public String getMinRange(){
		if(NOT_APPLY.equals(min)){
			return null;
		}
		return min;
	}
	
	public String getMaxRange(){
		if(NOT_APPLY.equals(max)){
			return null;
		}
		return max;
	}
	
	
	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED){
			togglePanel.setVisible(true);
		}else {
			togglePanel.setVisible(false);
		}
		validate();
	}

	public boolean isChecked() {
		return check.isSelected();
	}

}
