/*
 * Runs a level where the player keeps a progress bar from draining to zero by dragging on an
 * OpenGL wheel, with a GIF view shown beside it at the same size. A shared Handler drives
 * self-rescheduling Runnables: one drains the bar, one refills it up to 90%, one adds progress
 * while the renderer's speed magnitude exceeds 1, and one fills it to completion. Touches change
 * the renderer's speed and start the manual tick. Each drain tick checks the battery, and charging
 * during manual spinning cancels all ticks, resets the bar and fills it until the level completes.
 * An empty bar fails the level.
 */
package com.velbenix.levels.level26;

import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velbenix.LevelFragment;
import com.velbenix.R;
import com.velbenix.levels.level23.GlRenderer;

import java.util.Random;

import pl.droidsonroids.gif.GifTextView;

public class Level26Fragment extends LevelFragment {
	private static String TAG = "Hamster";

	/**
	 * Ceiling used by every tick; percent-based steps derive from it, so 1% is 10 units.
	 */
	private static int MAX_PROGRESS = 1000;

	/**
	 * Milliseconds between ticks; the auto-refill waits 90% of it, 180 ms.
	 */
	private static int UPDATE_SPEED = 200;
	private int screenWidth;
	private ProgressBar progressBar;
	private GifTextView hamsterWheelView;
	private GLSurfaceView glSurfaceView;
	private GlRenderer mRenderer;
	private float mPreviousX;
	private float mPreviousY;
	/**
	 * Overwritten with 0.005 in onCreateView before any touch can arrive.
	 */
	private float touch_scale_factor=0.5f;
	private int manualProgressInc=20;

	private Handler handler = new Handler();
	/**
	 * True while a keepProgressManual chain is scheduled, so a touch cannot start a second chain.
	 */
	private boolean isManualMoving;

	/**
	 * Adds 50 every 200 ms until the bar reaches MAX_PROGRESS; from 0 that is 20 ticks, about 4
	 * seconds, before levelCompleted runs.
	 */
	private Runnable fillProgressFull = new Runnable() {
		public void run() {
			if (progressBar.getProgress() < MAX_PROGRESS) {
				int curProgress = progressBar.getProgress();
				progressBar.setProgress(curProgress + 50);

				handler.postDelayed(fillProgressFull, UPDATE_SPEED);
			} else {
				levelCompleted();
			}
		}
	};

	private Runnable keepProgressLow = new Runnable() {
		public void run() {
			int curProgress = progressBar.getProgress();
			if (curProgress > 0) {
				// Drain of 10 to 13 units: nextInt(4) gives 0 to 3, plus 1% of 1000.
				int rnd = new Random().nextInt(4) + Double.valueOf(MAX_PROGRESS * 0.01).intValue();
				Log.d(TAG, "Progress down: " + (curProgress - rnd));
				progressBar.setProgress(curProgress - rnd);
			} else {
				// Returning here skips both the reschedule and the charging check, so draining
				// ends once the bar is empty.
				beforeLevelFailed();
				return;
			}

			handler.postDelayed(keepProgressLow, UPDATE_SPEED);

			// Runs after the reschedule, so if charging mode starts, removeCallbacksAndMessages
			// also cancels the tick just posted.
			handlePhoneIsCharging();
		}
	};

	private void beforeLevelFailed() {
		handler.removeCallbacksAndMessages(null);
		levelFailed();
	}

