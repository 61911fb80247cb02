/*
 * Shows the app's open source licences in a dialog: showLicenses removes any fragment already
 * tagged dialog_licenses, adds the transaction to the back stack and shows a fresh
 * LicensesDialogFragment under that tag. The fragment builds an AlertDialog whose view is a
 * WebView loading licenses.html from the app assets, with one OK button that dismisses it.
 */
package com.obralio.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.obralio.R;

public class LicensesDialogs {

    public static void showLicenses(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Looking up the same tag that show uses keeps a second call from stacking a second
        // licences dialog on top of the first.
        Fragment prev = fragmentManager.findFragmentByTag("dialog_licenses");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        LicensesDialogFragment fragment = new LicensesDialogFragment();
        fragment.show(ft, "dialog_licenses");
    }

    public static class LicensesDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            WebView webView = new WebView(getActivity());
            webView.loadUrl("file:///android_asset/licenses.html");

            return new AlertDialog.Builder(getActivity())
                    .setTitle("Open Source Licenses")
                    .setView(webView)
                    .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }
}
