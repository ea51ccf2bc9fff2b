/*
 * Drives the real MIDlet in a headless emulator: start waits for its canvas, and each test sends
 * raw key codes through keyPressed and waits long enough for a frame to take them. Before each
 * test the menu is shown, hints are skipped and sound is off, all under the canvas lock so no
 * frame sees a half reset. game builds a board with no lines, so swaps and gems have known
 * results. Some tests edit hint timing or board cells under the lock to force time-outs, level-ups
 * and clears. Progress levels carry across tests, so expected limits read the current level.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the user's start does and plays it with keys.
 */
public class BallTest
{
    /**
     * Raw codes for keyPressed; all but SOFT_LEFT go through getGameAction, so they rely on the
     * emulated device mapping them to these actions.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception
    {
        // The 240 by 320 device matches the screen size the game paints for.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "ball.BallMIDlet"});
        // Polls for up to 10 s (100 tries of 100 ms) until the MIDlet's current displayable is
        // set.
        for (int i = 0; i < 100 && canvas == null; i++)
        {
            Thread.sleep(100);
            canvas = (MainCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
    }

    static void press(int... codes) throws Exception
    {
        for (int code : codes)
        {
            canvas.keyPressed(code);
            // 200 ms spans several 40 ms frames, so the press is taken before the next key.
            Thread.sleep(200);
        }
    }

    /**
     * Reads private int fields by reflection.
     */
    static int field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Before
    public void backToMenu()
    {
        synchronized (canvas)
        {
            canvas.showMenu();
            HintScreen.hintStep = -1;
            SoundManager.soundEnabled = false;
        }
    }

    // A game in the given mode from the main menu, with the board set to a pattern without lines.
    GameBoard game(int mode) throws Exception
    {
        backToMenu();
        // From the main menu, '5' is fire on focus 0; for mode 1, DOWN first moves focus to 1.
        press(mode == 0 ? '5' : DOWN);
        if (mode == 1)
        {
            press(FIRE);
        }
        assertEquals(MainCanvas.GAME, canvas.screen);
        synchronized (canvas)
        {
            for (int x = 0; x < 8; x++)
            {
                for (int y = 0; y < 8; y++)
                {
                    // Neighbours across differ by 1 mod 5 and down by 2 mod 5, so no two adjacent
                    // cells match. Row 0 reads 1,2,3,4,5,1,2,3, and (2, 1) holds 5.
                    canvas.board.cells[x][y] = 1 + (x + 2 * y) % 5;
                }
            }
        }
        return canvas.board;
    }

    @Test
    public void menuFocusMovesWrapsAndTakesDigits() throws Exception
    {
        assertEquals(MainCanvas.MENU, canvas.screen);
        // DOWN moves focus to 1 and '8' to 2; then '2' gives 1, UP gives 0, and UP wraps to 4.
        press(DOWN, '8');
        assertEquals(2, canvas.focus);
        press('2', UP, UP);
        assertEquals(4, canvas.focus);
    }

    @Test
    public void helpScrollsWithinItsLinesAndGoesBack() throws Exception
    {
        // Focus 2 opens help; UP at the top leaves scrollTop at 0.
        press(DOWN, DOWN, FIRE, UP);
        assertEquals(MainCanvas.HELP, canvas.screen);
        assertEquals(0, field(canvas.helpText, "scrollTop"));
        for (int i = 0; i < 12; i++)
        {
            canvas.helpText.scrollDown();
        }
        press(DOWN);
        // However far it scrolls, scrollTop must stop at lineCount minus visibleLines.
        int last = field(canvas.helpText, "lineCount") - field(canvas.helpText, "visibleLines");
        assertTrue(last > 0);
        assertEquals(last, field(canvas.helpText, "scrollTop"));
        press(FIRE);
        assertEquals(MainCanvas.MENU, canvas.screen);
    }

