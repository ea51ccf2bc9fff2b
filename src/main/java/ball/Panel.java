package ball;

import javax.microedition.lcdui.Graphics;

/**
 * A part of the screen that MainCanvas loads, shows, updates and paints.
 */
abstract class Panel
{
    int posX;
    int posY;
    int width;
    int height;
    long totalTime;
    private byte state;

    void setState(byte s)
    {
        state = s;
    }

    byte getState()
    {
        return state;
    }

    public abstract void loadImages();

    public abstract void onShow();

    public abstract void begin();

    public abstract void paint(Graphics g);

    public abstract void update(long t);
}
