package ball;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class TextPainter
{
    /**
     * Breaks text to width and draws its lines lineHeight apart from the line firstLine on; with
     * margin the text keeps ScrollableText.PADDING px from each edge.
     */
    static void drawWrapped(Graphics g, String text, int x, int y, int width, int lineHeight, int firstLine, boolean margin)
    {
        int pad = margin ? ScrollableText.PADDING : 0;
        Vector lines = ScrollableText.wrapText(text, GameConstants.FONT, width - pad * 2);
        for (int i = firstLine; i < lines.size(); i++)
        {
            TextDrawer.drawString(GameConstants.FONT, g, (String)lines.elementAt(i), x + pad, y + pad + (i - firstLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
