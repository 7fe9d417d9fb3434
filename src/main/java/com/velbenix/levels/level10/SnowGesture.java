/*
 * Works on each offset between consecutive touch events. The offset's angle is rounded to one of 4
 * or 8 sectors, and a run counter tracks how many consecutive offsets share a sector. ACTION_DOWN
 * clears the letters and the run, and ACTION_UP handles its last offset before reporting. A
 * listener must be registered before the first ACTION_UP.
 */
package com.velbenix.levels.level10;

import android.view.MotionEvent;

/**
 * Turns one stroke into direction letters (U, D, L, R; with diagonals on, a diagonal gives two
 * letters, vertical first) and reports them when the finger lifts. A direction counts after
 * steadySteps moves in a row go that way; repeated letters collapse.
 */
public class SnowGesture {

    public interface GestureCompleteListener {
        void onGestureCompleted(String directionNames);
    }

    private final int steadySteps;
    private final boolean diagonals;
    private GestureCompleteListener listener;
    private final StringBuilder names = new StringBuilder();
    private float lastX, lastY;
    private String run;
    private int runLength;

    public SnowGesture(int steadySteps, boolean diagonals) {
        this.steadySteps = steadySteps;
        this.diagonals = diagonals;
    }

    public void registerGestureCompleteListener(GestureCompleteListener listener) {
        this.listener = listener;
    }

    public void touchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer down and up actions match no case and are
        // ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                names.setLength(0);
                // Clearing run makes the first offset of the stroke start a new run of length 1.
                run = null;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                step(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                step(event.getX() - lastX, event.getY() - lastY);
                listener.onGestureCompleted(names.toString());
                break;
        }
    }

    private void step(float dx, float dy) {
        // A zero offset has no direction, so it neither extends nor breaks the current run.
        if (dx == 0 && dy == 0) {
            return;
        }
        // Screen y grows downward, so 90° points straight down and maps to D.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        int sectors = diagonals ? 8 : 4;
        // Rounds to the nearest sector centre. With 8 sectors of 45°, 100° gives round(2.22) = 2,
        // which is D, and -170° gives round(-3.78) = -4. With 4 sectors, 135° gives round(1.5) =
        // 2, which is L.
        int sector = (int) Math.round(angle / (360.0 / sectors));
        String direction = (diagonals ? new String[]{"R", "DR", "D", "DL", "L", "UL", "U", "UR"}
                : new String[]{"R", "D", "L", "U"})[(sector + sectors) % sectors];
        runLength = direction.equals(run) ? runLength + 1 : 1;
        run = direction;
        // Letters are added only at the moment the run reaches steadySteps exactly. A longer run
        // adds them once, and a shorter run adds nothing.
        if (runLength == steadySteps) {
            for (char c : direction.toCharArray()) {
                // Repeats are also collapsed across diagonals: D followed by DR gives "DR",
                // because the D of DR matches the last letter.
                if (names.length() == 0 || names.charAt(names.length() - 1) != c) {
                    names.append(c);
                }
            }
        }
    }
}
