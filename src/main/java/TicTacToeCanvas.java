/*
 * Runs a full-screen tic-tac-toe game on a MIDP GameCanvas. A thread started from showNotify loads
 * the images and labels while drawing a progress bar, then redraws whichever screen the screen
 * field selects, sleeping 30 ms between frames, until its thread is replaced or cleared. Key and
 * pointer callbacks change the shared state: screen, menu and option indices, cursor cell, the 3x3
 * board, scores and settings. The loop reads that state on its next frame, and the computer's
 * reply is made inside the game screen's drawing. checkWinner turns the board into winState codes,
 * which drive scoring, the drawn win line and whether the next tap or key clears the board.
 * Difficulty, computer and vibration settings live in a three-byte record handled by
 * persistSettings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TicTacToeCanvas extends GameCanvas implements Runnable {

    /**
     * Text and label resources
     */
    private String[] labels;
    /**
     * Current active screen
     */
    private int screen;
    /**
     * MIDlet instance
     */
    private Main midlet;
    /**
     * Thread the render loop belongs to. showNotify replaces it with a new thread and hideNotify
     * sets it to null. The loop in run keeps going only while this field names the thread running
     * it.
     */
    private Thread gameThread;
    /**
     * Set by run to the thread executing it. Draw methods flush only while it equals gameThread,
     * so a loop whose thread was replaced or cleared stops pushing frames to the display.
     */
    private Thread runThread;
    /**
     * Option selected
     */
    public int menuIndex = 0;
    /**
     * Option config index
     */
    public int optionIndex = 0;
    /**
     * Logo images for splash screen
     */
    private Image logoImage;
    /**
     * Menu cursor image
     */
    private Image menuCursorImage;
    /**
     * Indicators images
     */
    private Image indicatorImage;
    /**
     * Bottom title at the splash
     */
    private Image footerImage;
    /**
     * Score header image
     */
    private Image scoreImage;
    /**
     * Common background image
     */
    private Image backgroundImage;
    /**
     * Menu images
     */
    private Image menuFrameImage;
    /**
     * Menu overlay images
     */
    private Image overlayImage;
    /**
     * 'X' and 'O' marks
     */
    private Image markImage;
    /**
     * Line marking a win on the (2,0)-(0,2) diagonal, also drawn over the splash board
     */
    private Image antiDiagonalWinImage;
    /**
     * Line marking a win on the (0,0)-(2,2) diagonal
     */
    private Image diagonalWinImage;
    /**
     * Line marking a won column
     */
    private Image columnWinImage;
    /**
     * Line marking a won row
     */
    private Image rowWinImage;
    /**
     * Selection cursor images
     */
    private Image selectorImage;
    /**
     * Turn mark images
     */
    private Image playerImage;
    /**
     * Menu cursor sprite
     */
    private Sprite menuCursor;
    /**
     * Mark sprite
     */
    private Sprite markSprite;
    /**
     * Indicator sprite
     */
    private Sprite indicatorSprite;
    /**
     * Selector sprite
     */
    private Sprite selectorSprite;
    /**
     * Turn mark sprite
     */
    private Sprite turnSprite;
    /**
     * Checkbox frames (unchecked and checked)
     */
    private Image checkboxImage;
    /**
     * Radio button frames (unselected and selected)
     */
    private Image radioImage;
    /**
     * Game field grid image
     */
    private Image gridImage;
    /**
     * Checkbox sprite
     */
    private Sprite checkboxSprite;
    /**
     * Radio button sprite
     */
    private Sprite radioSprite;
    /**
     * Game field grid sprite
     */
    private Sprite gridSprite;
    /**
     * Bitmap font strip
     */
    private Image fontImage;
    /**
     * Graphics context reference cache
     */
    private Graphics screenGraphics;
    /**
     * Glyph widths of the bitmap font
     */
    private short[] charWidths = {
        6, 7, 12, 9, 15, 13, 5, 10, 10, 9, 11, 6, 9, 6, 11, 8, 11, 8, 9, 16,
        5, 10, 5, 10, 14, 11, 10, 8, 10, 10, 11, 10, 10, 10, 10, 10, 6, 6, 11,
        11, 11, 10, 14, 11, 11, 11, 12, 10, 10, 12, 12, 6, 10, 12, 10, 15, 13,
        12, 11, 12, 12, 11, 12, 11, 13, 16, 12, 12, 10, 10, 10, 10, 10, 10, 9,
        10, 10, 6, 8, 11, 7, 14, 10, 10, 10, 10, 10, 10, 10, 10, 11, 14, 11, 10, 9, 10, 10, 10, 12};
    /**
     * Set until the menu is shown for the first time
     */
    private boolean firstRun = true;
    /**
     * Current selected board cell by user
     */
    private int cursorColumn,  cursorRow = 0;
    /**
     * Menu layout
     */
    private int menuX = 26,  menuY = 58;
    /**
     * Wins stats
     */
    private int playerOneWins = 0,  playerTwoWins = 0;
    /**
     * Side of one board cell in pixels. Touch hit tests, selector and mark positions, grid lines
     * and win-line offsets all scale from it, so three cells span 198 pixels.
     */
    private int cellSize = 66;
    /**
     * Current user turn
     */
    private boolean playerOneTurn = false;
    /**
     * When true, drawGameScreen places the value-1 marks itself whenever it is player one's turn
     * and winState is 1. Stored in the settings record.
     */
    private boolean computerEnabled = true;
    /**
     * Screen dimensions
     */
    public int screenWidth,  screenHeight;
    /**
     * Randomizer
     */
    private java.util.Random random = null;
    /**
     * Game board state
     */
    private int[][] board = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};

    /**
     * Game status from checkWinner: 1 while play goes on, 0 when the board is full with no line, 2
     * to 9 for a line of 1s and 10 to 17 for a line of 2s. Each code names which line won.
     */
    private byte winState = 1;
    /**
     * Computer strength 0 to 3. computerMove reads it as cumulative thresholds, so a higher value
     * keeps every lower level's rules. Stored as one byte in the settings record.
     */
    private byte difficulty = 1;
    /**
     * Whether a win vibrates the device for 1000 ms. Toggling it does not set optionsChanged, so
     * changing only this setting never resets the scores.
     */
    public boolean vibrateEnabled = true;
    /**
     * Top-left corner of the board in pixels. These defaults hold only until run centres the board
     * from the grid image size.
     */
    private int boardY = 77,  boardX = 17;
    /**
     * Right and bottom board edges used by the touch hit tests; run sets them again when it
     * centres the board (21 + 198 = 219 and 61 + 198 = 259 on 240x320).
     */
    private int boardEndY = boardY + (cellSize * 3);
    private int boardEndX = boardX + (cellSize * 3);

    /**
     * Time of the last splash prompt refresh
     */
    private long startTime = 0;

    /**
     * Display of this MIDlet, kept for the vibrate calls made on a win.
     */
    private Display display;
    /**
     * Set when difficulty or the computer option is edited. Accepting the options screen resets
     * the game and scores only when this flag is set, and both exits clear it.
     */
    private boolean optionsChanged = false;
    /**
     * Tells drawMenuScreen to move the menu cursor back beside menuIndex. It is set after leaving
     * options, because the options screen moves the same sprite to its own rows.
     */
    private boolean menuCursorDirty = true;

    /**
     * Called each time the canvas becomes visible. The new thread runs run from the start, so it
     * reloads every image and label and returns to the splash screen. Any earlier loop ends
     * because gameThread no longer names its thread.
     */
    protected final void showNotify() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Clearing gameThread ends the loop after its current frame and stops further flushes, because
     * run compares its own thread and every draw method compares runThread with it.
     */
    protected final void hideNotify() {
        gameThread = null;
    }

    /**
     * Only moves highlights: on the menu it sets menuIndex, and in the game it picks the cell
     * under the touch. Acting on the choice is left to pointerReleased, which reads the same
     * fields.
     */
    protected final void pointerPressed(int x, int y) {

        if (screen == 5) {
            // With menuX 26 and menuY 58, the item bands run from x 64 to 180 and from y 73-108,
            // 108-151, 151-186 and 186-230. Bounds are strict, so a touch exactly on a border
            // selects nothing.
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 15 && y < menuY + 50) {
                menuIndex = 0;
            }
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 50 && y < menuY + 93) {
                menuIndex = 1;
            }
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 93 && y < menuY + 128) {
                menuIndex = 2;
            }
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 128 && y < menuY + 172) {
                menuIndex = 3;
            }
            return;
        }

        if (screen == 1) {
            // Uses boardEndX and boardEndY, which run recomputes after centring the board, so the
            // test follows the drawn grid.
            if (x > boardX && x < boardEndX && y > boardY && y < boardEndY) {

                // Column tests are strict, so a touch exactly on a cell border matches none of
                // them and cursorColumn keeps its previous value.
                if (x > boardX && x < boardX + cellSize) {
                    cursorColumn = 0;
                }
                if (x > boardX + cellSize && x < boardX + (cellSize * 2)) {
                    cursorColumn = 1;
                }
                if (x > boardX + (cellSize * 2) && x < boardX + (cellSize * 3)) {
                    cursorColumn = 2;
                }
                // Each later row test overrides the earlier ones, and their upper limits lie
                // beyond boardEndY, which the outer test already enforces. The row is therefore
                // the last band whose top the touch is below: with boardY 61, y 150 passes the
                // first two tests and gives row 1.
                if (y > boardY && y < boardEndY + cellSize) {
                    cursorRow = 0;
                }
                if (y > boardY + cellSize && y < boardEndY + cellSize * 2) {
                    cursorRow = 1;
                }
                if (y > boardY + cellSize * 2 && y < boardEndY + cellSize * 3) {
                    cursorRow = 2;
                }
                // Frame 0 marks a free cell and frame 1 a taken one, the same rule handleGameKey
                // applies after a key move.
                if (board[cursorColumn][cursorRow] == 0) {
                    selectorSprite.setFrame(0);
                } else {
                    selectorSprite.setFrame(1);
                }
                selectorSprite.setPosition(boardX + (cellSize * cursorColumn), boardY + (cellSize * cursorRow));
            }
        }
    }

    /**
     * Acts on a lifted touch according to the current screen. The blocks are plain ifs, so a block
     * that changes screen lets later blocks see the same point; the returns in the splash, menu
     * and result branches stop this.
     */
    protected final void pointerReleased(int x, int y) {

        // Any release on the splash opens the menu with the selector on the top-left cell and the
        // cursor on the first entry.
        if (screen == 0) {
            selectorSprite.setPosition(boardX, boardY);
            menuCursor.setPosition(44, 78);
            screen = 5;
            return;
        }

        if (screen == 5) {
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 15 && y < menuY + 50) {
                screen = 1;
            }
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 50 && y < menuY + 93) {
                screen = 2;
            }
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 93 && y < menuY + 128) {
                screen = 3;
            }
            if (x > menuX + 38 && x < menuX + 154 && y > menuY + 128 && y < menuY + 172) {
                // The fourth band exits through the MIDlet instead of changing screen.
                midlet.quit();
            }
            return;
        }

        if (screen == 6) {
            // The soft-key areas are 100 by 21 pixels in the bottom corners, on 240x320 x 140-240
            // and x 0-100 at y 299-320. The right one resumes the game unchanged, and the left one
            // first resets the board and scores.
            if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 21 && y < screenHeight) {
                screen = 1;
                return;
            }
            if (x > 0 && x < 100 && y > screenHeight - 21 && y < screenHeight) {
                resetGame();
                screen = 1;
                return;
            }
        }


        if (screen == 1) {
            // The cell played is the one pointerPressed chose for this touch. A release inside the
            // board therefore uses the cursor from the matching press.
            if (x > boardX && x < boardEndX && y > boardY && y < boardEndY) {
                // A tap on a drawn board only clears it. The tap does not also place a mark.
                if (winState == 0) {
                    clearBoard();
                    return;
                } else {
                    // After a win, the tap starts the next round instead of playing.
                    if (winState >= 2) {
                        clearBoard();
                    } else {
                        if (board[cursorColumn][cursorRow] == 0) {
                            // Places 1 on player one's turn and 2 otherwise, then passes the turn.
                            // When the computer is enabled, it answers during the next game frame.
                            board[cursorColumn][cursorRow] = playerOneTurn ? 1 : 2;
                            playerOneTurn = !playerOneTurn;
                            winState = checkWinner();
                            // Codes 2 to 9 mean the 1s made a line, and 10 to 17 the 2s. Each win
                            // is counted once, because winState stays at 2 or more until the board
                            // is cleared.
                            if (winState >= 2 && winState <= 9) {
                                playerOneWins++;
                                if (vibrateEnabled) {
                                    display.vibrate(1000);
                                }
                            }
                            if (winState >= 10 && winState <= 17) {
                                playerTwoWins++;
                                if (vibrateEnabled) {
                                    display.vibrate(1000);
                                }
                            }
                        }
                    }
                }
            }

            // Game screen soft keys: the right area opens the menu and the left one opens the
            // result screen.
            if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 21 && y < screenHeight) {
                screen = 5;
            }
            if (x > 0 && x < 100 && y > screenHeight - 21 && y < screenHeight) {
                screen = 6;
            }
        }

        // Help and screen 7 are left only through the right soft-key area.
        if (screen == 3 || screen == 7) {
            if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 21 && y < screenHeight) {
                screen = 5;
            }
        }

        if (screen == 2) {
            if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 21 && y < screenHeight) {

                // Right soft key on options: reloads the stored settings, which drops any edits
                // made on this visit.
                optionsChanged = false;
                screen = 5;

                persistSettings(false);
                menuCursorDirty = true;

            }

            // Left soft key: keeps the edits, resets game and scores only if difficulty or the
            // computer option changed, then saves them.
            if (x > 0 && x < 100 && y > screenHeight - 21 && y < screenHeight) {

                if (optionsChanged) {
                    resetGame();
                }

                optionsChanged = false;
                screen = 5;

                persistSettings(true);
                menuCursorDirty = true;

            }

            // Difficulty rows sit at y 38, 66, 94 and 122 beside their radio buttons. Adjacent
            // bands overlap by a few pixels and a later test overwrites an earlier one, so y 68
            // gives difficulty 1.
            if (x > 50 && x < 194 && y > 38 && y < 70) {
                difficulty = 0;
                optionsChanged = true;
                optionIndex = 0;
            }

            if (x > 50 && x < 194 && y > 66 && y < 98) {
                difficulty = 1;
                optionsChanged = true;
                optionIndex = 1;
            }

            if (x > 50 && x < 194 && y > 94 && y < 126) {
                difficulty = 2;
                optionsChanged = true;
                optionIndex = 2;
            }
            if (x > 50 && x < 194 && y > 122 && y < 152) {
                difficulty = 3;
                optionsChanged = true;
                optionIndex = 3;
            }

            // A touched row also moves optionIndex there, so the keyboard cursor follows the
            // touch.
            if (x > 48 && x < 194 && y > 162 && y < 194) {
                computerEnabled = !computerEnabled;
                optionsChanged = true;
                optionIndex = 4;
            }

            if (x > 50 && x < 194 && y > 200 && y < 232) {
                vibrateEnabled = !vibrateEnabled;
                optionIndex = 5;
            }


        }

    }

    /**
     * Creates a full-screen canvas that still receives key events and caps the used area at 240 by
     * 320. It loads stored settings, creating the record with the defaults on first use, and parks
     * on screen 8. No input handler or draw branch acts on screen 8, so touches and keys do
     * nothing until run finishes loading.
     */
    TicTacToeCanvas(Main midlet) throws IOException {

        super(false);
        super.setFullScreenMode(true);

        this.midlet = midlet;
        display = Display.getDisplay(midlet);

        // Layout coordinates throughout are fixed numbers sized for 240x320, so larger displays
        // use only that area.
        screenWidth = getWidth() > 240 ? 240 : getWidth();
        screenHeight = getHeight() > 320 ? 320 : getHeight();

        random = new java.util.Random();

        persistSettings(false);

        screen = 8;
    }

    /**
     * Builds a translucent image from two resources of the same size. The path plus "a" supplies
     * the colours and the path plus "b" supplies an opacity mask.
     */
    private Image loadAlphaImage(String name) {

        Image main = loadImage(name + "a");
        Image mask = loadImage(name + "b");

        int width = main.getWidth();
        int height = main.getHeight();

        int[] data = new int[ width * height ];

        main.getRGB( data, 0, width, 0, 0, width, height );

        int[] alpha = new int[ width * height ];

        mask.getRGB( alpha, 0, width, 0, 0, width, height );

        for (int i = 0; i < alpha.length; ++i ) {
            // Shifting the mask pixel left by 24 keeps only its lowest, blue byte, now in the
            // alpha position. For example, colour 0xFF123456 with mask 0xFFFFFF40 becomes
            // 0x40123456.
            data[i] = ( data[i] & 0x00FFFFFF ) + ( alpha[i] << 24 );
        }

        return Image.createRGBImage( data, width, height, true );
    }

    /**
     * Clears to black and draws a white bar at mid-height. The fill is percent*(screenWidth-6)/100
     * minus 40 pixels wide; on a 240-wide screen that is zero or less below 18 percent, and MIDP
     * draws nothing for such a width. At 100 percent it is 194 pixels, from x 23 to 217, inside
     * the outline that ends at 220.
     */
    private void drawProgress(int percent) {
        screenGraphics.setColor(0, 0, 0);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

        screenGraphics.setColor(255, 255, 255);
        screenGraphics.drawRect(20, (screenHeight >> 1) - 5, screenWidth - 40, 10);
        screenGraphics.fillRect(23, (screenHeight >> 1) - 2, ((percent * (screenWidth - 6)) / 100) - 40, 5);
        flushGraphics();
    }

    /**
     * Loads every image in a fixed order with a progress step after each, then builds the sprites,
     * centres the board and runs the frame loop. Screen stays 8 until all sprites exist, because
     * the splash and menu handlers use selectorSprite and menuCursor as soon as screen is 0.
     */
    public final void run() {
        screenGraphics = getGraphics();

        runThread = Thread.currentThread();
        // Also starts the splash prompt timer, so loading time counts toward the first prompt.
        startTime = System.currentTimeMillis();

        drawProgress(0);

        logoImage = loadImage("/0");
        drawProgress(5);
        markImage = loadAlphaImage("/1");
        drawProgress(10);
        gridImage = loadAlphaImage("/2");
        gridSprite = new Sprite(gridImage);
        drawProgress(15);
        antiDiagonalWinImage = loadAlphaImage("/3");
        drawProgress(20);
        backgroundImage = loadImage("/4");
        drawProgress(25);
        footerImage = loadAlphaImage("/5");
        drawProgress(30);
        fontImage = loadImage("/6");
        drawProgress(35);
        menuFrameImage = loadAlphaImage("/7");
        drawProgress(40);
        indicatorImage = loadAlphaImage("/8");
        drawProgress(45);
        // The indicator image holds three frames stacked vertically. Menu, options and help show
        // frames 0, 1 and 2.
        indicatorSprite = new Sprite(indicatorImage, indicatorImage.getWidth(), indicatorImage.getHeight() / 3);
        drawProgress(50);
        menuCursorImage = loadImage("/9");
        drawProgress(55);
        overlayImage = loadAlphaImage("/10");
        drawProgress(60);
        selectorImage = loadAlphaImage("/11");
        drawProgress(65);
        playerImage = loadAlphaImage("/12");
        drawProgress(70);
        scoreImage = loadImage("/13");
        drawProgress(75);
        diagonalWinImage = loadAlphaImage("/14");
        drawProgress(80);
        columnWinImage = loadAlphaImage("/15");
        drawProgress(85);
        rowWinImage = loadAlphaImage("/16");
        drawProgress(90);
        checkboxImage = loadAlphaImage("/17");
        drawProgress(95);
        radioImage = loadAlphaImage("/18");

        loadTexts();

        // Mark, checkbox, radio, turn and selector images each hold two frames side by side, so
        // the frame width is half the image width.
        markSprite = new Sprite(markImage, markImage.getWidth() >> 1, markImage.getHeight());
        checkboxSprite = new Sprite(checkboxImage, checkboxImage.getWidth() >> 1, checkboxImage.getHeight());
        radioSprite = new Sprite(radioImage, radioImage.getWidth() >> 1, radioImage.getHeight());

        turnSprite = new Sprite(playerImage, playerImage.getWidth() >> 1, playerImage.getHeight());
        selectorSprite = new Sprite(selectorImage, selectorImage.getWidth() >> 1, selectorImage.getHeight());
        menuCursor = new Sprite(menuCursorImage);
        menuCursor.setPosition(44, 78);
        // Both offsets use the grid image's height. The end edges are recomputed from the new
        // origin so the touch tests match the drawn board.
        boardY = (screenHeight >> 1) - (gridSprite.getHeight() >> 1);
        boardX = (screenWidth >> 1) - (gridSprite.getHeight() >> 1);
        boardEndY = boardY + (cellSize * 3);
        boardEndX = boardX + (cellSize * 3);

        drawProgress(100);

        // Leaving screen 8 here is what turns on input handling and the splash.
        screen = 0;

        // Ends when hideNotify clears gameThread or a later showNotify replaces it.
        while (Thread.currentThread() == gameThread) {
            try {

                // Each frame starts with the clip covering the whole play area, whatever the
                // previous frame left set.
                screenGraphics.setClip(0, 0, screenWidth, screenHeight);

                if (screen == 0) {
                    drawSplashScreen(screenGraphics);
                }
                if (screen == 5) {
                    drawMenuScreen(screenGraphics);
                }
                if (screen == 3) {
                    drawHelpScreen(screenGraphics);
                }

                if (screen == 1) {
                    drawGameScreen(screenGraphics);
                }
                if (screen == 2) {
                    drawOptionsScreen(screenGraphics);
                }
                if (screen == 6) {
                    drawResultScreen(screenGraphics);
                }

                // Roughly 30 ms per frame. An interrupt only shortens the pause.
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }

            } catch (Exception error) {
                // A frame that throws is printed, and the loop carries on with the next frame.
                error.printStackTrace();
            }

        }

    }

    /**
     * Loads an image from a JAR path. An IOException is printed together with the path before the
     * fallback image is created.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("Error Load image:" + path);
            return Image.createImage(0, 0);
        }
    }

    /**
     * Returns the width drawText advances over text. Each glyph adds its charWidths entry minus 2,
     * because drawText overlaps neighbours by 2 pixels, and a space adds 10. For "10" the glyphs
     * are 27 and 26, giving (8-2)+(10-2)=14.
     */
    private int measureText(String text) {
        int len = 0;
        int glyph;

        for (int index = 0; index < text.length(); ++index) {

            switch (glyph = text.charAt(index)) {
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z':

                    glyph = (glyph - 'a') + 69;
                    break;

                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case ':':
                case ';':
                case '<':
                case '=':
                case '>':
                case '?':
                case '@':
                    glyph = (glyph - '0') + 26;
                    break;

                case '{':
                    glyph = 95;
                    break;

                case '}':
                    glyph = 98;
                    break;

                case '!':
                case '"':
                case '#':
                case '$':
                case '%':
                case '&':
                case '\'':
                case '(':
                case ')':
                case '*':
                case '+':
                case ',':
                case '-':
                case '.':
                case '/':
                    glyph = (glyph - '!');
                    break;

                case '\u0107':
                    glyph = 96;
                    break;

                case '\u00f3':
                    glyph = 97;
                    break;

                case ' ':
                case '\n':
                    break;


            }

            if (text.charAt(index) == ' ') {
                len += 10;
                continue;
            }

            // Any character not mapped above is used by its own code as an index into charWidths.
            // Text should therefore keep to the mapped set, whose indices run from 0 to 98.
            len += charWidths[glyph] - 2;

        }

        return len;

    }

    /**
     * Draws text in the bitmap font with (x, y) as the top-left of 21-pixel-high glyphs. A newline
     * returns to x and moves down 24 pixels.
     */
    private void drawText(Graphics graphics, String text, int x, int y) {
        int glyphX = x;
        int glyph;

        for (int index = 0; index < text.length(); ++index) {

            switch (glyph = text.charAt(index)) {
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z':

                    glyph = (glyph - 'a') + 69;
                    break;

                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case ':':
                case ';':
                case '<':
                case '=':
                case '>':
                case '?':
                case '@':
                    glyph = (glyph - '0') + 26;
                    break;

                case '{':
                    glyph = 95;
                    break;


                case '}':
                    glyph = 98;
                    break;

                case '!':
                case '"':
                case '#':
                case '$':
                case '%':
                case '&':
                case '\'':
                case '(':
                case ')':
                case '*':
                case '+':
                case ',':
                case '-':
                case '.':
                case '/':
                    glyph = (glyph - '!');
                    break;

                case '\u0107':
                    glyph = 96;
                    break;

                case '\u00f3':
                    glyph = 97;
                    break;

                case ' ':
                    // A space has no glyph in the strip and only advances 10 pixels, matching
                    // measureText.
                    glyphX += 10;
                    continue;

            }

            if (text.charAt(index) == '\n') {
                glyphX = x;
                y += 24;
                continue;
            }

            int stripX = 0;

            // Glyphs are packed left to right at varying widths, so a glyph's source x is the sum
            // of all earlier widths. For '1', index 27, the sum over indices 0 to 26 is 256.
            for (int previous = 0; previous < glyph; previous++) {
                stripX += charWidths[previous];
            }

            graphics.drawRegion(fontImage, stripX, 0, charWidths[glyph], 21, Sprite.TRANS_NONE, glyphX, y, 0);
            // Advancing 2 pixels less than the glyph width overlaps neighbouring glyphs, the same
            // rule measureText uses.
            glyphX += charWidths[glyph] - 2;

        }
    }

    /**
     * Screens are handled by a chain of ifs rather than else-ifs. A block that changes screen lets
     * the blocks below handle the same key on the new screen. The splash, help and soft-key
     * branches return early to stop this.
     */
    protected final void keyPressed(int keyCode) {
        // Game actions cover arrows and fire independently of the device keypad. Raw keyCode
        // checks handle soft keys and the number keys when a key maps to no action the code tests.
        int gameAction = getGameAction(keyCode);

        // Any key with a nonzero code or action leaves the splash and positions the selector and
        // menu cursor as a touch would.
        if (screen == 0 && (gameAction != 0 || keyCode != 0)) {
            selectorSprite.setPosition(boardX, boardY);
            menuCursor.setPosition(44, 78);
            screen = 5;
            return;
        }

        // On options, arrows move optionIndex and fire applies the highlighted row. Raw key codes
        // are grouped into an accept set, which saves, and a back set, which reloads the stored
        // settings.
        if (screen == 2) {

            switch (gameAction) {
                case UP:
                    optionIndex--;
                    break;

                case DOWN:
                    optionIndex++;
                    break;

                case FIRE:
                    switch (optionIndex) {

                        case 0:
                            difficulty = 0;
                            optionsChanged = true;
                            break;

                        case 1:
                            difficulty = 1;
                            optionsChanged = true;
                            break;
                        case 2:
                            difficulty = 2;
                            optionsChanged = true;
                            break;
                        case 3:
                            difficulty = 3;
                            optionsChanged = true;
                            break;

                        case 4:
                            computerEnabled = !computerEnabled;
                            optionsChanged = true;
                            break;

                        case 5:
                            vibrateEnabled = !vibrateEnabled;
                            break;

                    }
                    break;

                default:
                    switch (keyCode) {
                        // accept keys: save settings
                        case -202:
                        case -21:
                        case -20:
                        case -6:
                        case 21:
                        case KEY_NUM1:
                        case 57345:

                            // Scores are reset only when difficulty or the computer setting
                            // changed.
                            if (optionsChanged) {
                                resetGame();
                            }
                            optionsChanged = false;
                            // Execution continues with screen now 5, so the menu block below also
                            // sees this key. A key that block does not map reaches its default
                            // branch and returns without changes.
                            screen = 5;

                            persistSettings(true);

                            break;

                        // back keys: reload stored settings
                        case -203:
                        case -22:
                        case -7:
                        case 22:
                        case KEY_NUM3:
                        case 57346:
                            optionsChanged = false;
                            screen = 5;

                            persistSettings(false);

                            break;

                        case KEY_NUM2:
                            optionIndex--;
                            break;

                        case KEY_NUM8:
                            optionIndex++;
                            break;

                        case KEY_NUM5:
                            switch (optionIndex) {

                                case 0:
                                    difficulty = 0;
                                    optionsChanged = true;
                                    break;

                                case 1:
                                    difficulty = 1;
                                    optionsChanged = true;
                                    break;
                                case 2:
                                    difficulty = 2;
                                    optionsChanged = true;
                                    break;
                                case 3:
                                    difficulty = 3;
                                    optionsChanged = true;
                                    break;

                                case 4:
                                    computerEnabled = !computerEnabled;
                                    optionsChanged = true;
                                    break;

                                case 5:
                                    vibrateEnabled = !vibrateEnabled;
                                    break;

                            }
                            break;

                        default:
                            // Keys that mean nothing on this screen return before the index wrap.
                            return;

                    }
                    break;
            }

            // optionIndex wraps over the six option rows, 0 to 5.
            if (optionIndex > 5) {
                optionIndex = 0;
            }
            if (optionIndex < 0) {
                optionIndex = 5;
            }

        }

        // Result screen: accept resets board and scores before resuming the game, and back resumes
        // it unchanged.
        if (screen == 6) {

            switch (keyCode) {
                case -202:
                case -21:
                case -20:
                case -6:
                case 21:
                case KEY_NUM1:
                case 57345:
                    screen = 1;
                    resetGame();
                    return;

                case -203:
                case -22:
                case -7:
                case 22:
                case KEY_NUM3:
                case 57346:
                    screen = 1;
                    return;

                default:
                    break;

            }

        }

        // Accept and back keys already returned above, so only other keys reach this block. They
        // fall to handleGameKey and act on the board behind the result screen.
        if (screen == 6) {

            switch (keyCode) {
                case -202:
                case -21:
                case -20:
                case -6:
                case 21:
                case KEY_NUM1:
                case 57345:
                    screen = 6;
                    return;

                case -203:
                case -22:
                case -7:
                case 22:
                case KEY_NUM3:
                case 57346:
                    screen = 5;
                    return;

                default:

                    handleGameKey(keyCode, gameAction);


                    break;

            }

        }

        // In the game, accept opens the result screen, back opens the menu, and other keys move
        // the cursor or play.
        if (screen == 1) {

            switch (keyCode) {
                case -202:
                case -21:
                case -20:
                case -6:
                case 21:
                case KEY_NUM1:
                case 57345:
                    screen = 6;
                    return;

                case -203:
                case -22:
                case -7:
                case 22:
                case KEY_NUM3:
                case 57346:
                    screen = 5;
                    return;

                default:

                    handleGameKey(keyCode, gameAction);

                    break;

            }

        }

        // Any key with a nonzero code closes help.
        if (screen == 3) {
            if (keyCode != 0) {
                screen = 5;
                return;
            }
        }



        if (screen == 5) {

            // Menu: fire or key 5 opens the highlighted entry, and arrows or keys 2 and 8 move the
            // highlight.
            switch (gameAction) {

                case -7:
                case -6:
                case FIRE:


                    switch (menuIndex) {
                        case 0:
                            screen = 1;
                            break;
                        case 1:
                            screen = 2;
                            break;
                        case 2:
                            screen = 3;
                            break;
                        case 3:
                            midlet.quit();
                            break;
                    }

                    break;

                case UP:
                    menuIndex--;
                    break;

                case DOWN:
                    menuIndex++;
                    break;

                default:

                    switch (keyCode) {

                        case KEY_NUM8:

                            menuIndex++;
                            break;

                        case KEY_NUM2:
                            menuIndex--;
                            break;

                        case KEY_NUM5:
                            switch (menuIndex) {
                                case 0:
                                    screen = 1;
                                    break;
                                case 1:
                                    screen = 2;
                                    break;
                                case 2:
                                    screen = 3;
                                    break;
                                case 3:
                                    midlet.quit();
                                    break;
                            }

                            break;

                        default:
                            return;

                    }

                    break;
            }

            // menuIndex wraps over the four entries, 0 to 3.
            if (menuIndex > 3) {
                menuIndex = 0;
            }
            if (menuIndex < 0) {
                menuIndex = 3;
            }


        }

    }

    /**
     * Starts a new match: the board is emptied, both win counts return to 0, and player two, who
     * places 2, moves first.
     */
    private void resetGame() {
        playerOneTurn = false;
        clearBoard();
        playerOneWins = 0;
        playerTwoWins = 0;

    }

    /**
     * Empties all nine cells and sets winState to 1 so play resumes. Turn and scores are
     * untouched, so the player who did not make the last move starts the next round.
     */
    private void clearBoard() {
        winState = 1;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                board[i][j] = 0;
            }
        }
    }

    /**
     * Places one mark of value 1 for the computer, which plays as player one. Rule groups apply by
     * cumulative difficulty: from 1 it completes a line holding two 1s and an empty cell, from 2
     * it blocks a line holding two 2s, and from 3 it tries extra pairings of its own marks. The
     * first matching rule places the mark and returns. Difficulty 0 goes straight to the random
     * fallback.
     */
    private void computerMove() {

        // Lines are scanned as board[i][0..2] for i 0 to 2, then board[0..2][j], then the two
        // diagonals, checking each of a line's three cells as the empty one.
        if (difficulty >= 1) {
            if (board[0][0] == 1 && board[0][1] == 1 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[0][0] == 1 && board[0][1] == 0 && board[0][2] == 1) {
                board[0][1] = 1;
                return;
            }

            if (board[0][0] == 0 && board[0][1] == 1 && board[0][2] == 1) {
                board[0][0] = 1;
                return;
            }

            if (board[1][0] == 1 && board[1][1] == 1 && board[1][2] == 0) {
                board[1][2] = 1;
                return;
            }

            if (board[1][0] == 1 && board[1][1] == 0 && board[1][2] == 1) {
                board[1][1] = 1;
                return;
            }

            if (board[1][0] == 0 && board[1][1] == 1 && board[1][2] == 1) {
                board[1][0] = 1;
                return;
            }

            if (board[2][0] == 1 && board[2][1] == 1 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[2][0] == 1 && board[2][1] == 0 && board[2][2] == 1) {
                board[2][1] = 1;
                return;
            }

            if (board[2][0] == 0 && board[2][1] == 1 && board[2][2] == 1) {
                board[2][0] = 1;
                return;
            }


            if (board[0][0] == 1 && board[1][0] == 1 && board[2][0] == 0) {
                board[2][0] = 1;
                return;
            }

            if (board[0][0] == 1 && board[1][0] == 0 && board[2][0] == 1) {
                board[1][0] = 1;
                return;
            }

            if (board[0][0] == 0 && board[1][0] == 1 && board[2][0] == 1) {
                board[0][0] = 1;
                return;
            }

            if (board[0][1] == 1 && board[1][1] == 1 && board[2][1] == 0) {
                board[2][1] = 1;
                return;
            }

            if (board[0][1] == 1 && board[1][1] == 0 && board[2][1] == 1) {
                board[1][1] = 1;
                return;
            }

            if (board[0][1] == 0 && board[1][1] == 1 && board[2][1] == 1) {
                board[0][1] = 1;
                return;
            }

            if (board[0][2] == 1 && board[1][2] == 1 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[0][2] == 1 && board[1][2] == 0 && board[2][2] == 1) {
                board[1][2] = 1;
                return;
            }

            if (board[0][2] == 0 && board[1][2] == 1 && board[2][2] == 1) {
                board[0][2] = 1;
                return;
            }

            if (board[0][0] == 1 && board[1][1] == 1 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[0][0] == 1 && board[1][1] == 0 && board[2][2] == 1) {
                board[1][1] = 1;
                return;
            }

            if (board[0][0] == 0 && board[1][1] == 1 && board[2][2] == 1) {
                board[0][0] = 1;
                return;
            }

            if (board[2][0] == 1 && board[1][1] == 1 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[2][0] == 1 && board[1][1] == 0 && board[0][2] == 1) {
                board[1][1] = 1;
                return;
            }

            if (board[2][0] == 0 && board[1][1] == 1 && board[0][2] == 1) {
                board[2][0] = 1;
                return;
            }
        }

        // The same line scan, looking for two opponent marks. Because the difficulty-1 group runs
        // first, a winning move is taken before any block.
        if (difficulty >= 2) {
            if (board[0][0] == 2 && board[0][1] == 2 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[0][0] == 2 && board[0][1] == 0 && board[0][2] == 2) {
                board[0][1] = 1;
                return;
            }

            if (board[0][0] == 0 && board[0][1] == 2 && board[0][2] == 2) {
                board[0][0] = 1;
                return;
            }

            if (board[1][0] == 2 && board[1][1] == 2 && board[1][2] == 0) {
                board[1][2] = 1;
                return;
            }

            if (board[1][0] == 2 && board[1][1] == 0 && board[1][2] == 2) {
                board[1][1] = 1;
                return;
            }

            if (board[1][0] == 0 && board[1][1] == 2 && board[1][2] == 2) {
                board[1][0] = 1;
                return;
            }

            if (board[2][0] == 2 && board[2][1] == 2 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[2][0] == 2 && board[2][1] == 0 && board[2][2] == 2) {
                board[2][1] = 1;
                return;
            }

            if (board[2][0] == 0 && board[2][1] == 2 && board[2][2] == 2) {
                board[2][0] = 1;
                return;
            }


            if (board[0][0] == 2 && board[1][0] == 2 && board[2][0] == 0) {
                board[2][0] = 1;
                return;
            }

            if (board[0][0] == 2 && board[1][0] == 0 && board[2][0] == 2) {
                board[1][0] = 1;
                return;
            }

            if (board[0][0] == 0 && board[1][0] == 2 && board[2][0] == 2) {
                board[0][0] = 1;
                return;
            }

            if (board[0][1] == 2 && board[1][1] == 2 && board[2][1] == 0) {
                board[2][1] = 1;
                return;
            }

            if (board[0][1] == 2 && board[1][1] == 0 && board[2][1] == 2) {
                board[1][1] = 1;
                return;
            }

            if (board[0][1] == 0 && board[1][1] == 2 && board[2][1] == 2) {
                board[0][1] = 1;
                return;
            }

            if (board[0][2] == 2 && board[1][2] == 2 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[0][2] == 2 && board[1][2] == 0 && board[2][2] == 2) {
                board[1][2] = 1;
                return;
            }

            if (board[0][2] == 0 && board[1][2] == 2 && board[2][2] == 2) {
                board[0][2] = 1;
                return;
            }

            if (board[0][0] == 2 && board[1][1] == 2 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[0][0] == 2 && board[1][1] == 0 && board[2][2] == 2) {
                board[1][1] = 1;
                return;
            }

            if (board[0][0] == 0 && board[1][1] == 2 && board[2][2] == 2) {
                board[0][0] = 1;
                return;
            }

            if (board[2][0] == 2 && board[1][1] == 2 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[2][0] == 2 && board[1][1] == 0 && board[0][2] == 2) {
                board[1][1] = 1;
                return;
            }

            if (board[2][0] == 0 && board[1][1] == 2 && board[0][2] == 2) {
                board[2][0] = 1;
                return;
            }
        }

        // Each rule looks at two of the computer's marks and claims a chosen empty cell. For
        // several of the pairs the centre is tried first.
        if (difficulty >= 3) {
            if (board[1][0] == 1 && board[0][1] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[1][0] == 1 && board[0][1] == 1 && board[0][0] == 0) {
                board[0][0] = 1;
                return;
            }

            if (board[0][1] == 1 && board[2][1] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[0][1] == 1 && board[2][1] == 1 && board[2][0] == 0) {
                board[2][0] = 1;
                return;
            }

            if (board[1][2] == 1 && board[2][1] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[1][2] == 1 && board[2][1] == 1 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[0][1] == 1 && board[1][2] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[0][1] == 1 && board[1][2] == 1 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[1][0] == 1 && board[0][2] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[1][0] == 1 && board[0][2] == 1 && board[0][0] == 0) {
                board[0][0] = 1;
                return;
            }

            if (board[0][1] == 1 && board[0][2] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[0][1] == 1 && board[0][2] == 1 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[0][1] == 1 && board[2][2] == 1 && board[1][1] == 0) {
                board[1][1] = 1;
                return;
            }

            if (board[0][1] == 1 && board[2][2] == 1 && board[2][0] == 0) {
                board[2][0] = 1;
                return;
            }

            if (board[2][0] == 1 && board[0][2] == 1 && board[0][0] == 0) {
                board[0][0] = 1;
                return;
            }

            if (board[2][0] == 1 && board[0][2] == 1 && board[2][2] == 0) {
                board[2][2] = 1;
                return;
            }

            if (board[0][0] == 1 && board[2][2] == 1 && board[2][0] == 0) {
                board[2][0] = 1;
                return;
            }

            if (board[0][0] == 1 && board[2][2] == 1 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[2][2] == 1 && board[0][1] == 1 && board[0][2] == 0) {
                board[0][2] = 1;
                return;
            }

            if (board[2][2] == 1 && board[0][1] == 1 && board[0][0] == 0) {
                board[0][0] = 1;
                return;
            }
        }

        // Fallback: picks random cells until an empty one is found, for up to 9999 tries.
        // nextInt() % 3 lies between -2 and 2, and if no empty cell is found the method returns
        // without placing a mark.
        int tries = 9999;

        // negative remainders are skipped and retried
        while (tries-- > 0) {
            int i = random.nextInt() % 3;
            int j = random.nextInt() % 3;
            if (i >= 0 && j >= 0 && board[i][j] == 0) {
                board[i][j] = 1;
                return;
            }
        }

    }

    /**
     * Scans the eight lines for three 1s, then for three 2s. On the first full line it rewrites
     * those cells to 3 or 4, which the renderer still draws as marks, and returns the line's code.
     * Codes 2-4 and 10-12 are board[c][0..2] for column c, 5-7 and 13-15 are board[0..2][r] for
     * row r, 8 and 16 the (0,0)-(2,2) diagonal, and 9 and 17 the (2,0)-(0,2) one. Since the
     * rewritten cells no longer hold 1 or 2, a later call would not report that line again.
     */
    private byte checkWinner() {

        if (board[0][0] == 1 && board[0][1] == 1 && board[0][2] == 1) {
            board[0][0] = 3;
            board[0][1] = 3;
            board[0][2] = 3;
            return 2;

        }
        if (board[1][0] == 1 && board[1][1] == 1 && board[1][2] == 1) {
            board[1][0] = 3;
            board[1][1] = 3;
            board[1][2] = 3;
            return 3;

        }
        if (board[2][0] == 1 && board[2][1] == 1 && board[2][2] == 1) {
            board[2][0] = 3;
            board[2][1] = 3;
            board[2][2] = 3;
            return 4;

        }
        if (board[0][0] == 1 && board[1][0] == 1 && board[2][0] == 1) {
            board[0][0] = 3;
            board[1][0] = 3;
            board[2][0] = 3;
            return 5;

        }
        if (board[0][1] == 1 && board[1][1] == 1 && board[2][1] == 1) {
            board[0][1] = 3;
            board[1][1] = 3;
            board[2][1] = 3;
            return 6;

        }
        if (board[0][2] == 1 && board[1][2] == 1 && board[2][2] == 1) {
            board[0][2] = 3;
            board[1][2] = 3;
            board[2][2] = 3;
            return 7;

        }
        if (board[0][0] == 1 && board[1][1] == 1 && board[2][2] == 1) {
            board[0][0] = 3;
            board[1][1] = 3;
            board[2][2] = 3;
            return 8;

        }
        if (board[2][0] == 1 && board[1][1] == 1 && board[0][2] == 1) {
            board[2][0] = 3;
            board[1][1] = 3;
            board[0][2] = 3;
            return 9;

        }

        if (board[0][0] == 2 && board[0][1] == 2 && board[0][2] == 2) {
            board[0][0] = 4;
            board[0][1] = 4;
            board[0][2] = 4;
            return 10;

        }
        if (board[1][0] == 2 && board[1][1] == 2 && board[1][2] == 2) {
            board[1][0] = 4;
            board[1][1] = 4;
            board[1][2] = 4;
            return 11;

        }
        if (board[2][0] == 2 && board[2][1] == 2 && board[2][2] == 2) {
            board[2][0] = 4;
            board[2][1] = 4;
            board[2][2] = 4;
            return 12;

        }
        if (board[0][0] == 2 && board[1][0] == 2 && board[2][0] == 2) {
            board[0][0] = 4;
            board[1][0] = 4;
            board[2][0] = 4;
            return 13;

        }
        if (board[0][1] == 2 && board[1][1] == 2 && board[2][1] == 2) {
            board[0][1] = 4;
            board[1][1] = 4;
            board[2][1] = 4;
            return 14;

        }

        if (board[0][2] == 2 && board[1][2] == 2 && board[2][2] == 2) {
            board[0][2] = 4;
            board[1][2] = 4;
            board[2][2] = 4;
            return 15;

        }
        if (board[0][0] == 2 && board[1][1] == 2 && board[2][2] == 2) {
            board[0][0] = 4;
            board[1][1] = 4;
            board[2][2] = 4;
            return 16;

        }
        if (board[2][0] == 2 && board[1][1] == 2 && board[0][2] == 2) {
            board[2][0] = 4;
            board[1][1] = 4;
            board[0][2] = 4;
            return 17;

        }

        // Reached only when no line is complete. Any empty cell means play continues; a full board
        // is a draw.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (board[i][j] == 0) {
                    return 1;
                }
            }
        }

        return 0;

    }

    /**
     * Applies one game key. Arrows or keys 2, 4, 6 and 8 move the cursor cell with wraparound,
     * fire or key 5 plays into the cursor cell or clears a finished board, and game keys A and B
     * clear the board. Unknown keys return before the selector is updated.
     */
    private void handleGameKey(int keyCode, int gameAction) {

        // A drawn board is cleared by whatever key comes next, and that key still takes effect on
        // the fresh board.
        if (winState == 0) {
            clearBoard();
        }

        switch (gameAction) {
            case UP:
                cursorRow--;
                break;

            case LEFT:
                cursorColumn--;
                break;

            case RIGHT:
                cursorColumn++;
                break;

            case DOWN:
                cursorRow++;
                break;

            case FIRE:
                // After a win, fire starts the next round instead of playing.
                if (winState >= 2) {
                    clearBoard();
                } else {
                    if (board[cursorColumn][cursorRow] == 0) {
                        board[cursorColumn][cursorRow] = playerOneTurn ? 1 : 2;
                        playerOneTurn = !playerOneTurn;
                        winState = checkWinner();
                        if (winState >= 2 && winState <= 9) {
                            playerOneWins++;
                            if (vibrateEnabled) {
                                display.vibrate(1000);
                            }
                        }

                        if (winState >= 10 && winState <= 17) {
                            playerTwoWins++;
                            if (vibrateEnabled) {
                                display.vibrate(1000);
                            }
                        }

                    }
                }
                break;
            case GAME_A:
                clearBoard();
                break;

            case GAME_B:
                clearBoard();
                break;

            default:
                switch (keyCode) {
                    case KEY_NUM8:
                        cursorRow++;
                        break;

                    case KEY_NUM2:
                        cursorRow--;
                        break;

                    case KEY_NUM4:
                        cursorColumn--;
                        break;

                    case KEY_NUM5:
                        if (winState >= 2) {
                            clearBoard();
                        } else {
                            if (board[cursorColumn][cursorRow] == 0) {
                                board[cursorColumn][cursorRow] = playerOneTurn ? 1 : 2;
                                // Unlike the fire branch, the turn flips after scoring.
                                // checkWinner does not read the turn, so the result is the same.
                                winState = checkWinner();
                                if (winState >= 2 && winState <= 9) {
                                    playerOneWins++;
                                    if (vibrateEnabled) {
                                        display.vibrate(1000);
                                    }
                                }

                                if (winState >= 10 && winState <= 17) {
                                    playerTwoWins++;
                                    if (vibrateEnabled) {
                                        display.vibrate(1000);
                                    }
                                }
                                playerOneTurn = !playerOneTurn;
                            }
                        }
                        break;

                    case KEY_NUM6:
                        cursorColumn++;
                        break;

                    default:
                        return;
                }

                break;
        }


        // Wraps the cursor: column 2 plus right gives 3, which becomes 0, and row 0 moved up gives
        // -1, which becomes 2.
        cursorRow = (cursorRow > 2 ? 0 : (cursorRow < 0 ? 2 : cursorRow));
        cursorColumn = (cursorColumn > 2 ? 0 : (cursorColumn < 0 ? 2 : cursorColumn));


        // Frame 1 shows that the cell under the cursor is already taken.
        if (board[cursorColumn][cursorRow] == 0) {
            selectorSprite.setFrame(0);
        } else {
            selectorSprite.setFrame(1);
        }
        selectorSprite.setPosition(boardX + (cellSize * cursorColumn), boardY + (cellSize * cursorRow));

    }

    /**
     * Positions, sets the frame of and paints a sprite on the cached screen graphics, skipping a
     * null sprite. Position and frame persist on the sprite, so callers sharing one sprite set
     * both on each use.
     */
    private void drawSprite(Sprite sprite, int frame, int x, int y) {
        if (sprite != null) {
            sprite.setPosition(x, y);
            sprite.setFrame(frame);
            sprite.paint(screenGraphics);
        }
    }

    /**
     * Draws background, overlay, indicator frame 2, label 0 at the right soft key and label 14 as
     * the help body. drawText follows the newlines in that label.
     */
    private void drawHelpScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(overlayImage, 0, 0, 0);
        drawSprite(indicatorSprite, 2, 79, 8);
        drawText(graphics, labels[0], screenWidth - measureText(labels[0]) - 5, screenHeight - 21);
        drawText(graphics, labels[14], 10, 64);

        if (runThread == gameThread) {
            flushGraphics();
        }

    }

    /**
     * Reads the labels resource /lg with the platform's default encoding. The first character's
     * code gives the label count, and each label is the characters before the next '|', at most
     * 1024 per label. Any exception is printed and leaves the remaining labels null.
     */
    private void loadTexts() {
        try {
            int len;
            InputStreamReader isr = new InputStreamReader(this.getClass().getResourceAsStream("/lg"));

            labels = new String[len = isr.read()];

            for (int index = 0; index < len; ++index) {
                char[] chars = new char[1024];
                int length, ch;

                // Reads up to the '|' separator, which is consumed but not stored.
                for (length = 0; (ch = isr.read()) != '|'; chars[length++] = (char) ch);

                labels[index] = new String(chars, 0, length);

                if (labels[index] == null) {
                    labels[index] = "<error>";
                }
            }
            isr.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the static splash: logo, a decorative board with fixed marks and a winning diagonal,
     * and the footer. It also blinks the start prompt, using label 12 on touch devices and label
     * 13 otherwise. Nothing is flushed for 900 ms after startTime, later frames flush without the
     * prompt, and at 1800 ms the prompt is drawn, flushed and startTime reset. The prompt frame
     * therefore stays on screen for the next 900 ms.
     */
    private void drawSplashScreen(Graphics graphics) {

        long runTime = System.currentTimeMillis();

        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(logoImage, 0, 0, 0);

        gridSprite.setTransform(Sprite.TRANS_NONE);
        // The grid sprite is a single line image: drawn upright for the two vertical lines, then
        // rotated 90 degrees for the two horizontal ones.
        drawSprite(gridSprite, 0, 19 + cellSize, 83);
        drawSprite(gridSprite, 0, 19 + (cellSize << 1), 83);
        gridSprite.setTransform(Sprite.TRANS_ROT90);
        gridSprite.setPosition(19, 83 + cellSize - 6);
        gridSprite.paint(graphics);
        gridSprite.setPosition(19, 83 + (cellSize << 1));
        gridSprite.paint(graphics);

        drawSprite(markSprite, 1, 30, 87);
        drawSprite(markSprite, 1, 162, 217);
        drawSprite(markSprite, 0, 21, 217);
        drawSprite(markSprite, 0, 90, 147);
        drawSprite(markSprite, 0, 162, 79);
        graphics.drawImage(antiDiagonalWinImage, 13, 74, 0);
        graphics.drawImage(footerImage, (screenWidth >> 1) - (footerImage.getWidth() >> 1), screenHeight - footerImage.getHeight() - 2, 0);

        if (runTime - startTime >= 900) {
            if (runTime - startTime >= 1800) {
                // The prompt is centred horizontally at half plus a quarter of the height plus 20,
                // which is y 260 on a 320-high screen.
                drawText(graphics, hasPointerEvents() ? labels[12] : labels[13], (screenWidth >> 1) - (measureText(hasPointerEvents() ? labels[12] : labels[13]) >> 1), (screenHeight >> 1) + (screenHeight >> 2) + 20);
                startTime = runTime;
            }


            if (runThread == gameThread) {
                flushGraphics();
            }

        }

    }

    /**
     * Draws scores, the player to move, grid, marks, selector, any win line and the soft-key
     * labels, and also makes the computer's move. The move happens after the marks are drawn, so
     * the computer's mark appears one frame later, while its win line can show in the same frame.
     */
    private void drawGameScreen(Graphics graphics) {


        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(overlayImage, 0, 0, 0);
        graphics.drawImage(scoreImage, 32, 12, 0);
        // Turn sprite frame 0 heads player one's score at x 35, and frame 1 player two's at x 91.
        drawSprite(turnSprite, 0, 11, 14);
        drawSprite(turnSprite, 1, 69, 14);
        graphics.drawImage(scoreImage, 88, 12, 0);
        drawText(graphics, "" + playerOneWins, 35, 11);
        drawText(graphics, "" + playerTwoWins, 91, 11);
        // The top-right indicator shows the player to move: frame 1, the mark of value 2, on
        // player two's turn.
        drawSprite(turnSprite, !playerOneTurn ? 1 : 0, screenWidth - 22, 14);


        gridSprite.setTransform(Sprite.TRANS_NONE);
        // Vertical lines sit 2 pixels left of each cell border, and the horizontal ones at boardY
        // + 62 and boardY + 132.
        drawSprite(gridSprite, 0, boardX + (cellSize - 2), boardY);
        drawSprite(gridSprite, 0, boardX + ((cellSize << 1) - 2), boardY);
        gridSprite.setTransform(Sprite.TRANS_ROT90);
        gridSprite.setPosition(boardX, boardY + cellSize - 4);
        gridSprite.paint(graphics);
        gridSprite.setPosition(boardX, boardY + (cellSize << 1));
        gridSprite.paint(graphics);

        int x, y;

        for (x = 0; x < 3; x++) {
            for (y = 0; y < 3; y++) {

                // Values 3 and 4 are winning cells rewritten by checkWinner and are drawn like 1
                // and 2. The first board index is the column, so it scales x.
                if (board[x][y] == 1 || board[x][y] == 3) {
                    drawSprite(markSprite, 0, (x * cellSize) + boardX, (y * cellSize) + boardY);
                }
                if (board[x][y] == 2 || board[x][y] == 4) {
                    drawSprite(markSprite, 1, (x * cellSize) + boardX, (y * cellSize) + boardY);
                }
            }
        }

        selectorSprite.paint(graphics);

        // The computer plays player one's turn only while winState is 1. computerMove can return
        // without a mark, and the turn still passes.
        if (computerEnabled && playerOneTurn && winState == 1) {
            computerMove();
            playerOneTurn = !playerOneTurn;
            winState = checkWinner();
            if (winState >= 2 && winState <= 9) {
                playerOneWins++;
                if (vibrateEnabled) {
                    display.vibrate(1000);
                }
            }
            if (winState >= 10 && winState <= 17) {
                playerTwoWins++;
                if (vibrateEnabled) {
                    display.vibrate(1000);
                }
            }

        }

        // Codes 2-4 and 10-12 draw a vertical line centred in the column; for column 1 the x is
        // boardX + 66 + 33 minus half the image width. Codes 5-7 and 13-15 draw a row line, and
        // 8/16 and 9/17 the two diagonals offset 4 pixels up and left.
        switch (winState) {
            case 2:
                graphics.drawImage(columnWinImage, boardX + (cellSize >> 1) - (columnWinImage.getWidth() >> 1), boardY + 5, 0);
                break;
            case 3:
                graphics.drawImage(columnWinImage, boardX + cellSize + (cellSize >> 1) - (columnWinImage.getWidth() >> 1), boardY + 5, 0);
                break;
            case 4:
                graphics.drawImage(columnWinImage, boardX + ((cellSize << 1) + (cellSize >> 1)) - (columnWinImage.getWidth() >> 1), boardY + 5, 0);
                break;
            case 5:
                graphics.drawImage(rowWinImage, boardX + 5, boardY + (cellSize >> 1) - (rowWinImage.getHeight() >> 1), 0);
                break;
            case 6:
                graphics.drawImage(rowWinImage, boardX + 5, boardY + cellSize + ((cellSize / 2)) - (rowWinImage.getHeight() >> 1), 0);
                break;
            case 7:
                graphics.drawImage(rowWinImage, boardX + 5, boardY + (cellSize * 2) + ((cellSize / 2)) - (rowWinImage.getHeight() >> 1), 0);
                break;
            case 8:
                graphics.drawImage(diagonalWinImage, boardX - 4, boardY - 4, 0);
                break;
            case 9:
                graphics.drawImage(antiDiagonalWinImage, boardX - 4, boardY - 4, 0);
                break;

            case 10:

                graphics.drawImage(columnWinImage, boardX + (cellSize >> 1) - (columnWinImage.getWidth() >> 1), boardY + 5, 0);
                break;
            case 11:
                graphics.drawImage(columnWinImage, boardX + cellSize + (cellSize >> 1) - (columnWinImage.getWidth() >> 1), boardY + 5, 0);
                break;
            case 12:
                graphics.drawImage(columnWinImage, boardX + ((cellSize << 1) + (cellSize >> 1)) - (columnWinImage.getWidth() >> 1), boardY + 5, 0);
                break;
            case 13:
                graphics.drawImage(rowWinImage, boardX + 5, boardY + (cellSize >> 1) - (rowWinImage.getHeight() >> 1), 0);
                break;
            case 14:
                graphics.drawImage(rowWinImage, boardX + 5, boardY + cellSize + ((cellSize / 2)) - (rowWinImage.getHeight() >> 1), 0);
                break;
            case 15:
                graphics.drawImage(rowWinImage, boardX + 5, boardY + (cellSize * 2) + ((cellSize / 2)) - (rowWinImage.getHeight() >> 1), 0);
                break;
            case 16:
                graphics.drawImage(diagonalWinImage, boardX - 4, boardY - 4, 0);
                break;
            case 17:
                graphics.drawImage(antiDiagonalWinImage, boardX - 4, boardY - 4, 0);
                break;
        }

        // Label 0 on the right and label 1 on the left match the game's touch soft-key areas in
        // pointerReleased.
        drawText(graphics, labels[0], screenWidth - measureText(labels[0]) - 5, screenHeight - 21);
        drawText(graphics, labels[1], 10, screenHeight - 21);

        if (runThread == gameThread) {
            flushGraphics();
        }

    }

    /**
     * Draws the menu with the cursor beside entry menuIndex, at y 78 + 38 * menuIndex, so 154 for
     * entry 2.
     */
    private void drawMenuScreen(Graphics graphics) {

        if (menuCursorDirty) {
            menuCursor.setPosition(44, 78 + (38 * menuIndex));
            menuCursorDirty = false;
        }

        // On the first menu display, starts a clean match with zero scores.
        if (firstRun) {
            playerOneTurn = false;
            resetGame();
            firstRun = false;

            // Only the splash draws these two images, and run reloads them if the canvas is shown
            // again, so they can be reclaimed here.
            logoImage = null;
            footerImage = null;

        }

        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(overlayImage, 0, 0, 0);
        drawSprite(indicatorSprite, 0, 83, 8);
        graphics.drawImage(menuFrameImage, menuX, menuY, 0);
        menuCursor.setPosition(44, 78 + (38 * menuIndex));
        menuCursor.paint(graphics);

        if (runThread == gameThread) {
            flushGraphics();
        }

    }

    /**
     * Draws four difficulty radios at y 38, 66, 94 and 122, plus checkboxes for the computer
     * option at 162 and vibration at 200, each with its label. Empty frames are drawn first and
     * frame 1 is painted over where a setting applies.
     */
    private void drawOptionsScreen(Graphics graphics) {

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(overlayImage, 0, 0, 0);
        drawText(graphics, labels[0], screenWidth - measureText(labels[0]) - 5, screenHeight - 21);
        drawText(graphics, labels[2], 10, screenHeight - 21);
        drawText(graphics, labels[5], 84, 170);
        drawSprite(indicatorSprite, 1, 83, 8);
        drawSprite(checkboxSprite, 0, 48, 162);
        // The computer checkbox shows frame 1 when computerEnabled is false. The vibration box
        // shows frame 1 when vibration is on.
        if (!computerEnabled) {
            drawSprite(checkboxSprite, 1, 48, 162);
        }

        drawSprite(checkboxSprite, 0, 48, 200);
        if (vibrateEnabled) {
            drawSprite(checkboxSprite, 1, 48, 200);
        }
        drawText(graphics, labels[6], 84, 206);

        drawSprite(radioSprite, 0, 50, 38);
        drawText(graphics, labels[7], 84, 44);
        drawSprite(radioSprite, 0, 50, 66);
        drawText(graphics, labels[8], 84, 74);
        drawSprite(radioSprite, 0, 50, 94);
        drawText(graphics, labels[9], 84, 100);
        drawSprite(radioSprite, 0, 50, 122);
        drawText(graphics, labels[10], 84, 128);


        switch (difficulty) {
            case 0:
                drawSprite(radioSprite, 1, 50, 38);
                break;
            case 1:
                drawSprite(radioSprite, 1, 50, 65);
                break;
            case 2:
                drawSprite(radioSprite, 1, 50, 94);
                break;
            case 3:
                drawSprite(radioSprite, 1, 50, 122);
                break;
        }


        // The shared menu cursor sprite is moved to the highlighted option row here, which is why
        // leaving options sets menuCursorDirty.
        switch (optionIndex) {
            case 0:
                menuCursor.setPosition(20, 45);
                break;

            case 1:
                menuCursor.setPosition(20, 73);
                break;

            case 2:
                menuCursor.setPosition(20, 101);
                break;

            case 3:
                menuCursor.setPosition(20, 129);
                break;

            case 4:
                menuCursor.setPosition(20, 171);
                break;

            case 5:
                menuCursor.setPosition(20, 209);
                break;

        }

        menuCursor.paint(graphics);

        if (runThread == gameThread) {
            flushGraphics();
        }

    }

    /**
     * Loads or saves difficulty, computer and vibration in record 1 of the named store, which
     * openRecordStore creates when it is missing. The record is three bytes: difficulty, then the
     * two booleans. With write true the fields overwrite the record; with false they are read
     * back. A store with no records gets one added from the current fields either way, so the
     * first load stores the defaults 1, true, true.
     */
    private void persistSettings(boolean write) {

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("kolko_i_krzyzyk", true);
            if (store == null) {
                return;
            }


            try {

                // Record IDs start at 1 and this code adds a record only to an empty store, so ID
                // 1 is that record.
                if (store.getNumRecords() > 0) {

                    if (write) {

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream(10);
                        DataOutputStream data = new DataOutputStream(bytes);
                        data.writeByte(this.difficulty);
                        data.writeBoolean(this.computerEnabled);
                        data.writeBoolean(this.vibrateEnabled);
                        data.flush();
                        data.close();
                        byte[] buffer = bytes.toByteArray();
                        store.setRecord(1, buffer, 0, buffer.length);

                    } else {


                        byte[] buffer = store.getRecord(1);
                        DataInputStream data = new DataInputStream(new ByteArrayInputStream(buffer, 0, buffer.length));
                        // Fields are read in the order they were written.
                        this.difficulty = data.readByte();
                        this.computerEnabled = data.readBoolean();
                        this.vibrateEnabled = data.readBoolean();

                    }


                } else {

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(10);
                    DataOutputStream data = new DataOutputStream(bytes);
                    data.writeByte(this.difficulty);
                    data.writeBoolean(this.computerEnabled);
                    data.writeBoolean(this.vibrateEnabled);
                    data.flush();
                    data.close();

                    byte[] buffer = bytes.toByteArray();
                    store.addRecord(buffer, 0, buffer.length);

                }



            } catch (RecordStoreException e) {
                System.out.println("Records save");
                e.printStackTrace();
            }
        } catch (RecordStoreException e) {
            System.out.println("Records");
            e.printStackTrace();
        } catch (Exception ex) {
        } finally {

            // The store is closed on every path, including after a failed read or write, and close
            // errors are ignored.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }


    }

    /**
     * Draws the result screen on the plain background: label 4 at the right soft key, label 3 at
     * the left and label 11 centred. The handlers make the left action reset the match and the
     * right one resume it.
     */
    private void drawResultScreen(Graphics graphics) {

        graphics.drawImage(backgroundImage, 0, 0, 0);
        drawText(graphics, labels[4], screenWidth - measureText(labels[4]) - 5, screenHeight - 21);
        drawText(graphics, labels[3], 10, screenHeight - 25);
        drawText(graphics, labels[11], (screenWidth >> 1) - (measureText(labels[11]) >> 1), (screenHeight >> 1) - 10);


        if (runThread == gameThread) {
            flushGraphics();
        }

    }
}
