/*
 * Level screen that inflates the drawing pad and judges what it recognizes. The level is completed
 * when the listener receives "Z" in any case, and it fails for any other letter or for null.
 * SpeakOutChoices can swap in a new canvas view and show the next entry of CanvasClass.character.
 */
package com.velbenix.levels.level10;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level10Fragment extends LevelFragment
{
	private static final String TAG = "Zorro";
	public static int width = -1;
	
	public RelativeLayout mainContainer = null;
	CanvasClass canvas = null;
	private TextView[] TV = new TextView[1];
	
    private OnCharRecognizedListener charListener = new OnCharRecognizedListener() {
		
		@Override
		public void onCharRecognized(String gestureName) {
			
             // An unmapped gesture delivers null, so the null check sends it to levelFailed.
             if (gestureName != null && gestureName.equalsIgnoreCase("Z")) {
				
			    levelCompleted();
               
			} else {
				
				levelFailed();
			}

		}
	};

	public void SpeakOutChoices(){
		   // The new canvas gets no listener here.
		   if (canvas!=null){
		  mainContainer.removeView(canvas);
		  canvas = new CanvasClass(getActivity(), null);
		  mainContainer.addView(canvas);
		  }

		  Log.d("Level10", "index" + index + "---"+  CanvasClass.StrokeResultCount);
          // The index wraps around. With StrokeResultCount 3, index shows entries 0, 1 and 2 and
          // then returns to 0; with a count of 0 nothing is shown.
          if(index < CanvasClass.StrokeResultCount)
		  {
			  TV[0].setText(CanvasClass.character[index]);
		  index ++;
		  if (index == CanvasClass.StrokeResultCount)
			  index =0;
		  }
		  
	}

   int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.level10, container, false);
		mainContainer = v.findViewById(R.id.level10Container);
		// This local variable hides the canvas field, so the field is not assigned here.
		CanvasClass canvas = v.findViewById(R.id.freePad);
		canvas.SetOnCharRecognizedListener(charListener);
		return v;
	}

   

}
