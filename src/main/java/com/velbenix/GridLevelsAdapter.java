package com.velbenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.utils.FontChangeHelper;

/**
 * 
 * GridLevelsAdapter - a grid adapter for the levels menu.
 * 
 */

public class GridLevelsAdapter extends BaseAdapter 
{
    
    // The context for that particular object
    private Context mContext;
    public static int LEVELS_COUNT;
    private static String TAG = "GridLevelsAdapter";
    
    /**
     * 
     * Constructor
     * 
     * @param context. The context which calling method has. Usually,
     * Activity or itself.
     * 
     */
    
    public GridLevelsAdapter(Context context){
        // save it aside
        this.mContext = context;
        LEVELS_COUNT = AltGApplication.LEVELS_ENABLED + 1;
    }
    
    /**
     * 
     * shouldBeReady. This method returns a boolean value
     * which indicates if level with @position is ready
     * to 'Start' screen or not (if it has been played 
     * previously and what kind of design to present -
     * according to the design of the implemented levels).
     * 
     * @param position indicates the current level.
     * @param stats indicates the level stats.
     * @return true if the level has not been played yet. False
     * otherwise (appearance of the level).
     * 
     */
    
    private boolean shouldBeReady(int position, LevelStats stats){
        return (stats == null || stats.numberOfCompleted == 0);
    }
    
    /**
     * 
     * Determines if the level @position should be enabled or not.
     * 
     * @param position the level to check if its enabled or not
     * @return true when level is enabled false when disabled
     */
    
    private boolean shouldLevelBeEnabled(int position){
    	boolean enabled = false;
    	if(position == 0){ // tutorial level is enabled by default
    		enabled = true;
    	}else if(position > 0){
    		// first we check if all levels are enabled
    		if(GameState.getInstance(mContext).allLevelsEnabled()){
    			enabled = true;
    		}else if((position + 1) >= LEVELS_COUNT){
    			// in this case, just check if previous level was completed
    			String levelPrev = AltGUtil.getLevelNameByNumber(position, mContext);
    			LevelStats s = GameState.getInstance(mContext).getLevelStats(levelPrev);
    			if(s != null && s.isLevelCompleted){
    				enabled = true;
    			}
    		}else{
	    		String levelName = AltGUtil.getLevelNameByNumber(position, mContext);
	            LevelStats stats = GameState.getInstance(mContext).getLevelStats(levelName);
	            if(stats != null && stats.isLevelCompleted){
	            	enabled = true;
	            }
	    	}
    	}
    	return enabled;
    }
    
/**
* 
* Returns the count of objects in the grid.
* 
*/
    
    @Override
    public int getCount() {
    // simply return upper-bound object count
        return LEVELS_COUNT;
    }

    /**
     * 
     * This method should return an object at position 
     * specified in argument.
     * 
     */

    
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 
     * Method that returns an object ID. Should return simple
     * numeric correspondence of an object at position
     * specified in argument. Can simply return position.
     *
     */
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * 
     * This is the core method of the adapter. Just because it
     * is a direct implementation of the abstract method. 
     * 
     * It just checks in which stage of the level the user is,
     * and inflate XML view in order to load proper layout 
     * according to the level completed/remaining. It is basing
     * itself on the level stats and shared prefs.
     * 
     * @param position the level position. Will be compared to 
     * the stats in order to build the layout.
     */
    
    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    
        // create a new object and set the parameters
        
    	Log.d(TAG, "getView position " + position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
              (Context.LAYOUT_INFLATER_SERVICE);
        
        View gridView = null;
        
        if(!shouldLevelBeEnabled(position)){
        	gridView = inflater.inflate(R.layout.levels_menu_item_locked, parent, false);
        }else if(position + 1 == LEVELS_COUNT){
            gridView = inflater.inflate(R.layout.levels_menu_item_ready, parent, false);
            gridView.setId(position);
            TextView text = gridView.findViewById(R.id.menuItemNumber);
            text.setTypeface(FontChangeHelper.getPrimaryFont(this.mContext));
            text.setText(R.string.plus);
        }else{
            String levelName = AltGUtil.getLevelNameByNumber(position + 1, mContext);
            LevelStats stats = GameState.getInstance(mContext).getLevelStats(levelName);
            if (shouldBeReady(position, stats)) {
                gridView = inflater.inflate(R.layout.levels_menu_item_ready, parent, false);
                gridView.setId(position);
                TextView text = gridView.findViewById(R.id.menuItemNumber);
                text.setTypeface(FontChangeHelper.getPrimaryFont(this.mContext));
                text.setText(String.valueOf(position + 1));
            }else{
                gridView = inflater.inflate(R.layout.levels_menu_item_completed, parent, false);
                gridView.setId(position);
                TextView text = gridView.findViewById(R.id.menuItemNumber);
                text.setTypeface(FontChangeHelper.getPrimaryFont(this.mContext));
                text.setText(String.valueOf(position + 1));
                SharedPreferences prefs = AltGUtil.getSharedPreferences(mContext, 
                		AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
    			int levelJustPlayed = prefs.getInt("levelNumberJustCompleted", 0);
    			text.setBackgroundResource(R.drawable.level_number_completed);
                ImageView stars1 = gridView.findViewById(R.id.menuItemClue1);
                ImageView stars2 = gridView.findViewById(R.id.menuItemClue2);
                ImageView stars3 = gridView.findViewById(R.id.menuItemClue3);
                if(stats.cluesCompleted == 3){
                    stars1.setBackgroundResource(R.drawable.star_on);
                } else{
                    stars1.setBackgroundResource(R.drawable.star_off);
                }
                
                if(stats.cluesCompleted > 1){
                    stars2.setBackgroundResource(R.drawable.star_on);
                } else{
                    stars2.setBackgroundResource(R.drawable.star_off);
                }
                if(stats.cluesCompleted > 0){
                    stars3.setBackgroundResource(R.drawable.star_on);
                } else{
                    stars3.setBackgroundResource(R.drawable.star_off);
                }
                if(levelJustPlayed == position + 1 && stats.numberOfCompleted == 1){
                	// Load and set animation
        			stars1.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        			stars2.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        			stars3.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        			SharedPreferences.Editor editor = prefs.edit();
        			editor.putInt("levelNumberJustCompleted", 0);
        			editor.apply();
                }
           }
        }

        return gridView;
    }
    
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * isEnable(int position) returns if it is enable the item
	 * we are iterating
	 * 
	 * @param position
	 * @return true when should be enabled
	 */
	
	@Override
	public boolean isEnabled(int position){
		return shouldLevelBeEnabled(position);
	}
}
