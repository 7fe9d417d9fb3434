/*
 * Robolectric tests of level 5, tic-tac-toe against the computer, which is won only by dragging an
 * O away. play() starts the level and clicks the given cells as X, and the computer answers with O
 * moves. The tests cover the drag, a recycled grid button, a loss and a draw. playAll() and the
 * last test work on a bare GameSession: they check every game where O plays bestMove, then the
 * rules of cheatComputer.
 */
package com.velbenix.levels;

import android.content.ClipData;
import android.view.DragEvent;
import android.widget.Button;
import android.widget.GridView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;
import com.velbenix.levels.level5.GameSession;
import com.velbenix.levels.level5.Level5Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level5Test {

    static Button cell(LevelActivity level, int i) {
        return (Button) ((GridView) level.findViewById(R.id.ticTacToeGrid)).getChildAt(i);
    }

    static LevelActivity play(int... cells) {
        LevelActivity level = LevelRun.start(5);
        for (int c : cells) {
            cell(level, c).performClick();
        }
        return level;
    }

    @Test
    public void draggingAnOAwayLetsXWinAndCompletes() {
        LevelActivity level = play(0, 1);
        Button o = cell(level, 2);
        assertEquals("O", o.getText().toString());
        // The long click must be handled; in play this is what starts the drag.
        assertTrue(o.performLongClick());
        // The phone's drag (Robolectric's window has no surface to start it): the drop of that O.
        cell(level, 8).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(o).setClipData(ClipData.newPlainText("value", "O")).build());
        // The dropped O lands on cell 8, leaving cell 2 free, so X then holds 0, 1 and 2.
        assertEquals("O", cell(level, 8).getText().toString());
        cell(level, 2).performClick();
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void aButtonReusedForAnotherCellTakesThatCell() {
        LevelActivity level = play(0, 1);
        GridView grid = level.findViewById(R.id.ticTacToeGrid);
        // The grid hands the O's button back for the empty cell 5, as it does when it lays out anew.
        Button reused = (Button) grid.getAdapter().getView(5, cell(level, 2), grid);
        assertEquals(5, reused.getId());
        assertEquals("", reused.getText().toString());
    }

    @Test
    public void losingFails() {
        LevelActivity level = play(0, 1, 5);
        // After X takes 0, 1 and 5, the computer plays 6 and the level fails.
        assertEquals("O", cell(level, 6).getText().toString());
        assertNotNull(LevelRun.failedReason(level));
    }

    @Test
    public void aDrawFails() {
        LevelActivity level = play(4, 8, 1, 3);
        assertNull(LevelRun.failedReason(level));
        cell(level, 6).performClick();
        // Four X moves and then cell 6 fill the board with no line, which is the draw.
        assertTrue(((Level5Fragment) LevelRun.fragment(level)).getSession().full());
        assertNotNull(LevelRun.failedReason(level));
    }

    /** Every fair game: X never gets a line. */
    static void playAll(GameSession s) {
        // For each empty cell, the method plays X there and asserts X has no line. If the board is
        // not full, O answers with bestMove, and the method recurses unless O has won.
        for (int i = 0; i < 9; i++) {
            if (s.cells[i] == null) {
                s.cells[i] = "X";
                assertNull(s.line("X"));
                if (!s.full()) {
                    int o = s.bestMove();
                    s.cells[o] = "O";
                    if (s.line("O") == null) {
                        playAll(s);
                    }
                    // Each move is undone after its branch, so the caller's board is unchanged
                    // when playAll returns. The test below relies on getting an empty board back.
                    s.cells[o] = null;
                }
                s.cells[i] = null;
            }
        }
    }

    @Test
    public void theComputerNeverLosesAFairGameAndOnlyItsOMovesToAnEmptyCell() {
        GameSession s = new GameSession();
        playAll(s);
        s.cells[0] = "X";
        s.cells[4] = "O";
        // Moving from X's cell is refused, and so is moving onto a taken cell. Moving O from 4 to
        // the empty cell 1 succeeds and empties 4.
        assertFalse(s.cheatComputer(0, 1));
        assertFalse(s.cheatComputer(4, 0));
        assertTrue(s.cheatComputer(4, 1));
        assertEquals("O", s.cells[1]);
        assertNull(s.cells[4]);
    }
}
