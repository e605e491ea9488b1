/*
 * Splash screen that makes sure video data is available before it hands over to MainActivity.
 * Every onStart runs an AppLauncherTask. After a one-second pause, the task checks the local
 * database. If its category count is zero, it syncs synchronously while showing a progress
 * message. Otherwise it starts SyncService in the background, and asks for a full sync when the
 * last recorded sync is more than a day old. When the task finishes, onPostExecute opens
 * MainActivity and closes the splash, unless the activity is gone or already finishing. The task
 * holds the activity only through a weak reference.
 */
package bd.quantum.video.ui.activities;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bd.quantum.video.R;
import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.db.CorePref;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.websync.SyncService;

import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;

public class LauncherActivity extends AppCompatActivity {

    private static final String TAG = LauncherActivity.class.getSimpleName();
    private TextView textViewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Crash reporting and analytics are started here, before any data work begins.
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        Analytics.sync(this.getApplication());
        textViewInfo = findViewById(R.id.activity_main_splash_screen_textInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on creation, so coming back to this screen runs the
        // check again.
        new AppLauncherTask(this).execute();
    }

    private void onLauncherTaskFinished() {
        // Finishing removes the splash from the back stack, so pressing back in MainActivity
        // doesn't return here.
        startActivity(new Intent(LauncherActivity.this, MainActivity.class));
        finish();
    }

    private static class AppLauncherTask extends AsyncTask<Void, Void, Void> {

        String msgError = "<big>Sorry!</big><br/>" +
                "We need an active internet connection to load data. Connect to internet and try again!<br/><br/>" +
                "After Loading data for the first time, you can then use this app in offline!";

        /**
         * Written on the background thread before publishProgress, and read in onProgressUpdate on
         * the UI thread.
         */
        private String msg;
        /**
         * Keeps the pending task from holding the activity alive. Every use checks the reference
         * for null first.
         */
        private WeakReference<LauncherActivity> activityReference;

        AppLauncherTask(LauncherActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Delays every launch by at least one second before any data check.
                Thread.sleep(1000);

                VideoDatabase videoDatabase = VideoDatabase.getInstance();
                int videoCount = videoDatabase.getCount(VideoDatabase.COLUMN_CATEGORY, "");

                if (videoCount == 0) {
                    // nothing stored yet, so fetch all videos right now
                    msg = "Retrieving Video(s)...";
                    publishProgress();
                    // Blocks this background thread until the initial sync returns, so
                    // MainActivity opens only after it.
                    SyncService.syncAssumingNonePresent();
                } else {
                    // data is present, sync in the background
                    LauncherActivity activity = activityReference.get();
                    if (activity == null)
                        return null;

                    Intent syncIntent = new Intent(activity, SyncService.class);
                    syncIntent.setAction(shouldSyncFull() ? SyncService.SYNC_MODE_NEW_THEN_FULL : SyncService.SYNC_MODE_NEW_ONLY);
                    activity.startService(syncIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * A missing or unparsable stored value counts as 0, which makes the elapsed time huge and
         * selects a full sync. For example, a last sync 25 hours ago gives 90,000,000 ms, which is
         * more than the 86,400,000 ms in a day, so the answer is yes.
         */
        private boolean shouldSyncFull() {
            String lastSyncMillis = CorePref.getValueByKey(SyncService.KEY_LAST_SYNC_MILLIS);
            long lastSyncMillisInLong;
            try {
                lastSyncMillisInLong = Long.parseLong(lastSyncMillis);
            } catch (Exception e) {
                lastSyncMillisInLong = 0;
                e.printStackTrace();
            }

            boolean result = (System.currentTimeMillis() - lastSyncMillisInLong) > AlarmManager.INTERVAL_DAY;
            Log.d(TAG, "shouldSyncFull : " + (result ? "yes" : "no"));
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            LauncherActivity activity = activityReference.get();
            // The text is only updated while the activity still exists and is not finishing.
            if (activity == null || activity.isFinishing())
                return;
            activity.textViewInfo.setText(msg);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LauncherActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing())
                return;
            activity.onLauncherTaskFinished();
        }
    }
}
