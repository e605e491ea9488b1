/*
 * Keeps the running Application in a static field, sets up the video database and preference store
 * at process start, and opens the video detail screen for a unique id, recording a view-item
 * analytics event each time.
 */
package bd.quantum.video;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.db.CorePref;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.activities.VideoDetailActivity;

public class VideoApplication extends Application {

    private static VideoApplication instance = null;

    public static VideoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the two stores are set up, so getInstance already returns this app while they
        // initialize.
        instance = this;
        VideoDatabase.initInstance(this);
        CorePref.initInstance(this);
    }

    public static void openVideo(String uniqueId) {
        // Before onCreate has run there is no context, so nothing opens and no event is stored.
        if (getInstance() == null) {
            return;
        }
        Intent in = new Intent(getInstance(), VideoDetailActivity.class);
        // The application context is not an Activity, so the detail screen must be started in a
        // new task.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(VideoDatabase.COLUMN_UNIQUE_ID, uniqueId);
        getInstance().startActivity(in);
        Analytics.store(Analytics.VIEW_ITEM, uniqueId, getInstance());
    }

    public static void openVideo(Context context, String uniqueId) {
        Intent in = new Intent(context, VideoDetailActivity.class);
        in.putExtra(VideoDatabase.COLUMN_UNIQUE_ID, uniqueId);
        context.startActivity(in);
        Analytics.store(Analytics.VIEW_ITEM, uniqueId, context);
    }

}
