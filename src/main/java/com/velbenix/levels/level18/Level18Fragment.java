/*
 * Shows a flip view over the two-page calendar adapter and starts it on the last page, yesterday.
 * The level completes when the user flips to page 0, today.
 */
package com.velbenix.levels.level18;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbenix.LevelFragment;
import com.velbenix.R;

import se.emilsjolander.flipview.FlipView;

public class Level18Fragment extends LevelFragment {

  private static String TAG = "PageTurn";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup
      container, Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    View rootView = inflater.inflate(R.layout.level18, container, false);

    FlipView calendar = rootView.findViewById(R.id.flipCalendarDay);

    FlipAdapter adapter = new FlipAdapter(getActivity());
    calendar.setAdapter(adapter);

    // flip to the last page
    calendar.flipTo(calendar.getPageCount() - 1);

    // Attached after flipTo, so the jump to the starting page is done before the listener is in
    // place.
    calendar.setOnFlipListener(new FlipView.OnFlipListener() {
      @Override
      public void onFlippedToPage(FlipView v, int i, long l) {
        Log.d(TAG, "onFlippedToPage, i:" + i + " - l:" + l);
        // Page 0 holds today's date, so the user must flip back from the starting page to reach
        // it.
        if (i == 0) {
          levelCompleted();
        }

      }
    });

    return rootView;
  }

}
