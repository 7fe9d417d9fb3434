/*
 * Drawing view that turns a finger-drawn gesture into a letter for the level. Every touch event
 * goes to a SnowGesture recognizer, whose direction string is normalized and looked up in
 * mLetters, and the result is passed to the registered OnCharRecognizedListener. At the same time,
 * down and move points are stored and drawn as dots, appended to globalvariable.strokeXY, and
 * added to _currentStroke, while static fields keep the current stroke's bounding box. After a
 * stroke ends, a 700 ms timer may run an AsyncTask that moves _currentStroke into the stroke list
 * behind a progress dialog. The listener must be set before a gesture completes, because the
 * callback calls it without a check.
 */
package com.velbenix.levels.level10;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velbenix.R;
import com.lorritra.Page;
import com.lorritra.Stroke;
import com.lorritra.Symbol;
import com.lorritra.globalvariable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CanvasClass extends View implements View.OnTouchListener{
	private static final String TAG = "CanvasClass";
	/**
	 * Set in onDraw to the last point drawn, which is the newest point in touchPoints.
	 */
	private int mLastTouchX = 0, mLastTouchY = 0;
	/**
	 * Gets one entry per ACTION_DOWN and ACTION_MOVE, but none for ACTION_UP; nothing in this
	 * class removes entries, so every point is redrawn on each onDraw.
	 */
	ArrayList<Values> touchPoints = new ArrayList<Values>();
	Level10Fragment levelFragment = null;
	int canvasWidth = 0, canvasHeight = 0;
	MyCount strokeTimer;
	MyLongPressCount longPressTimer;
	BufferedWriter pointsWriter;
	public static int StrokeResultCount = 0;
	/**
	 * The Y bounds start at 480 and 0 and the X bounds at 800 and 0, so the first point of a
	 * stroke replaces both limits; ACTION_DOWN resets them. For a down at (100,200), min and max
	 * become 200 and minX and maxX become 100.
	 */
	public static int min = 480;
	public static int max = 0;
	public static int minX = 800;
	public static int maxX = 0;
	/**
	 * Holds the X of the latest down or move point.
	 */
	public static int XCood = 0;
	public static Canvas canvasCpy = null;
	private Page _page;
    private Stroke[] _recognitionStrokes;
    public Stroke _currentStroke;
    public static String[] character;
    public ProgressDialog dialog;
    private HashMap<String, String> mLetters;
    private Bitmap bitmap;
    private SnowGesture mGesture;
    private ArrayList<Stroke> _strokes;
    private ArrayList<Symbol> _symbols;
    private PointF _lastSpot;
    private ArrayList<PointF> _currentStrokeStore;
    
    public OnCharRecognizedListener listener;
    
	public void SetOnCharRecognizedListener(OnCharRecognizedListener l) {
		listener = l;
	}
	
	public CanvasClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The paint lives in a shared global, so building another CanvasClass replaces the paint
		// that every instance draws with.
		globalvariable.paint = new Paint();
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		globalvariable.paint.setColor(Color.BLACK);
		globalvariable.paint.setAntiAlias(true);
		globalvariable.paint.setDither(true);
		globalvariable.paint.setStyle(Paint.Style.FILL);
		globalvariable.paint.setStrokeJoin(Paint.Join.BEVEL);
		globalvariable.paint.setStrokeCap(Paint.Cap.ROUND);
		// With a round cap, drawPoint uses this width, so each stored point shows as a dot about
		// 15 px across.
		globalvariable.paint.setStrokeWidth(15);
		
		// A 700 ms pause after a stroke lets the next stroke join the same character, because
		// ACTION_DOWN and ACTION_MOVE cancel this timer.
		strokeTimer = new MyCount(700, 1000);
		// Started on ACTION_DOWN and cancelled on ACTION_UP, so it expires only if one contact
		// lasts 3 s.
		longPressTimer = new MyLongPressCount(3000,1000);
		_currentStroke = new Stroke();
        _strokes = new ArrayList<Stroke>();
        _symbols = new ArrayList<Symbol>();
        mLetters = new HashMap<String, String>();
        // Every key maps to "Z"; the keys are sequences of direction letters produced by the
        // recognizer.
        mLetters.put("RDLR", "Z");
        mLetters.put("GRDLDLDR", "Z");
        mLetters.put("RDLDR", "Z");
        mLetters.put("RDLDLDR", "Z");
        mLetters.put("URDLDR", "Z");
        mLetters.put("RDR", "Z");
        
        mGesture = new SnowGesture(3, true);
        mGesture.registerGestureCompleteListener(new SnowGesture.GestureCompleteListener() {
	 		 
            @Override
            public void onGestureCompleted(String directionNames) {
                // Any string that contains "RDL" becomes "RDLR", which also covers the "RDLR" and
                // "RDLDR" checks; "RLDLDR" has no "RDL" and needs its own check. For example,
                // "URDLDR" becomes "RDLR" and then "Z".
                if (directionNames.contains("RDLR") || directionNames.contains("RDLDR") || directionNames.contains("RLDLDR") || directionNames.contains("RDL")) {
                    directionNames = "RDLR";
                }
                Log.d(TAG, "gesture: " + directionNames);
                Log.d(TAG, "mLetters: " + mLetters.get(directionNames));
                // A string with no entry in mLetters, such as "DR", makes get return null, and
                // that null reaches the listener.
                listener.onCharRecognized(mLetters.get(directionNames));

            }
	 	 });
	}
	