    @Test
    public void soundLoadsElevenSlotsAndMenuMusicLoopsUntilOff() throws Exception
    {
        SoundManager sound = canvas.sound;
        for (int i = 0; i < SoundManager.SOUND_COUNT; i++)
        {
            // Each id's low byte must equal its slot, as players is indexed by it.
            assertEquals(i, SoundManager.SOUND_IDS[i] & 0xFF);
            assertNotNull(SoundManager.SOUND_FILES[i], sound.players[i]);
        }
        // Focus 3 toggles sound on; on the main menu this also plays SOUND_OPEN.
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue(SoundManager.soundEnabled);
        Thread.sleep(500);
        assertEquals(Player.STARTED, sound.players[5].getState());
        // Asking again for the sound that plays does not restart it.
        sound.play(SoundManager.SOUND_OPEN, false);
        assertFalse(sound.pending);
        press(FIRE);
        assertFalse(SoundManager.soundEnabled);
        assertTrue(sound.players[5].getState() != Player.STARTED);
    }

    @Test
    public void startThatKeepsFailingIsReloadedOnceThenWaitsForPlay() throws Exception
    {
        final int[] loads = new int[1];
        // Each load installs a player whose start always fails with MediaException.
        SoundManager sound = new SoundManager()
        {
            public void load(int i)
            {
                loads[0]++;
                players[i & 0xFF] = (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler()
                {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable
                    {
                        if (m.getName().equals("start"))
                        {
                            throw new MediaException("busy");
                        }
                        return null;
                    }
                });
            }
        };
        sound.play(SoundManager.SOUND_LIGHT, false);
        Thread.sleep(300);
        // Expects one load per slot when built plus one reload after the failed start, with
        // pending cleared so nothing retries until the next play.
        assertEquals(SoundManager.SOUND_COUNT + 1, loads[0]);
        assertFalse(sound.pending);
        sound.play(SoundManager.SOUND_LASER, false);
        Thread.sleep(300);
        assertEquals(SoundManager.SOUND_COUNT + 2, loads[0]);
    }

    @Test
    public void modeZeroShowsHintsThenHalfBarThatDrainsToGameOver() throws Exception
    {
        // hintStep 0 makes the game open on the hint pages.
        HintScreen.hintStep = 0;
        press(FIRE);
        GameBoard board = canvas.board;
        HintScreen hint = canvas.hint;
        Thread.sleep(300);
        // The hint pages hold the timer: the bar has not been read yet.
        assertEquals(0, hint.lastTime);
        // '1' and RIGHT each turn a page; '3' closes the last one.
        press('1', RIGHT);
        assertEquals(2, HintScreen.hintStep);
        press('3');
        assertEquals(-1, HintScreen.hintStep);
        // The board took no keys while the pages showed.
        assertEquals(0, board.cursorX);
        // Mode 0 allows 180 s minus 10 s per level, and the bar starts about half full.
        assertEquals(180000 - Progress.getInstance().getLevel(0) * 10000, hint.getTimeLimit());
        assertTrue(board.timePercent >= 49 && board.timePercent <= 50);
        synchronized (canvas)
        {
            // Three seconds left: the jump rule is passed by lastTime 0.
            hint.elapsed += hint.lastTime - (hint.getTimeLimit() - 3000);
            hint.lastTime = 0;
        }
        Thread.sleep(200);
        assertTrue(board.timePercent > 0 && !board.over);
        // Waits up to 5 s for the remaining 3 s to run out.
        for (int i = 0; i < 50 && !board.over; i++)
        {
            Thread.sleep(100);
        }
        assertTrue(board.over);
        press('1');
        assertEquals(MainCanvas.MENU, canvas.screen);
    }

    @Test
    public void modeOneShowsPowerBarThatNeverTimesOut() throws Exception
    {
        GameBoard board = game(1);
        assertEquals(1, board.getMode());
        // Mode 1's limit is 60 plus 20 per level, and its bar does not grow with time.
        assertEquals(60 + Progress.getInstance().getLevel(1) * 20, canvas.hint.getTimeLimit());
        Thread.sleep(300);
        assertEquals(0, board.timePercent);
        assertFalse(board.over);
    }

