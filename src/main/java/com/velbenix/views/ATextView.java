/*
 * A TextView that applies the primary font from FontChangeHelper in every constructor, so views
 * built in code or inflated from layouts both use it.
 */
package com.velbenix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbenix.utils.FontChangeHelper;

/**
 * Custom TextView to use Font changing function
 */
public class ATextView extends AppCompatTextView
{
    public ATextView(Context context)
    {
        super(context);
        // Set after super so it replaces any typeface the superclass applied from attributes or
        // styles.
        setTypeface(FontChangeHelper.getPrimaryFont(context));
    }

    public ATextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(FontChangeHelper.getPrimaryFont(context));
    }

    public ATextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setTypeface(FontChangeHelper.getPrimaryFont(context));

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Only delegates, so drawing is unchanged.
        super.onDraw(canvas);
    }
}
