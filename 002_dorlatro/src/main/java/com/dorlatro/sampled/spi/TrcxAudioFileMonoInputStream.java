/*
 * Serves one audio stream of a TRCX file as a byte stream in the given output format. The
 * constructor opens a file reader and calls open(), which queues silence for the stream's offset
 * from the file start. Each read or skip calls ensureBytesAvailable. That method pulls the
 * stream's packets from the reader into a shared AudioSegmentQueue until enough bytes are queued
 * or the stream ends, adding silence for skipped sequence numbers and for gap packets without
 * data. The eofReached flag is set by end packets, end of file or close(). Once it is set, calls
 * return only what is left in the queue.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.TrcxFileUtility;
import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileReader;
import com.dorlatro.file.trcx.TrcxSkipException;
import com.dorlatro.file.trcx.stream.TrcxAudioStreamSummary;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.AudioMediaFormatUtility;
import com.dorlatro.medpro.AudioFormatUtility;
import com.dorlatro.medpro.AudioSegmentQueue;
import com.dorlatro.medpro.AudioSilenceUtility;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;

public class TrcxAudioFileMonoInputStream extends InputStream {
  private TrcxFileReader fileReader;
  private Map<Integer, TrcxAudioStreamSummary> streamSummaries;
  private int streamId;
  /**
   * Sequence number of the last packet taken from the stream, used to detect missing packets.
   */
  private long streamSeqNo;
  private AudioFormat outputFormat;
  private AudioSegmentQueue segmentQueue;
  /**
   * Once true, no more packets are fetched and only queued bytes remain to be read.
   */
  private boolean eofReached;

  /**
   * Converts a duration to a sample count in the output format and asks AudioSilenceUtility for
   * that much silence. The guard rejects durations whose byte size would exceed Integer.MAX_VALUE
   * before the count is cast to int, which also drops any fractional sample.
   */
  private byte[] getSilence(long ms) {
    float samplesInDuration = AudioFormatUtility.getSamplesInDuration(outputFormat, ms);
    int bytesPerSample = AudioFormatUtility.getBytesPerSample(outputFormat);
    if (samplesInDuration*bytesPerSample > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Value too large for integer");
    }
    return AudioSilenceUtility.getSilence(outputFormat, (int)samplesInDuration);
  }

  private void open() throws IOException {
    segmentQueue = new AudioSegmentQueue(outputFormat);
    Set<Integer> streamIds = streamSummaries.keySet();
    Iterator<Integer> itr = streamIds.iterator();
    // Only the first key returned by the map's iterator is used as the stream to play.
    streamId = itr.next();
    streamSeqNo = 0;
    TrcxAudioStreamSummary ss = streamSummaries.get(streamId);
    // The offset is taken from the file header's start time. A stream position before the header
    // start gets no lead-in.
    long startTimeOffest = ((ss.startTimePosition >= fileReader.getFileHeader().
      getStartTime()) ?
        ss.startTimePosition - fileReader.getFileHeader().getStartTime() :
        0L);

    // Add a silence segment to make the start time exactly start on the first
    // frame for the output format
    float frameDuration = AudioFormatUtility.getFrameDuration(outputFormat);
    // Trims the offset down to a whole number of frame durations. For example, an offset of 1003
    // with a frame duration of 2 leaves a remainder of 1 and becomes 1002, so the lead-in silence
    // ends on a frame boundary.
    if (startTimeOffest % frameDuration != 0) {
      long rem = (long)(startTimeOffest % frameDuration);
      startTimeOffest -= rem;
    }
    // A zero offset queues nothing, so playback starts with the first packet.
    if (startTimeOffest > 0) {
      byte[] b = getSilence(startTimeOffest);
      segmentQueue.add(b);
    }
    eofReached = false;
  }

  private int getBytesAvailable() {
    return segmentQueue.available();
  }

  /**
   * Queues silence for frameCnt missing input frames, sized as the input format's frame duration
   * times the count and truncated to a long. A count of zero or less adds nothing.
   */
  private void fillGap(AudioMediaFormat inputFormat, long frameCnt) {
    if (frameCnt <= 0) return;
    long gapDuration = (long)(AudioMediaFormatUtility.getFrameDuration(
      inputFormat)*frameCnt);
    byte[] b = getSilence(gapDuration);
    segmentQueue.add(b);
  }

  /**
   * Returns how many of the byteCnt bytes can be served, never more than byteCnt. Before the end,
   * it keeps fetching packets until the queue holds at least byteCnt bytes. After the end, it
   * returns whatever remains, which may be zero.
   */
  private int ensureBytesAvailable(int byteCnt) throws IOException {
    if (eofReached) {
      int byteCntAvailable = getBytesAvailable();
      return (byteCntAvailable > byteCnt) ? byteCnt : byteCntAvailable;
    }
    TrcxAudioStreamSummary ss = streamSummaries.get(streamId);
    while (true) {
      int byteCntAvailable = getBytesAvailable();
      if (eofReached)
        return (byteCntAvailable > byteCnt) ? byteCnt : byteCntAvailable;
      if (byteCntAvailable >= byteCnt) return byteCnt;
      boolean keepFetching = true;
      // Each pass of this loop fetches packets until one of them adds data to the queue or ends
      // the stream. Packet types that neither switch handles are passed over.
      while (keepFetching) {
        try {
          TrcxFilePacket p = fileReader.getPacket(ss.streamNumber);
          switch(p.getPacketType()) {
            case AUDIO_STREAM_START:
              // Start new sequence no.s for new stream
              streamSeqNo = p.getStreamSequenceNumber();
              break;
            case AUDIO_SEGMENT:
            case AUDIO_GAP:
            case STREAM_TBC:
            case STREAM_END:
              // Need to verify that the sequence no. on this packet is one
              // more than previous packet (unless from a different stream)
              long seqNoGap = p.getStreamSequenceNumber() - streamSeqNo - 1;
              if (seqNoGap > 0) {
                // Need to fill the gap
                fillGap(ss.format, seqNoGap);
              } else
              if (seqNoGap < 0) {
                // Throw exception on negative sequence no.
                throw new IOException("Bad packet sequence, audio stream: " +
                  ss.streamNumber);
              }
              streamSeqNo = p.getStreamSequenceNumber();
              break;
          }
          // This switch acts on the packet's content after the check above has queued any gap
          // silence ahead of it.
          switch(p.getPacketType()) {
            case AUDIO_SEGMENT:
              segmentQueue.add(p.getData());
              keepFetching = false;
              break;
            case AUDIO_GAP:
              {
                byte[] b = null;
                if (p.getData() == null) {
                  // A gap packet without data becomes silence for its time duration; one with data
                  // is queued as it is.
                  b = getSilence(p.getTimeDuration());
                } else {
                  b = p.getData();
                }
                segmentQueue.add(b);
              }
              keepFetching = false;
              break;
            case STREAM_TBC:
            case STREAM_END:
              // A to-be-continued packet ends this stream just as an end packet does.
              eofReached = true;
              keepFetching = false;
              break;
          }
        }
        catch (TrcxSkipException e) {
          // Do nothing, keep going
        }
        catch (EOFException e) {
          // Running out of file ends the stream, but bytes already queued can still be read.
          eofReached = true;
          keepFetching = false;
        }
      }
    }
  }

  /**
   * Takes up to byteCnt bytes from the queue, fetching as needed. It returns null when none are
   * left, which the public read turns into -1.
   */
  private byte[] read(int byteCnt) throws IOException {
    int byteCntAvailable = ensureBytesAvailable(byteCnt);
    if (byteCntAvailable <= 0) return null;
    byte[] b = new byte[byteCntAvailable];
    segmentQueue.get(b);
    return b;
  }

  /**
   * The map passed in is only checked for being non-empty. The map kept in the field is read again
   * from the file path, and open() runs last because it needs the reader, the summaries and the
   * output format.
   */
  public TrcxAudioFileMonoInputStream(File file,
  Map<Integer, TrcxAudioStreamSummary> streamSummaries,
  AudioFormat outputFormat) throws IOException {
    if (streamSummaries.size() < 1) {
      throw new IllegalArgumentException("File does not have any audio streams");
    }
    fileReader = new TrcxFileReader(file);
    this.streamSummaries = TrcxFileUtility.getAudioStreamSummaries(
      file.getAbsolutePath());
    this.outputFormat = outputFormat;
    open();
  }

  @Override
  public void close() throws IOException {
    fileReader.close();
    // Setting the flag stops any later call from fetching from the closed reader.
    eofReached = true;
  }

  @Override
  public int read() throws IOException {
    byte[] b = new byte[1];
    int readCnt = read(b, 0, 1);
    // Masking returns the byte as 0 to 255, which keeps -1 free for end of stream.
    return (readCnt < 0) ? readCnt : (b[0] & 0xFF);
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (b == null) {
        throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }
    // Returns -1 only after the end is reached and the queue is drained. Before that, a read keeps
    // fetching until len bytes are queued or the stream ends.
    if ((getBytesAvailable() == 0) && eofReached)
      return -1;
    byte[] tmpBuff = read(len);
    // Nothing could be read only when the stream ended while fetching, so this is end-of-stream.
    if (tmpBuff == null) return -1;
    for (int idx = 0; idx < tmpBuff.length; idx++) {
      b[off + idx] = tmpBuff[idx];
    }
    return tmpBuff.length;
  }

  @Override
  public long skip(long n) throws IOException {
    // Skips by fetching and discarding queued bytes in chunks of at most Integer.MAX_VALUE, so a
    // request larger than an int takes several passes. It stops early when the stream ends and
    // returns the count actually skipped.
    if ((getBytesAvailable() == 0) && eofReached)
      return 0;
    if (n <= 0)
      return 0;
    long bytesSkipped = 0;
    while (bytesSkipped < n) {
      int byteCntAvailable = ensureBytesAvailable((n - bytesSkipped > Integer.MAX_VALUE) ?
        Integer.MAX_VALUE : (int)(n - bytesSkipped));
      if (byteCntAvailable <= 0) break;
      byte[] b = new byte[byteCntAvailable];
      segmentQueue.get(b);
      bytesSkipped += byteCntAvailable;
    }
    return bytesSkipped;
  }

  @Override
  public int available() throws IOException {
    // Counts only bytes already queued and never fetches packets, so it can return 0 before the
    // end.
    return getBytesAvailable();
  }

  @Override
  public boolean markSupported() {
    // Data is dropped from the queue once read, so mark is ignored and reset always fails.
    return false;
  }

  @Override
  public synchronized void mark(int readlimit) {
  }

  @Override
  public synchronized void reset() throws IOException {
    throw new IOException("Not supported");
  }
}
