/*
 * Shows one tutorial: each subclass passes a title, a text and an optional preference key, and
 * onCreate shows the title and text in the shared layout. Dismissing, by button or back, writes
 * true under that key before closing.
 */
package com.velbenix.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbenix.AltGActivity;
import com.velbenix.AltGApplication;
import com.velbenix.AltGUtil;
import com.velbenix.R;
import com.velbenix.utils.FontChangeHelper;

/**
 * The part the tutorials share: shows a title and an explanation; dismissing stores the
 * tutorial's flag (if it has one) and closes.
 */
public abstract class TutorialActivity extends AltGActivity {

    /**
     * title and text are string resource ids, passed as they are to setText.
     */
    private final int title;
    private final int text;
    private final String dismissedFlag;

    protected TutorialActivity(int title, int text, String dismissedFlag) {
        this.title = title;
        this.text = text;
        this.dismissedFlag = dismissedFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        ((TextView) findViewById(R.id.txtTutorialTitle)).setText(title);
        ((TextView) findViewById(R.id.txtTutorialText)).setText(text);
        FontChangeHelper.setPrimaryTypeface(findViewById(R.id.txtTutorialTitle));
    }

    public void dismiss(View view) {
        // With a null flag, no record of the dismissal is kept.
        if (dismissedFlag != null) {
            AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET)
                    .edit().putBoolean(dismissedFlag, true).commit();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        dismiss(null);
    }
}
