/*
 * Runs the in-game time bar and a three-page help overlay that is shown before any timing starts.
 * While the static hintStep is 0 to 2, update only pages through the help and paint draws it over
 * the bar. Once hintStep is -1, update feeds a value derived from the clock to updateBar, which
 * turns it into a bar width and GameBoard.timePercent. The game mode picks the rules: in mode 0
 * the bar drains with time and addTime refills it, while in mode 1 addTime fills it. loadImages
 * must run before paint, and begin or reset before update, because updateBar divides by the time
 * limit.
 */
package ball;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HintScreen extends Panel implements GameConstants
{
    private MainCanvas owner;
    private GameBoard gameState;
    /**
     * Offset subtracted from the clock: in mode 0 it starts at minus the starting credit and drops
     * with each addTime, and in mode 1 it is the total added by addTime.
     */
    public long elapsed;
    private long timer;
    private int timeLimit;
    private int remaining;
    /**
     * Last value updateBar accepted in mode 0, used to limit how far one update may move it; 0
     * means there is none yet.
     */
    int lastTime;
    /**
     * Set by reset(true) so that the next updateBar skips the time-out check once.
     */
    private boolean barDirty;
    private int barWidth;
    private int lastBarWidth;
    private Image textImage;
    private Image[] frames;
    int animFrame;
    String[] hintTexts;
    private final byte STATE_IDLE = 0;
    private final byte STATE_RUNNING = 1;
    /**
     * Shared by all instances: 0 to 2 is the help page shown, and -1 means the help is done.
     */
    static byte hintStep = 0;
    private static final int[] ICON_SEQUENCE = {0, 1, 1, 2, 2, 1, 1, 0};
    private static final int[] BAR_SEQUENCE = {3, 4, 4, 5, 5, 4, 4, 3, 3, 5, 5, 4, 4, 3};

    HintScreen(MainCanvas canvas, GameBoard board)
    {
        hintTexts = new String[]{"用方向键或数字键“2、4、6、8”来移动光标。按确定键或“5”键选定一个污染物，然后使用方向键来和临近的污染物交换位置。", "“*、0、#”键可使用屏幕下方的三种道具，其中蓝宝石可提示能够移动的污染物，红宝石为随机清除污染物，青色宝石为随即清除某种类型的污染物。", "左软键可暂停游戏并调出菜单。"};
        owner = canvas;
        gameState = board;
    }

    void reset(boolean flag)
    {
        setState(STATE_RUNNING);
        lastTime = 0;
        timer = 0L;
        if (gameState.getMode() == 0)
        {
            // Mode 0: the limit is in milliseconds and the bar starts half full.
            Progress progress = Progress.getInstance();
            // Level 3 gives 150000 ms, so the start value is 75000, and elapsed is set so that
            // timer - elapsed equals it.
            timeLimit = 180000 - progress.getLevel(0) * 10000;
            remaining = getTimeLimit() / 2;
            elapsed = timer - remaining;
        }
        else if (gameState.getMode() == 1)
        {
            Progress progress = Progress.getInstance();
            // Mode 1 counts in the units addTime adds, not milliseconds: level 2 gives 100, and
            // the bar starts empty because elapsed is 0.
            timeLimit = 60 + progress.getLevel(1) * 20;
            remaining = timeLimit;
            elapsed = 0;
        }
        if (flag)
        {
            barDirty = true;
            owner.playSound(SoundManager.SOUND_START);
        }
    }

    void addTime(int cleared)
    {
        if (gameState.getMode() == 0)
        {
            // Mode 0 lowers timer - elapsed, which widens the bar: clearing 3 takes 5000 ms off.
            elapsed += (cleared + 2) * 1000;
        }
        else if (gameState.getMode() == 1)
        {
            elapsed += cleared;
        }
    }

    void updateBar(int value)
    {
        if (gameState.getMode() == 0)
        {
            // A rise of more than 1000 over the last value, such as after a long gap between
            // updates, is cut to 100. Timer and elapsed stay unchanged, so later updates keep
            // catching up 100 at a time, while drops from addTime pass unchanged.
            if (lastTime > 0 && value - lastTime > 1000)
            {
                value = lastTime + 100;
            }
            lastTime = value;
        }
        remaining = value;
        // The width is the unused share of the limit: with limit 160000, value 120000 and width
        // 200, the bar is 50 px wide. A value above the limit gives a negative width.
        barWidth = (getTimeLimit() - remaining) * width / getTimeLimit();
        if (barWidth != lastBarWidth || barDirty)
        {
            lastBarWidth = barWidth;
        }
        // Clamped to 0..100 so that a negative or oversized width still fits the byte.
        gameState.timePercent = (byte)Math.min(Math.max(barWidth * 100 / width, 0), 100);
        // Only mode 0 times out here, and not on the first update after reset(true).
        if (!barDirty && gameState.timePercent <= 0 && gameState.getMode() == 0)
        {
            gameState.timeOut();
        }
        barDirty = false;
    }

    public void loadImages()
    {
        frames = null;
        textImage = null;
        textImage = ImageLoader.load("text.png");
        if (gameState.getMode() == 0)
        {
            frames = new Image[6];
            // Slots 0 to 2 and 3 to 5 each take files numbered 1 to 3; other modes leave frames
            // null, and paint then skips the bar.
            for (int i = 0; i < 3; i++)
            {
                frames[i] = ImageLoader.load(new StringBuffer().append("time").append(i + 1).append(".png").toString());
            }
            for (int i = 3; i < 6; i++)
            {
                frames[i] = ImageLoader.load(new StringBuffer().append("green").append(i - 2).append(".png").toString());
            }
        }
        else if (gameState.getMode() == 1)
        {
            frames = new Image[6];
            for (int i = 0; i < 3; i++)
            {
                frames[i] = ImageLoader.load(new StringBuffer().append("power").append(i + 1).append(".png").toString());
            }
            for (int i = 3; i < 6; i++)
            {
                frames[i] = ImageLoader.load(new StringBuffer().append("blue").append(i - 2).append(".png").toString());
            }
        }
    }

    public void onShow()
    {
    }

    public void begin()
    {
        setState(STATE_IDLE);
        barWidth = 0;
        // reset switches the state straight to running, so the bar stays empty until the first
        // updateBar.
        reset(true);
    }

    public void paint(Graphics g)
    {
        if (gameState.getMode() == 0 || gameState.getMode() == 1)
        {
            // Inside the panel clip, an image from slots 3 to 5 is drawn 4 px left of the bar's
            // end as a marker.
            g.setClip(posX, posY, width, height);
            // BAR_SEQUENCE is read modulo its length, 14, like ICON_SEQUENCE below. animFrame
            // grows once per paint, so the animation speed follows the paint rate.
            g.drawImage(frames[BAR_SEQUENCE[animFrame % 14]], posX + barWidth - 4, posY + 6, 0);
            // Narrowing the clip to barWidth shows only the left part of the fill image.
            g.setClip(posX, posY, barWidth, height);
            g.drawImage(frames[ICON_SEQUENCE[animFrame % 8]], posX, posY, 0);
            g.setClip(0, 0, 240, 320);
            g.drawImage(textImage, 30, posY + 7, 0);
            g.setClip(posX, posY, width, height);
            animFrame++;
        }
        if (hintStep >= 0)
        {
            paintHint(g);
        }
    }

    public void paintHint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        int x = 30;
        int y = 40;
        g.setColor(0xFFFFFF);
        // A 2 px white frame surrounds a black 180x240 box at (30, 40), and the white text wraps
        // to the box width.
        g.fillRect(x - 2, y - 2, 240 - x * 2 + 4, 320 - y * 2 + 4);
        g.setColor(0);
        g.fillRect(x, y, 240 - x * 2, 320 - y * 2);
        g.setColor(0xFFFFFF);
        switch (hintStep)
        {
            case 0:
                TextPainter.drawWrapped(g, hintTexts[hintStep], x, y, 240 - x * 2, GameConstants.FONT.getHeight(), 0, true);
                return;
            case 1:
                TextPainter.drawWrapped(g, hintTexts[hintStep], x, y, 240 - x * 2, GameConstants.FONT.getHeight(), 0, true);
                return;
            case 2:
                TextPainter.drawWrapped(g, hintTexts[hintStep], x, y, 240 - x * 2, GameConstants.FONT.getHeight(), 0, true);
                return;
        }
    }

    public void advanceHint()
    {
        // After page 2, hintStep becomes -1 and update starts advancing the timer.
        if (owner.isKeyPressed(2097150))
        {
            if (hintStep == 0)
            {
                hintStep = 1;
            }
            else if (hintStep == 1)
            {
                hintStep = 2;
            }
            else if (hintStep == 2)
            {
                hintStep = -1;
            }
        }
    }

    public void update(long t)
    {
        // No game time passes while a help page is open.
        if (hintStep >= 0)
        {
            advanceHint();
            return;
        }
        timer += t;
        totalTime += t;
        if (getState() == STATE_RUNNING)
        {
            if (gameState.getMode() == 0)
            {
                // Mode 0 passes the clock minus elapsed, which rises as time passes; mode 1 passes
                // the limit minus elapsed, which ignores the clock.
                updateBar((int)(timer - elapsed));
            }
            else if (gameState.getMode() == 1)
            {
                updateBar((int)(timeLimit - elapsed));
            }
        }
    }

    public int getTimeLimit()
    {
        return timeLimit;
    }
}
