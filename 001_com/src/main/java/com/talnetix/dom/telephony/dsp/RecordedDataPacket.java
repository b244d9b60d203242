/*
 * Holds recorded audio as consecutive 300-byte blocks, one per channel, in channel order starting
 * at firstChannel. read parses a two-byte header, the channel count and then the first channel,
 * followed by the blocks. The array constructor instead builds a packet by copying one frame into
 * every block. getDataForChannel uses getDataOffset to copy one block out.
 */
package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

public class RecordedDataPacket implements Packet {

  /**
   * Only the timestamp is set here, so the channel fields and data stay unset until read is
   * called.
   */
  public RecordedDataPacket(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  // copies the same audio frame into every channel
  public RecordedDataPacket(byte[] data, int channels) {
      
    this.numberOfChannels = channels;
    
    audioBufferSize = 300;
    
    firstChannel = 0;
 
    // For example, 3 channels give 900 bytes, and the source must hold at least 300 bytes.
    this.data = new byte[channels * audioBufferSize];
    
    for(int channel = 0; channel < channels; channel++) {
      int startOffset = getDataOffset(channel);
      int endOffset = audioBufferSize;
      // The source index restarts for each channel, so every block receives the source's first 300
      // bytes.
      int index = 0;
      for(int i = 0; i < endOffset; i++) {
          this.data[startOffset++] = data[index++];
      }
    }
  }
  
  public int getType() {
    return Packet.PK_RECORDED_DATA;
  }

  public int getLength() {
    throw new UnsupportedOperationException();
  }

  public void write(ByteBuffer buff) {
    throw new UnsupportedOperationException();
  }

  public void read(ByteBuffer buff) {
    // Only array-backed buffers are accepted.
    if(!buff.hasArray()) {
        throw new RuntimeException("No Buffer");
    }
    // The mask reads the byte as unsigned, so counts and first channels range from 0 to 255.
    numberOfChannels = buff.get() & 0xFF;
    audioBufferSize = 300;
    firstChannel = buff.get() & 0xFF;
    data = new byte[audioBufferSize * numberOfChannels];
    buff.get(data);
  }
  
  /**
   * For example, with firstChannel 4, channel 6 starts at byte 600.
   */
  public int getDataOffset(int channel) {
      return (channel - firstChannel)*audioBufferSize;
  }
  
  public byte[] getData() {
    return data;
  }
  
  /**
   * A channel outside the packet gives an offset outside data, which makes the copy throw;
   * containsChannel can be checked first.
   */
  public byte[] getDataForChannel(int channel) {
    byte[] channelData = new byte[audioBufferSize];
    int index = 0;
    int firstByteOffset = getDataOffset(channel);
    for(int arrayOffset = firstByteOffset;arrayOffset < firstByteOffset + audioBufferSize;arrayOffset++)
        channelData[index++]= data[arrayOffset];
    return channelData;
  }

  public int getNumberOfChannels() {
    return numberOfChannels;
  }

  public int getFirstChannel() {
    return firstChannel;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  /**
   * Start is inclusive and end exclusive: a first channel of 4 with a count of 3 covers channels 4
   * to 6.
   */
  public boolean containsChannel(int channel) {
    return channel >= firstChannel && channel < firstChannel + numberOfChannels;
  }

  public int getAudioBufferSize(){
    return audioBufferSize;
  }
  
  public String toString() {
    String str = "RecordedDataPacket: firstChannel=" + Integer.toString(firstChannel);
    str += ", numberOfChannels="+ Integer.toString(numberOfChannels);
    str +=", dataBytes="+data.length;
    str +=", time="+ timeStamp;
    return str;
  }

  private byte[] data;
  private long timeStamp;
  private int numberOfChannels;
  private int firstChannel;
  private int audioBufferSize;
}