    @Test
    public void barJumpOfOverASecondAdvancesOnly100Ms()
    {
        GameBoard board = new GameBoard(canvas, 0);
        HintScreen hint = new HintScreen(canvas, board);
        hint.width = 156;
        hint.reset(false);
        // From 5000 a jump to 8000 exceeds 1 s, so lastTime moves only to 5100; 6000 is then 900
        // ms ahead and is taken as is.
        hint.updateBar(5000);
        hint.updateBar(8000);
        assertEquals(5100, hint.lastTime);
        hint.updateBar(6000);
        assertEquals(6000, hint.lastTime);
    }

    @Test
    public void swapMovesCursorUndoesNoLineAndClearsALineForTheBar() throws Exception
    {
        for (int mode = 0; mode < 2; mode++)
        {
            GameBoard board = game(mode);
            long before = canvas.hint.elapsed;
            // The cursor goes to (1, 0), fire picks it, and '6' tries a swap with (2, 0); 2 and 3
            // make no line, so the swap is undone and the bar is unchanged.
            press(RIGHT, FIRE, '6');
            assertFalse(board.picked);
            assertEquals(1, board.cursorX);
            assertEquals(2, board.cells[1][0]);
            assertEquals(before, canvas.hint.elapsed);
            synchronized (canvas)
            {
                board.cells[0][0] = 5;
                board.cells[1][0] = 5;
            }
            // (2, 1) holds a 5: swapped up it ends the row 5, 5, 5, which clears.
            press(RIGHT, '8', FIRE, UP);
            // Mode 0 must gain at least 5 s, mode 1 at least the three pollutants cleared.
            assertTrue(canvas.hint.elapsed - before >= (mode == 0 ? 5000 : 3));
            assertEquals(3, board.cells[2][1]);
            assertTrue(mode == 0 || board.timePercent > 0);
        }
    }

    @Test
    public void fullBarRaisesLevelAndNextLimitFollows() throws Exception
    {
        for (int mode = 0; mode < 2; mode++)
        {
            int level = Progress.getInstance().getLevel(mode);
            game(mode);
            synchronized (canvas)
            {
                // Pushes the bar past full: mode 0 past its time used, mode 1 by 1000 cleared.
                canvas.hint.elapsed += mode == 0 ? canvas.hint.lastTime + 1000 : 1000;
            }
            Thread.sleep(300);
            assertEquals(level + 1, Progress.getInstance().getLevel(mode));
            assertEquals(mode == 0 ? 180000 - (level + 1) * 10000 : 60 + (level + 1) * 20, canvas.hint.getTimeLimit());
        }
    }

    /**
     * Swaps the marked cell with its right or lower neighbour, checks for a line, and swaps back;
     * false when the neighbour is off the board.
     */
    static boolean swapMakesLine(GameBoard board, int dx, int dy)
    {
        int x = board.markX;
        int y = board.markY;
        if (x + dx > 7 || y + dy > 7)
        {
            return false;
        }
        int k = board.cells[x][y];
        board.cells[x][y] = board.cells[x + dx][y + dy];
        board.cells[x + dx][y + dy] = k;
        boolean line = board.findLines(false) > 0;
        // The neighbour gets back cells[x][y], which holds the neighbour's own value since the
        // swap, and then the marked cell gets k.
        board.cells[x + dx][y + dy] = board.cells[x][y];
        board.cells[x][y] = k;
        return line;
    }

    @Test
    public void blueGemMarksAPollutantWhoseSwapMakesALine() throws Exception
    {
        GameBoard board = game(0);
        // With (0, 0) and (1, 0) set to 5, at least the swap of (2, 0) with (2, 1) makes a line,
        // so the blue scan must find one.
        board.cells[0][0] = 5;
        board.cells[1][0] = 5;
        press('*');
        assertEquals(2, board.gems[0]);
        synchronized (canvas)
        {
            assertTrue(swapMakesLine(board, 1, 0) || swapMakesLine(board, 0, 1));
        }
    }

    @Test
    public void redAndCyanGemsClearForTheBarUntilTheirCountIsZero() throws Exception
    {
        GameBoard board = game(0);
        long before = canvas.hint.elapsed;
        // '0' spends a red gem and '#' a cyan one; together they add at least 6 s.
        press('0', '#');
        assertEquals(2, board.gems[1]);
        assertEquals(2, board.gems[2]);
        assertTrue(canvas.hint.elapsed - before >= 6000);
        // With no red gems left, '0' must change neither the bar nor the board.
        board.gems[1] = 0;
        int[] column = (int[])board.cells[3].clone();
        before = canvas.hint.elapsed;
        press('0');
        assertEquals(0, board.gems[1]);
        assertEquals(before, canvas.hint.elapsed);
        assertEquals(column[7], board.cells[3][7]);
    }

