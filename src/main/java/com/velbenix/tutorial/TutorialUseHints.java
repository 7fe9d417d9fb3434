/*
 * The hints tutorial; its flag is null, so dismissing stores nothing.
 */
package com.velbenix.tutorial;

import com.velbenix.R;

public class TutorialUseHints extends TutorialActivity {

    public TutorialUseHints() {
        super(R.string.tutorial_use_hints_title, R.string.tutorial_use_hints_text, null);
    }
}