	private void handlePhoneIsCharging() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the sticky battery broadcast just returns the last
		// battery intent without listening for updates.
		Intent batteryStatus = getActivity().registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL);
		// Only manual spinning while plugged in, charging or full, switches to auto-fill; dropping
		// the touch listener stops further drags from restarting the manual tick.
		if (isCharging && isManualMoving) {
			progressBar.setProgress(0);
			glSurfaceView.setOnTouchListener(null);

			handler.removeCallbacksAndMessages(null);
			isManualMoving = false;
			// while charging, the bar fills up on its own
			handler.post(fillProgressFull);
		}
	}

	private Runnable keepProgressUp = new Runnable() {
		public void run() {
			int curProgress = progressBar.getProgress();
			// Adds 10 or 11 every 180 ms, only below 900; this roughly balances the 10 to 13 per
			// 200 ms drain but never lifts the bar past about 90% by itself.
			if (curProgress < MAX_PROGRESS * 0.9) {
				int rnd = new Random().nextInt(2) + Double.valueOf(MAX_PROGRESS * 0.01).intValue();
				Log.d(TAG, "Progress Up auto: " + curProgress + rnd);
				progressBar.setProgress(curProgress + rnd);
			}

			handler.postDelayed(keepProgressUp, Double.valueOf((UPDATE_SPEED * 0.9)).intValue());
		}
	};

	private Runnable keepProgressManual = new Runnable() {
		@Override
		public void run() {
			int curProgress = progressBar.getProgress();
			Log.d(TAG, "Manual tick - progress: " + curProgress + " - angle: " + mRenderer.getSpeed());
			// Adds 20 per 200 ms tick while the speed magnitude is above 1 and the bar is below
			// 950.
			if (curProgress < 950 && Math.abs(mRenderer.getSpeed()) > 1) {
				Log.d(TAG, "Progress Up: " + (curProgress + manualProgressInc));
				progressBar.setProgress(curProgress + manualProgressInc);
			}

			// keep ticking while the wheel is still turned
			if (Math.abs(mRenderer.getSpeed()) > 1) {
				Log.d(TAG, "Still some movement, schedule another tick. Angle: " + mRenderer.getSpeed());
				handler.postDelayed(keepProgressManual, UPDATE_SPEED);
			} else {
				// Clearing the flag lets the next qualifying touch start a new chain.
				isManualMoving = false;
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView =  inflater.inflate(R.layout.level26, container, false);

		progressBar = rootView.findViewById(R.id.hamsterProgress);
		hamsterWheelView = rootView.findViewById(R.id.hamsterWheelAuto);
		glSurfaceView = rootView.findViewById(R.id.hamsterWheelManual);

		screenWidth = getResources().getDisplayMetrics().widthPixels;

		glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout, so the square resize to half
				// the screen width happens once; a 1080 px wide screen gives 540 by 540.
				glSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
				glSurfaceView.setLayoutParams(params);
			}
		});

		hamsterWheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				hamsterWheelView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
				hamsterWheelView.setLayoutParams(params);
			}
		});

		// set our renderer to be the main renderer with the current activity context

		mRenderer = new GlRenderer(this.getActivity(), R.drawable.hamster_wheel_manual, "white", -2.5f);
		glSurfaceView.setRenderer(mRenderer);

		// Leaves 0.005 speed units per pixel of drag, so a 200 px drag changes the speed by 1.
		touch_scale_factor = 0.5f * 0.01f;

		glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				
				// MotionEvent reports input details from the touch screen
				// and other input controls. In this case, you are only
				// interested in events where the touch position changed.

				float x = e.getX();
				float y = e.getY();

				if (!alreadyCompleted) {
					switch (e.getAction()) {
						case MotionEvent.ACTION_MOVE: {
							
							float dx = x - mPreviousX;
							float dy = y - mPreviousY;
							
							// invert the deltas on the other side of the
							// vertical and horizontal splits
							if (y > (glSurfaceView.getHeight() / 2)) {
								dx = dx * -1 ;
							}

							if (x < (glSurfaceView.getWidth() / 2)) {
								dy = dy * -1 ;
							}
							
							// Example: a 40 px rightward step along the top half makes dx+dy 40
							// and lowers the speed by 0.2.
							mRenderer.setSpeed(mRenderer.getSpeed() - ((dx+dy) * touch_scale_factor));
							glSurfaceView.requestRender();

							Log.d(TAG,"Angle "+mRenderer.getSpeed());
						}	
					}

					// The previous position updates on every action, including the initial touch,
					// so the first move is measured from the touch point.
					mPreviousX = x;
					mPreviousY = y;
				}

				Log.d(TAG, "angle: " + mRenderer.getSpeed());
				if (!isManualMoving && Math.abs(mRenderer.getSpeed()) > 1) {
					handler.post(keepProgressManual);
					isManualMoving = true;
				}

				// Returning true consumes the down event so the following move events keep
				// arriving.
				return true;
			}
		});

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		glSurfaceView.onPause();

		// Stops every tick chain; onResume restarts only the drain and the refill.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		handler.post(keepProgressUp);
		handler.post(keepProgressLow);

		glSurfaceView.onResume();
	}
}
