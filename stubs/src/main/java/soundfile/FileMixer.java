/*
 * Stands in for the host's sound device (a Java Sound mixer), writing what it plays to a file.
 * The mixer hands out source lines for signed 16-bit little-endian PCM at any rate; each line
 * writes the bytes it plays to the file named by -Dsoundfile.out (default tmp/sound.out).
 */
package soundfile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * A mixer with source lines only and no controls; lines are not tracked once handed out.
 */
public class FileMixer extends UncontrolledLine implements Mixer
{
    static final Mixer.Info INFO = new Info();

    /** Signed 16-bit little-endian PCM, any channel count and rate. */
    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));

    private boolean open;

    private static class Info extends Mixer.Info
    {
        Info()
        {
            super("File Mixer", "soundfile", "Plays to the file named by soundfile.out", "1.0");
        }
    }

    public Mixer.Info getMixerInfo()
    {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] { LINE_INFO };
    }

    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info)
    {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info)
    {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info)
    {
        return info.matches(LINE_INFO);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException
    {
        if (!isLineSupported(info))
        {
            throw new IllegalArgumentException("Line not supported: " + info);
        }
        return new FileSourceDataLine(LINE_INFO);
    }

    public int getMaxLines(Line.Info info)
    {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public Line[] getSourceLines()
    {
        return new Line[0];
    }

    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public void unsynchronize(Line[] lines)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
    {
        return false;
    }

    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    public void open()
    {
        open = true;
    }

    public void close()
    {
        open = false;
    }

    public boolean isOpen()
    {
        return open;
    }
}
