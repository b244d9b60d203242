package com.talnetix.base.audio;

import java.util.HashMap;

/**
 * MappingAudioOutputDevice - used for managing multiple streams on an audio device
 * by maintaining the mapping between <Input, Decoder> and output line.
 **/
class MappingAudioOutputDevice
{
  /**
   * Keys are fileIndex * 10 + streamIndex, so a stream index of 10 or more collides with the next
   * file's keys; output ids also stay below 10.
   */
  public static final int MAX_STREAMS = 10;
  
  private Integer getKey(int fileIndex, int streamIndex)
  {
     // create a unique key based on the input file, input stream index
     // currently 10 streams per input file
     return new Integer(fileIndex * MAX_STREAMS + streamIndex); 
  }
  
  private HashMap map = new HashMap(5);
  
  // returns the line number of the first available output to be used 
  // or -1 if all streams are busy
  private int getFirstAvailableStreamId()
  {
    // iterate through the output stream numbers
    for(int streamId =0; streamId < MAX_STREAMS; streamId++)
    {
      // check if this stream is in use
      if(!map.containsValue(new Integer(streamId)))
      {
        return streamId;
      } 
    }
    return -1;	
  }

  private AudioOutputDevice audioDevice;
  
  public MappingAudioOutputDevice(AudioOutputDevice audioDevice)
  {
    this.audioDevice = audioDevice;
  }
  
  public boolean hasCodec(String codec)
  {
    return audioDevice.hasCodec(codec);
  }
  
  public void clearStreams()
  {
    for(int streamId=0; streamId < MAX_STREAMS; streamId++)
    {
      if(map.containsValue(new Integer(streamId)))
      {
        audioDevice.removeStream(streamId);
      }
    }
    map.clear();
  }
  
  public void addStream(int fileIndex, int streamIndex,String codec)
      throws javax.sound.sampled.LineUnavailableException, java.io.IOException
  {
    // A stream already mapped is left alone, so repeated adds do not take another output id.
    if(!map.containsKey(getKey(fileIndex,streamIndex)))
    {
      int streamId = getFirstAvailableStreamId();
      if(streamId == -1)
      {
        throw new javax.sound.sampled.LineUnavailableException("All audio lines busy");
      }
      audioDevice.addStream(streamId,codec);
      map.put(getKey(fileIndex,streamIndex),new Integer(streamId));
    }
  }
  
  public void endStream(int fileIndex, int streamIndex)
  {
    Integer key = getKey(fileIndex, streamIndex);
    if(map.containsKey(key))
    {
      Integer streamId = (Integer)map.remove(key);
      audioDevice.removeStream(streamId.intValue());
    }
  }
  
  public int getStream(int fileIndex, int streamIndex) throws IndexOutOfBoundsException
  {
    if(!map.containsKey(getKey(fileIndex,streamIndex)))
    {
      throw new IndexOutOfBoundsException("No input line for file " + fileIndex + " stream " + streamIndex);
    }
    Integer outputLine = (Integer)map.get(getKey(fileIndex,streamIndex));
    return outputLine.intValue();
  }

  public void changeCodec(int fileIndex, int streamIndex,String codec)
      throws javax.sound.sampled.LineUnavailableException, java.io.IOException
  {
    // The codec is changed by adding the same output id again with the new codec.
    audioDevice.addStream(getStream(fileIndex,streamIndex),codec);
  }
  
  public void handleData(long time, byte[] data, int numBytesToWrite, int lineNumber, boolean replaceWithSilence)
  {
    audioDevice.handleData(time,data,numBytesToWrite,lineNumber,replaceWithSilence);
  }
  
  public void startAudio()
  {
    audioDevice.startAudio();
  }
  
  public void stopAudio()
  {
    audioDevice.stopAudio();
  }

  public void close()
  {
    audioDevice.close();
  }
}
