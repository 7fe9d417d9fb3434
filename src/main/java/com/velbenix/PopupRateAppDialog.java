/*
 * Shows a rate-the-app popup with three buttons: one opens an email chooser for feedback, one
 * closes the popup, and one opens the app's store page. onCreateDialog builds the dialog from a
 * layout, restyles its fonts and routes each button to a public handler. show is overridden to add
 * the fragment through a transaction. If that transaction throws IllegalStateException, the
 * exception is logged and dropped instead of being thrown.
 */
package com.velbenix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbenix.utils.FontChangeHelper;

public class PopupRateAppDialog extends DialogFragment {




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The dialog takes its window theme from R.style.Popups, and a tap outside it does not
        // close it.
        Dialog dialog = new Dialog(getActivity(), R.style.Popups);

        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_rate_app,null);

        dialog.setContentView(popupView);

        FontChangeHelper.replaceFonts(getActivity(),popupView.findViewById(R.id.popupShowClueRoot));

        TextView tv = popupView.findViewById(R.id.rateAppTitle);
        tv.setTypeface(FontChangeHelper.get(getActivity(),"secondary"));

        Button btnReviewNegative = popupView.findViewById(R.id.btnReviewNegative);
        btnReviewNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reviewNegative();
            }
        });

        Button btnReviewLater = popupView.findViewById(R.id.btnReviewLater);
        btnReviewLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reviewLater();
            }
        });

        Button btnReviewPositive = popupView.findViewById(R.id.btnReviewPositive);
        btnReviewPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reviewPositive();
            }
        });

        return dialog;
    }

    /**
     * Dismissing the fragment's dialog makes the DialogFragment remove itself as well.
     */
    public void reviewLater() {
        getDialog().dismiss();
    }

    /**
     * Opens a chooser for a mailto: URI built from AltGApplication.ALTG_EMAIL. The popup is not
     * closed and stays behind the chooser.
     */
    public void reviewNegative(){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:" + AltGApplication.ALTG_EMAIL));
        startActivity(Intent.createChooser(intent, "Feedback"));
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the ActivityNotFoundException
     * makes it open the store web page instead, so a browser can show it. The popup stays open in
     * both cases.
     */
    public void reviewPositive(){
        Uri uri = Uri.parse("market://details?id=com.velbenix");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.velbenix")));
        }
    }


    /**
     * Adds the fragment with commit() inside a try. If commit() is called after the activity has
     * saved its state, the IllegalStateException is logged and the popup is simply not shown,
     * rather than crashing the app.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            //Begin the transaction
            FragmentTransaction ft = manager.beginTransaction();
            //Add the fragment with the given tag
            ft.add(this,tag);
            ft.commit();
        } catch (IllegalStateException e){
            Log.d("LevelCompletedDialog", "Exception", e);
        }
    }
}
