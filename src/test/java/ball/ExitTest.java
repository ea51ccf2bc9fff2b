/*
 * Starts the MIDlet through BallTest's helpers, checks that the main menu shows on a
 * 320-pixel-high canvas, then presses UP and FIRE and checks that the loop stops, the MIDlet is no
 * longer current and every sound player slot is null.
 */
package ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a JVM of its own, since the MIDlet ends.
 */
public class ExitTest
{
    @Test
    public void startShowsMainMenuAndExitEndsTheMidlet() throws Exception
    {
        BallTest.start();
        MainCanvas canvas = BallTest.canvas;
        assertEquals(MainCanvas.MENU, canvas.screen);
        assertEquals(320, canvas.getHeight());
        // Waits 300 ms so the canvas has time to be shown before isShown is asserted.
        Thread.sleep(300);
        assertTrue(canvas.isShown());
        BallTest.press(BallTest.UP, BallTest.FIRE);
        assertFalse(canvas.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BallMIDlet);
        for (int i = 0; i < SoundManager.SOUND_COUNT; i++)
        {
            assertNull(canvas.sound.players[i]);
        }
    }
}
