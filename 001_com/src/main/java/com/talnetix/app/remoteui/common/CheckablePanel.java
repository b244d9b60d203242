/*
 * Pairs a check box with a panel of controls below it. Those controls stay enabled only while the
 * box is checked and this panel is enabled. Every change on the check box runs updateState, and
 * setEnabled applies the same rule from outside. Both act only on the direct children of the
 * wrapped panel.
 */
package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CheckablePanel extends JPanel implements ChangeListener {

	private JCheckBox check;
	private JPanel childPanel;
	public CheckablePanel(String name, JPanel internalPanel){
		childPanel = internalPanel;
		check = new JCheckBox(name);
		check.addChangeListener(this);
		if(LanguageBundle.getInstance().isRightToLeft()){
			check.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		// Replaces any border the caller set on the wrapped panel, indenting it under the check
		// box.
		internalPanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 20));
		setLayout(new BorderLayout());
		add(check, BorderLayout.NORTH);
		add(internalPanel, BorderLayout.CENTER);
	}

	public JCheckBox getCheckBox(){
		return check;
	}

	public boolean isChecked() {
		return check.isSelected();
	}

	public void check(boolean flag){
		check.setSelected(flag);
	}
	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		updateState();
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		Component[] list = childPanel.getComponents();
		for(int i = 0; i < list.length; i++){
			Component comp = list[i];
			comp.setEnabled(enable && check.isSelected());
		}
		check.setEnabled(enable);
	}
	
	private void updateState(){
		if(isEnabled()){
			Component[] list = childPanel.getComponents();
			for(int i = 0; i < list.length; i++){
				Component comp = list[i];
				comp.setEnabled(check.isSelected());
			}
		}else {
			// Reached when this panel is disabled; re-applies the disabled state so the children
			// stay off whatever the box shows.
			setEnabled(false);
		}
	}
}
