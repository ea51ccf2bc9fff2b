/*
 * Creates one full-screen MainCanvas, shows it and runs its loop on a new thread; pausing stops
 * its sound, and destroying ends the loop and frees the sound.
 */
package ball;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BallMIDlet extends MIDlet
{
    MainCanvas canvas;

    protected void startApp()
    {
        // A later startApp after a pause keeps the canvas and thread already running.
        if (canvas == null)
        {
            canvas = new MainCanvas(this);
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp()
    {
        canvas.sound.stopSound();
    }

    protected void destroyApp(boolean unconditional)
    {
        canvas.running = false;
        canvas.sound.releaseAll();
    }
}
