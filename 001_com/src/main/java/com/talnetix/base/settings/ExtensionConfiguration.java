package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The per-extension recording and event policies, plus the default recording policy used for
 * extensions that have none of their own. Each list holds at most one entry per extension.
 */
public class ExtensionConfiguration implements Serializable {
	private static final long serialVersionUID = 7176830384109835441L;

	private ExtensionRecordingSettings defaultRecordingSettings;

	// ExtensionRecordingSettings, in the order they were added
	private List extensionRecordingSettingsList;

	// ExtensionEventSettings, in the order they were added
	private List extensionEventSettingsList;

	public ExtensionConfiguration() {
		defaultRecordingSettings = new ExtensionRecordingSettings();
		extensionRecordingSettingsList = new ArrayList();
		extensionEventSettingsList = new ArrayList();
	}

	/**
	 * Copies every policy object, so changes to the copy do not reach the other configuration.
	 */
	public ExtensionConfiguration(ExtensionConfiguration other) {
		defaultRecordingSettings = new ExtensionRecordingSettings(other.defaultRecordingSettings);
		extensionRecordingSettingsList = new ArrayList();
		Iterator itr = other.extensionRecordingSettingsList.iterator();
		while (itr.hasNext()) {
			extensionRecordingSettingsList.add(new ExtensionRecordingSettings((ExtensionRecordingSettings)itr.next()));
		}
		extensionEventSettingsList = new ArrayList();
		itr = other.extensionEventSettingsList.iterator();
		while (itr.hasNext()) {
			extensionEventSettingsList.add(new ExtensionEventSettings((ExtensionEventSettings)itr.next()));
		}
	}

	//==============================================================================
	// Recording policies
	//==============================================================================

	public ExtensionRecordingSettings getDefaultRecordingSettings() {
		return defaultRecordingSettings;
	}

	public void setDefaultRecordingSettings(ExtensionRecordingSettings defaultRecordingSettings) {
		this.defaultRecordingSettings = defaultRecordingSettings;
	}

	public List getExtensionRecordingSettingsList() {
		return extensionRecordingSettingsList;
	}

	public void setExtensionRecordingSettingsList(List list) {
		extensionRecordingSettingsList = (list == null) ? new ArrayList() : new ArrayList(list);
	}

	public ExtensionRecordingSettings getExtensionRecordingSettings(int index) {
		return (ExtensionRecordingSettings)extensionRecordingSettingsList.get(index);
	}

	/**
	 * @return the policy of this extension, or null if it has none
	 */
	public ExtensionRecordingSettings getExtensionRecordingSettings(String extension) {
		int idx = indexOfRecordingSettings(extension);
		return (idx < 0) ? null : (ExtensionRecordingSettings)extensionRecordingSettingsList.get(idx);
	}

	/**
	 * Replaces the policy with the same extension, or adds it at the end when there is none.
	 */
	public void setExtensionRecordingSettings(ExtensionRecordingSettings settings) {
		int idx = indexOfRecordingSettings(settings.getExtension());
		if (idx < 0) {
			extensionRecordingSettingsList.add(settings);
		} else {
			extensionRecordingSettingsList.set(idx, settings);
		}
	}

	public void removeExtensionRecordingSettings(int index) {
		extensionRecordingSettingsList.remove(index);
	}

	private int indexOfRecordingSettings(String extension) {
		if (extension == null) return -1;
		for (int i = 0; i < extensionRecordingSettingsList.size(); i++) {
			ExtensionRecordingSettings es = (ExtensionRecordingSettings)extensionRecordingSettingsList.get(i);
			if (extension.equals(es.getExtension())) return i;
		}
		return -1;
	}

	//==============================================================================
	// Event policies
	//==============================================================================

	public List getExtensionEventSettingsList() {
		return extensionEventSettingsList;
	}

	public void setExtensionEventSettingsList(List list) {
		extensionEventSettingsList = (list == null) ? new ArrayList() : new ArrayList(list);
	}

	public ExtensionEventSettings getExtensionEventSettings(int index) {
		return (ExtensionEventSettings)extensionEventSettingsList.get(index);
	}

	/**
	 * @return the event policy of this extension, or null if it has none
	 */
	public ExtensionEventSettings getExtensionEventSettings(String extension) {
		int idx = indexOfEventSettings(extension);
		return (idx < 0) ? null : (ExtensionEventSettings)extensionEventSettingsList.get(idx);
	}

	/**
	 * Replaces the event policy with the same extension, or adds it at the end when there is none.
	 */
	public void setExtensionEventSettings(ExtensionEventSettings settings) {
		int idx = indexOfEventSettings(settings.getExtension());
		if (idx < 0) {
			extensionEventSettingsList.add(settings);
		} else {
			extensionEventSettingsList.set(idx, settings);
		}
	}

	public void removeExtensionEventSettings(int index) {
		extensionEventSettingsList.remove(index);
	}

	private int indexOfEventSettings(String extension) {
		if (extension == null) return -1;
		for (int i = 0; i < extensionEventSettingsList.size(); i++) {
			ExtensionEventSettings es = (ExtensionEventSettings)extensionEventSettingsList.get(i);
			if (extension.equals(es.getExtension())) return i;
		}
		return -1;
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nExtensionConfiguration");
		sb.append("\ndefaultRecordingSettings = "); sb.append(defaultRecordingSettings);
		sb.append("\nextensionRecordingSettingsList = "); sb.append(extensionRecordingSettingsList);
		sb.append("\nextensionEventSettingsList = "); sb.append(extensionEventSettingsList);
		sb.append("\n");
		return sb.toString();
	}
}
