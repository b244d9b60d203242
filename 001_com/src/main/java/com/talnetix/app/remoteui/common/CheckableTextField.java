/*
 * Shows a labelled check box that reveals a text field beside it only while the box is checked. It
 * uses the same one-row grid and right-to-left spacer handling as the checkable combo box.
 * itemStateChanged adds or removes the field's panel and revalidates this panel and the optional
 * parent. The typed text stays in the field while it is hidden, so getText returns it whether or
 * not the box is checked.
 */
package com.talnetix.app.remoteui.common;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CheckableTextField extends JPanel implements ItemListener{

	private JCheckBox check;
	private JTextField text;
	private JPanel parent; 
	private JPanel textPanel;
	private JLabel dummy = new JLabel(" ");
	
	public CheckableTextField(String label, int size){
		setLayout(new GridLayout(1, 2));
		setBackground(ApplicationColor.getBackground());
		check = new JCheckBox(label);
		check.addItemListener(this);
		check.setBackground(ApplicationColor.getBackground());
		text = new JTextField(size);
		text.setColumns(size);
		textPanel = new JPanel();
		textPanel.setBackground(ApplicationColor.getBackground());
		textPanel.setLayout(new BorderLayout());
		textPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 18));
		textPanel.add(text);
		if(LanguageBundle.getInstance().isRightToLeft()){
			add(dummy);
			text.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			check.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		add(check);
	}
	
	public CheckableTextField(String label, int size, JPanel parent){
		this(label, size);
		this.parent = parent;
	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED){
			if(LanguageBundle.getInstance().isRightToLeft()){
				remove(dummy);
				// Index 0 puts the field in the left cell, leaving the check box on the right.
				add(textPanel, 0);
			}else {
				add(textPanel);
			}
		}else {
			if(LanguageBundle.getInstance().isRightToLeft()){
				add(dummy, 0);
				remove(textPanel);
			}else {
				remove(textPanel);
			}
		}
		validate();
		if(parent != null){
			parent.validate();
		}
		repaint();
	}
	
	public String getText(){
		return text.getText();
	}

	
	public void setValue(String val){
		text.setText(val);
	}
	
	/**
	 * A real change of state fires itemStateChanged, so the field is shown or hidden just as if
	 * the user had clicked.
	 */
	public void setCheck(boolean flag) {
		check.setSelected(flag);
		
	}

	public boolean isChecked() {
		return check.isSelected();
	}

}
