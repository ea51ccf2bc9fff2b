/*
 * Wraps a string into lines that fit a pixel width and draws them in a box with a scroll position
 * and optional up and down arrows. setText fills the line list through wrapText and resets
 * scrolling. scrollUp and scrollDown keep scrollTop between 0 and lineCount minus visibleLines, or
 * at 0 when everything fits. paintText skips scrollTop lines, while paintItems and paintMenu shift
 * five fixed strings up by scrollTop font heights and use the wrapped lines only to decide whether
 * to draw at all. All three draw the arrows from the same counters.
 */
package ball;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScrollableText implements GameConstants
{
    public boolean selected;
    private Font font;
    private Vector lines;
    private boolean showArrows;
    public static final int WHITE = 0xFFFFFF;
    public static final int DARK_TEXT = 0x3333FF;
    public static final int HIGHLIGHT = 0x4488;
    public static final int GRAY = 0x777799;
    public static final int ZERO = 0;
    public static final int ARROW_SIZE = 8;
    public static final int PADDING = 2;
    public static final char NEWLINE = '\n';
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    private int offsetY;
    private int scrollTop;
    private int lineCount;
    private int visibleLines;

    /**
     * Font and width are stored before setText because wrapText reads both; visibleLines counts
     * whole font heights in h, e.g. 100 / 16 gives 6.
     */
    ScrollableText(Font f, String text, boolean arrows, int x, int y, int w, int h)
    {
        left = x;
        top = y;
        width = w;
        height = h;
        font = f;
        if (text != null)
        {
            setText(text);
        }
        showArrows = arrows;
        visibleLines = h / font.getHeight();
    }

    /**
     * Edges that only touch count as overlapping: (0,0,10,10) and (10,0,5,5) give true, since 10 >
     * 0 + 10 is false.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    void setText(String str)
    {
        if (str != null)
        {
            // Lines wrap 17 px narrower than the box, e.g. at 183 px for a width of 200.
            lines = wrapText(str, font, width - 17);
        }
        else
        {
            lines = null;
        }
        // Going back to the first line keeps scrollTop valid for the new line count.
        scrollTop = 0;
        lineCount = lines != null ? lines.size() : 0;
    }

    void setOffset(int i)
    {
        offsetY = i;
    }

    void select()
    {
        selected = true;
    }

    void deselect()
    {
        selected = false;
    }

    void scrollUp()
    {
        scrollTop--;
        if (scrollTop < 0)
        {
            scrollTop = 0;
        }
    }

    void scrollDown()
    {
        // The step is undone when the last line is already shown: with 10 lines and 6 visible,
        // scrollTop stops at 4.
        scrollTop++;
        if (scrollTop + visibleLines > lineCount)
        {
            scrollTop--;
        }
    }

    void paintItems(Graphics g, String items[], int xOffset)
    {
        if (selected)
        {
            g.setColor(DARK_TEXT);
        }
        else
        {
            g.setColor(WHITE);
        }
        // The clip runs from just below top down to the bottom edge of the VIEW area.
        g.setClip(0, top + 1, GameConstants.VIEW[0] + GameConstants.VIEW[2], GameConstants.VIEW[1] + GameConstants.VIEW[3] - (top + 1));
        // Nothing is drawn unless setText produced at least one line, even though the strings come
        // from items; items must hold at least five entries.
        if (lineCount > 0)
        {
            // Rows start four font heights below top and sit two font heights apart: with top 50
            // and font height 16 they start at 115, 147, 179, 211 and 243 before the scroll shift.
            int line_top = top + 1 + 4 * font.getHeight();
            for (int i = 0; i < 5; i++)
            {
                // Each scroll step moves the text up one font height.
                TextDrawer.drawString(font, g, new StringBuffer().append(items[i]).toString(), left + 1 + xOffset, line_top + offsetY - scrollTop * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                line_top += font.getHeight() * 2;
            }

            g.setClip(0, 0, 240, 320);
            if (showArrows)
            {
                paintArrows(g);
            }
        }
    }

    void paintMenu(Graphics g)
    {
        if (selected)
        {
            g.setColor(DARK_TEXT);
        }
        else
        {
            g.setColor(WHITE);
        }
        // The clip starts at y 145 and ends 17 px above the VIEW bottom.
        g.setClip(0, 145, GameConstants.VIEW[0] + GameConstants.VIEW[2], GameConstants.VIEW[1] + GameConstants.VIEW[3] - 162);
        if (lineCount > 0)
        {
            // The first five ListTexts.entries are drawn 120 px right of left and one font height
            // apart, starting one font height below top.
            int line_top = top + 1 + font.getHeight();
            for (int i = 0; i < 5; i++)
            {
                TextDrawer.drawString(font, g, new StringBuffer().append(ListTexts.entries[i]).toString(), left + 1 + 120, line_top + offsetY - scrollTop * font.getHeight(), Graphics.TOP | Graphics.LEFT);
                line_top += font.getHeight();
            }

            g.setClip(0, 0, 240, 320);
            if (showArrows)
            {
                paintArrows(g);
            }
        }
    }

    void paintText(Graphics g)
    {
        if (selected)
        {
            g.setColor(DARK_TEXT);
        }
        else
        {
            g.setColor(WHITE);
        }
        g.setClip(0, 0, GameConstants.VIEW[0] + GameConstants.VIEW[2], GameConstants.VIEW[1] + GameConstants.VIEW[3]);
        if (lineCount > 0)
        {
            int cnt = scrollTop;
            int line_top = top + 1;
            // Drawing stops when the lines run out or the next row would start at or below top +
            // height - 2.
            for (Enumeration enumr = lines.elements(); enumr.hasMoreElements() && line_top < top + height - 2; )
            {
                // Skip the lines scrolled out above the visible area.
                if (cnt > 0)
                {
                    enumr.nextElement();
                    cnt--;
                } else
                {
                    String s = (String)enumr.nextElement();
                    TextDrawer.drawString(font, g, s, left + 1, line_top + offsetY, Graphics.TOP | Graphics.LEFT);
                    line_top += font.getHeight();
                }
            }

            g.setClip(0, 0, 240, 320);
            if (showArrows)
            {
                paintArrows(g);
            }
        }
    }

    // Draws the up/down arrows when there are lines above or below the visible area.
    private void paintArrows(Graphics gr)
    {
        // The arrows sit at left + width - 6.
        int arrow_x = left + width + PADDING - ARROW_SIZE / 2 - 4;
        // The up arrow shows only when scrolled and the down arrow only while lines remain below.
        // Each is drawn first in black, 2 px left and 1 px further out as a shadow, then in gray.
        if (scrollTop > 0)
        {
            gr.setColor(0);
            fillTriangle(gr, arrow_x - 2, top + PADDING - 1, ARROW_SIZE, ARROW_SIZE);
            gr.setColor(GRAY);
            fillTriangle(gr, arrow_x, top + PADDING, ARROW_SIZE, ARROW_SIZE);
        }
        if (scrollTop + visibleLines < lineCount)
        {
            gr.setColor(0);
            fillTriangle(gr, arrow_x - 2, top + height - PADDING + 1, ARROW_SIZE, -ARROW_SIZE);
            gr.setColor(GRAY);
            fillTriangle(gr, arrow_x, top + height - PADDING, ARROW_SIZE, -ARROW_SIZE);
        }
    }

    // Draws a triangle row by row; a negative height makes it point downwards.
    private void fillTriangle(Graphics gr, int centerX, int startY, int size, int triangleHeight)
    {
        int rows = Math.abs(triangleHeight);
        for (int row = 0; row < rows; row++)
        {
            // row / 2 * 2 rounds the row down to an even number, so widths grow in pairs: size 8
            // over 8 rows gives 1, 1, 3, 3, 5, 5, 7, 7, with the tip at startY.
            int lineWidth = size * (row / 2 * 2) / rows + 1;
            int startX = centerX - lineWidth / 2;
            int lineY = 0;
            if (triangleHeight > 0)
            {
                lineY = startY + row;
            }
            else
            {
                lineY = startY - row;
            }
            // drawLine includes both end points, so each row covers lineWidth + 1 pixels.
            gr.drawLine(startX, lineY, startX + lineWidth, lineY);
        }
    }

    /**
     * Breaks at any character, not at word boundaries, measuring each one with charWidth; if an
     * exception occurs, e.g. because s is null, it prints the trace and returns null.
     */
    public static Vector wrapText(String s, Font font, int max_width)
    {
        if (font == null)
        {
            font = Font.getDefaultFont();
        }
        try
        {
            Vector wrapped = new Vector();
            char ch;
            int text_width;
            int cur_line_width;
            int line_len;
            cur_line_width = 0;
            line_len = s.length();
            char chars[] = s.toCharArray();
            StringBuffer line = new StringBuffer();
            for (int cnt = 0; cnt < line_len; cnt++)
            {
                ch = chars[cnt];
                if (ch == NEWLINE)
                {
                    // Each '\n' ends the current line, so two in a row give an empty line.
                    cur_line_width = 0;
                    wrapped.addElement(line.toString());
                    line.setLength(0);
                }
                else
                {
                    text_width = font.charWidth(ch);
                    cur_line_width += text_width;
                    // The overflowing character starts the next line and its width becomes that
                    // line's width. With 12 px characters and 183 px, 15 fit (180) and the 16th
                    // moves down. A character wider than max_width on its own emits an empty line
                    // first.
                    if (cur_line_width > max_width)
                    {
                        cur_line_width = text_width;
                        wrapped.addElement(line.toString());
                        line.setLength(0);
                        line.append(ch);
                    }
                    else
                    {
                        line.append(ch);
                    }
                }
            }

            // A trailing '\n' adds no empty line, since the buffer is already empty then.
            if (line.length() > 0)
            {
                wrapped.addElement(line.toString());
                line.setLength(0);
            }
            return wrapped;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
