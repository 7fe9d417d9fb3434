/*
 * A picker view that draws adapter item views itself rather than as children. Each onDraw refills
 * a private vertical LinearLayout with five item views around current and draws it shifted by
 * offset. Drags change offset directly, while flings, scroll() and snapping drive a Scroller that
 * tick steps every 16 ms on the main Handler. doScroll turns offset into whole-item moves through
 * setCurrentItem, and settle snaps to an item before notifying the scroll listeners.
 */
package com.velbenix.levels.level3.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.velbenix.levels.level3.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter views: the current item in the middle, one more above and below.
 * Scrolling by touch (while enabled) or by scroll() always settles on an item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 3;
    /**
     * One extra item above and one below the three visible ones, so items that are only partly
     * scrolled into view are still drawn.
     */
    private static final int DRAWN = VISIBLE_ITEMS + 2;

    private AbstractWheelAdapter adapter;
    private int current;
    /** Pixels scrolled from the current item towards the next one. */
    private int offset;
    private int itemHeight;
    /**
     * The Scroller position already applied. tick passes only the difference to doScroll, and
     * every new scroller run starts at 0, so this is reset to 0 first.
     */
    private int lastY;
    private boolean cyclic;
    private boolean scrolling;
    private final View[] views = new View[DRAWN];
    private final LinearLayout items;
    private final Scroller scroller;
    private final GestureDetector detector;
    private final Handler handler = new Handler();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /**
     * When the scroller finishes, settle either starts a short snap run that posts this again, or
     * ends the scroll.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastY);
            lastY = y;
            if (!scroller.isFinished()) {
                handler.postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch-down stops any running fling or snap so the finger takes over.
                handler.removeCallbacks(tick);
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // dy is the distance since the previous scroll event and is positive when the
                // finger moves up, which moves offset towards the next item.
                doScroll((int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                lastY = 0;
                // The velocity is negated so an upward fling scrolls forward. The huge bounds
                // leave the fling limited only by its own deceleration.
                scroller.fling(0, 0, 0, (int) -vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                handler.post(tick);
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        int n = adapter.getItemsCount();
        // Wraps any index into 0..n-1. With n = 10, -1 becomes (-1 % 10 + 10) % 10 = 9, and 12
        // becomes 2.
        index = (index % n + n) % n;
        if (index != current) {
            int old = current;
            current = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Animates itemsToScroll items (negative: backwards) over timeMs and settles on an item. */
    public void scroll(int itemsToScroll, int timeMs) {
        handler.removeCallbacks(tick);
        scroller.forceFinished(true);
        startScrolling();
        lastY = 0;
        // Subtracting offset makes the run end on an item boundary. With itemHeight 50 and offset
        // 20, scroll(2, t) moves 80 px, and doScroll then sees 100 and moves exactly two items.
        scroller.startScroll(0, 0, 0, itemsToScroll * itemHeight - offset, timeMs);
        handler.post(tick);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        // An ACTION_UP that the detector does not consume, such as the end of a plain drag,
        // settles here. A fling's up is consumed, and its tick settles later.
        if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && scrolling) {
            settle();
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void doScroll(int delta) {
        offset += delta;
        // Integer division truncates toward zero, so offset keeps its sign and stays within one
        // item. With itemHeight 50, an offset of 130 moves two items and leaves 30, and -70 moves
        // back one and leaves -20.
        int n = offset / itemHeight;
        if (n != 0) {
            offset -= n * itemHeight;
            int want = current + n;
            // A non-cyclic wheel drops a move past either end and clears offset, so it stops on
            // the first or last item.
            if (!cyclic && (want < 0 || want >= adapter.getItemsCount())) {
                want = current;
                offset = 0;
            }
            setCurrentItem(want);
        }
        invalidate();
    }

    /** Moves to the nearest item, then reports the end of the scroll. */
    private void settle() {
        if (offset != 0) {
            // Offsets under half an item snap back, and the rest snap on to the next item. With
            // itemHeight 50, offset 30 scrolls 20 more to 50, and -20 scrolls +20 to 0. The snap's
            // tick calls settle again, which then finds offset 0.
            int to = Math.abs(offset) * 2 < itemHeight ? 0 : offset > 0 ? itemHeight : -itemHeight;
            lastY = 0;
            scroller.startScroll(0, 0, 0, to - offset, 200);
            handler.post(tick);
            return;
        }
        scrolling = false;
        for (OnWheelScrollListener l : scrollingListeners) {
            l.onScrollingFinished(this);
        }
    }

    /** Puts the views of the drawn items, from two above the current one, into the items layout. */
    private void fill(int width) {
        items.removeAllViews();
        int n = adapter.getItemsCount();
        for (int k = 0; k < DRAWN; k++) {
            // k = 0..4 maps to current - 2 .. current + 2. In a non-cyclic wheel, indexes out of
            // range get a blank view so every slot keeps its position.
            int i = current + k - DRAWN / 2;
            if (cyclic) {
                i = (i % n + n) % n;
            }
            // The view that was in this slot is passed back as convertView so the adapter can
            // reuse it.
            View v = i >= 0 && i < n ? adapter.getItem(i, views[k], items) : null;
            views[k] = v;
            items.addView(v != null ? v : new View(getContext()), new LinearLayout.LayoutParams(width, itemHeight));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The item height comes from item 0 measured without constraints, and every item is laid
        // out at that height.
        View v = adapter.getItem(0, null, items);
        v.measure(0, 0);
        itemHeight = v.getMeasuredHeight();
        setMeasuredDimension(resolveSize(v.getMeasuredWidth(), widthSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fill(getWidth());
        items.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Puts the center of the middle slot, 2.5 item heights down, at the view's vertical
        // center, shifted up by offset. Example: height 150 and item height 50 give 75 - offset -
        // 125 = -50 - offset.
        canvas.translate(0, getHeight() / 2f - offset - itemHeight * (DRAWN / 2 + 0.5f));
        items.draw(canvas);
        canvas.restore();
    }
}
