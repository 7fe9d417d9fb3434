/*
 * Plays tic-tac-toe on a shared GameSession. setSquareIfValid places the player's X and
 * computerSelects places the computer's O, and both go through play. play writes the cell, labels
 * its grid button and checks the result. A completed line ends the game and draws a red stroke
 * over the board as a foreground: an X line completes the level, and an O line or a full board
 * fails it.
 */
package com.velbenix.levels.level5;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

/**
 * Tic-tac-toe: the player's X against the computer's O, which plays perfectly. Only moving an O
 * (dragging it, see TicTacToeItemAdapter) lets the player win.
 */
public class Level5Fragment extends LevelFragment {

    private final GameSession session = new GameSession();
    private FrameLayout board;
    private GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.level5, container, false);
        board = v.findViewById(R.id.ticTacToeBoard);
        grid = v.findViewById(R.id.ticTacToeGrid);
        grid.setAdapter(new TicTacToeItemAdapter(this));
        return v;
    }

    public GameSession getSession() {
        return session;
    }

    /** "X", "O" or null at column x, row y. */
    public String getSquareString(int x, int y) {
        // Cells are row-major, so column 2, row 1 is index 5.
        return session.cells[y * 3 + x];
    }

    /**
     * Only cell (x, y) is checked for emptiness, but the X goes to cellIndex, so both must name
     * the same cell.
     */
    public void setSquareIfValid(int x, int y, int cellIndex) {
        if (session.cells[y * 3 + x] == null) {
            play(cellIndex, "X");
        }
    }

    public void computerSelects() {
        play(session.bestMove(), "O");
    }

    private void play(int cell, String player) {
        session.cells[cell] = player;
        ((Button) grid.getChildAt(cell)).setText(player);
        final int[] line = session.line(player);
        if (line != null) {
            session.gameOver = true;
            ShapeDrawable stroke = new ShapeDrawable(new Shape() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    // getWidth and getHeight here belong to the Shape, which the ShapeDrawable
                    // sizes to its bounds, so the line scales with the board.
                    WinningLine l = new WinningLine(getWidth(), getHeight(), line);
                    canvas.drawLine(l.getX1(), l.getY1(), l.getX2(), l.getY2(), paint);
                }
            });
            stroke.getPaint().setColor(Color.RED);
            stroke.getPaint().setStrokeWidth(12);
            board.setForeground(stroke);
            if (player.equals("X")) {
                levelCompleted();
            } else {
                levelFailed();
            }
        } else if (session.full()) {
            session.gameOver = true;
            levelFailed();
        }
    }
}
