/*
 * Draws the player's walked path as black dots, starting from the view's centre, and hides a
 * treasure at a random spot. The treasure is placed on the first size change. Each step adds a
 * point offset from the last one by the heading. Steps that would cross the walls are dropped.
 * Entering the square win area vibrates the phone, marks the fragment complete and reports
 * completion one second later. setFragment and initMapParams must run before layout, because init
 * reads mWinDistance and mVibrate.
 */
package com.velbenix.levels.level14;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velbenix.LevelFragment;
import com.velbenix.R;

import java.util.ArrayList;
import java.util.Random;

public class StepsTrackerView extends View {

    private static String TAG = "StepsTracker";
    private android.graphics.Point treasure;

    /**
     * Static, so the value set through initMapParams is shared by every instance.
     */
    private static int distance = 20;
    private static int radius = 5;
    private ArrayList<android.graphics.Point> points = null;
    private Polygon winArea;
    private LevelFragment mFragment;
    private boolean mShowWinArea;
    private boolean mVibrate;
    private static int mWinDistance = 50;
    private Handler h = new Handler();
    /**
     * Delay in milliseconds between vibration pulses, recomputed on each step as three times the
     * pixel distance to the treasure.
     */
    private int mVibrationFreq = 1000;


    /**
     * Pulses for 100 ms and re-posts itself until the fragment is complete; releaseVibration
     * cancels it.
     */
    private Runnable vibrationSvc = new Runnable() {
        public void run() {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (!mFragment.alreadyCompleted) {
                v.vibrate(100);
                Log.d(TAG,"Vibrate 100, next in " + mVibrationFreq);
                h.postDelayed(vibrationSvc, mVibrationFreq);
            }
        }
    };
    /**
     * Posted with a one-second delay so the win vibration and the open chest are seen before the
     * level ends.
     */
    private Runnable beforeLevelCompleted = new Runnable() {
        public void run() {
            mFragment.levelCompleted();
        }
    };




