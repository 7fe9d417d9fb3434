package com.velbenix.levels.level5;

/**
 * The board of a tic-tac-toe game: cells 0-8 row by row, each "X", "O" or null. The player is X,
 * the computer O.
 */
public class GameSession {
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    public final String[] cells = new String[9];
    boolean gameOver;

    public boolean isGameOver() {
        return gameOver;
    }

    /** Moves a computer O to an empty cell; true when it moved. */
    public boolean cheatComputer(int fromCell, int toCell) {
        if (gameOver || !"O".equals(cells[fromCell]) || cells[toCell] != null) {
            return false;
        }
        cells[toCell] = "O";
        cells[fromCell] = null;
        return true;
    }

    /** The cells of a line that player holds, or null. */
    public int[] line(String player) {
        for (int[] l : LINES) {
            if (player.equals(cells[l[0]]) && player.equals(cells[l[1]]) && player.equals(cells[l[2]])) {
                return l;
            }
        }
        return null;
    }

    public boolean full() {
        for (String c : cells) {
            if (c == null) {
                return false;
            }
        }
        return true;
    }

    /** The computer's best cell by minimax: a win as soon as possible, else a draw. */
    public int bestMove() {
        int best = -1, bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < 9; i++) {
            if (cells[i] == null) {
                cells[i] = "O";
                int score = score("X", 1);
                cells[i] = null;
                if (score > bestScore) {
                    bestScore = score;
                    best = i;
                }
            }
        }
        return best;
    }

    /** The value for O of the board with player to move, depth moves in. */
    private int score(String player, int depth) {
        if (line("O") != null) {
            return 10 - depth;
        }
        if (line("X") != null) {
            return depth - 10;
        }
        if (full()) {
            return 0;
        }
        boolean o = player.equals("O");
        int best = o ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        for (int i = 0; i < 9; i++) {
            if (cells[i] == null) {
                cells[i] = player;
                int s = score(o ? "X" : "O", depth + 1);
                cells[i] = null;
                best = o ? Math.max(best, s) : Math.min(best, s);
            }
        }
        return best;
    }
}
