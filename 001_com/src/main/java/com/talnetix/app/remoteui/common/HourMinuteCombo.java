/*
 * Panel with an hour combo (0–23) and a minute combo (0–59), each followed by its label, read back
 * as plain ints.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HourMinuteCombo extends JPanel {

	private JComboBox cboHour;
	private JComboBox cboMinute;
	
	public HourMinuteCombo(){
		Vector hourList=new Vector();
		Vector minList=new Vector();
		
		// Items are Integer objects, which getHour and getMinute cast back; the first item, 0,
		// starts selected.
		for (int i=0; i< 24; i++){
			hourList.add(new Integer(i));
		}
		
		for (int i=0; i< 60; i++){
			minList.add(new Integer(i));
		}
		
		cboHour=new JComboBox(hourList);
		cboMinute=new JComboBox(minList);
		cboHour.setMinimumSize(new Dimension(30, 5));
		
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(cboHour);
		add(new JLabel(Messages.getString("HourMinuteCombo.Hour_1"))); //$NON-NLS-1$
		add(cboMinute);
		add(new JLabel(Messages.getString("HourMinuteCombo.Minute_2"))); //$NON-NLS-1$
	}
	
	/**
	 * Enables or disables every child, both combos and both labels, rather than only the panel.
	 */
	public void setEnabled(boolean flag){
		Component[] list=getComponents();
		for (int i=0; i < list.length; i++){
			Component comp=list[i];
			comp.setEnabled(flag);
		}
	}
	
	public int getHour(){
		return ((Integer)cboHour.getSelectedItem()).intValue();
	}
	
	public int getMinute(){
		return ((Integer)cboMinute.getSelectedItem()).intValue();
	}
}
