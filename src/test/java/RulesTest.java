/*
 * Writes boards and turns straight into the canvas's fields, then lets the game's own code move or
 * check for a win, so each rule is tested from a known position. The computer plays mark 1 and
 * takes its turn while playerOneTurn is true. Its move hands the turn back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules that play rests on: the computer's move, the win check and the board cursor.
 */
public class RulesTest {

    /**
     * Sets the board and the difficulty, then lets the draw loop make the computer's move.
     */
    private static int[][] computerAnswers(int difficulty, int[][] board) throws Exception {
        Emulator.newGame(true);
        Emulator.set("difficulty", (byte) difficulty);
        // The given array becomes the game's board, so the caller reads the computer's mark in it.
        // The turn is handed over only after the board and difficulty are set, so that the draw
        // loop never moves on the old ones.
        Emulator.set("board", board);
        Emulator.set("playerOneTurn", true);
        Emulator.await(() -> !(Boolean) Emulator.get("playerOneTurn"));
        return board;
    }

    @Test
    public void computerMoveFollowsItsDifficulty() throws Exception {
        // board[column][row]. At 1 it completes its column 0, which the win check rewrites to 3.
        assertEquals(3, computerAnswers(1, new int[][] {{1, 1, 0}, {2, 0, 0}, {0, 0, 2}})[0][2]);
        // At 2 it blocks player two's column 1.
        assertEquals(1, computerAnswers(2, new int[][] {{1, 0, 0}, {2, 2, 0}, {0, 0, 0}})[1][2]);
        // At 0 it takes the one free cell.
        assertEquals(1, computerAnswers(0, new int[][] {{2, 2, 1}, {1, 1, 2}, {2, 1, 0}})[2][2]);
    }

    @Test
    public void checkWinnerGivesEachLinesCodeAndMarksItsCells() throws Exception {
        // Player, code, then the line's cells as column and row; fire places the last one.
        int[][] lines = {
            {1, 4, 2, 0, 2, 1, 2, 2},
            {1, 6, 0, 1, 1, 1, 2, 1},
            {1, 8, 0, 0, 1, 1, 2, 2},
            {1, 9, 2, 0, 1, 1, 0, 2},
            {2, 10, 0, 0, 0, 1, 0, 2},
            {2, 15, 0, 2, 1, 2, 2, 2},
            {2, 16, 0, 0, 1, 1, 2, 2},
            {2, 17, 2, 0, 1, 1, 0, 2}};
        // In the table, player two's diagonal codes 16 and 17 lie 8 above player one's 8 and 9.
        for (int[] line : lines) {
            TicTacToeCanvas canvas = Emulator.newGame(false);
            int[][] board = (int[][]) Emulator.get("board");
            board[line[2]][line[3]] = line[0];
            board[line[4]][line[5]] = line[0];
            // newGame(false) leaves no computer to move, and this flag picks which player's mark
            // fire places.
            Emulator.set("playerOneTurn", line[0] == 1);
            Emulator.play(canvas.getKeyCode(TicTacToeCanvas.FIRE), new int[][] {{line[6], line[7]}});
            assertEquals((byte) line[1], Emulator.get("winState"));
            for (int cell = 2; cell < line.length; cell += 2) {
                // Each winning cell holds the mark plus 2: 3 for player one and 4 for player two.
                assertEquals(line[0] + 2, board[line[cell]][line[cell + 1]]);
            }
        }
    }

    @Test
    public void boardCursorWrapsAtTheEdges() throws Exception {
        TicTacToeCanvas canvas = Emulator.newGame(false);
        Emulator.set("cursorColumn", 0);
        Emulator.set("cursorRow", 2);
        canvas.keyPressed(canvas.getKeyCode(TicTacToeCanvas.LEFT));
        canvas.keyPressed(canvas.getKeyCode(TicTacToeCanvas.DOWN));
        assertEquals(2, Emulator.get("cursorColumn"));
        assertEquals(0, Emulator.get("cursorRow"));
    }
}
