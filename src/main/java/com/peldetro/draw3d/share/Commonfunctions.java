/*
 * Builds dialogs shared by several screens; here, the confirmation shown before leaving the app.
 */
package com.peldetro.draw3d.share;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.peldetro.draw3d.R;

public class Commonfunctions {

    /**
     * Asks before leaving the app: "yes" closes every screen of the app, "no" stays.
     */
    public static void setExitDialog(final Activity activity) {
        // Built with the given activity, so the dialog shows in that activity's window and needs
        // it to still be running.
        new AlertDialog.Builder(activity, R.style.MyAlertDialog)
                .setMessage(activity.getResources().getString(R.string.exit_msg))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // finishAffinity finishes this activity and every activity below it in the
                        // task with the same affinity.
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog; the activity stays as it was.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
