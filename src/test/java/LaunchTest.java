import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The launch job: the emulator starts the MIDlet, loading ends on the splash and a key shows the
 * menu.
 */
public class LaunchTest {

    @Test
    public void loadsToSplashAndAKeyShowsTheMenu() throws Exception {
        TicTacToeCanvas canvas = Emulator.canvas();
        canvas.keyPressed(TicTacToeCanvas.KEY_NUM0);
        assertEquals(5, Emulator.get("screen"));
    }
}
