/*
 * Caches each Typeface by name in a static map, so a font file is read from assets once per
 * process. get is synchronized, so two first requests for the same name create the Typeface only
 * once. Both setters cast the given view to TextView, and replaceFonts walks nested groups
 * recursively.
 */
package com.velbenix.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's fonts, loaded once from assets/fonts/NAME.ttf.
 */
public class FontChangeHelper {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // For example, "primary" loads fonts/primary.ttf from the app's assets.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            cache.put(name, typeface);
        }
        return typeface;
    }

    public static Typeface getPrimaryFont(Context context) {
        return get(context, "primary");
    }

    public static void setPrimaryTypeface(View view) {
        ((TextView) view).setTypeface(getPrimaryFont(view.getContext()));
    }

    public static void setPairTypeface(View view) {
        ((TextView) view).setTypeface(get(view.getContext(), "pair"));
    }

    /**
     * Gives every TextView below the group the primary font.
     */
    public static void replaceFonts(Context context, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts(context, (ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(getPrimaryFont(context));
            }
        }
    }
}
