/*
 * Builds the level-failed popup from its layout and, when the arguments carry a "failedReason",
 * replaces the subtitle with that text.
 */
package com.velbenix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velbenix.utils.FontChangeHelper;

public class LevelFailedDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialog dialog = new Dialog(getActivity(), R.style.Popups);
        dialog.setCanceledOnTouchOutside(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_level_failed, null);
        dialog.setContentView(view);

        // LevelActivity sets no arguments when it has no non-empty reason, and the layout's
        // subtitle then stays.
        if (getArguments()!=null) {
            String failedReason = getArguments().getString("failedReason", null);

            if (failedReason!=null) {
                TextView failedReasonText = view.findViewById(R.id.levelFailedSubtitle);
                failedReasonText.setText(failedReason);
            }
        }

        FontChangeHelper.replaceFonts(getActivity(), view.findViewById(R.id.popupLevelFailedRoot));
        // Runs after replaceFonts, so this is the last typeface set on the subtitle.
        FontChangeHelper.setPairTypeface(view.findViewById(R.id.levelFailedSubtitle));

        return dialog;
    }

    /**
     * Same as LevelCompletedDialog.show: an IllegalStateException from commit is logged and the
     * popup is skipped.
     */
    @Override
    public void show(FragmentManager fm, String tag){

        try{
            FragmentTransaction ft = fm.beginTransaction();

            ft.add(this, tag);
            ft.commit();
        }
        catch(IllegalStateException e){
            Log.d("LevelCompletedDialog", "Exception", e);
        }
    }
}
