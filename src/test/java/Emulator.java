/*
 * Boots the MIDlet in MicroEmulator's headless host and keeps its canvas in a static field that
 * every helper reads. Tests drive that canvas by calling its key and pointer handlers directly,
 * and they set up states by writing its private fields through reflection. canvas() therefore has
 * to run before get or set, and each helper that needs the canvas calls it first.
 */
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host, as the
 * emulator starts it, and gives the tests its canvas and its private fields.
 */
final class Emulator {
    /**
     * The canvas of the running MIDlet
     */
    private static TicTacToeCanvas canvas;

    /**
     * Returns the canvas once loading has ended on the splash; starts the MIDlet again when an
     * earlier test ended it.
     */
    static synchronized TicTacToeCanvas canvas() throws Exception {
        // A null field means this is the first call in the JVM. A current MIDlet other than Main
        // means an exit test or quit() ended it, and the restart gives the tests a fresh one.
        if (canvas == null || !(MIDletBridge.getCurrentMIDlet() instanceof Main)) {
            System.setProperty("java.awt.headless", "true");
            // The 240x320 screen is what the tests' tap coordinates assume, and the in-memory
            // record store keeps saved settings out of files.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "Main"});
            // Startup runs apart from this thread, so the display is polled until the MIDlet has
            // set a current screen.
            await(() -> MIDletBridge.getCurrentMIDlet() instanceof Main
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
            canvas = (TicTacToeCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            // The canvas field is stored first because get reads it.
            await(() -> get("screen").equals(0));
        }
        return canvas;
    }

    /**
     * Polls the condition every 10 ms and fails after 5 s.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each sleep, so one that is already true returns at once;
        // an exception it throws ends the wait.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /**
     * Shows a new match on the game screen, started over with the result screen's left soft key.
     */
    static TicTacToeCanvas newGame(boolean computer) throws Exception {
        TicTacToeCanvas canvas = canvas();
        set("screen", 6);
        set("computerEnabled", computer);
        set("playerOneTurn", false);
        canvas.keyPressed(-6);
        return canvas;
    }

    /**
     * Puts the board cursor on each cell in turn and presses the key there.
     */
    static void play(int key, int[][] cells) throws Exception {
        for (int i = 0; i < cells.length; i++) {
            set("cursorColumn", cells[i][0]);
            set("cursorRow", cells[i][1]);
            canvas().keyPressed(key);
        }
    }

    /**
     * Shows the menu with the highlight on the given item.
     */
    static TicTacToeCanvas menu(int item) throws Exception {
        TicTacToeCanvas canvas = canvas();
        set("menuIndex", item);
        set("screen", 5);
        return canvas;
    }

    /**
     * Presses and releases the pointer at x, y.
     */
    static void tap(int x, int y) throws Exception {
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    /**
     * Field.set does not narrow boxed values, so byte fields need Byte arguments such as (byte) 1.
     */
    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Field field(String name) throws Exception {
        Field field = TicTacToeCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
