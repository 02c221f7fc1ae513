/*
 * Opens the menu with a chosen highlight through Emulator.menu, then presses keys or taps and
 * reads menuIndex and screen. The exit tests end the MIDlet, which makes the next canvas() call
 * start it again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu, the help screen and the exit job.
 */
public class MenuTest {

    /**
     * Screens opened by the first three menu items: game, options, help
     */
    private static final int[] ITEM_SCREENS = {1, 2, 3};

    @Test
    public void highlightWrapsAndFireOpensItsItem() throws Exception {
        TicTacToeCanvas canvas = Emulator.menu(0);
        int down = canvas.getKeyCode(TicTacToeCanvas.DOWN);
        int up = canvas.getKeyCode(TicTacToeCanvas.UP);
        canvas.keyPressed(down);
        assertEquals(1, Emulator.get("menuIndex"));
        canvas.keyPressed(up);
        canvas.keyPressed(up);
        // Up twice from 1 passes 0 and wraps to 3, the last of four items; down from 3 then wraps
        // to 0.
        assertEquals(3, Emulator.get("menuIndex"));
        canvas.keyPressed(down);
        assertEquals(0, Emulator.get("menuIndex"));
        for (int item = 0; item < ITEM_SCREENS.length; item++) {
            // menu(item) is called on each pass because fire leaves the menu. Item 3, exit, is
            // left out since it ends the MIDlet.
            Emulator.menu(item).keyPressed(canvas.getKeyCode(TicTacToeCanvas.FIRE));
            assertEquals(ITEM_SCREENS[item], Emulator.get("screen"));
        }
    }

    @Test
    public void aTapOnAnItemsBandOpensIt() throws Exception {
        // The bands lie at x 64..180 and from y 73 down, about 40 px each.
        int[] bandY = {90, 130, 170};
        for (int item = 0; item < ITEM_SCREENS.length; item++) {
            // Starting with the highlight on 3 means menuIndex can equal item only if the tap
            // moved it.
            Emulator.menu(3);
            Emulator.tap(120, bandY[item]);
            assertEquals(item, Emulator.get("menuIndex"));
            assertEquals(ITEM_SCREENS[item], Emulator.get("screen"));
        }
    }

    @Test
    public void helpOpensFromTheMenuAndAnyKeyReturns() throws Exception {
        TicTacToeCanvas canvas = Emulator.menu(2);
        // Key 5 opens the highlighted item as fire does, and help returns to the menu on key 0.
        canvas.keyPressed(TicTacToeCanvas.KEY_NUM5);
        assertEquals(3, Emulator.get("screen"));
        canvas.keyPressed(TicTacToeCanvas.KEY_NUM0);
        assertEquals(5, Emulator.get("screen"));
    }

    @Test
    public void fireOnExitEndsTheMidlet() throws Exception {
        TicTacToeCanvas canvas = Emulator.menu(3);
        canvas.keyPressed(canvas.getKeyCode(TicTacToeCanvas.FIRE));
        // Ending goes through the MIDlet's lifecycle, so the test polls until MIDletBridge no
        // longer reports Main.
        Emulator.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    @Test
    public void key5OnExitEndsTheMidlet() throws Exception {
        Emulator.menu(3).keyPressed(TicTacToeCanvas.KEY_NUM5);
        Emulator.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }
}
