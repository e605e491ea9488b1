/*
 * Shows a Yes/No exit dialog on the activity passed to setActivity, which has to be set before
 * onHandleExit runs. Yes finishes that activity; No has no listener, so it only closes the dialog.
 */
package bd.org.qm.commons;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks whether to exit and finishes the activity on yes.
 */
public class ExitEventHandler {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onHandleExit() {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finish())
                .setNegativeButton("No", null)
                .show();
    }
}
