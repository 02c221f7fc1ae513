/*
 * MIDlet entry point that builds the tic-tac-toe canvas once, passing itself in, and shows it
 * whenever the platform starts the app.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {
    private Display display;

    private TicTacToeCanvas screen;

    public Main() throws IOException {
        display = Display.getDisplay(this);
        screen = new TicTacToeCanvas(this);

    }

    protected void destroyApp(boolean unconditional) {

    }

    protected void pauseApp() {

    }

    protected void startApp() throws MIDletStateChangeException {
        try {
            display.setCurrent(screen);
        }
        catch (Error e) {
            destroyApp(false);
            notifyDestroyed();
        }
    }

    public final void quit() {
        // Runs destroyApp before notifyDestroyed, as startApp does.
        destroyApp(false);
        notifyDestroyed();
    }
}
