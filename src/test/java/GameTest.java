import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Play on the game screen: against the computer, between two players, by touch, and the board
 * cursor.
 */
public class GameTest {

    /**
     * Marks column 0 and column 1 in turn with the given key, so whoever moves first wins column 0.
     */
    private static void playFirstColumnWin(TicTacToeCanvas canvas, int key) throws Exception {
        int[][] cells = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}};
        for (int i = 0; i < cells.length; i++) {
            Emulator.set("cursorColumn", cells[i][0]);
            Emulator.set("cursorRow", cells[i][1]);
            canvas.keyPressed(key);
        }
    }

    @Test
    public void eachWinCountsOnceWhicheverKeyPlacesOrClearsIt() throws Exception {
        TicTacToeCanvas canvas = Emulator.newGame(false);
        int fire = canvas.getKeyCode(TicTacToeCanvas.FIRE);
        playFirstColumnWin(canvas, fire);
        assertEquals(1, Emulator.get("playerTwoWins"));
        canvas.keyPressed(TicTacToeCanvas.KEY_NUM5);
        // Player one moves first now, wins with 5, and fire clears the board.
        playFirstColumnWin(canvas, TicTacToeCanvas.KEY_NUM5);
        canvas.keyPressed(fire);
        assertEquals(1, Emulator.get("playerOneWins"));
        assertEquals(1, Emulator.get("playerTwoWins"));
    }

    @Test
    public void aTapMarksTheCellOfTheCentredBoardOnly() throws Exception {
        Emulator.newGame(false);
        // The board spans 21..219 x 61..259 on 240x320: the right edge of column 2, then 8 px
        // below column 0.
        Emulator.tap(217, 94);
        Emulator.tap(54, 267);
        int[][] board = (int[][]) Emulator.get("board");
        assertEquals(2, board[2][0]);
        assertEquals(0, board[0][2]);
    }
}
