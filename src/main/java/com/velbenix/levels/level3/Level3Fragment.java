/*
 * Runs a three-reel slot machine level in which only a wheel stop caused by the player's touch can
 * win. The Try button disables itself and scrolls all three wheels. The scroll listener treats
 * each stop that happens while the button is disabled as part of that spin and counts it in
 * wheelItemsChanged, re-enabling the button and checking the result after the third. A stop while
 * the button is enabled is taken as a touch scroll, and if all wheels then show the same item, the
 * level is completed. When a Try spin itself lines up all three wheels, the third wheel is spun
 * again.
 */
package com.velbenix.levels.level3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbenix.AltGUtil;
import com.velbenix.LevelFragment;
import com.velbenix.R;
import com.velbenix.levels.level3.wheel.OnWheelChangedListener;
import com.velbenix.levels.level3.wheel.OnWheelScrollListener;
import com.velbenix.levels.level3.wheel.WheelView;
import com.velbenix.levels.level3.wheel.adapters.AbstractWheelAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class Level3Fragment extends LevelFragment {

	private static String TAG = "SlotMachine";

	private View parentView;
	private Button btnTry;
	/**
	 * Counts Try-driven wheel stops: reset to 0 for each Try, and set to 2 before a lone re-mix so
	 * that one more stop reaches 3.
	 */
	private int wheelItemsChanged = 0;
	
	private WheelView getWheel(int id) {
		return parentView.findViewById(id);
	}

	/*
	 * Wheels
	 */
	private void initWheel(int id, boolean spin) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new SlotMachineAdapter(parentView.getContext()));
		// (int) (Math.random() * 10) yields 0 through 9 as the starting position.
		int currentItem = (int) (Math.random() * 10);
		wheel.setCurrentItem(currentItem);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrollListener);
		wheel.setCyclic(true);
		// slot_3 is the only wheel initialised with true here.
		wheel.setEnabled(spin);
		wheel.invalidate();
	}

	private void mixWheel(int id) {
		WheelView wheel = getWheel(id);
		int rand = (int) (Math.random() * 50);
		// rand runs from 0 to 49 and becomes -350 to -301, so 20 gives -330, and each Try scroll
		// differs slightly; 2000 is passed as the second scroll argument.
		rand -= 350;
		wheel.scroll(rand, 2000);
	}

	/*
	 * Test wheels for win condition
	 */
	private boolean test() {
		int value = getWheel(R.id.slot_1).getCurrentItem();
		// A win needs slot_2 and slot_3 to show the same item index as slot_1, so 2, 2, 2 passes
		// and 2, 2, 3 fails.
		return testWheelValue(R.id.slot_2, value) && testWheelValue(R.id.slot_3, value);
	}

	private boolean testWheelValue(int id, int value) {
		WheelView wheel = getWheel(id);
		return wheel.getCurrentItem() == value;
	}

	private void updateStatus(boolean scrolled){
		// scrolled is true only for a touch-driven stop, so an all-match after a Try spin never
		// completes the level.
		if (test() && scrolled) {
			levelCompleted();
		}

		// We need to mix again, all 3 slots stopped in the same item.
		// Yet we were not able to win the level
		if (test() && !scrolled) {
			// The re-mix counts as the Try's last wheel, so it cannot be taken for a touch scroll.
			btnTry.setEnabled(false);
			wheelItemsChanged = 2;
			mixWheel(R.id.slot_3);
		}

		// Any mismatch, whether after a touch or after a Try spin, shows the try-again toast.
		if (!test()) {
			Toast.makeText(getActivity(), getString(R.string.level3_try_again), Toast.LENGTH_SHORT).show();
		}
	}



	/*
	 * Wheels scroll listener
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			Log.d(TAG, "onScrollingStarted");
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			Log.d(TAG, "onScrollingFinished");
			// The button's enabled state is the only signal that separates a touch scroll from a
			// Try spin, which is why Try disables the button before mixing.
			if (btnTry.isEnabled()) {
				// It must be because the user touched the wheel to scroll it
				Log.d(TAG, "Button is enabled so it must be a touch event scroll. Win?");
				updateStatus(true);
			} else {
				// The scroll was started by the Try button, which cannot win.
				// Once all 3 wheels have stopped, enable the button again and check the result
				Log.d(TAG, "Button is disabled so it must be a try button scroll. Cannot win");
				wheelItemsChanged += 1;
				// Reaches 3 after all three Try wheels stop, or after a single re-mix that started
				// from 2; updateStatus(false) then checks the result and may start another re-mix.
				if (wheelItemsChanged == 3) {
					btnTry.setEnabled(true);
					updateStatus(false);
				}
			}
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			Log.d(TAG, "onChanged WheelListener - oldValue: " + String.valueOf(oldValue) + ", newValue: " + String.valueOf(newValue));
		}
	};

	/*
	 * Wheel adapter
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		/**
		 * These sizes go through AltGUtil.px; setImageDimension changes only bitmaps loaded after
		 * the call.
		 */
		private int imageWidth = 40;
		private int imageHeight = 40;
		/**
		 * Built once when the adapter is created, so later size changes do not reach it.
		 */
		final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(AltGUtil.px(getActivity(), imageWidth), AltGUtil.px(getActivity(), imageWidth));

		private final int[] items = new int[] { R.drawable.slotmachine_1, R.drawable.slotmachine_2, R.drawable.slotmachine_3, R.drawable.slotmachine_4 };

		private Context context;
		/**
		 * Soft references let the system reclaim the bitmaps under memory pressure, and getItem
		 * reloads any that were cleared.
		 */
		private List<SoftReference<Bitmap>> images;

		public SlotMachineAdapter(Context context) {
			this.context = context;
			images = new ArrayList(items.length);
			for (int resource : items) {
				images.add(new SoftReference(loadImage(resource)));
			}
		}

		private Bitmap loadImage(int resource) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource);
			Bitmap newBmp = Bitmap.createScaledBitmap(bmp, AltGUtil.px(context, imageWidth), AltGUtil.px(context, imageHeight), true);
			// The unscaled bitmap is recycled as soon as the scaled copy exists, to free its
			// memory.
			bmp.recycle();
			return newBmp;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			// Reuses the view the wheel hands back when there is one, instead of creating a new
			// ImageView.
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}
			img.setLayoutParams(layoutParams);
			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
			// A cleared reference returns null; the bitmap is then decoded again and a fresh
			// reference is stored at the same index.
			if (bitmap == null) {
				bitmap = loadImage(items[index]);
				images.set(index, new SoftReference(bitmap));
			}
			img.setImageBitmap(bitmap);

			return img;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		public void setImageDimension(int width, int height) {
			this.imageHeight = height;
			this.imageWidth = width;
		}
	}
	
	
	@Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
	        parentView = inflater.inflate(R.layout.level3, container, false);

		// Slots
		initWheel(R.id.slot_1, false);
		initWheel(R.id.slot_2, false);
		initWheel(R.id.slot_3, true);
		btnTry = parentView.findViewById(R.id.btn_SlotMachineTry);
		btnTry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled before the scrolls start, so their stops count as a Try spin and not as
				// touch scrolls.
				view.setEnabled(false);
				wheelItemsChanged = 0;
				mixWheel(R.id.slot_1);
				mixWheel(R.id.slot_2);
				mixWheel(R.id.slot_3);
			}
		});
		return parentView;
	}

	@Override
	public void onPause(){
		super.onPause();
		changedListener = null;
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
