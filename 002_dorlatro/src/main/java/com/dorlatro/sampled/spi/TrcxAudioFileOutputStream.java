/*
 * Writes raw audio frames into a TRCX file or output stream, one packet per frame. Every
 * constructor runs open(), which writes the start packets: a metadata start and a metadata event
 * when metadata is given, then an audio stream start carrying the encoded format. Each write cuts
 * its data into frames and adds an AUDIO_SEGMENT packet for each one, advancing a shared packet
 * time and the audio sequence number. close() appends end packets for the audio stream and for the
 * metadata stream if it was started, then closes the writer.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.trcx.TrcxFileHeader;
import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileWriter;
import com.dorlatro.file.trcx.TrcxPacketType;
import com.dorlatro.file.trcx.metadata.TrcxMetaDataPairGroup;
import com.dorlatro.file.trcx.metadata.TrcxMetaDataPairGroupUtility;
import com.dorlatro.file.trcx.metadata.TrcxMetaDataUtility;
import com.dorlatro.media.AudioMediaFormat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class TrcxAudioFileOutputStream extends OutputStream {
  /**
   * Fixed stream ids: metadata packets use 0 and audio packets use 1.
   */
  private static final int META_SID = 0;
  private static final int AUDIO_SID = 1;

  private TrcxFileHeader fileHeader;
  private TrcxMetaDataPairGroup metaData;
  private AudioMediaFormat audioFormat;
  private TrcxFileWriter fileWriter;
  /**
   * Time stamp of the last packet written, starting at the header's start time.
   */
  private long packetTime;
  private long packetDuration;
  /**
   * Sequence numbers count up per stream from 0 at its start packet, so the first audio segment is
   * numbered 1.
   */
  private long metaSeqNo;
  private long audioSeqNo;

  private void open() throws IOException {
    packetTime = fileHeader.getStartTime();
    // The duration is 1000 divided by the frame rate, truncated to a whole number: a frame rate of
    // 50 gives 20, and a rate of 3 gives 333.
    packetDuration = (long)(1000.0f/audioFormat.frameRate);
    metaSeqNo = 0;
    audioSeqNo = 0;
    TrcxFilePacket packet = null;
    if (metaData != null) {
      String metaXml = TrcxMetaDataPairGroupUtility.toXml(metaData);
      byte [] metaBytes = TrcxMetaDataUtility.toBytes(metaXml);
      packet = new TrcxFilePacket(TrcxPacketType.METADATA_STREAM_START,
        packetTime, 0, META_SID, metaSeqNo);
      fileWriter.addPacket(packet);
      metaSeqNo++;
      packet = new TrcxFilePacket(TrcxPacketType.METADATA_EVENT,
        packetTime, 0, META_SID, metaSeqNo, metaBytes);
      fileWriter.addPacket(packet);
      metaSeqNo++;
    }
    byte[] audioFormatBytes = audioFormat.toByteArray();
    packet = new TrcxFilePacket(TrcxPacketType.AUDIO_STREAM_START, packetTime,
      0, AUDIO_SID, audioSeqNo, audioFormatBytes);
    fileWriter.addPacket(packet);
    audioSeqNo++;
    // Flushing writes the start packets out before any audio arrives.
    fileWriter.flush();
  }

  public TrcxAudioFileOutputStream(File file, TrcxFileHeader fileHeader,
  AudioMediaFormat audioFormat) throws IOException {
    this(file, fileHeader, null, audioFormat);
  }

  public TrcxAudioFileOutputStream(File file, TrcxFileHeader fileHeader,
  TrcxMetaDataPairGroup metaData, AudioMediaFormat audioFormat)
  throws IOException {
    this.fileHeader = fileHeader;
    this.metaData = metaData;
    this.audioFormat = audioFormat;
    fileWriter = new TrcxFileWriter(file, fileHeader);
    open();
  }

  public TrcxAudioFileOutputStream(OutputStream os, TrcxFileHeader fileHeader,
  AudioMediaFormat audioFormat) throws IOException {
    this(os, fileHeader, null, audioFormat);
  }

  public TrcxAudioFileOutputStream(OutputStream os, TrcxFileHeader fileHeader,
  TrcxMetaDataPairGroup metaData, AudioMediaFormat audioFormat)
  throws IOException {
    this.fileHeader = fileHeader;
    this.metaData = metaData;
    this.audioFormat = audioFormat;
    fileWriter = new TrcxFileWriter(os, fileHeader);
    open();
  }

  @Override
  public void close() {
    // Each end packet carries its stream's next unused sequence number, so it follows the last
    // packet with no gap. Errors from adding end packets are ignored so that the writer still gets
    // closed.
    TrcxFilePacket packet = new TrcxFilePacket(TrcxPacketType.STREAM_END,
        packetTime, 0, AUDIO_SID, audioSeqNo);
    try {
      fileWriter.addPacket(packet);
    } catch (IOException e) {
      // Suppressing exceptions on close
    }
    // The metadata stream is ended only when open() started it.
    if (metaData != null) {
      packet = new TrcxFilePacket(TrcxPacketType.STREAM_END,
        packetTime, 0, META_SID, metaSeqNo);
      try {
        fileWriter.addPacket(packet);
      } catch (IOException e) {
        // Suppressing exceptions on close
      }
    }
    fileWriter.close();
  }

  @Override
  public void flush() throws IOException  {
    fileWriter.flush();
  }

  @Override
  public void write(int b) throws IOException {
    byte[] data = new byte[1];
    // Only the low 8 bits are kept, and a single byte passes the frame check below only when a
    // frame is one byte long.
    data[0] = (byte)(b & 0xFF);
    write(data, 0, data.length);
  }

  @Override
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // The check uses len, the length of the range. Each frame after it is cut from off onward.
    if ((len % audioFormat.bytesPerFrame) != 0) {
      throw new IllegalArgumentException(
        "Number of bytes is not multiple of frame length");
    }
    // Each frame is copied into its own array and written as one packet. For example, with 4 bytes
    // per frame and len 8, two packets are written. packetTime grows by packetDuration before each
    // one, so the first segment is stamped one duration after the start time.
    for (int idx = 0; idx < len; idx += audioFormat.bytesPerFrame) {
      byte[] data = Arrays.copyOfRange(b,
        off + idx, off + idx + audioFormat.bytesPerFrame);
      packetTime += packetDuration;
      TrcxFilePacket packet = new TrcxFilePacket(TrcxPacketType.AUDIO_SEGMENT,
        packetTime, packetDuration, AUDIO_SID, audioSeqNo, data);
      fileWriter.addPacket(packet);
      audioSeqNo++;
    }
  }
}
