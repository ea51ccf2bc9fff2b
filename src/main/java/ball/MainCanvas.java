/*
 * Keys arrive in keyPressed on the event thread and collect as bits in newKeys. Once per 40 ms
 * frame, the run loop takes them under the same lock, runs update for the current screen and
 * repaints. update moves the menu focus, scrolls help or drives the board and hint, and choose
 * acts on the focused entry of either menu. paint draws only what screen selects, with the pause
 * menu over the game, which stays frozen because update skips it there.
 */
package ball;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one screen: runs the frames, turns keys into GameConstants bits and shows the main menu,
 * help, a game and its pause menu.
 */
final class MainCanvas extends Canvas implements Runnable, GameConstants
{
    /**
     * Values of screen; a game and its pause share board and hint.
     */
    static final int MENU = 0;
    static final int HELP = 1;
    static final int GAME = 2;
    static final int PAUSE = 3;
    // The key bits that the digits 0..9 also give: 2, 4, 6, 8 move and 5 is fire.
    private static final int[] DIGIT_ACTIONS = {0, 0, BIT_UP, 0, BIT_LEFT, BIT_FIRE, BIT_RIGHT, 0, BIT_DOWN, 0};
    private BallMIDlet midlet;
    SoundManager sound = new SoundManager();
    boolean running = true;
    int screen;
    int focus;
    // The screen that help goes back to.
    private int helpBack;
    /**
     * keys holds the bits for the frame being run; newKeys gathers presses for the next one.
     */
    private int keys;
    private int newKeys;
    private int menuLeft;
    private ScrollableText menuText;
    private ScrollableText pauseText;
    ScrollableText helpText;
    GameBoard board;
    HintScreen hint;

    MainCanvas(BallMIDlet m)
    {
        midlet = m;
        // Both menus draw at x = left + 121, so this centres the entries.
        menuLeft = (240 - FONT.stringWidth(ListTexts.entries[0])) / 2 - 121;
        menuText = new ScrollableText(FONT, join(ListTexts.entries), false, menuLeft, 150, 240, 150);
        pauseText = new ScrollableText(FONT, join(ListTexts.pauseItems), false, menuLeft, 40, 240, 240);
        // A HintScreen with no board is made here only for its hintTexts.
        helpText = new ScrollableText(FONT, join(new HintScreen(this, null).hintTexts), true, 20, 40, 200, 120);
        showMenu();
    }

