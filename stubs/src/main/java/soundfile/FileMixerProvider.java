/*
 * Stands in for the host's sound device (a Java Sound mixer), writing what it plays to a file.
 * Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider, so AudioSystem lists the
 * file mixer when the machine has no sound card.
 */
package soundfile;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the one file mixer; it is also the default mixer (asked for with a null info).
 */
public class FileMixerProvider extends MixerProvider
{
    private static final FileMixer MIXER = new FileMixer();

    @Override
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { FileMixer.INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info)
    {
        if (info != null && !info.equals(FileMixer.INFO))
        {
            throw new IllegalArgumentException("Mixer not supported: " + info);
        }
        return MIXER;
    }
}