    @Test
    public void pauseMenuStopsTimerAndEachItemWorks() throws Exception
    {
        GameBoard board = game(0);
        press(SOFT_LEFT);
        assertEquals(MainCanvas.PAUSE, canvas.screen);
        int used = canvas.hint.lastTime;
        // In the pause menu, focus 2 opens help; the next fire returns to pause, DOWN moves focus
        // to 3 and fire turns sound on.
        press(DOWN, DOWN, FIRE);
        assertEquals(MainCanvas.HELP, canvas.screen);
        press(FIRE, DOWN, FIRE);
        assertEquals(MainCanvas.PAUSE, canvas.screen);
        assertTrue(SoundManager.soundEnabled);
        // Fire turns sound off, and UP three times brings focus back to 0.
        press(FIRE, UP, UP, UP);
        assertFalse(SoundManager.soundEnabled);
        // lastTime must not move while the pause menu and help show.
        assertEquals(used, canvas.hint.lastTime);
        press(FIRE);
        assertEquals(MainCanvas.GAME, canvas.screen);
        // Focus 1 restarts, so a new board replaces the old one.
        press(SOFT_LEFT, DOWN, FIRE);
        assertEquals(MainCanvas.GAME, canvas.screen);
        assertNotSame(board, canvas.board);
        // UP from 0 wraps to 4, the way back to the main menu.
        press(SOFT_LEFT, UP, FIRE);
        assertEquals(MainCanvas.MENU, canvas.screen);
    }

    @Test
    public void barCapShowsBarSequenceOverFourteenPaints()
    {
        GameBoard board = new GameBoard(canvas, 0);
        HintScreen hint = new HintScreen(canvas, board);
        hint.posX = 76;
        hint.width = 156;
        hint.height = 20;
        hint.loadImages();
        hint.begin();
        Image image = Image.createImage(240, 320);
        int[] caps = {0xFF80FF80, 0xFFC0FFC0, 0xFFFFFFFF};
        // For each of 14 paints, the colour read at (77, 7) must be caps[sequence[i] - 3].
        int[] sequence = {3, 4, 4, 5, 5, 4, 4, 3, 3, 5, 5, 4, 4, 3};
        int[] pixel = new int[1];
        for (int i = 0; i < 14; i++)
        {
            hint.paint(image.getGraphics());
            image.getRGB(pixel, 0, 1, 77, 7, 1, 1);
            assertEquals(caps[sequence[i] - 3], pixel[0]);
        }
    }

    @Test
    public void intersectsCountsTouchingEdges()
    {
        // Rectangles touching at a corner or one inside another count; a gap of one pixel to the
        // right, or a rectangle ending at y -1, does not.
        assertTrue(ScrollableText.intersects(0, 0, 10, 10, 10, 10, 5, 5));
        assertTrue(ScrollableText.intersects(0, 0, 10, 10, 2, 2, 2, 2));
        assertFalse(ScrollableText.intersects(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(ScrollableText.intersects(0, 0, 10, 10, 0, -6, 5, 5));
    }

    @Test
    public void wrapTextBreaksAtWidthAndNewlines()
    {
        // Two characters fit per line: "aa", the empty line between the newlines, then "aaa"
        // splits into "aa" and "a".
        Vector lines = ScrollableText.wrapText("aa\n\naaa", GameConstants.FONT, GameConstants.FONT.charWidth('a') * 2);
        assertEquals(4, lines.size());
        assertEquals("", lines.elementAt(1));
        assertEquals("aa", lines.elementAt(2));
        assertEquals("a", lines.elementAt(3));
        // A null font with room to spare gives one line, and null text gives null.
        assertEquals(1, ScrollableText.wrapText("ab", null, 1000).size());
        assertNull(ScrollableText.wrapText(null, null, 1000));
    }
}
