package com.talnetix.base.settings;

/**
 * Settings of an analog (DSP) channel: trigger, beep, DTMF detection, VoX timeout and the
 * extension the channel is attached to.
 */
public class AnalogChannelSettings extends ChannelSettings {
	private static final long serialVersionUID = 9127250226934647062L;

	// What starts a recording on this channel
	private TriggerType trigger;

	// The beep level injected while recording
	private BeepType beepLevel;

	// If true DTMF digits are detected
	private boolean detectDtmf;

	// VoX timeout in seconds
	private int voxTimeout;

	// Extension the channel is attached to; null if none
	private String extension;

	/**
	 * Same defaults as AnalogPersistSettings: VoX level 4 trigger, beep off, DTMF detection on and
	 * a 15 second VoX timeout.
	 */
	public AnalogChannelSettings() {
		super();
		setType(ChannelType.ANALOG);
		trigger = TriggerType.VOX_4;
		beepLevel = BeepType.OFF;
		detectDtmf = true;
		voxTimeout = 15;
		extension = null;
	}

	public AnalogChannelSettings(int id, TriggerType trigger, BeepType beepLevel,
			boolean detectDtmf, int voxTimeout, String extension)
	{
		super();
		setId(id);
		setType(ChannelType.ANALOG);
		this.trigger = trigger;
		this.beepLevel = beepLevel;
		this.detectDtmf = detectDtmf;
		this.voxTimeout = voxTimeout;
		this.extension = extension;
	}

	public AnalogChannelSettings(AnalogChannelSettings other) {
		super(other);
		trigger = other.trigger;
		beepLevel = other.beepLevel;
		detectDtmf = other.detectDtmf;
		voxTimeout = other.voxTimeout;
		extension = other.extension;
	}

	public TriggerType getTrigger() {
		return trigger;
	}

	public void setTrigger(TriggerType trigger) {
		this.trigger = trigger;
	}

	public BeepType getBeepLevel() {
		return beepLevel;
	}

	public void setBeepLevel(BeepType beepLevel) {
		this.beepLevel = beepLevel;
	}

	public boolean getDetectDtmf() {
		return detectDtmf;
	}

	public void setDetectDtmf(boolean detectDtmf) {
		this.detectDtmf = detectDtmf;
	}

	public int getVoxTimeout() {
		return voxTimeout;
	}

	public void setVoxTimeout(int voxTimeout) {
		this.voxTimeout = voxTimeout;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public String toStringL() {
		StringBuffer sb = new StringBuffer(super.toStringL());
		if (extension != null) {
			sb.append(" - ");
			sb.append(extension);
		}
		return sb.toString();
	}
}
