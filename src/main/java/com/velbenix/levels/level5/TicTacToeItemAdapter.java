/*
 * Supplies the nine Button cells of a 3x3 tic-tac-toe grid, mapping each cell index in row-major
 * order to a column x and row y and showing the text the fragment reports for that square. Tapping
 * an empty cell while the session's game is not over makes the player's move through the fragment,
 * then lets the computer move if the game is still running. Long-pressing a cell that shows "O"
 * starts a drag whose local state is that button. Each cell's drag listener asks the session to
 * move the piece from the source button's id to the target's id, and swaps the two texts only when
 * the session accepts, so button ids must equal cell indices.
 */
package com.velbenix.levels.level5;

import android.content.ClipData;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.velbenix.R;
import com.velbenix.utils.FontChangeHelper;

public class TicTacToeItemAdapter extends BaseAdapter {
    /**
     * Tag for every drag log line written by MyDragListener.
     */
    private static String TAG = "TicTacToeAdapter";

    /**
     * Provides the Activity context, resources, board contents and game session to every cell.
     */
    private Level5Fragment fragment;

    public TicTacToeItemAdapter(Level5Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * x is the column and y the row, each 0 to 2.
     */
    class Position {
        public int x;
        public int y;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public int getCount() {
        return 9;
    }

    /**
     * Cells read their content from the fragment instead, so no item object is needed.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Walks the grid row by row, counting cells until the count reaches cellIndex; for index 5 the
     * count hits 5 at row 1, column 2, giving Position(2, 1). Any index outside 0 to 8 yields
     * null.
     */
    private Position GetCoordinates(int cellIndex) {
        int cnt = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (cnt == cellIndex) {
                    return new Position(j, i);
                }
                cnt = cnt + 1;
            }
        }
        return null;
    }

    /**
     * Uses the same row-major walk as GetCoordinates, so index 5 reads square (2, 1); returns null
     * for an index outside 0 to 8.
     */
    private String GetPlayedValue(int cellIndex) {
        int cnt = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (cnt == cellIndex) {
                    return fragment.getSquareString(j, i);
                }
                cnt = cnt + 1;
            }
        }
        return null;
    }

    public View getView(int cellIndex, View convertView, ViewGroup viewGroup) {
        final Button btn;

        // Styling is applied only when a new button is created, because a recycled button keeps
        // it.
        if (convertView == null) {
            btn = new Button(fragment.getActivity());
            btn.setBackgroundResource(R.drawable.tictactoe_cell);
            btn.setTextSize(60);
            btn.setTypeface(FontChangeHelper.getPrimaryFont(fragment.getActivity()));
            btn.setTextColor(fragment.getResources().getColor(R.color.white));
            btn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        }
        else {
            btn = (Button)convertView;
        }
        // The drop handler passes this id to cheatComputer as the cell index, so it must equal
        // the cell index, also on a button reused from another cell.
        btn.setId(cellIndex);

        // A null square is shown as empty text, which also clears text left on a recycled button.
        String valAtCoordinate = GetPlayedValue(cellIndex);
        if ( valAtCoordinate != null) {
            btn.setText(valAtCoordinate);
        } else {
            btn.setText("");
        }


        // Listeners are set again on every call so that a recycled button acts for its current
        // cellIndex.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button pressedBtn = (Button)view;


                // Insert a X on the position pressed
                // Check if a square is available

                if (pressedBtn.getText().length() == 0 && fragment.getSession().isGameOver() == false) {
                    // Get the board position of the square
                    Position pos = GetCoordinates(cellIndex);

                    // Update model - make the legal move
                    // Update UI - Display 'X' on the Board
                    fragment.setSquareIfValid(pos.x, pos.y, cellIndex);

                    // Ask the computer to move
                    if (fragment.getSession().isGameOver() == false) {
                        // The game-over check is repeated because the player's move may have ended
                        // the game.
                        fragment.computerSelects();
                    }
                }

            }
        });

        // Only an "O" cell can be dragged; true is returned just when a drag starts, so other long
        // presses are not consumed.
        btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean retVal = false;
                Button pressedBtn = (Button)view;

                String value = String.valueOf(pressedBtn.getText());

                if (value.equalsIgnoreCase("O")) {
                    ClipData data = ClipData.newPlainText("value", pressedBtn.getText());
                    pressedBtn.startDrag(data,  new View.DragShadowBuilder(pressedBtn),  pressedBtn, 0);
                    retVal = true;
                }

                return retVal;
            }
        });

        btn.setOnDragListener(new MyDragListener());

        return btn;
    }

    /**
     * Returns true for every event, including ACTION_DRAG_STARTED, which keeps each cell receiving
     * the later drag events up to the drop.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // The source button passed as local state to startDrag.
            Button src = (Button)event.getLocalState();
            Button dest = (Button)view;
            String value = null;

            // The text of the first clip item; when an event carries no clip data, value stays
            // null.
            if (event.getClipData() != null && event.getClipData().getItemAt(0) != null)
                value = String.valueOf(event.getClipData().getItemAt(0).getText());

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // nothing interesting to do
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "OnEntered: dragging: " + value + ",source: " + src.getText() + ",target:" + dest.getText());
                    if (value != null)
                        dest.setText(value);
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "OnExited: dragging: " + value + ",source: " + src.getText() + ",target:" + dest.getText());
                    break;

                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "OnDrop: dragging: " + value + ",source: " + src.getText() + ",target:" + dest.getText());
                    // only move the piece if it's a valid move
                    if (src.getId() != dest.getId()) {
                        // The session judges the move by cell indices taken from the ids, for
                        // example cheatComputer(0, 4) when an "O" is dragged from the top-left
                        // cell to the centre.
                        boolean move = fragment.getSession().cheatComputer(src.getId(), dest.getId());

                        if (move == true) {
                            // The board's text changes only after the session accepts the move:
                            // the target gets the dragged text and the source is cleared.
                            dest.setText(value);
                            src.setText("");
                        }
                    }

                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "OnEnded: dragging: " + value + ",source: " + src.getText() + ",target:" + dest.getText());
                    break;

                default:
                    break;
            }

            return true;
        }

    }
}
