/*
 * Stands in for the host's sound device (a Java Sound mixer), writing what it plays to a file.
 * A source line that plays in real time: written bytes wait in the line's buffer, and while the
 * line runs a player thread takes them out at the format's frame rate and appends them, raw PCM
 * as played, to the file named by -Dsoundfile.out (default tmp/sound.out in the working dir).
 */
package soundfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Has no controls; flush() drops what was not played yet, close() drops it too.
 */
public class FileSourceDataLine extends UncontrolledLine implements SourceDataLine
{
    /** Bytes are played in steps of this many milliseconds. */
    private static final int STEP_MS = 20;

    private final Line.Info info;
    private AudioFormat format;
    private OutputStream out;
    private byte[] buffer;
    private int head;
    private int count;
    private long framesPlayed;
    private boolean open;
    private boolean running;
    private Thread player;

    FileSourceDataLine(Line.Info info)
    {
        this.info = info;
    }

    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException
    {
        if (open)
        {
            return;
        }
        File file = new File(System.getProperty("soundfile.out", "tmp/sound.out"));
        try
        {
            if (file.getAbsoluteFile().getParentFile() != null)
            {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            out = new FileOutputStream(file, true);
        }
        catch (IOException e)
        {
            throw new LineUnavailableException("Cannot write " + file + ": " + e.getMessage());
        }
        int frameSize = format.getFrameSize();
        if (bufferSize <= 0)
        {
            bufferSize = (int) format.getFrameRate() * frameSize / 2;
        }
        this.format = format;
        buffer = new byte[Math.max(frameSize, bufferSize - bufferSize % frameSize)];
        head = 0;
        count = 0;
        framesPlayed = 0;
        open = true;
        running = false;
        player = new Thread(this::play, "soundfile player");
        player.setDaemon(true);
        player.start();
    }

    public void open(AudioFormat format) throws LineUnavailableException
    {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open() throws LineUnavailableException
    {
        open(new AudioFormat(8000f, 16, 2, true, false));
    }

    public synchronized void close()
    {
        if (!open)
        {
            return;
        }
        open = false;
        running = false;
        count = 0;
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            // nothing more can be played to it
        }
        notifyAll();
    }

    public synchronized boolean isOpen()
    {
        return open;
    }

    /**
     * Blocks until all bytes are in the buffer, as a sound card line does; returns fewer when the
     * line is closed meanwhile.
     */
    public synchronized int write(byte[] b, int off, int len)
    {
        int written = 0;
        while (open && written < len)
        {
            int space = buffer.length - count;
            if (space == 0)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            int n = Math.min(space, len - written);
            int tail = (head + count) % buffer.length;
            int first = Math.min(n, buffer.length - tail);
            System.arraycopy(b, off + written, buffer, tail, first);
            System.arraycopy(b, off + written + first, buffer, 0, n - first);
            count += n;
            written += n;
        }
        return written;
    }

    /** Player thread: while running, takes one step of bytes out of the buffer into the file. */
    private void play()
    {
        int frameSize = format.getFrameSize();
        int step = Math.max(1, (int) (format.getFrameRate() * STEP_MS / 1000)) * frameSize;
        while (true)
        {
            synchronized (this)
            {
                while (open && player == Thread.currentThread() && !(running && count > 0))
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                if (!open || player != Thread.currentThread())
                {
                    return;
                }
                int n = Math.min(step, count);
                int first = Math.min(n, buffer.length - head);
                try
                {
                    out.write(buffer, head, first);
                    out.write(buffer, 0, n - first);
                }
                catch (IOException e)
                {
                    // the bytes are still counted as played, as a card plays on regardless
                }
                head = (head + n) % buffer.length;
                count -= n;
                framesPlayed += n / frameSize;
                notifyAll();
            }
            try
            {
                Thread.sleep(STEP_MS);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    public synchronized void drain()
    {
        while (open && running && count > 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void flush()
    {
        count = 0;
        notifyAll();
    }

    public synchronized void start()
    {
        running = open;
        notifyAll();
    }

    public synchronized void stop()
    {
        running = false;
        notifyAll();
    }

    public synchronized boolean isRunning()
    {
        return running;
    }

    public synchronized boolean isActive()
    {
        return running && count > 0;
    }

    public synchronized AudioFormat getFormat()
    {
        return format;
    }

    public synchronized int getBufferSize()
    {
        return buffer == null ? 0 : buffer.length;
    }

    public synchronized int available()
    {
        return buffer == null ? 0 : buffer.length - count;
    }

    public int getFramePosition()
    {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition()
    {
        return framesPlayed;
    }

    public synchronized long getMicrosecondPosition()
    {
        return format == null ? 0 : (long) (framesPlayed * 1000000L / format.getFrameRate());
    }

    public float getLevel()
    {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo()
    {
        return info;
    }
}
