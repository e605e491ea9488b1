/*
 * Checks in the background whether an announced release is newer than the installed app, then
 * either shows an update dialog or continues. A subclass supplies the organization name and the
 * continue step. execute starts a worker that builds an informer, fetches and compares off the
 * main thread, then shows the dialog or calls onContinue on the main thread.
 */
package org.galrerio.messaging.avm;

import android.content.Context;
import android.os.AsyncTask;

public abstract class  AppVersionManager {

    private Context context;


    public AppVersionManager(Context context) {
        this.context = context;
    }


    public String getAppPackageName() {
        return context.getPackageName();
    }


    public abstract String getAppOrganizationName();


    public abstract void onContinue();



    public void execute() {
        (new BackgroundWorker()).execute();


    }


    private class BackgroundWorker extends AsyncTask<Void, Void, Void> {

        UpdateInformer informer;
        private boolean isOlderVersion = false;


        @Override
        protected Void doInBackground(Void... voids) {

            // The informer takes its package and organization from this manager, and the dialog's
            // Later button leads back to onContinue.
            informer = new UpdateInformer(context) {
                @Override
                public String getPackageName() {
                    return getAppPackageName();
                }

                @Override
                public String getOrganizationName() {
                    return getAppOrganizationName();
                }

                @Override
                public void onUpdateDialogDismiss() {
                    AppVersionManager.this.onContinue();
                }
            };
            informer.checkUpdate();

            // For example, installed code 10 against announced "11" sets the flag. An unread
            // announcement keeps code "0", which leaves the flag false for any installed code of 0
            // or more.
            isOlderVersion = informer.getPackageCode() < Integer.parseInt(informer.getVersionCode());
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs on the main thread, which is why the dialog is shown here and not
            // in doInBackground. With a newer release only the dialog's Later continues, through
            // onUpdateDialogDismiss; a Must dialog has no Later.
            if (isOlderVersion) {
                informer.informUser();
            } else {
                AppVersionManager.this.onContinue();
            }
        }
    }


}