    private static String join(String[] texts)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < texts.length; i++)
        {
            b.append(texts[i]).append(ScrollableText.NEWLINE);
        }
        return b.toString();
    }

    void showMenu()
    {
        screen = MENU;
        focus = 0;
        playSound(SoundManager.SOUND_OPEN);
    }

    void startGame(int mode)
    {
        // board.hint is set before the first frame runs board.update, which calls into hint. The
        // panel's place and size are set before loadImages, onShow and begin.
        board = new GameBoard(this, mode);
        hint = new HintScreen(this, board);
        board.hint = hint;
        hint.posX = 76;
        hint.posY = 4;
        hint.width = 156;
        hint.height = 20;
        hint.loadImages();
        hint.onShow();
        hint.begin();
        screen = GAME;
    }

    /**
     * Every sound goes through here, so the static flag silences all of them.
     */
    void playSound(int id)
    {
        if (SoundManager.soundEnabled)
        {
            sound.play(id, false);
        }
    }

    boolean isKeyPressed(int mask)
    {
        return (keys & mask) != 0;
    }

    /**
     * Synchronized with the frame loop's block, so a press lands wholly in one frame. Presses in
     * one frame OR together; e.g. '6' gives (512 << 6) | BIT_RIGHT. Codes -6 and -7 give the soft
     * keys, and other keys go through getGameAction.
     */
    protected synchronized void keyPressed(int code)
    {
        if (code >= '0' && code <= '9')
        {
            newKeys |= BIT_NUM0 << (code - '0') | DIGIT_ACTIONS[code - '0'];
        }
        else if (code == '*')
        {
            newKeys |= BIT_STAR;
        }
        else if (code == '#')
        {
            newKeys |= BIT_POUND;
        }
        else if (code == -6)
        {
            newKeys |= BIT_SOFT_LEFT;
        }
        else if (code == -7)
        {
            newKeys |= BIT_SOFT_RIGHT;
        }
        else
        {
            int action = getGameAction(code);
            newKeys |= action == UP ? BIT_UP : action == DOWN ? BIT_DOWN : action == LEFT ? BIT_LEFT : action == RIGHT ? BIT_RIGHT : action == FIRE ? BIT_FIRE : 0;
        }
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (running)
        {
            long now = System.currentTimeMillis();
            // Keys pressed during a frame count in the next one.
            synchronized (this)
            {
                // keys is replaced each frame, so a press acts for one frame only and a held key
                // does not repeat.
                keys = newKeys;
                newKeys = 0;
                update(now - last);
            }
            last = now;
            repaint();
            serviceRepaints();
            try
            {
                // The 40 ms nap comes on top of the frame's work; t passes the real time between
                // frames.
                Thread.sleep(40);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private void update(long t)
    {
        if (screen == MENU || screen == PAUSE)
        {
            if (isKeyPressed(BIT_UP | BIT_DOWN))
            {
                // Adding 4 mod 5 steps back one: from 0, up gives 4.
                focus = (focus + (isKeyPressed(BIT_UP) ? 4 : 1)) % 5;
                playSound(SoundManager.SOUND_MENU);
            }
            else if (isKeyPressed(BIT_FIRE))
            {
                choose();
            }
        }
        else if (screen == HELP)
        {
            if (isKeyPressed(BIT_UP))
            {
                helpText.scrollUp();
            }
            else if (isKeyPressed(BIT_DOWN))
            {
                helpText.scrollDown();
            }
            else if (isKeyPressed(BIT_FIRE))
            {
                // Fire goes back to the menu that opened help.
                screen = helpBack;
            }
        }
        else if (board.over)
        {
            // After game over, any key returns to the main menu.
            if (keys != 0)
            {
                showMenu();
            }
        }
        else if (isKeyPressed(BIT_SOFT_LEFT))
        {
            screen = PAUSE;
            focus = 0;
        }
        else
        {
            // Only this branch passes t to hint, so the timer stands still while paused, in help
            // or in a menu.
            board.update();
            hint.update(t);
        }
    }

    // The focused entry of the main menu (screen MENU) or of the pause menu.
    private void choose()
    {
        // Entries 2 and 3 do the same in both menus; after them, the pause menu's 4 and the main
        // menu's 0, 1 and 4 differ.
        if (focus == 2)
        {
            helpBack = screen;
            screen = HELP;
        }
        else if (focus == 3)
        {
            SoundManager.soundEnabled = !SoundManager.soundEnabled;
            if (!SoundManager.soundEnabled)
            {
                sound.stopSound();
            }
            else if (screen == MENU)
            {
                playSound(SoundManager.SOUND_OPEN);
            }
        }
        else if (screen == PAUSE)
        {
            if (focus == 0)
            {
                screen = GAME;
            }
            else if (focus == 1)
            {
                // A restart keeps the current board's mode.
                startGame(board.getMode());
            }
            else
            {
                showMenu();
            }
        }
        else if (focus == 4)
        {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
        else
        {
            // Focus 0 or 1 is the mode number.
            startGame(focus);
        }
    }

    protected void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int fh = FONT.getHeight();
        if (screen == MENU)
        {
            g.setColor(ScrollableText.HIGHLIGHT);
            // The text starts at menuLeft + 121, so the band begins 4 px left of it and, being 2 *
            // (menuLeft + 121) narrower than the screen plus 8, ends 4 px past the mirrored right
            // edge.
            g.fillRect(menuLeft + 117, 151 + (focus + 1) * fh, 240 - (menuLeft + 121) * 2 + 8, fh);
            menuText.paintMenu(g);
        }
        else if (screen == HELP)
        {
            helpText.paintText(g);
        }
        else
        {
            board.paint(g);
            hint.paint(g);
            if (screen == PAUSE)
            {
                // The clip is set again before the overlay, whatever clip the board and hint
                // painting left.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(40, 40 + 3 * fh, 160, 10 * fh);
                g.setColor(ScrollableText.HIGHLIGHT);
                // Pause items sit on every other line: focus f highlights row 4 + 2f font heights
                // below y 41.
                g.fillRect(menuLeft + 117, 41 + (4 + focus * 2) * fh, 240 - (menuLeft + 121) * 2 + 8, fh);
                pauseText.paintItems(g, ListTexts.pauseItems, 120);
            }
        }
    }
}
