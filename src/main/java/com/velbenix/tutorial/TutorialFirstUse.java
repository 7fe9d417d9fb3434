/*
 * The first-use tutorial; dismissing it stores true under tutorialFirstUseDismissed.
 */
package com.velbenix.tutorial;

import com.velbenix.R;

public class TutorialFirstUse extends TutorialActivity {

    public TutorialFirstUse() {
        super(R.string.tutorial_first_use_title, R.string.tutorial_first_use_text, "tutorialFirstUseDismissed");
    }
}