/**Timer started when a stroke ends; on expiry the current stroke is processed.*/
    public class MyCount extends CountDownTimer{
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {
        	Log.d(TAG, "Timer Flag=" + globalvariable.TimerFlag);
       // LongPressFlag is set by every ACTION_MOVE and cleared when the long-press timer expires,
       // so a stroke that never moved, or a hold that stayed still past 3 s, is not processed.
       // After processing, the writing flags are reset so the next stroke counts as the first one
       // again.
       if(globalvariable.LongPressFlag){
            new ProgressDialogClass().execute();
            globalvariable.IsUserWriting = false;
            globalvariable.isFirststroke = true;
       }
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
        	Log.d(TAG, "Tick tick Flag :: " + globalvariable.TimerFlag);
        }
    }

    /**Timer for a long tap; on expiry the long press flag is cleared.*/
    public class MyLongPressCount extends CountDownTimer{
        public MyLongPressCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            globalvariable.LongPressFlag = false;
            Log.d(TAG, "Long press timer expiry: Timer Flag=" + globalvariable.TimerFlag);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
        	Log.d(TAG, "Tick tick Flag :: " + globalvariable.TimerFlag);
        }
    }
 
	/**
	 * Rebuilds _recognitionStrokes as an array copy of all strokes so far, in the order they were
	 * added, so each call costs time in proportion to the stroke count.
	 */
	public void addStroke(Stroke s)
    {
        
        _strokes.add(s);
        _recognitionStrokes = new Stroke[_strokes.size()];
        for (int i=0; i<_strokes.size(); i++)
            _recognitionStrokes[i]=_strokes.get(i);

    }
	
        
	/**
	 * The draw loop saves and restores the canvas around each dot. The export block runs only when
	 * the path exists as a directory, and each of its steps logs its own IOException.
	 */
	protected void onDraw(Canvas canvas) {
		canvasHeight = canvas.getHeight();
		canvasWidth = canvas.getWidth();
		
		for(Values value: touchPoints){
			canvas.save();
			canvas.drawPoint(value.pointX, value.pointY, globalvariable.paint);
			canvas.restore();
			mLastTouchX = value.pointX;
			mLastTouchY = value.pointY;
			}
		
          File externalStorageDir = Environment.getExternalStorageDirectory();
          File myFile = new File(externalStorageDir , "Freepad/points.txt");
          
          if (myFile.isDirectory()) { 
                 	
              try {  
            	      pointsWriter = new BufferedWriter(new FileWriter(myFile));  
                  } catch (IOException e) {  
                	  Log.e(TAG, e.getMessage());      
                  }    
                	
                try {
                	  pointsWriter.write(globalvariable.strokeXY);
                 } catch (IOException e) {  
                 	   Log.e(TAG, e.getMessage());
                 }
                
                try {
           		   pointsWriter.close();
           	      } catch (IOException e) {  
           	    	  Log.e(TAG, e.getMessage());  
           	      }
               globalvariable.canvasvar = canvas;
                Log.d(TAG, "stroke values: " + globalvariable.strokeXY);  
                Log.d(TAG, "stroke values length: " +  globalvariable.strokeXY.length()); 
              }
		
	}

	
	/**
	 * Every event goes to the recognizer before the switch, so it also sees actions the switch
	 * ignores. Returning true consumes the down, so this view keeps receiving the move and up
	 * events of the same contact.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction(); 
	    Values values = new Values();
	
       
        mGesture.touchEvent(event);
         
	    switch (action)
	    {
	        case MotionEvent.ACTION_DOWN:
	        {
	        	// The bounds are reset for each new stroke, so the height test at ACTION_UP
	        	// measures only this stroke.
	        	min = 480;
	            max = 0;
	            maxX = 0;
	            minX = 800;
	            strokeTimer.cancel();
	            longPressTimer.start();
	            globalvariable.IsUserWriting = true;
	            //Get the coordinates over the touch on canvas.
	            values.pointX = (int) event.getX();
	            values.pointY = (int) event.getY();
	                              
	            //Record the start point of the stroke.
	            PointF p1 = new PointF(values.pointX, values.pointY);
	            _lastSpot =  p1;
	            
	            _currentStroke.addPoint(p1);
	            
	            //Calculate the MAX and MIN values for X & Y axis.
	            if(values.pointY > max){
	               	max = values.pointY;
	            }
	               
	            if(values.pointY < min){
	               	min = values.pointY;
	            }
	            if(values.pointX > maxX){
	               	maxX = values.pointX;
	            }
	               
	            if(values.pointX < minX){
	               	minX = values.pointX;
	            }
	            
	            XCood = values.pointX;
	
	            //To log the stroke values in String data type.
	            globalvariable.strokeXY = globalvariable.strokeXY + "{" + values.pointX + "," + values.pointY + "}|";
	            touchPoints.add(values);
	            invalidate();
	            Log.d("CanvaClass", "action down stroke values===");
	            break;
	        }
	
	        case MotionEvent.ACTION_UP: 
	        {
	        values.pointX = (int) event.getX();
	        values.pointY = (int) event.getY();
	                          
	        //Record the end point of the stroke.
	        PointF p1 = new PointF(values.pointX, values.pointY);
	        _lastSpot =  p1;
	        
	        _currentStroke.addPoint(p1);
	        // Holds only this stroke's end point; each ACTION_UP replaces the list.
	        _currentStrokeStore = new ArrayList<PointF>();
	       
	        _currentStrokeStore.add(p1);
	       
	        //To check the height of stroke.
	        Log.d(TAG, "Max===" + max);
	        Log.d(TAG, "Min===" + min);
	        
	        //To log the end point of a stroke in String data type. 
	        globalvariable.strokeXY = globalvariable.strokeXY + "N";
	        // The up point is not added to the bounds. On the first stroke, a height above 0 and
	        // below 30 px counts as not writing, so the stroke timer is not started. For example,
	        // max 215 and min 200 give 15, while a tap with max equal to min still counts as
	        // writing.
	        if(globalvariable.isFirststroke){
	        	 if(max - min < 30){
	        		 if(max != min){
	        			 globalvariable.IsUserWriting = false;
	        		 }
	        	 }
	        }
	        
	        // isFirststroke stays true only after a short first stroke; any other stroke clears
	        // it, so the height test then stops applying.
	        if(globalvariable.isFirststroke && !globalvariable.IsUserWriting){
	        	globalvariable.isFirststroke = true;
	        }else{
	        	globalvariable.isFirststroke = false;
	        }
	        if(globalvariable.IsUserWriting){
	        	strokeTimer.start();
	        }
	       
	        longPressTimer.cancel();
	        
	        Log.d("CanvaClass", "action up stroke values===");
	        break;
	        }   
	      
	        case MotionEvent.ACTION_MOVE: 
	        {
	        // Movement cancels a pending stroke timer, so processing waits until the finger lifts
	        // again.
	        strokeTimer.cancel();
	        values.pointX = (int) event.getX();
	        values.pointY = (int) event.getY();
	                          
	        PointF p1 = new PointF(values.pointX, values.pointY);
	        _lastSpot =  p1;
	        
	        _currentStroke.addPoint(p1);
	           
	        globalvariable.VSG = values.pointX;
	        globalvariable.LongPressFlag = true;
	      
	        //To log the stroke values in String data type.
	        globalvariable.strokeXY = globalvariable.strokeXY + "{" + values.pointX + "," + values.pointY + "}|";
	        touchPoints.add(values);
	               
	        //Calculate the MAX and MIN values for X & Y axis.
	        if(values.pointY > max){
	           	max = values.pointY;
	        }
	           
	        if(values.pointY < min){
	           	min = values.pointY;
	        }
	        if(values.pointX > maxX){
	           	maxX = values.pointX;
	        }
	           
	        if(values.pointX < minX){
	           	minX = values.pointX;
	        }
	        
	        XCood = values.pointX;
	                  
	        invalidate();
	        break;
	        }
	    }
	
	    return true;
	}
	
	/**
	 * onPreExecute shows an indeterminate dialog, doInBackground moves the finished stroke into
	 * the list and starts a fresh one, and onPostExecute dismisses the dialog; the result is
	 * always null.
	 */
	class ProgressDialogClass extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			addStroke(_currentStroke);
			_currentStroke = new Stroke();
			return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			dismissDialog(result);
		}
	
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(),
					getContext().getString(R.string.processing),
					getContext().getString(R.string.pleaseWait), true);
		}
	
		protected void dismissDialog(String result) {
			dialog.dismiss();
		}
	}

}
