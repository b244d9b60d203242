/*
 * Wraps a SpringButtonPanel as the content pane of a BaseView and hands out its twelve buttons, so
 * OptionControl can set focus order, enabling and key handling without touching the layout.
 */
package com.talnetix.app.embeddedui.option;

import com.talnetix.app.embeddedui.common.BaseView;
import com.talnetix.app.embeddedui.common.SwButton;

public class OptionView extends BaseView {

	private static final long serialVersionUID = -1296769363112994251L;
	/**
	 * Created with the view, so every button exists before any getter is called.
	 */
	private SpringButtonPanel springButtonPanel = new SpringButtonPanel();

	public OptionView(OptionControl control, String viewName) {

		super("OptionView", viewName);
		setContentPane(springButtonPanel);
	}

	public SwButton getBtnGeneral() {
		return springButtonPanel.btnGeneral;
	}

	public SwButton getBtnNetwork() {
		return springButtonPanel.btnNetwork;
	}

	public SwButton getBtnRemote() {
		return springButtonPanel.btnRemote;
	}

	public SwButton getBtnLicense() {
		return springButtonPanel.btnLicense;
	}

	public SwButton getBtnExtension() {
		return springButtonPanel.btnExtension;
	}

	public SwButton getBtnAnalogue() {
		return springButtonPanel.btnAnalogue;
	}

	public SwButton getBtnIsdn() {
		return springButtonPanel.btnIsdn;
	}

	public SwButton getBtnVoip() {
		return springButtonPanel.btnVoip;
	}

	public SwButton getBtnCall() {
		return springButtonPanel.btnCall;
	}

	public SwButton getBtnArchive() {
		return springButtonPanel.btnArchive;
	}

	public SwButton getBtnMaintenance() {
		return springButtonPanel.btnMaintenance;
	}

	public SwButton getBtnShutDown() {
		return springButtonPanel.btnShutDown;
	}

	/**
	 * Default focus goes to General, the first entry in OptionControl's tab order.
	 */
	@Override
	public void setDefaultFocus() {
		getBtnGeneral().requestFocus();
	}

}
