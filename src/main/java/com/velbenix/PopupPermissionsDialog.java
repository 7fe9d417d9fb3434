/*
 * Shows a popup that explains why the app needs permissions, and asks for them when its close
 * button is pressed. onCreateDialog builds the dialog from a layout, restyles its fonts and wires
 * the button. The click hides the dialog and calls requestPermissions with request code 42, so the
 * answer comes back to this fragment's onRequestPermissionsResult. That callback passes the grant
 * results to handlePermissionRejection, which logs success or shows a toast and records an
 * analytics event, and for code 42 then dismisses the fragment.
 */
package com.velbenix;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velbenix.utils.FontChangeHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PopupPermissionsDialog extends DialogFragment {

    /**
     * Looks only at the first entry of grantResults. An empty array, as on a cancelled request, or
     * a first entry other than PERMISSION_GRANTED takes the else branch.
     */
    private void handlePermissionRejection(int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Log.d("ShowPermissions","All permissions granted!");

        } else {
            Toast.makeText(getActivity(),"We need those permissions!", Toast.LENGTH_LONG).show();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // The event is logged with a null parameter bundle, so only its name identifies it.
            mFirebaseAnalytics.logEvent("permissions_denied",null);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // R.style.Popups supplies the window theme, and the next line keeps a tap outside the
        // popup from closing it.
        Dialog dialog = new Dialog(getActivity(), R.style.Popups);

        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, so nothing is attached until setContentView installs the
        // view as the dialog's content.
        View popupView = inflater.inflate(R.layout.popup_permissions_request,null);

        dialog.setContentView(popupView);

        FontChangeHelper.replaceFonts(getActivity(),popupView.findViewById(R.id.popupPermissionsRoot));

        TextView tv = popupView.findViewById(R.id.txtPermissionsExplanation);
        // Set after replaceFonts has run over the root, so this typeface is the one left on the
        // explanation text.
        tv.setTypeface(FontChangeHelper.get(getActivity(),"secondary"));

        final Button closeBtn = popupView.findViewById(R.id.btnClosePermissions);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("PopupPermissionsDialog","Closing popup");
                // Hidden, not dismissed: the fragment stays to receive the answer, then dismisses itself.
                getDialog().hide();

                // All five permissions go in one request, and their results come back in this same
                // order in grantResults.
                String[] permissionsToCheck = new String[] {
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_CONTACTS
                };

                // The fragment's own requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult, where 42 is matched.
                requestPermissions(permissionsToCheck,42);


            }
        });

        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Results for codes 1, 2 or 3 are only checked. Code 42, the one the close button uses,
        // also ends the hidden dialog with dismiss().
        switch (requestCode) {
            case 1 : {
                handlePermissionRejection(grantResults);
                break;
            }
            case 2 : {
                handlePermissionRejection(grantResults);
                break;
            }
            case 3 : {
                handlePermissionRejection(grantResults);
                break;
            }
            case 42 : {
                handlePermissionRejection(grantResults);
                dismiss();
                break;
            }
        }
    }
}
