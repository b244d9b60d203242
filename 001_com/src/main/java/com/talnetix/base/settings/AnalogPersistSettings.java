package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Encapsulated parameters of an analog channel
 */
public class AnalogPersistSettings implements Serializable {
    /**
     * Fixed serial version so instances written by one build can be read back by another while the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -6584586979116496313L;

    //===================================================================
    // Instance data
    //===================================================================

    // The channel ID value [0..n]
    private int id;

    // The port type
    private int type;

    // Arbitrary textual description of channel
    protected String description;

    // The trigger type
    private int trigger;

    // The beep level
    private int beepLevel;

    // Switch to generate a DTMF detect id
    private boolean detectDtmf;

    // VoX timeout in seconds
    private int voxTimeout;

    // Extension used to create a listen session continuation
    private String extension;

    //===================================================================
    // Constructors
    //===================================================================

    public AnalogPersistSettings() {
        // Default analog channel settings
        beepLevel = BeepType.OFF.getType();
        // Enum values are held as their int codes, so this class can be serialized without the
        // enum types; type keeps its default of 0 here.
        trigger = TriggerType.VOX_4.getType();
        detectDtmf = true;
        // VoX timeout is in seconds.
        voxTimeout = 15;
        extension = null;
    }

    /**
     * Create an element from an instance of the settings
     *
     * @param settings
     */
    public AnalogPersistSettings(AnalogChannelSettings settings) {
        // Copies an AnalogChannelSettings into plain int and String fields; each enum is reduced
        // to the code that toAnalogSettings later resolves through lookup.
        id = settings.getId();
        type = settings.getType().getType();
        // Description and extension may be null; in that case the fields keep their default of
        // null.
        if (settings.getDescription() != null) {
            description = new String(settings.getDescription());
        }
        trigger = settings.getTrigger().getType();
        beepLevel = settings.getBeepLevel().getType();
        voxTimeout = settings.getVoxTimeout();
        detectDtmf = settings.getDetectDtmf();
        if (settings.getExtension() != null) {
            extension = new String(settings.getExtension());
        }
    }


    /**
     * Convert the element to an instance of the analog channel settings
     *
     * @return analog channel settings
     */
    public AnalogChannelSettings toAnalogSettings() {
        // Rebuilds the settings from the stored codes. The stored type code is not passed on here,
        // and the description is applied separately after construction.
        AnalogChannelSettings settings = new AnalogChannelSettings(id, TriggerType.lookup(trigger),
                BeepType.lookup(beepLevel), detectDtmf, voxTimeout, extension);
        settings.setDescription(description);
        return settings;
    }

    //==============================================================================
    // Accessors
    //==============================================================================


    public int getBeepLevel() {
        return beepLevel;
    }

    public void setBeepLevel(int beepLevel) {
        this.beepLevel = beepLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDetectDtmf() {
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
