package at.markushi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for markushi's CircleButton: a round button filled with its colour (android:color), darker while pressed. */
public class CircleButton extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        // Reads the fill colour from android:color; markushi's CircleButton reads its own cb_color
        // attribute instead and also draws a pressed ring.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        setColor(a.getColor(0, color));
        a.recycle();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (isPressed()) hsv[2] *= 0.7f;
        paint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
