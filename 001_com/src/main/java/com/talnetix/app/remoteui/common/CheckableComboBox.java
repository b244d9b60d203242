/*
 * Shows a labelled check box that reveals a combo box beside it only while the box is checked,
 * laid out in a one-row grid. The constructor places the check box, with a blank spacer label
 * before it in right-to-left mode. itemStateChanged swaps the combo's panel in or out on each
 * check change, then revalidates this panel and the optional parent so the surrounding layout
 * resizes. Items are loaded with setList or setSelection and read back with getSelection.
 */
package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckableComboBox extends JPanel implements ItemListener{

	private JCheckBox check;
	private JComboBox combo;
	private DefaultComboBoxModel comboModel;
	private JPanel parent; 
	private JPanel panel;
	/**
	 * Blank label that fills the left grid cell in right-to-left mode while the combo is hidden,
	 * keeping the check box on the right.
	 */
	private JLabel dummy = new JLabel(" ");
	
	public CheckableComboBox(String label){
		setLayout(new GridLayout(1, 2));
		setBackground(ApplicationColor.getBackground());
		check = new JCheckBox(label);
		check.addItemListener(this);
		check.setBackground(ApplicationColor.getBackground());
		comboModel = new DefaultComboBoxModel();
		combo = new JComboBox(comboModel);
		panel = new JPanel();
		panel.setBackground(ApplicationColor.getBackground());
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 18));
		panel.add(combo);
		// A GridLayout with one row sizes its columns by component count, so in left-to-right mode
		// the lone check box spans the full width until the combo panel is added.
		if(LanguageBundle.getInstance().isRightToLeft()){
			add(dummy);
			combo.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			check.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		add(check);
	}
	
	public CheckableComboBox(String label, JPanel parent){
		this(label);
		this.parent = parent;
	}
	
	public void setSelection(Vector list){
		comboModel.removeAllElements();
		Iterator it = list.iterator();
		while(it.hasNext()){
			comboModel.addElement(it.next());
		}
	}
	
	public String getSelection(){
		// Returns null while the model is empty; once items are added, DefaultComboBoxModel
		// selects the first one. The cast fails if setSelection loaded items that are not Strings.
		return (String)comboModel.getSelectedItem();
	}
	
	public void setList(String[] list){
		comboModel.removeAllElements();
		for(int i = 0; i < list.length; i++){
			comboModel.addElement(list[i]);
		}
	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED){
			if(LanguageBundle.getInstance().isRightToLeft()){
				remove(dummy);
				add(panel, 0);
			}else {
				add(panel);
			}
		}else {
			if(LanguageBundle.getInstance().isRightToLeft()){
				add(dummy, 0);
				remove(panel);
			}else {
				remove(panel);
			}
		}
		validate();
		if(parent != null){
			parent.validate();
		}
		repaint();
	}
	
	public boolean isChecked(){
		return check.isSelected();
	}
}
