/*
 * Runs a contacts puzzle: tapping the button queries the phone contacts for a display name that,
 * lowercased, equals the level9_god_name string. Any match shows a reminder toast and completes
 * the level; no match shows a LevelFailedDialog. The query reads the contacts provider, so it
 * needs the contacts read permission.
 */
package com.velbenix.levels.level9;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.velbenix.LevelFailedDialog;
import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level9Fragment extends LevelFragment {

    public void findGod(View v) {
        String[] fromColumns = {ContactsContract.Contacts.DISPLAY_NAME };
        // The stored name is lowercased in SQL and the argument is bound as a parameter, so the
        // match ignores case only on the stored side: a contact shown as "Name" matches the
        // argument "name" but not "Name".
        String selections = "lower(" + fromColumns[0] + ") = ?" ;
        String[] selectionArgs = { getString(R.string.level9_god_name) };

        // Rows come from phone-number data, so a contact with several numbers yields several rows;
        // only whether a first row exists matters.
        Cursor result = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, fromColumns, selections , selectionArgs, null);

        int resultId = 0;
        if(result.moveToFirst()) {
            resultId = 1;
            Toast.makeText(getActivity(), getResources().getString(R.string.level9_rememberRemove)
                    , Toast.LENGTH_LONG).show();
            this.levelCompleted();
        }
        result.close();
        // resultId records the match so the dialog is shown only after the cursor has been closed.
        if(resultId ==0){
            new LevelFailedDialog().show(this.getActivity().getFragmentManager(), "dialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.level9, container, false);

        CircleButton button = rootView.findViewById(R.id.clickToFindGod);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findGod(v);
            }
        });

        return rootView;
    }
}
