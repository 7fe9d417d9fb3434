/*
 * Callback from MultiTouchView with each touch event and the widget after that event has turned
 * it.
 */
package com.velbenix.levels;

import android.view.MotionEvent;

public interface MultiTouchListener {
    void onMultiTouchEvent(MotionEvent event, PinchWidget widget);
}
