/*
 * Stands in for the host's sound device (a Java Sound mixer), writing what it plays to a file.
 * What the mixer and its lines share: they have no controls and tell no listeners.
 */
package soundfile;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

/**
 * A line with no controls, whose listeners are not told of events.
 */
abstract class UncontrolledLine implements Line
{
    public Control[] getControls()
    {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control)
    {
        return false;
    }

    public Control getControl(Control.Type control)
    {
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    public void addLineListener(LineListener listener)
    {
    }

    public void removeLineListener(LineListener listener)
    {
    }
}
