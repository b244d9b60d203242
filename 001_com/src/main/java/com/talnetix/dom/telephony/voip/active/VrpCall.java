package com.talnetix.dom.telephony.voip.active;

import com.talnetix.dom.telephony.voip.medpro.VrpStreamMediaProcessor;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the per-call state for a VRP stream: its UUID, channel number, media processor and a
 * mutable quiet-period counter.
 */
public class VrpCall
{
  /*
   * =============================================================================
   * Private Properties
   * =============================================================================
   */
  private UUID callId;
  private int channelId;
  private VrpStreamMediaProcessor mediaProcessor;
  private int quietPeriod;
  /*
   * =============================================================================
   * Construction
   * =============================================================================
   */

  public VrpCall(UUID callId, int channelId, VrpStreamMediaProcessor mediaProcessor)
  {
    this.callId = callId;
    this.channelId = channelId;
    this.mediaProcessor = mediaProcessor;
    // The quiet period starts at zero and changes only through setQuietPeriod.
    this.quietPeriod = 0;

    // The debug check avoids building the message string when debug logging is off.
    if (logger.isDebugEnabled())
      logger.debug("VRP Call created, call-id: " + getCallId());
  }

  /*
   * =============================================================================
   * Public methods
   * =============================================================================
   */
  /**
   * Getter for the <code>callId</code> property.
   *
   * @return the property value.
   */
  public UUID getCallId()
  {
    return this.callId;
  }

  /**
   * Getter for the <code>channelId</code> property.
   *
   * @return the property value.
   */
  public int getChannelId()
  {
    return channelId;
  }

  /**
   * Getter for the <code>mediaProcessor</code> property.
   *
   * @return the property value.
   */
  public VrpStreamMediaProcessor getMediaProcessor()
  {
    return this.mediaProcessor;
  }

  /**
   * Getter for the <code>quietPeriod</code> property.
   *
   * @return the property value.
   */
  public int getQuietPeriod()
  {
    return this.quietPeriod;
  }

  /**
   * Setter for the <code>quietPeriod</code> property.
   *
   * @param quietPeriod
   */
  public void setQuietPeriod(int quietPeriod)
  {
    this.quietPeriod = quietPeriod;
  }

  /*
   * =============================================================================
   * Logging and tracing
   * =============================================================================
   */
  private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.active");
}
