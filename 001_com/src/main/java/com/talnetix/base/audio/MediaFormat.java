/*
 * Holds a serializable description of an audio format in public fields that callers set directly.
 */
package com.talnetix.base.audio;

import java.io.Serializable;

public class MediaFormat implements Serializable
{
	private static final long serialVersionUID = 5290997019520707665L;

	public String   codec        = "UNKNOWN";
    public int      noOfChannels = 0;
    public int      frameSize    = 0;
    public float    sampleRate   = 0.0f;
    public int      sampleSize   = 0;

    public MediaFormat()
    {
    }
    
    /**
     * Joins the fields with '/' in the order codec, rate, sample size, channels, frame size; the
     * defaults give UNKNOWN/0.0/0/0/0.
     */
    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append(codec);
      sb.append('/');
      sb.append(Float.toString(sampleRate));
      sb.append('/');
      sb.append(Integer.toString(sampleSize));
      sb.append('/');
      sb.append(Integer.toString(noOfChannels));
      sb.append('/');
      sb.append(Integer.toString(frameSize));
      
      return sb.toString();
    }
  
}
