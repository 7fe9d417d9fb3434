/*
 * Completes a level once the screen goes off and back on while it is open. onPause stops the
 * animation and saves whether the screen was non-interactive under DeviceLocked; onResume reads
 * that flag and either steps the Wi-Fi icon from 0 to 3 before completing, or restarts a random
 * walk of the icon. Both animations are Runnables on one Handler that load drawables named wifi_
 * plus the icon index.
 */
package com.velbenix.levels.level27;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbenix.AltGApplication;
import com.velbenix.AltGUtil;
import com.velbenix.LevelFragment;
import com.velbenix.R;

import java.util.Random;

public class Level27Fragment extends LevelFragment {
	private static String TAG = "TurnOffOn";

	private Handler handler = new Handler();

	private ImageView wifiIconView;
	/**
	 * Index from 0 to 3 of the shown icon, shared by both animations and reset to 0 before the
	 * completion sequence.
	 */
	private int currentWifiIcon = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView =  inflater.inflate(R.layout.level27, container, false);

		wifiIconView = rootView.findViewById(R.id.turnOnOffWifiIcon);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);

		PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn;
		// isInteractive exists from API 20; older devices fall back to isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			isScreenOn = powerManager.isInteractive();
		} else {
			isScreenOn = powerManager.isScreenOn();
		}

		SharedPreferences prefs = AltGUtil.getSharedPreferences(getActivity(),
				AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("DeviceLocked", !isScreenOn);
		Log.d(TAG, "Saving device locked? " + !isScreenOn);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// onResume sees the value.
		editor.apply();
	}

	@Override
	public void onResume() {
		super.onResume();

		// a screen that was off when pausing means the device was locked in between
		SharedPreferences prefs = AltGUtil.getSharedPreferences(getActivity(),
				AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
		boolean locked = prefs.getBoolean("DeviceLocked", false);

		if (locked) {
			// Clearing pending callbacks first means no random-walk tick interleaves with the
			// sequence starting at icon 0.
			handler.removeCallbacksAndMessages(null);
			currentWifiIcon = 0;
			handler.post(beforeCompleted);
		} else {
			handler.post(animateWifiIcon);
		}

		Log.d(TAG, "Screen was off before? " + locked);
	}
	
	private Runnable animateWifiIcon = new Runnable() {
		public void run() {
			int newWifiIcon;

			Random rnd = new Random();
			boolean increase = rnd.nextBoolean();
			if (increase) {
				// The walk bounces at the ends: increasing from 3 gives 2 and decreasing from 0
				// gives 1, keeping the index within 0 to 3.
				if (currentWifiIcon == 3) {
					newWifiIcon = 2;
				} else {
					newWifiIcon = currentWifiIcon + 1;
				}
			} else {
				if (currentWifiIcon == 0) {
					newWifiIcon = 1;
				} else {
					newWifiIcon = currentWifiIcon - 1;
				}
			}

			// Resolves wifi_0 to wifi_3 by name at runtime.
			int id = getResources().getIdentifier("wifi_" + newWifiIcon, "drawable", getActivity().getPackageName());
			wifiIconView.setBackgroundResource(id);
			currentWifiIcon = newWifiIcon;

			// next change after 700 to 999 ms
			handler.postDelayed(animateWifiIcon, new Random().nextInt(300) + 700);
		}
	};

	private Runnable beforeCompleted = new Runnable() {
		public void run() {
			// Shows icons 0, 1, 2 and 3 at 0, 500, 1000 and 1500 ms; at 2000 ms the index is 4 and
			// the level completes without rescheduling.
			if (currentWifiIcon <= 3) {
				int id = getResources().getIdentifier("wifi_" + currentWifiIcon, "drawable",
						getActivity().getPackageName());
				wifiIconView.setBackgroundResource(id);
				currentWifiIcon++;
				handler.postDelayed(beforeCompleted, 500);
			} else {
				levelCompleted();
			}
		}
	};
}
