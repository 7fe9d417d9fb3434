package com.velbenix;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Subclasses override the onSwipe* hooks they need. The defaults do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Gesture detector used to detect swipes while on the grid.
     */
    private final GestureDetector gestureDetector = new GestureDetector(
            new GestureListener());

    /**
     * {@inheritDoc}
     */
    public boolean onTouch(final View view, final MotionEvent event) {
        Log.d("SwipeDetector", "onTouch called");
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    /**
     * Listener that fires onSwipe* methods to describe the gesture detected.
     */
    private final class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * The distance a swipe must travel before it is registered as a swipe.
         */
        private static final int SWIPE_THRESHOLD = 100;

        /**
         * The velocity a swipe must reach before it is registered as a swipe.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true on down is required, otherwise GestureDetector never reports the fling
         * that follows.
         */
        @Override
        public boolean onDown(final MotionEvent e) {
            return true;
        }

        /**
         * The larger axis decides direction, and a tie counts as vertical. Distance and velocity
         * must both exceed 100. Example: diffX 150, diffY 40, velocityX 300 gives a right swipe.
         * The fling is never consumed, and any exception is printed and swallowed.
         */
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                               final float velocityX, final float velocityY) {
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();

                // a swipe should be either horizontal or vertical
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    // it's horizontal
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                        // left or right?
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                    // up or down?
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }

    }

}
