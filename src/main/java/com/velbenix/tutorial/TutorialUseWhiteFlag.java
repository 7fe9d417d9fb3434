/*
 * The white flag tutorial; its key is a public constant so other classes can read the same stored
 * preference.
 */
package com.velbenix.tutorial;

import com.velbenix.R;

public class TutorialUseWhiteFlag extends TutorialActivity {

    public static final String TUTORIAL_WHITE_FLAG_SEEN = "tutorialWhiteFlagSeen";

    public TutorialUseWhiteFlag() {
        super(R.string.tutorial_white_flag_title, R.string.tutorial_white_flag_text, TUTORIAL_WHITE_FLAG_SEEN);
    }
}
