import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu and the exit job.
 */
public class MenuTest {

    @Test
    public void fireOnExitEndsTheMidlet() throws Exception {
        TicTacToeCanvas canvas = Emulator.menu(3);
        canvas.keyPressed(canvas.getKeyCode(TicTacToeCanvas.FIRE));
        Emulator.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    @Test
    public void key5OnExitEndsTheMidlet() throws Exception {
        Emulator.menu(3).keyPressed(TicTacToeCanvas.KEY_NUM5);
        Emulator.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }
}
