/*
 * The tutorial for the first completed level; dismissing it stores true under
 * tutorialFirstLevelCompletedDismissed.
 */
package com.velbenix.tutorial;

import com.velbenix.R;

public class TutorialFirstLevelCompleted extends TutorialActivity {

    public TutorialFirstLevelCompleted() {
        super(R.string.tutorial_first_level_completed_title, R.string.tutorial_first_level_completed_text, "tutorialFirstLevelCompletedDismissed");
    }
}
