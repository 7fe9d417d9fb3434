/*
 * Shows a hint or the solution in a dialog that ignores taps outside it. The text and number come
 * from the fragment arguments clueMsg and clueNumber, which callers must supply. Numbers up to 3
 * are titled as hints, so 2 gives "Hint #2"; any larger number is titled as the solution and marks
 * the dialog so that closing it opens the level grid. Closing hint 3 also makes the host
 * activity's answer view visible.
 */
package com.velbenix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbenix.utils.FontChangeHelper;

public class PopupHintDialog extends DialogFragment {

    private boolean solutionFlag = false;

    public void closeClue(View theButton) {
        Log.d("ShowClueDialog", "Closing popup");
        // solutionFlag is set only in onCreateDialog, for numbers above 3; LevelsActivity is then
        // started before the dismiss, and the host activity is left running.
        if (solutionFlag) {
            Intent intent = new Intent(getActivity(), LevelsActivity.class);
            startActivity(intent);
            getDialog().dismiss();
        } else {
            getDialog().dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Dialog levelPopupDialog = new Dialog(getActivity(),
                R.style.Popups);
        //prevent closing popup when clicking outside it
        levelPopupDialog.setCanceledOnTouchOutside(false);
        // get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_show_clue, null);
        TextView clueMsgTxt = view.findViewById(R.id.txtClue);
        clueMsgTxt.setText(getArguments().getString("clueMsg"));
        final int clueNumber = getArguments().getInt("clueNumber");
        TextView title = view.findViewById(R.id.txtTitle);
        if (clueNumber <= 3) {
            title.setText(getResources().getString(R.string.hint) + " #" + String.valueOf(clueNumber));
        } else {
            title.setText(getResources().getString(R.string.solution));
            solutionFlag = true;
        }
        levelPopupDialog.setContentView(view);

        View btnClose = view.findViewById(R.id.btnCloseClue);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clueNumber == 3) {
                    // Looks up R.id.answer in the host activity, so the host layout must contain
                    // that view when hint 3 is closed.
                    getActivity().findViewById(R.id.answer).setVisibility(View.VISIBLE);
                }
                closeClue(v);
            }
        });

        ViewGroup mContainer = view.findViewById(R.id.popupShowClueRoot);
        FontChangeHelper.replaceFonts(getActivity(), mContainer);

        TextView firstRow = view.findViewById(R.id.txtClue);
        // The clue text gets the secondary font after replaceFonts has restyled the whole popup,
        // so it overrides the font replaceFonts set.
        firstRow.setTypeface(FontChangeHelper.get(getActivity(), "secondary"));

        return levelPopupDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.d("LevelCompletedDialog", "Exception", e);
        }
    }


}
