/*
 * Each test gets a fresh match from newGame, places marks by putting the cursor on a cell and
 * pressing a key, then reads the board and the scores back from the canvas's fields. The
 * assertions show three rules: the first mover after newGame marks 2, a winning line's cells
 * become the mark plus 2, and the next key clears a finished board in place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Play on the game screen: against the computer, between two players, by touch, and the result
 * screen.
 */
public class GameTest {

    /**
     * Marks column 0 and column 1 in turn, so whoever moves first wins column 0.
     */
    private static final int[][] FIRST_COLUMN_WIN = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}};

    @Test
    public void computerAnswersFireWithOneMarkOnAFreeCell() throws Exception {
        TicTacToeCanvas canvas = Emulator.newGame(true);
        Emulator.play(canvas.getKeyCode(TicTacToeCanvas.FIRE), new int[][] {{1, 1}});
        // The computer's move comes from the draw loop, not from the key press, so the test waits
        // for the turn to pass back.
        Emulator.await(() -> !(Boolean) Emulator.get("playerOneTurn"));
        int[][] board = (int[][]) Emulator.get("board");
        int computerMarks = 0;
        // Walks all nine cells as i/3 and i%3; for example, i=5 gives board[1][2].
        for (int i = 0; i < 9; i++) {
            computerMarks += board[i / 3][i % 3] == 1 ? 1 : 0;
        }
        assertEquals(2, board[1][1]);
        assertEquals(1, computerMarks);
    }

    @Test
    public void twoPlayersAlternateAndTheNextKeyClearsADraw() throws Exception {
        TicTacToeCanvas canvas = Emulator.newGame(false);
        int[][] draw = {{0, 0}, {1, 0}, {2, 0}, {1, 1}, {0, 1}, {2, 1}, {1, 2}, {0, 2}, {2, 2}};
        Emulator.play(canvas.getKeyCode(TicTacToeCanvas.FIRE), draw);
        int[][] board = (int[][]) Emulator.get("board");
        for (int i = 0; i < draw.length; i++) {
            // Even entries of the draw list belong to the first mover and hold 2, and odd ones
            // hold 1.
            assertEquals(i % 2 == 0 ? 2 : 1, board[draw[i][0]][draw[i][1]]);
        }
        assertEquals((byte) 0, Emulator.get("winState"));
        canvas.keyPressed(canvas.getKeyCode(TicTacToeCanvas.DOWN));
        assertEquals((byte) 1, Emulator.get("winState"));
        // The board array read before the key press is the one checked, so the clear has to reset
        // that same array rather than swap in a new one.
        assertArrayEquals(new int[] {0, 0, 0}, board[2]);
    }

    @Test
    public void eachWinCountsOnceWhicheverKeyPlacesOrClearsIt() throws Exception {
        TicTacToeCanvas canvas = Emulator.newGame(false);
        int fire = canvas.getKeyCode(TicTacToeCanvas.FIRE);
        Emulator.play(fire, FIRST_COLUMN_WIN);
        // 10 is the code that RulesTest's line table gives for player two's column 0.
        assertEquals((byte) 10, Emulator.get("winState"));
        assertEquals(1, Emulator.get("playerTwoWins"));
        canvas.keyPressed(TicTacToeCanvas.KEY_NUM5);
        // Player one moves first now, wins with 5, and fire clears the board.
        Emulator.play(TicTacToeCanvas.KEY_NUM5, FIRST_COLUMN_WIN);
        canvas.keyPressed(fire);
        // The fire press that clears the second win leaves both counts at 1, so clearing a board
        // never counts its win again.
        assertEquals(1, Emulator.get("playerOneWins"));
        assertEquals(1, Emulator.get("playerTwoWins"));
    }

    @Test
    public void aTapMarksTheCellOfTheCentredBoardOnly() throws Exception {
        Emulator.newGame(false);
        // The board spans 21..219 x 61..259 on 240x320: the right edge of column 2, then 8 px
        // below column 0.
        Emulator.tap(217, 94);
        // With 66 px cells starting at 21 and 61, x 217 gives column (217-21)/66 = 2 and y 94
        // gives row 0. y 267 lies past 259 and marks nothing.
        Emulator.tap(54, 267);
        int[][] board = (int[][]) Emulator.get("board");
        assertEquals(2, board[2][0]);
        assertEquals(0, board[0][2]);
    }

    @Test
    public void resultScreenStartsOverOrReturnsToTheGame() throws Exception {
        TicTacToeCanvas canvas = Emulator.newGame(false);
        Emulator.play(TicTacToeCanvas.KEY_NUM5, new int[][] {{1, 1}});
        Emulator.set("playerOneWins", 2);
        canvas.keyPressed(-6);
        assertEquals(6, Emulator.get("screen"));
        // -7 leaves the result screen for the game and keeps the board and the score as they were.
        canvas.keyPressed(-7);
        assertEquals(1, Emulator.get("screen"));
        int[][] board = (int[][]) Emulator.get("board");
        assertEquals(2, board[1][1]);
        assertEquals(2, Emulator.get("playerOneWins"));
        // The first -6 opens the result screen from the game again, and the second starts over,
        // clearing both the cell and the score.
        canvas.keyPressed(-6);
        canvas.keyPressed(-6);
        assertEquals(1, Emulator.get("screen"));
        assertEquals(0, board[1][1]);
        assertEquals(0, Emulator.get("playerOneWins"));
    }
}
