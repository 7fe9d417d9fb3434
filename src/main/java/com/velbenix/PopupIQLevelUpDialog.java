/*
 * Builds the IQ level-up dialog from the shared GameState, with a title made of a string resource
 * and the percentage AltGUtil.getIQPercentage gives for the current level. Before the game is
 * completed it shows the big badge for that level, and the button only closes the dialog. Once the
 * game is completed it shows the certificate bitmap and relabels the button, which then writes the
 * bitmap as a PNG to the cache directory and opens an ACTION_SEND share for it. LevelsActivity
 * shows this dialog both on a badge tap and after a level-up.
 */
package com.velbenix;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbenix.utils.FontChangeHelper;

import java.io.File;
import java.io.FileOutputStream;

public class PopupIQLevelUpDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Dialog levelPopupDialog = new Dialog(getActivity(),
                R.style.Popups);
        // get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_iqlevel_up, null);
        levelPopupDialog.setContentView(view);

        int currentIQLevel = GameState.getInstance(getActivity()).getIQLevel();
        String levelText = AltGUtil.getIQPercentage(currentIQLevel);

        TextView title = view.findViewById(R.id.txtLevelUpLevelName);
        title.setText(getString(R.string.iq_level_top) + " " + levelText + "%!");

        ImageView levelUpBadge = view.findViewById(R.id.levelUpBadge);
        Button btnClose = view.findViewById(R.id.btnCloseLevelUp);

        if (!GameState.getInstance(getActivity()).isGameCompleted()) {
            // Looks the badge drawable up by name, so level 3 gives "iq_level3_big"; getIdentifier
            // returns 0 when no such drawable exists, and a background resource of 0 clears the
            // background.
            int viewID = getResources().getIdentifier("iq_level" + currentIQLevel + "_big", "drawable", getActivity().getPackageName());
            levelUpBadge.setBackgroundResource(viewID);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PopupIQLevelUpDialog", "Closing popup");
                    getDialog().dismiss();
                }
            });
        } else {
            // The certificate bitmap is built once per dialog and reused by every share click.
            final Bitmap certificate = AltGUtil.getCertificateBitmap(getActivity());
            levelUpBadge.setImageDrawable(new BitmapDrawable(getResources(), certificate));
            btnClose.setText(getResources().getString(R.string.referral_refer));
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each share writes to the same cache file name, replacing the previous
                        // certificate; the quality argument 100 has no effect on lossless PNG
                        // output.
                        File f = new File(getActivity().getCacheDir(), "certificate.png");
                        FileOutputStream fos = new FileOutputStream(f);
                        certificate.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        // The file is made world-readable because the share passes a plain file
                        // URI, which the receiving app opens directly.
                        f.setReadable(true, false);


                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        intent.setType("image/png");
                        startActivity(intent);
                    } catch (Exception ex) {
                        // Any failure while writing or sharing is shown as a toast with the
                        // exception message; if the toast itself fails, the failure is only
                        // logged.
                        try {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception exx) {
                            Log.e("PopupIQLevelUpDialog", "Cannot share: " + exx.getMessage());
                        }
                    }

                }
            });
        }

        ViewGroup mContainer = view.findViewById(R.id.popupIQLevelUpRoot);
        FontChangeHelper.replaceFonts(getActivity(), mContainer);

        TextView firstRow = view.findViewById(R.id.txtLevelUpLevelName);
        firstRow.setTypeface(FontChangeHelper.get(getActivity(), "secondary"));


        return levelPopupDialog;
    }

}
