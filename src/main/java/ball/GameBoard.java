/*
 * Holds the board as cells[x][y], with y growing down the screen, and turns each frame's keys into
 * cursor moves, picks and swaps. A swap or a gem empties cells. settle then feeds the count to the
 * hint bar, drops and refills the columns, and repeats while new lines form. update needs hint set
 * first, since a full bar calls hint.reset and settle calls hint.addTime; the constructor itself
 * never touches hint. paint draws the balls, the cursor, the blue mark, the gem counts and the
 * game-over box.
 */
package ball;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The 8x8 board of pollutants of five kinds (1..5, 0 for an emptied cell) below the bar, its
 * cursor and the three gems.
 */
final class GameBoard implements GameConstants
{
    static final int SIZE = 8;
    /**
     * Cell (x, y) starts at LEFT + x * CELL across and TOP + y * CELL down, so the board covers
     * 224 by 224 px from (8, 32).
     */
    static final int CELL = 28;
    static final int LEFT = 8;
    static final int TOP = 32;
    /**
     * Indexed by cell value; index 0, an emptied cell, paints black, the colour MainCanvas fills
     * the background with.
     */
    private static final int[] COLORS = {0, 0xE04040, 0x40C040, 0x4060F0, 0xE0E040, 0xC050E0};
    // Blue on *, red on 0, cyan on #.
    private static final int[] GEM_COLORS = {0x3060FF, 0xFF3030, 0x30E0E0};
    private static final int[] GEM_KEYS = {BIT_STAR, BIT_NUM0, BIT_POUND};
    private MainCanvas owner;
    HintScreen hint;
    private int mode;
    /**
     * Bar fill in percent; at 100 or more, update raises the mode's level and resets the hint.
     */
    byte timePercent;
    boolean over;
    /**
     * Indexed [column][row]. The kinds are 1..5, and a 0 lasts only from a clear to the refill
     * that follows it.
     */
    int[][] cells = new int[SIZE][SIZE];
    int cursorX;
    int cursorY;
    /**
     * After fire, the next arrow swaps the cursor cell with its neighbour instead of moving, and
     * the cursor stays where it was.
     */
    boolean picked;
    // The pollutant that the blue gem marks; -1 when none is marked.
    int markX = -1;
    int markY;
    /**
     * Uses left of the blue, red and cyan gems, in the order of GEM_KEYS.
     */
    int[] gems = {3, 3, 3};
    private Random random = new Random();

    GameBoard(MainCanvas canvas, int m)
    {
        owner = canvas;
        mode = m;
        // The first fill clears its own lines without counting them.
        do
        {
            refill();
        }
        while (findLines(true) > 0);
    }

    int getMode()
    {
        return mode;
    }

    void timeOut()
    {
        over = true;
        owner.playSound(SoundManager.SOUND_GAMEOVER);
    }

    void update()
    {
        // Checked before the hint test, so a full bar levels up even while a hint page shows.
        if (timePercent >= 100)
        {
            Progress.getInstance().levelUp(mode);
            hint.reset(true);
        }
        // While a hint page shows (hintStep 0 or more), the board ignores arrows, fire and gems.
        if (HintScreen.hintStep >= 0)
        {
            return;
        }
        // Left and right win over up and down, so at most one of dx and dy is nonzero, and dx + dy
        // != 0 means a move.
        int dx = owner.isKeyPressed(BIT_LEFT) ? -1 : owner.isKeyPressed(BIT_RIGHT) ? 1 : 0;
        int dy = dx != 0 ? 0 : owner.isKeyPressed(BIT_UP) ? -1 : owner.isKeyPressed(BIT_DOWN) ? 1 : 0;
        int x = cursorX + dx;
        int y = cursorY + dy;
        if (dx + dy != 0 && x >= 0 && x < SIZE && y >= 0 && y < SIZE)
        {
            markX = -1;
            // Any move clears the blue mark; without a pick only the cursor moves.
            if (!picked)
            {
                cursorX = x;
                cursorY = y;
            }
            else
            {
                // A swap that makes no line is undone.
                picked = false;
                swap(cursorX, cursorY, x, y);
                int n = findLines(true);
                if (n == 0)
                {
                    swap(cursorX, cursorY, x, y);
                }
                else
                {
                    owner.playSound(SoundManager.SOUND_CLEAR);
                    // settle adds the cleared count to the bar and handles the chain clears that
                    // follow.
                    settle(n);
                }
            }
        }
        else if (owner.isKeyPressed(BIT_FIRE))
        {
            // Fire counts only in a frame where no arrow moved the cursor.
            picked = !picked;
        }
        // Each gem key pressed this frame spends one gem; with a count of 0 the key is ignored.
        for (int i = 0; i < 3; i++)
        {
            if (owner.isKeyPressed(GEM_KEYS[i]) && gems[i] > 0)
            {
                gems[i]--;
                useGem(i);
            }
        }
    }

