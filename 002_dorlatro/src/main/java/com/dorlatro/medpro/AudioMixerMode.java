package com.dorlatro.medpro;

/**
 * A list of the supported Audio Mixer modes:
 * <p>
 * ASW = samples weighted by their amplitude - the default<br>
 * AEW = samples weighted by their squared amplitude<br>
 */
public enum AudioMixerMode {

  /**
   * ASW is the mixer's default mode.
   */
  ASW, AEW;
  
}
