package com.lorritra;

import android.graphics.Canvas;
import android.graphics.Paint;

/** State shared by the drawing pad (CanvasClass) and its timers. */
public class globalvariable {
    public static Paint paint;
    public static boolean TimerFlag;
    public static boolean LongPressFlag;
    public static boolean IsUserWriting;
    public static boolean isFirststroke = true;
    public static String strokeXY = "";
    public static Canvas canvasvar;
    public static int VSG;
}