    private void useGem(int gem)
    {
        markX = -1;
        if (gem == 0)
        {
            // Blue: marks the first pollutant whose swap with its right or lower neighbour makes a line.
            owner.playSound(SoundManager.SOUND_LIGHT);
            // Each i tests one swap: i / 2 is the cell in row order, and i % 2 picks right (0) or
            // down (1); e.g. i = 3 swaps (1, 0) with (1, 1). Swaps off the board are skipped and
            // every trial is undone, so the board never changes, and the scan stops at the first
            // hit.
            for (int i = 0; i < SIZE * SIZE * 2 && markX < 0; i++)
            {
                int x = i / 2 % SIZE;
                int y = i / 2 / SIZE;
                int x2 = x + 1 - i % 2;
                int y2 = y + i % 2;
                if (x2 < SIZE && y2 < SIZE)
                {
                    swap(x, y, x2, y2);
                    if (findLines(false) > 0)
                    {
                        markX = x;
                        markY = y;
                    }
                    swap(x, y, x2, y2);
                }
            }
            return;
        }
        // Red clears five cells picked at random, cyan every pollutant of a kind picked at random.
        int n = 0;
        // Only cyan uses kind. Red's five random picks may repeat a cell, and an emptied cell is
        // not counted again, so n can be under 5; cyan with no cell of kind gives 0, and settle
        // then does nothing.
        int kind = 1 + random.nextInt(5);
        for (int i = 0; i < (gem == 1 ? 5 : SIZE * SIZE); i++)
        {
            int x = gem == 1 ? random.nextInt(SIZE) : i % SIZE;
            int y = gem == 1 ? random.nextInt(SIZE) : i / SIZE;
            if (cells[x][y] != 0 && (gem == 1 || cells[x][y] == kind))
            {
                cells[x][y] = 0;
                n++;
            }
        }
        owner.playSound(gem == 1 ? SoundManager.SOUND_BOOM : SoundManager.SOUND_LASER);
        settle(n);
    }

    private void swap(int x1, int y1, int x2, int y2)
    {
        int k = cells[x1][y1];
        cells[x1][y1] = cells[x2][y2];
        cells[x2][y2] = k;
    }

    // Counts the pollutants in lines of three or more of one kind and, with remove, empties them.
    int findLines(boolean remove)
    {
        // hit keeps a cell counted once where lines overlap or cross: a row of four is marked from
        // x and from x + 1 but counts 4.
        boolean[][] hit = new boolean[SIZE][SIZE];
        int n = 0;
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                int k = cells[x][y];
                if (x < SIZE - 2 && k == cells[x + 1][y] && k == cells[x + 2][y])
                {
                    hit[x][y] = hit[x + 1][y] = hit[x + 2][y] = true;
                }
                if (y < SIZE - 2 && k == cells[x][y + 1] && k == cells[x][y + 2])
                {
                    hit[x][y] = hit[x][y + 1] = hit[x][y + 2] = true;
                }
            }
        }
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                if (hit[x][y])
                {
                    n++;
                    if (remove)
                    {
                        cells[x][y] = 0;
                    }
                }
            }
        }
        return n;
    }

    // The pollutants above each emptied cell fall and new ones come in from the top.
    private void refill()
    {
        // Per column, nonzero cells are copied down into the lowest rows, working from y = 7 up,
        // and the rows left above get new random kinds; e.g. with only y = 7 empty, rows 0..6
        // shift down one and row 0 is new.
        for (int x = 0; x < SIZE; x++)
        {
            int to = SIZE - 1;
            for (int y = SIZE - 1; y >= 0; y--)
            {
                if (cells[x][y] != 0)
                {
                    cells[x][to--] = cells[x][y];
                }
            }
            while (to >= 0)
            {
                cells[x][to--] = 1 + random.nextInt(5);
            }
        }
    }

    // Counts n cleared pollutants for the bar, refills, and clears the lines that makes in turn.
    private void settle(int n)
    {
        // Each round adds its count to the bar before refilling, so chain clears add to it too;
        // the loop ends when a refill makes no line.
        while (n > 0)
        {
            hint.addTime(n);
            refill();
            n = findLines(true);
            if (n > 0)
            {
                owner.playSound(SoundManager.SOUND_CLEAR);
            }
        }
    }

    void paint(Graphics g)
    {
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                g.setColor(COLORS[cells[x][y]]);
                // Each ball is a circle inset 3 px inside its cell.
                g.fillArc(LEFT + x * CELL + 3, TOP + y * CELL + 3, CELL - 6, CELL - 6, 0, 360);
            }
        }
        // A picked cell gets an orange double frame, and an unpicked cursor a single white one.
        g.setColor(picked ? 0xFF8000 : 0xFFFFFF);
        g.drawRect(LEFT + cursorX * CELL, TOP + cursorY * CELL, CELL - 1, CELL - 1);
        if (picked)
        {
            g.drawRect(LEFT + cursorX * CELL + 1, TOP + cursorY * CELL + 1, CELL - 3, CELL - 3);
        }
        if (markX >= 0)
        {
            g.setColor(GEM_COLORS[0]);
            g.drawArc(LEFT + markX * CELL + 1, TOP + markY * CELL + 1, CELL - 3, CELL - 3, 0, 360);
        }
        for (int i = 0; i < 3; i++)
        {
            // The gem icons sit 70 px apart; each diamond is two triangles, labelled with its key
            // and its count.
            int x = 30 + i * 70;
            g.setColor(GEM_COLORS[i]);
            g.fillTriangle(x, 290, x + 8, 280, x + 16, 290);
            g.fillTriangle(x, 290, x + 16, 290, x + 8, 302);
            TextDrawer.drawString(FONT, g, new StringBuffer().append("*0#".charAt(i)).append(' ').append(gems[i]).toString(), x + 22, 282, Graphics.TOP | Graphics.LEFT);
        }
        if (over)
        {
            g.setColor(0);
            g.fillRect(60, 140, 120, 40);
            g.setColor(0xFFFFFF);
            TextDrawer.drawString(FONT, g, "游戏结束", 120, 150, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