    public StepsTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        points = new ArrayList<android.graphics.Point>();

    }

    /**
     * The first point is seeded before the 600×600 fallback applies, so a zero-size view seeds
     * (0,0) while the treasure uses 600×600.
     */
    private void init(int width, int height) {

        Random ran = new Random();
        if (points.size() == 0)
            points.add(new android.graphics.Point(width/2, height/2));


        if (width <= 0 || height <= 0) {  // Contingency plan
            width = 600;
            height = 600;
        }


        // The treasure is placed only once, so later size changes keep it. Random.nextInt throws
        // if width is 100 or less or height is 200 or less.
        if (treasure == null) {
            // X falls in 100 to width - 1, so for a 600 px width nextInt(500) + 100 gives 100 to
            // 599. Y falls in 100 to height - 101, so the win area reaches above the bottom wall.
            int treasureX = ran.nextInt(width - 100) + 100;
            int treasureY = ran.nextInt(height - 200) + 100;

            Log.d(TAG, "Treasure coordinates: X=" + treasureX + ",Y=" + treasureY);
            treasure = new android.graphics.Point(treasureX, treasureY);
            // Builds a square with sides of twice mWinDistance: a treasure at (300,400) with win
            // distance 50 covers x from 250 to 350 and y from 350 to 450.
            winArea = new Polygon.Builder()
                    .addVertex(new Point(treasure.x - mWinDistance, treasure.y - mWinDistance))
                    .addVertex(new Point(treasure.x + mWinDistance, treasure.y - mWinDistance))
                    .addVertex(new Point(treasure.x + mWinDistance, treasure.y + mWinDistance))
                    .addVertex(new Point(treasure.x - mWinDistance, treasure.y + mWinDistance)).build();
        }

        if (mVibrate) {
            h.post(vibrationSvc);
        }
    }


    /**
     * Must be called before the first layout, since init builds the win area and starts vibration
     * from these values.
     */
    public void initMapParams(boolean showWinArea, boolean vibrate, int standardDist, int winDist) {
        mShowWinArea = showWinArea;
        mVibrate = vibrate;
        mWinDistance = winDist;
        distance = standardDist;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Log.d(TAG, "onDraw");
        Paint paint = new Paint();
        android.graphics.Point point;


        for (int i=0; i<points.size(); i++){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            point = points.get(i);
            canvas.drawCircle(point.x, point.y , radius, paint);
        }


        // The chest's top-left corner sits on the treasure point. The closed chest is drawn only
        // when the win area is shown and the level is not complete; the open chest is drawn after
        // completion in either case.
        if (treasure != null) {
            if (!mFragment.alreadyCompleted && mShowWinArea)
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.steps_chest_close), treasure.x, treasure.y, paint);
            else if (mFragment.alreadyCompleted)
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.steps_chest_open), treasure.x, treasure.y, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG,"onSizeChanged - width:" + w + ", height:" + h + ", oldW:" + oldw + ", oldh:" + oldh);
        init(w, h);
    }

    /**
     * With distance 20 and heading 90, sin gives deltaY 20 and the tiny cosine truncates to deltaX
     * 0, so a step from (300,400) lands on (300,380). Heading 0 moves the dot 20 px left instead.
     */
    public void onStepDetected(float inDegree) {

        int degree = (int) inDegree;
        Log.d(TAG, "onStepDetected, degree: " + degree);
        int newX, newY;
        int graphWidth = getWidth();
        int graphHeight = getHeight();
        // Degree goes from 0 to 360; the step is offset from the last point along that heading

        int deltaY = (int)(Math.sin(Math.toRadians(degree)) * distance);
        int deltaX = (int)(Math.cos(Math.toRadians(degree)) * distance);



        android.graphics.Point lastPoint;
        // Covers a step that arrives before any layout, by seeding from the current size.
        if (points.size() == 0) {
            init(graphWidth, graphHeight);
        }
            lastPoint = points.get(points.size() -1);

        newX = lastPoint.x - deltaX;
        newY = lastPoint.y - deltaY;
        Log.d(TAG, "onStepDetected: prevX:" + lastPoint.x + ",prevY:" + lastPoint.y + " - deltaX:" + deltaX + ",deltaY:" + deltaY);

        // Just walls
        if (newX <= 20  || newX >= graphWidth - 20 || newY <=75 || newY >= graphHeight - 75)
            return;

        android.graphics.Point newPoint = new android.graphics.Point(lastPoint.x - deltaX, lastPoint.y - deltaY);
        Log.d(TAG, "onStepDetected: New point will be: X=" + newPoint.x + " Y=" + newPoint.y);
        points.add(newPoint);

        Vibrator v;

        // Check if inside area, if so vibrate
        // If vibrate is enabled, vibrate according to distance
        Point comparePoint = new Point(newPoint.x, newPoint.y);
        // On a win, alreadyCompleted is set at once, which stops the vibration loop and further
        // steps, while completion itself waits one second.
        if (winArea.contains(comparePoint)) {
            v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1500);
            mFragment.alreadyCompleted = true;
            h.postDelayed(beforeLevelCompleted, 1000);
        } else if (mVibrate) {
            // For example, a point 100 px from the treasure gives pulses every 300 ms, so pulses
            // come faster as the player gets closer.
            double distance = Math.sqrt(Math.pow(treasure.x - newPoint.x, 2) + Math.pow(treasure.y -newPoint.y, 2));

            mVibrationFreq = ((int) distance) * 3 ;

            Log.d(TAG, "Distance between new step & treasure: " + distance);
        }

        invalidate();


    }

    public void releaseVibration() {
        // Cancels everything pending on this handler, including the vibration loop and any
        // scheduled levelCompleted.
        h.removeCallbacksAndMessages(null);
    }

    public void setFragment(LevelFragment fragment) {
        mFragment = fragment;
    }
}
