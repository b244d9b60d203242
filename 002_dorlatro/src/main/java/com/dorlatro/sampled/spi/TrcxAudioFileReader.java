/*
 * Connects TRCX files to the Java Sound service provider interface, for files given by File or URL
 * only. getAudioFileFormat reads the audio stream summaries and chooses a format and a stream
 * type. A single stream plays as it is, and two mono streams of the same format become one stereo
 * format. Any other case is mixed to the fixed NB_MONO format. The summaries and the chosen type
 * are kept in fields, which getAudioInputStream reads right after computing the format to pick the
 * stream class.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.TrcxFileUtility;
import com.dorlatro.file.trcx.stream.TrcxAudioStreamSummary;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.medpro.AudioFormatUtility;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class TrcxAudioFileReader extends AudioFileReader {
  /**
   * Chosen by getAudioFileFormat and read by getAudioInputStream to pick which input stream class
   * to build.
   */
  private enum StreamType {MONO, STEREO, MIXING}

  private Map<Integer, TrcxAudioStreamSummary> streamSummaries;
  private StreamType streamType = StreamType.MONO;

  /**
   * Returns the Java Sound equivalent of a TRCX format, or rejects the file when no equivalent
   * exists.
   */
  private AudioFormat getAudioFormat(AudioMediaFormat trcxAf)
  throws UnsupportedAudioFileException {
    AudioFormat af = AudioFormatUtility.getAudioFormat(trcxAf);
    if (af == null) {
      throw new UnsupportedAudioFileException("Unknown audio format in TRCX file");
    }
    return af;
  }

  /**
   * Any IOException while reading the summaries is reported as an unsupported file, and a file
   * with no audio streams is rejected. The result overwrites both streamSummaries and streamType.
   */
  private synchronized AudioFileFormat getAudioFileFormat(String fileName)
  throws UnsupportedAudioFileException {
    try {
      streamSummaries = TrcxFileUtility.getAudioStreamSummaries(fileName);
    } catch (IOException e) {
      throw new UnsupportedAudioFileException(
        "Cannot read stream summaries from TRCX file");
    }
    if (streamSummaries.isEmpty()) {
      throw new UnsupportedAudioFileException("No audio streams in TRCX file");
    }
    Set<Integer> streamIds = streamSummaries.keySet();
    AudioFormat af = null;
    if (streamIds.size() == 1) {
      // One mono stream
      Iterator<Integer> itr = streamIds.iterator();
      Integer streamId = itr.next();
      TrcxAudioStreamSummary ss = streamSummaries.get(streamId);
      af = getAudioFormat(ss.format);
      streamType = StreamType.MONO;
    } else
    if (streamSummaries.size() == 2) {
      // Check if we can treat it as stereo
      Iterator<Integer> itr = streamIds.iterator();
      Integer streamIdOne = itr.next();
      Integer streamIdTwo = itr.next();
      TrcxAudioStreamSummary ssOne = streamSummaries.get(streamIdOne);
      TrcxAudioStreamSummary ssTwo = streamSummaries.get(streamIdTwo);
      // Stereo requires the first stream to be mono and its format to match the second one's by
      // isSameAs. Channel count and frame size then double: for example, a 1-channel, 2-byte frame
      // becomes 2 channels and 4 bytes, while encoding, rates and byte order stay the same.
      if ((ssOne.format.noOfChannels == 1) &&  ssOne.format.isSameAs(ssTwo.format)) {
        // Stereo audio format
        AudioFormat afMono = getAudioFormat(ssOne.format);
        af = new AudioFormat(afMono.getEncoding(), afMono.getSampleRate(),
          afMono.getSampleSizeInBits(), afMono.getChannels()*2,
          afMono.getFrameSize()*2, afMono.getFrameRate(),
          afMono.isBigEndian());
        streamType = StreamType.STEREO;
      } else {
        // Mix the two channels into mono output
        af = PcmAudioFormats.NB_MONO;
        streamType = StreamType.MIXING;
      }
    } else {
      // Mix 3 or more streams into mono
      af = PcmAudioFormats.NB_MONO;
      streamType = StreamType.MIXING;
    }
    // No frame length is given, because none is computed from the streams here.
    return new AudioFileFormat(FileFormatType.TRCX, af, AudioSystem.NOT_SPECIFIED);
  }

  public TrcxAudioFileReader() {
    streamSummaries = null;
  }

  @Override
  public AudioFileFormat getAudioFileFormat(InputStream is)
  throws UnsupportedAudioFileException, IOException  {
    // Plain input streams are refused because the format is read from a file path.
    throw new UnsupportedAudioFileException(
      "Cannot determine TRCX file format from another stream");
  }

  @Override
  public AudioFileFormat getAudioFileFormat(URL url)
  throws UnsupportedAudioFileException, IOException {
    // The URL's file part is used as a path on the local file system.
    String fileName = url.getFile();
    return getAudioFileFormat(fileName);
  }

  @Override
  public AudioFileFormat getAudioFileFormat(File file)
  throws UnsupportedAudioFileException, IOException {
    String fileName = file.getAbsolutePath();
    return getAudioFileFormat(fileName);
  }

  @Override
  public AudioInputStream getAudioInputStream(InputStream stream)
  throws UnsupportedAudioFileException, IOException {
    throw new UnsupportedAudioFileException(
      "Cannot create TRCX input stream from another stream");
  }

  @Override
  public AudioInputStream getAudioInputStream(URL url)
  throws UnsupportedAudioFileException, IOException {
    String fileName = url.getFile();
    return getAudioInputStream(new File(fileName));
  }

  @Override
  public synchronized AudioInputStream getAudioInputStream(File file)
  throws UnsupportedAudioFileException, IOException {
    // This call refreshes streamSummaries and streamType, and the method holds the object's lock
    // so no other call can change them before the switch below reads them.
    AudioFileFormat aff = getAudioFileFormat(file);
    InputStream trcxStream = null;
    switch(streamType) {
      case MONO:
        trcxStream = new TrcxAudioFileMonoInputStream(file,
          streamSummaries, aff.getFormat());
        break;
      case STEREO:
        trcxStream = new TrcxAudioFileStereoInputStream(file,
          streamSummaries, aff.getFormat());
        break;
      case MIXING:
        trcxStream = new TrcxAudioFileMixingInputStream(file,
          streamSummaries, aff.getFormat());
        break;
    }
    // The AudioInputStream is created without a frame length, so its length stays unspecified.
    return new AudioInputStream(trcxStream, aff.getFormat(), AudioSystem.NOT_SPECIFIED);
  }
}
