/*
 * Quits any running MIDlet so that canvas() starts it anew and waits for the splash. It then
 * checks that a key press there opens the menu, screen 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The launch job: the emulator starts the MIDlet, loading ends on the splash and a key shows the
 * menu.
 */
public class LaunchTest {

    @Test
    public void loadsToSplashAndAKeyShowsTheMenu() throws Exception {
        // Ends a MIDlet that an earlier test left running, so that this test sees a new start.
        if (MIDletBridge.getCurrentMIDlet() instanceof Main) {
            ((Main) MIDletBridge.getCurrentMIDlet()).quit();
        }
        TicTacToeCanvas canvas = Emulator.canvas();
        canvas.keyPressed(TicTacToeCanvas.KEY_NUM0);
        assertEquals(5, Emulator.get("screen"));
    }
}
