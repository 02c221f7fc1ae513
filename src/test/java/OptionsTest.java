/*
 * Drives the options screen with keys and taps on the canvas. It then opens the game's record
 * store itself to check the three bytes the save wrote.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The options screen and the record that keeps its settings.
 */
public class OptionsTest {

    @Test
    public void saveStoresTheRecordAndBackBringsItBack() throws Exception {
        TicTacToeCanvas canvas = Emulator.canvas();
        Emulator.set("difficulty", (byte) 1);
        Emulator.set("computerEnabled", true);
        Emulator.set("vibrateEnabled", true);
        Emulator.set("playerOneWins", 1);
        Emulator.set("optionIndex", 0);
        Emulator.set("screen", 2);
        int down = canvas.getKeyCode(TicTacToeCanvas.DOWN);
        int fire = canvas.getKeyCode(TicTacToeCanvas.FIRE);
        // Hard, then the computer box, then the vibration box, then the left soft key saves.
        int[] keys = {down, down, fire, down, down, fire, down, fire, -6};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
        RecordStore store = RecordStore.openRecordStore("kolko_i_krzyzyk", false);
        // Fire toggles the boxes, so starting from difficulty 1 with both boxes on, the saved
        // bytes are difficulty 2 and two zeros.
        assertArrayEquals(new byte[] {2, 0, 0}, store.getRecord(1));
        store.closeRecordStore();
        assertEquals(5, Emulator.get("screen"));
        assertEquals(0, Emulator.get("playerOneWins"));
        // Taps on the Easy row and the computer box, then on the right soft key's area.
        Emulator.set("screen", 2);
        Emulator.tap(100, 50);
        Emulator.tap(100, 175);
        Emulator.tap(200, 310);
        // The taps changed the difficulty and the computer box, yet all three values match the
        // saved record again, so leaving with the right soft key restores the saved settings.
        assertEquals((byte) 2, Emulator.get("difficulty"));
        assertEquals(false, Emulator.get("computerEnabled"));
        assertEquals(false, Emulator.get("vibrateEnabled"));
    }
}
