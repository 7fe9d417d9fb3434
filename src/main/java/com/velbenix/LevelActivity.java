/*
 * Runs one puzzle level. onCreate turns the "level_number" intent extra into string resource names
 * and into a fragment class loaded by reflection, and that fragment reports back through
 * onLevelCompleted or onLevelFailed. The clue buttons and the solution button spend coins held in
 * the GameState singleton, which is saved after each purchase and again in onStop. The coin count
 * on screen is refreshed after each spend and on each resume. Completion writes flags into shared
 * preferences, and the navigation methods either start this activity again with another number or
 * open the levels menu, finishing this one.
 */
package com.velbenix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velbenix.tutorial.TutorialUseWhiteFlag;
import com.velbenix.utils.FontChangeHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LevelActivity extends AltGActivity {

    public static final String TAG = "LevelActivity";

    /**
     * Preference key under which saveLevelJustCompletedFlag stores the level number as an int.
     */
    public static final String LEVEL_NUMBER_JUST_COMPLETED = "levelNumberJustCompleted";
    /**
     * Preference key set to true when a completion raises the IQ level above its earlier value.
     */
    public static final String IQ_LEVEL_JUST_COMPLETED = "IQLevelJustCompleted";

    /**
     * Coin counter. It is null until onCreate assigns it, and its factory must be set before any
     * setText call.
     */
    private TextSwitcher txtCoins;
    /**
     * Kept as the string from the intent extra; Integer.parseInt is applied where arithmetic or
     * preferences need an int, and it throws on a non-numeric value.
     */
    private String currentLevelNumber;
    /**
     * The "level<N>_name" resource string. It is the key for every GameState lookup and is part of
     * the analytics event names.
     */
    private String currentLevelName;
    private String currentLevelTitle;

    /**
     * Spends COINS_FOR_HINT and one clue on the current level. When coins fall short it opens the
     * coins screen and returns false with nothing changed. UnlockClue calls it only when the
     * clicked clue is the next one still locked.
     */
    private boolean TryToConsumeHint(int hintNumber) {

        // Strict less-than, so a balance exactly equal to the price is enough.
        if (GameState.getInstance(this).getCoinsCount() < AltGApplication.COINS_FOR_HINT) {
            startActivity(new Intent(this, GetCoinsActivity.class));
            return false;
        }

        GameState.getInstance(this).decrementClues(currentLevelName);
        GameState.getInstance(this).decrementCoins(AltGApplication.COINS_FOR_HINT);

        // Written here as well as in onStop, so the spend is stored as soon as it happens.
        GameState.getInstance(this).save(this);

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Buying clue 1 enables the clue2 button and buying clue 2 enables clue3. Buying clue 3
        // enables nothing, which matches initCluesState, since it only ever disables these two.
        if (hintNumber == 1) {
            int resID = getResources().getIdentifier("clue2", "id", getPackageName());
            ImageButton clue2 = findViewById(resID);
            clue2.setAnimation(fadeIn);
            clue2.setClickable(true);
            clue2.setEnabled(true);
        }
        if (hintNumber == 2) {
            int resID = getResources().getIdentifier("clue3", "id", getPackageName());
            ImageButton clue3 = findViewById(resID);
            clue3.setAnimation(fadeIn);
            clue3.setClickable(true);
            clue3.setEnabled(true);
        }

        Bundle bundle = new Bundle();
        // A level named foo with hint 2 logs "foo-2".
        bundle.putString("hint_unlocked", currentLevelName + "-" + hintNumber);

        FirebaseAnalytics.getInstance(this).logEvent("hint", bundle);

        return true;
    }

    /**
     * Charges COINS_FOR_SOLUTION and counts the level as completed, or opens the coins screen and
     * returns false with nothing changed.
     */
    private boolean TryToConsumeSolution() {

        if (GameState.getInstance(this).getCoinsCount() < AltGApplication.COINS_FOR_SOLUTION) {
            startActivity(new Intent(this, GetCoinsActivity.class));
            return false;
        }

        // if solution unlocked counts as completed
        GameState.getInstance(this).incrementLevelCompleted(currentLevelName);

        //store level completed flag
        saveLevelJustCompletedFlag();

        // Coins are taken after the completion is recorded, and the single save below writes both
        // changes.
        GameState.getInstance(this).decrementCoins(AltGApplication.COINS_FOR_SOLUTION);


        GameState.getInstance(this).save(this);

        // setText, unlike setCurrentText in onResume, plays the switcher's fade-in.
        txtCoins.setText(String.valueOf(GameState.getInstance(this).getCoinsCount()));

        Bundle bundle = new Bundle();
        bundle.putString("solution_unlocked", currentLevelName);

        // The event name includes the level name, so each level logs under its own event.
        FirebaseAnalytics.getInstance(this).logEvent("answer_" + currentLevelName, bundle);

        return true;
    }

    /**
     * Reads the remaining-clue count as 3 = none bought, 2 = clue 1 bought, 1 = two bought, 0 =
     * all bought. It only disables buttons or reveals the answer, so the other states keep the
     * layout's defaults. Example: with 2 remaining, clue2 stays enabled and clue3 is disabled.
     */
    private void initCluesState() {

        int remainingClues = GameState.getInstance(this).getRemainingClues(currentLevelName);

        int clue2ResID = getResources().getIdentifier("clue2", "id", getPackageName());
        ImageButton clue2 = findViewById(clue2ResID);

        int clue3ResID = getResources().getIdentifier("clue3", "id", getPackageName());
        ImageButton clue3 = findViewById(clue3ResID);

        View answer = findViewById(R.id.answer);

        if (remainingClues == 3) {
            // clue1 always active, disable clue2
            clue2.setClickable(false);
            clue2.setEnabled(false);
        }

        if (remainingClues == 3 || remainingClues == 2) {
            // disable clue3
            clue3.setClickable(false);
            clue3.setEnabled(false);
        }

        if (remainingClues == 0) {
            // all clues unlocked, show answer
            answer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the level number only when the completed count is exactly 1, so callers must
     * increment that count first. A repeat completion leaves the stored value unchanged.
     */
    private void saveLevelJustCompletedFlag() {

        Log.d(TAG, "Storing level just completed flag: " + currentLevelNumber);

        // only store the first time completed
        if (GameState.getInstance(this).getLevelStats(currentLevelName).numberOfCompleted == 1) {
            SharedPreferences sp = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
            SharedPreferences.Editor editor = sp.edit();

            // parseInt throws NumberFormatException if the level number is not numeric.
            editor.putInt(LEVEL_NUMBER_JUST_COMPLETED, Integer.parseInt(currentLevelNumber));

            // commit writes synchronously and returns once the preferences are stored.
            editor.commit();
        }
    }

    /**
     * Sets the flag unconditionally; onLevelCompleted decides when to call it.
     */
    private void saveNewIQLevelJustCompletedFlag() {
        Log.d(TAG, "Storing new IQ level just completed flag");

        SharedPreferences sp = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(IQ_LEVEL_JUST_COMPLETED, true);

        editor.commit();
    }

    /**
     * Click handler shared by the three clue buttons. A clue is charged only when it is the next
     * locked one: clue1 at 3 remaining, clue2 at 2, clue3 at 1. Any other click shows the text
     * again for free. Example: with 2 remaining, clue1 reopens free and clue2 costs a hint.
     */
    public void UnlockClue(View view) {
        int hint = 0;
        boolean unlockedClue = false;

        int remainingClues = GameState.getInstance(this).getRemainingClues(currentLevelName);

        switch (view.getId()) {
            case R.id.clue1:
                hint = 1;
                if (remainingClues == 3) {
                    // unlock clue1
                    unlockedClue = TryToConsumeHint(1);
                } else {
                    // no need to unlock
                    unlockedClue = true;
                }

                break;
            case R.id.clue2:
                hint = 2;
                if (remainingClues == 2) {
                    // unlock clue2
                    unlockedClue = TryToConsumeHint(2);
                } else {
                    // no need to unlock
                    unlockedClue = true;
                }

                break;
            case R.id.clue3:
                hint = 3;
                if (remainingClues == 1) {
                    // unlock clue3
                    unlockedClue = TryToConsumeHint(3);
                } else {
                    // no need to unlock
                    unlockedClue = true;
                }

                break;

        }

        // unlockedClue stays false for an unknown view id or a refused purchase, so no popup
        // opens.
        if (unlockedClue) {
            // refresh coins
            txtCoins.setText(String.valueOf(GameState.getInstance(this).getCoinsCount()));

            // Level 7 with hint 2 builds the resource name "level7_clue2". A missing resource
            // makes getIdentifier return 0, and getString then throws Resources.NotFoundException.
            String keyClue = "level".concat(currentLevelNumber).concat("_clue").concat(String.valueOf(hint));
            int resIdClue = getResources().getIdentifier(keyClue, "string", getPackageName());
            String clueMsg = getResources().getString(resIdClue);

            PopupHintDialog modalClue = new PopupHintDialog();
            Bundle args = new Bundle();
            args.putString("clueMsg", clueMsg);
            args.putInt("clueNumber", hint);
            modalClue.setArguments(args);

            modalClue.show(getFragmentManager(), "dialog");
        }

    }

    public void getCoins(View view) {
        startActivity(new Intent(this, GetCoinsActivity.class));
    }

    /**
     * Passes the current number as "completed_level" whether or not the level was solved, and
     * finishes this activity so Back does not return to it.
     */
    public void goToLevelsMenu(View view) {
        Intent intent = new Intent(this, LevelsActivity.class);
        intent.putExtra("completed_level", currentLevelNumber);

        startActivity(intent);
        finish();
    }

    /**
     * Chains up to the last enabled level, LEVELS_ENABLED; after it Next goes to the menu.
     */
    public void goToNextLevel(View view) {
        // Example: from level 4 the extra becomes "5", a new instance of this activity starts and
        // this one finishes.
        Intent intent = new Intent(this, LevelActivity.class);
        int nextLevelNumber = Integer.parseInt(currentLevelNumber) + 1;

        if (nextLevelNumber <= AltGApplication.LEVELS_ENABLED) {
            intent.putExtra("level_number", String.valueOf(nextLevelNumber));
            Log.d(TAG, "Next! " + nextLevelNumber);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            goToLevelsMenu(view);
        }
    }

    /**
     * Starts a fresh instance for the same number, so onCreate runs again, adding a new fragment
     * and counting another try.
     */
    public void goToRetryLevel(View view) {
        Log.d("levelActivity", "Retry level");

        Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra("level_number", currentLevelNumber);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the levels menu, with the current level number, rather than to the
        // previous screen.
        goToLevelsMenu(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        //get level number
        Intent intent = getIntent();
        currentLevelNumber = intent.getStringExtra("level_number");

        Log.d(TAG, "Initiating level: " + currentLevelNumber);

        //get level name
        String keyLevelName = "level".concat(String.valueOf(currentLevelNumber)).concat("_name");
        int resIdLevelName = getResources().getIdentifier(keyLevelName, "string", getPackageName());
        currentLevelName = getResources().getString(resIdLevelName);

        // Logs an event named after the level itself, with no parameters.
        FirebaseAnalytics.getInstance(this).logEvent(currentLevelName, null);

        //get level title
        String keyLevelTitle = "level".concat(String.valueOf(currentLevelNumber)).concat("_title");
        int resIdLevelTitle = getResources().getIdentifier(keyLevelTitle, "string", getPackageName());
        currentLevelTitle = getResources().getString(resIdLevelTitle);
        TextView textView = findViewById(R.id.level_title_name);
        textView.setText(currentLevelTitle);

        //init clues
        initCluesState();

        // On recreation the fragment manager restores the fragment added earlier, so adding one
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            try {
                // Level 7 loads com.velbenix.levels.level7.Level7Fragment. A missing class, an
                // inaccessible no-arg constructor or a class that is not a LevelFragment is only
                // logged, leaving the container empty.
                Class c = Class.forName("com.velbenix.levels." + "level" + currentLevelNumber + ".Level" + currentLevelNumber + "Fragment");
                // newInstance needs a public no-argument constructor.
                Object fragmentObject = c.newInstance();

                // onLevelFailed finds this fragment again by the tag "level".
                transaction.add(R.id.fragment_container, (LevelFragment) fragmentObject, "level");
                transaction.commit();

            } catch (Exception e) {
                Log.e(TAG, "Cannot find fragment class for level " + currentLevelNumber);
            }
        }


        //increment tries
        GameState.getInstance(this).incrementTries(currentLevelName);


        //coins
        txtCoins = findViewById(R.id.txtSwitcherCoins);
        // The factory builds the TextViews that the switcher alternates between, each styled and
        // padded alike. It must be set before any text is shown.
        txtCoins.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView txtCoin = new TextView(LevelActivity.this);
                txtCoin.setTextAppearance(LevelActivity.this, R.style.textCoins);
                FontChangeHelper.setPrimaryTypeface(txtCoin);
                txtCoin.setPadding(0, 0, 8, 0);
                return txtCoin;
            }
        });
        // Only an in-animation is set, so the old count disappears at once while the new one fades
        // in.
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        txtCoins.setInAnimation(inAnimation);

        // animate the level items
        RelativeLayout groupFragment = findViewById(R.id.activityLevelRoot);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        // 0.3f delays each child's start by 30% of the fade duration after the previous child, so
        // the level items appear one after another.
        LayoutAnimationController controllerFragment = new LayoutAnimationController(fadeIn, 0.3f);
        groupFragment.setLayoutAnimation(controllerFragment);
        groupFragment.startLayoutAnimation();
    }

    /**
     * Called by the level fragment on success. The IQ level is read before the completion is
     * counted, so a rise caused by this completion can be detected afterwards.
     */
    public void onLevelCompleted() {

        // log analytics event
        Bundle bundle = new Bundle();
        bundle.putString("level", currentLevelName);

        FirebaseAnalytics.getInstance(this).logEvent("level_up_" + currentLevelName, bundle);

        //check if there is a new IQ Level
        int oldIQLevel = GameState.getInstance(this).getIQLevel();

        // Must come before saveLevelJustCompletedFlag, which checks for a completed count of
        // exactly 1.
        GameState.getInstance(this).incrementLevelCompleted(currentLevelName);

        Log.d("level", "level " + currentLevelNumber + ":" + currentLevelName + " completed!");

        //store level completed
        saveLevelJustCompletedFlag();

        //store new IQ level
        if (GameState.getInstance(this).getIQLevel() > 0 && oldIQLevel < GameState.getInstance(this).getIQLevel()) {
            //there is a new IQ level!
            Log.d("level", "New IQ Level! Level: " + GameState.getInstance(this).getIQLevel());
            saveNewIQLevelJustCompletedFlag();
        }

        //show popup
        LevelCompletedDialog modal = new LevelCompletedDialog();
        Bundle args = new Bundle();
        args.putString("currentLevelNumber", currentLevelNumber);
        args.putString("currentLevelName", currentLevelName);
        modal.setArguments(args);

        // Shown through the activity's framework fragment manager, while the level fragment lives
        // in the support manager.
        modal.show(getFragmentManager(), TAG);
    }

    public void onLevelFailed() {
        onLevelFailed(null);
    }

    /**
     * Counts the failure, tells the level fragment found by tag "level", and shows the failure
     * popup. A null or empty reason leaves the popup without arguments, so it keeps its default
     * subtitle.
     */
    public void onLevelFailed(String reason) {
        Log.d("level", "level failed!");

        // log analytics event
        Bundle bundle = new Bundle();
        bundle.putString("level", currentLevelName);

        FirebaseAnalytics.getInstance(this).logEvent("level_failed_" + currentLevelName, bundle);

        //store failed
        GameState.getInstance(this).incrementFails(currentLevelName);
        ((LevelFragment) getSupportFragmentManager().findFragmentByTag("level")).levelHasFailed();

        LevelFailedDialog modal = new LevelFailedDialog();
        if (reason!=null && !reason.isEmpty()) {
            //set failed reason
            Bundle args = new Bundle();
            args.putString("failedReason", reason);
            modal.setArguments(args);
        }

        //show popup
        modal.show(getFragmentManager(), "dialog");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setCurrentText updates without the fade, so coming back from the coins screen shows the
        // new balance at once.
        txtCoins.setCurrentText(String.valueOf(GameState.getInstance(this).getCoinsCount()));

        FontChangeHelper.setPrimaryTypeface(findViewById(R.id.level_title_name));
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "LevelActivity onStop, saving game state");
        // Saves before super.onStop, so tries and fails counted in memory are stored whenever the
        // level leaves the screen.
        GameState.getInstance(this).save(this);
        super.onStop();
    }

    /**
     * Click handler for the solution. The very first press only opens the tutorial and shows no
     * solution. After that, an uncompleted level must be paid for, while a completed one shows its
     * answer for free.
     */
    public void unlockSolution(View view) {
        Log.d(TAG, "Unlock solution");
        //check if the tutorial has been already seen
        SharedPreferences sp = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
        if (sp.getBoolean(TutorialUseWhiteFlag.TUTORIAL_WHITE_FLAG_SEEN, false) == false) {
            //not seen yet, so show it
            startActivity(new Intent(this, TutorialUseWhiteFlag.class));
        } else {
            //tutorial already seen, so go on

            //check if the level is already completed
            boolean isLevelAlreadyCompleted = GameState.getInstance(this).isLevelCompleted(currentLevelName);
            if (isLevelAlreadyCompleted == false) {
                //not complete, so try to consume solution coins
                if (TryToConsumeSolution() == false) {
                    //nothing more to do
                    return;
                }
            }

            //show solution
            String keySolution = "level".concat(currentLevelNumber).concat("_answer");
            // The resource name follows "level<N>_answer", for example "level7_answer".
            int resIdAnswer = getResources().getIdentifier(keySolution, "string", getPackageName());
            String answerMsg = getResources().getString(resIdAnswer);
            PopupHintDialog modal = new PopupHintDialog();
            Bundle args = new Bundle();
            args.putString("clueMsg", answerMsg);
            // 4 marks the solution, one past the clue numbers 1 to 3.
            args.putInt("clueNumber", 4);
            modal.setArguments(args);

            modal.show(getFragmentManager(), "dialog");
        }
    }

}
