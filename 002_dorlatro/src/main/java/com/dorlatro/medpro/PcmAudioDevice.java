/*
 * Finds an audio mixer that can supply a SourceDataLine for signed 16-bit little-endian stereo PCM
 * at 8, 16, 24 or 48 kHz, then plays raw PCM bytes through that line. The constructor only chooses
 * the mixer and leaves the line null. open creates and opens the line for one sample rate, and
 * start, write, drain, stop, flush and close then act on it. While the line is null, the playback
 * and query methods do nothing or return 0 or null, so calls made before open are ignored.
 */
package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcmAudioDevice
{
    private static Logger logger = LoggerFactory.getLogger(PcmAudioDevice.class);
    
    /**
     * The four stereo formats the device can play, from narrowband up to fullband; they feed the
     * line request below.
     */
    private static AudioFormat [] PCM_STEREO_FORMATS = 
    {
        PcmAudioFormats.NB_STEREO,                                                 // 8.0k
        PcmAudioFormats.WB_STEREO,                                                 // 16k
        PcmAudioFormats.SWB_STEREO,                                                // 24k
        PcmAudioFormats.FB_STEREO,                                                 // 48k
                    
    };
    
    /**
     * The line request is a SourceDataLine with these formats and a buffer size between
     * AudioFormatUtility's byte count for 1000 ms of narrowband stereo and for 1000 ms of fullband
     * stereo. Both the mixer search in the constructor and mixer.getLine in open use this same
     * request.
     */
    private static final DataLine.Info DATA_LINE_INFO = new DataLine.Info(SourceDataLine.class,
                                                                          PCM_STEREO_FORMATS,
                                                                          (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.NB_STEREO, 1000L), 
                                                                          (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.FB_STEREO, 1000L));
    
    /**
     * Mixer picked by the constructor; it is set before the constructor can return normally.
     */
    private Mixer mixer;
    /**
     * Output line opened by open; it is null until then and after an open that failed.
     */
    private SourceDataLine line;
    
    /**
     * Throws MediaException when the system reports no mixers at all, or when no mixer offers a
     * source line for DATA_LINE_INFO.
     */
    public PcmAudioDevice() throws MediaException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("PCM Audio Device starting ...");
        }
        
        Mixer.Info [] mixers = AudioSystem.getMixerInfo();
        if (mixers.length == 0)
        {
            logger.error("Hardware to play audio files is not available");
            throw new MediaException("error.audio.hardware.unavailable");
        }
        
        if (logger.isDebugEnabled())
        {
            logger.debug("System is reporting the following mixers:");
            for (int idx = 0; idx < mixers.length; idx++)
            {
                Mixer aMixer = AudioSystem.getMixer(mixers[idx]);
                logger.debug("Mixer " + idx + ": " + aMixer.getMixerInfo().getName() + ", " + aMixer.getMixerInfo().getDescription());
            }
        }
        
        // The first reported mixer is tried first. Only when it offers no matching source line are
        // the others scanned, starting at index 1, and the first one with at least one line is
        // kept.
        mixer = AudioSystem.getMixer(mixers[0]);
        Line.Info [] selectedLines = mixer.getSourceLineInfo(DATA_LINE_INFO);
        // A null result from getSourceLineInfo is treated as zero lines, so lineCount alone drives
        // the fallback and the failure check.
        int lineCount = (selectedLines == null) ? 0 : selectedLines.length;
        if (logger.isDebugEnabled())
        {
            if (selectedLines != null)
            {
                logger.debug("Default mixer report the following lines:");
                for (Line.Info li : selectedLines)
                {
                    logger.debug(li.toString());
                }
            }
            else
            {
                logger.debug("Default mixer has no PCM lines");
            }
        }
        if (lineCount == 0)
        {
            for (int mixerIdx = 1; mixerIdx < mixers.length; mixerIdx++)
            {
                Mixer aMixer = AudioSystem.getMixer(mixers[mixerIdx]);
                selectedLines = aMixer.getSourceLineInfo(DATA_LINE_INFO);
                lineCount = (selectedLines == null) ? 0 : selectedLines.length;
                if (lineCount > 0)
                {
                    mixer = aMixer;
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Alternate mixer report the following lines:");
                        for (Line.Info li : selectedLines)
                        {
                            logger.debug(li.toString());
                        }
                    }
                    break;
                }
            }
        }
        // lineCount is still zero here only when every mixer was tried and none offered a matching
        // line.
        if (lineCount == 0)
        {
            logger.error("Audio hardware cannot play PCM audio!?");
            throw new MediaException("error.audio.hardware.pcm.play");
        }
        
        // No line is acquired yet; open must be called before any playback.
        line = null;
        if (logger.isDebugEnabled())
        {
            logger.debug("Using mixer: " + mixer.getMixerInfo().getName() + ", " + mixer.getMixerInfo().getDescription());
            logger.debug("PCM Audio Device ready");
        }
    }

    /**
     * Releases the line if the object is collected without close having been called;
     * super.finalize still runs if close throws.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {     
            close();
        }
        finally
        {
            super.finalize();
        }
    }
    
    public void open() throws MediaException
    {
        open(PcmAudioFormats.NB_STEREO.getSampleRate());         // Default to narrowband format
    }
    
    /**
     * An already open line is closed first, so calling open again switches to another rate. The
     * rate is compared exactly against the four stereo formats, and any other value falls back to
     * 8000 Hz; for example, 44100 gives narrowband.
     */
    public void open(float sampleRate) throws MediaException
    {
        if (line != null)
        {
            close();
        }
        try
        {
            line = (SourceDataLine)mixer.getLine(DATA_LINE_INFO);
            
            // Where the line supports them, mute is cleared and master gain is set to 0 dB, which
            // leaves the level unchanged. Both are done before the line is opened.
            if (line.isControlSupported(BooleanControl.Type.MUTE))
            {
                BooleanControl bc = (BooleanControl)line.getControl(BooleanControl.Type.MUTE);
                bc.setValue(false);
            }

            if (line.isControlSupported(FloatControl.Type.MASTER_GAIN))
            {
                FloatControl fc = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
                fc.setValue(0f);
            }
            
            if (sampleRate == PcmAudioFormats.NB_STEREO.getSampleRate())
            {
                // The buffer is AudioFormatUtility's byte count for 1000 ms of the chosen format;
                // every branch sizes it the same way.
                int bufferSize = (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.NB_STEREO, 1000L);
                line.open(PcmAudioFormats.NB_STEREO, bufferSize);
            }
            else
            if (sampleRate == PcmAudioFormats.WB_STEREO.getSampleRate())
            {
                int bufferSize = (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.WB_STEREO, 1000L);
                line.open(PcmAudioFormats.WB_STEREO, bufferSize);
            }
            else
            if (sampleRate == PcmAudioFormats.SWB_STEREO.getSampleRate())
            {
                int bufferSize = (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.SWB_STEREO, 1000L);
                line.open(PcmAudioFormats.SWB_STEREO, bufferSize);
            }
            else
            if (sampleRate == PcmAudioFormats.FB_STEREO.getSampleRate())
            {
                int bufferSize = (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.FB_STEREO, 1000L);
                line.open(PcmAudioFormats.FB_STEREO, bufferSize);
            }
            else
            {
                int bufferSize = (int)AudioFormatUtility.getBytesInDuration(PcmAudioFormats.NB_STEREO, 1000L);
                line.open(PcmAudioFormats.NB_STEREO, bufferSize);
            }
            
            if (logger.isDebugEnabled())
            {
                logger.debug("Audio line format: " + line.getFormat().toString());
                logger.debug("Audio line buffer size: " + line.getBufferSize());
            }
        }
        catch (LineUnavailableException e)
        {
            // A failure in getLine or open closes any line already obtained, leaves line null and
            // reports the hardware as busy.
            if (line != null)
            {
                line.close();
            }
            line = null;
            throw new MediaException("error.audio.hardware.busy", e);
        }
    }
    
    public AudioFormat getAudioFormat()
    {
        if (line == null)
        {
            return(null);
        }
        
        return(line.getFormat());
    }
    
    /**
     * Acts as a restart: a running line is stopped before start is called again.
     */
    public void start()
    {
        if (line == null)
        {
            return;
        }
        
        if (line.isRunning())
        {
            stop();
        }
        line.start();
    }
    
    public int getBufferSize()
    {
        return((line == null) ? 0 : line.getBufferSize());
    }
    
    public int getFramePosition()
    {
        return((line == null) ? 0 : line.getFramePosition());
    }
    
    /**
     * Converts the line's microsecond position to milliseconds by integer division; for example,
     * 2500750 µs gives 2500.
     */
    public long getTimePosition()
    {
        return((line == null) ? 0L : (line.getMicrosecondPosition()/1000L));
    }
    
    public int available()
    {
        return((line == null) ? 0 : line.available());
    }
    
    /**
     * SourceDataLine.write can block until the line's buffer has taken all len bytes. Any
     * exception it throws, such as one for a length that is not a whole number of 4-byte frames,
     * is wrapped in MediaException. Without an open line, the bytes are dropped.
     */
    public void write(byte [] b, int offset, int len) throws MediaException
    {
        if (line == null)
        {
            return;
        }
        
        try
        {
            line.write(b, offset, len);
        }
        catch (Exception e)
        {
            throw new MediaException("Cannot play audio samples", e);
        }
    }
    
    /**
     * Blocks until the line has played everything already written to it.
     */
    public void drain()
    {
        if (line == null)
        {
            return;
        }
        line.drain();
    }
    
    /**
     * Does nothing unless the line is running; unplayed bytes stay queued in the line.
     */
    public void stop()
    {
        if (line == null)
        {
            return;
        }
        
        if (!line.isRunning())
        {
            return;
        }
        line.stop();
    }
    
    /**
     * Discards bytes written to the line but not yet played.
     */
    public void flush()
    {
        if (line == null)
        {
            return;
        }
        line.flush();
    }
    
    /**
     * A running line is stopped, its unplayed bytes are discarded, and then it is closed. Both
     * open and finalize rely on this.
     */
    public void close()
    {
        if (line == null)
        {
            return;
        }
        if (line.isRunning())
        {
            line.stop();
        }
        line.flush();
        line.close();
        if (logger.isDebugEnabled())
        {
            logger.debug("PCM Audio Device closed");
        }
    }
}
