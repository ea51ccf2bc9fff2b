/*
 * Sets the font on the Graphics and draws the string at the anchor; the font stays set after the
 * call.
 */
package ball;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextDrawer
{
    static void drawString(Font font, Graphics g, String s, int x, int y, int anchor)
    {
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }
}
