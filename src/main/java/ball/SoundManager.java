/*
 * Plays sounds from resource files on a background thread, keeping one Player per slot. The
 * constructor creates a player for every entry of SOUND_IDS and then starts the loop in run. play
 * and run hand each request over through pending and currentSound while holding this object's
 * monitor; selectSound and stopSound touch currentSound without locking. Players stay loaded
 * between plays, and load replaces a slot's player in place.
 */
package ball;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager extends Thread
{
    public static boolean soundEnabled = false;

    static final int MIDI_FLAG = 0x100;
    static final int WAV_FLAG = 0x200;
    static final int WAV_MASK = 0x200;
    static final int SOUND_GAMEOVER = 0x101;
    static final int SOUND_LIGHT = 0x202;
    static final int SOUND_START = 0x103;
    static final int SOUND_LASER = 0x204;
    static final int SOUND_OPEN = 0x105;
    static final int SOUND_MENU = 0x206;
    static final int SOUND_CLEAR = 0x207;
    static final int SOUND_BOOM = 0x208;
    static final int SOUND_GAMEOVER_ALT = 0x209;
    static final int SOUND_JOY_MIDI = 0x10A;
    static final int SOUND_COUNT = 11;

    /**
     * Entry i has low byte i, so SOUND_IDS[i] gives the slot and type for SOUND_FILES[i].
     */
    static final int[] SOUND_IDS = {WAV_MASK, SOUND_GAMEOVER, SOUND_LIGHT, SOUND_START, SOUND_LASER, SOUND_OPEN, SOUND_MENU, SOUND_CLEAR, SOUND_BOOM, SOUND_GAMEOVER_ALT, SOUND_JOY_MIDI};
    static final String[] SOUND_FILES = {"gameover.wav", "2.mid", "light.wav", "start.mid", "laser.wav", "open.mid", "menu.wav", "clear.wav", "boom.wav", "gameover.wav", "LOGO/joy_sound.mid"};

    public Player player;
    public Player[] players = new Player[SOUND_COUNT];
    public boolean pending = false;
    Thread playerThread;
    private int direction;
    /**
     * -1 means nothing chosen yet; its low byte 255 is past the end of players, so stopSound's
     * lookup throws and is swallowed.
     */
    private int currentSound = -1;

    public SoundManager()
    {
        loadAll();
        startThread();
    }

    public void loadAll()
    {
        for (int i = 0; i < SOUND_COUNT; i++)
        {
            try
            {
                load(SOUND_IDS[i]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void releaseAll()
    {
        for (int i = 0; i < SOUND_COUNT; i++)
        {
            if (players[i] != null)
            {
                try
                {
                    players[i].deallocate();
                }
                catch (Exception e)
                {
                }
                // close runs outside the try, so the slot is still closed and cleared when
                // deallocate fails.
                players[i].close();
                players[i] = null;
            }
        }
    }

    public void startThread()
    {
        // The new Thread runs this object as its Runnable; the SoundManager thread itself is not
        // started.
        playerThread = new Thread(this);
        playerThread.start();
    }

    // Waits for a play request, then starts the selected player; on failure the player is reloaded and retried.
    public void run()
    {
        while (true)
        {
            synchronized (this)
            {
                try
                {
                    // pending is checked again after each wake-up, so a notify without a request
                    // goes back to waiting.
                    while (!pending)
                    {
                        wait();
                    }
                }
                catch (Exception e)
                {
                }
            }
            try
            {
                synchronized (this)
                {
                    // pending is cleared before start, so a play call made from here on is served
                    // on the next pass.
                    pending = false;
                    // A slot left null by a failed load or by releaseAll is skipped without error.
                    if (players[currentSound & 0xFF] != null)
                    {
                        players[currentSound & 0xFF].start();
                    }
                }
            }
            catch (Exception e)
            {
                // The player is reloaded and started once more; if that fails too, the request is
                // dropped and the loop waits for the next play().
                synchronized (this)
                {
                    load(currentSound);
                    try
                    {
                        players[currentSound & 0xFF].start();
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
        }
    }

    // The low byte selects the file, the 0x100/0x200 bits select the content type.
    public void load(int id)
    {
        try
        {
            if (players[id & 0xFF] != null)
            {
                players[id & 0xFF].close();
                players[id & 0xFF] = null;
            }
            InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/").append(SOUND_FILES[id & 0xFF]).toString());
            String type = null;
            // MIDI is tested first, and an id with neither bit passes a null type to createPlayer.
            if ((id & MIDI_FLAG) != 0)
            {
                type = "audio/midi";
            }
            else if ((id & WAV_FLAG) != 0)
            {
                type = "audio/x-wav";
            }
            players[id & 0xFF] = Manager.createPlayer(stream, type);
            // Realizing and prefetching here leaves start in run with only playback to begin.
            players[id & 0xFF].realize();
            players[id & 0xFF].prefetch();
            // Only SOUND_OPEN repeats without end, until stopSound stops it.
            if (id == SOUND_OPEN)
            {
                players[id & 0xFF].setLoopCount(-1);
            }
            ((VolumeControl)players[id & 0xFF].getControl("VolumeControl")).setLevel(60);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void selectSound(int id)
    {
        currentSound = id;
    }

    public synchronized void play(int id, boolean flag)
    {
        // true gives -1 and false gives 1.
        direction = flag ? -1 : 1;
        try
        {
            // Asking again for the sound that is already playing neither stops nor restarts it.
            if (currentSound == id && players[currentSound & 0xFF] != null && players[currentSound & 0xFF].getState() == Player.STARTED)
            {
                return;
            }
            // The old sound must be stopped before currentSound is overwritten, because stopSound
            // reads it.
            stopSound();
            // Setting pending and notifying while holding the monitor wakes run only after play
            // returns.
            pending = true;
            currentSound = id;
            notify();
        }
        catch (Exception e)
        {
        }
    }

    public void stopSound()
    {
        try
        {
            if (players[currentSound & 0xFF] != null)
            {
                players[currentSound & 0xFF].stop();
            }
        }
        catch (Exception e)
        {
        }
    }
}
