/*
 * Pages swap instantly, with no flip animation or drag tracking, and each flip asks the adapter
 * for a new view with no recycling.
 */
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/** Stand-in for emilsjolander's FlipView: shows one page of its adapter; a vertical fling flips to the next or previous page. */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    private ListAdapter adapter;
    private OnFlipListener listener;
    private int page;
    private final GestureDetector flings = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int next = velocityY < 0 ? page + 1 : page - 1;
            if (Math.abs(velocityY) > Math.abs(velocityX) && next >= 0 && next < getPageCount()) {
                flipTo(next);
            }
            return true;
        }
    });

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        flipTo(0);
    }

    public int getPageCount() {
        return adapter.getCount();
    }

    public void flipTo(int page) {
        this.page = page;
        removeAllViews();
        addView(adapter.getView(page, null, this));
        if (listener != null) {
            listener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    public void setOnFlipListener(OnFlipListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event);
    }
}
