/*
 * Runs the video catalogue sync as a started Android service. The intent action picks a mode, and
 * one background thread pulls data through VideoApi into VideoDatabase and then stops the service.
 * New-only sync fetches videos newer than the newest stored one. Full sync pages through the whole
 * catalogue, updates cloud fields and stores the sync time in CorePref. A volatile flag drops
 * start requests while a run is in progress.
 */
package bd.quantum.video.websync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.db.CorePref;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.events.VideoSyncFinishedEvent;

import com.splunk.mint.Mint;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SyncService extends Service {

    public static final String KEY_SYNC_MODE = "SyncMode";
    public static final String KEY_LAST_SYNC_MILLIS = "_last_sync_millis";

    /**
     * These mode strings are matched against the intent action, not an extra; any other action
     * starts a thread that syncs nothing and then stops the service.
     */
    public static final String SYNC_MODE_NEW_ONLY = "NewOnly";
    public static final String SYNC_MODE_FULL = "Full";
    public static final String SYNC_MODE_NEW_THEN_FULL = "NewThenFull";

    /**
     * Set on the calling thread and cleared by the worker, so repeated starts during a run are
     * ignored rather than queued.
     */
    private volatile boolean isSyncOngoing = false;
    private Thread runner;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null) {
            startNonBlockingSync(action);
        }
        // Not sticky: if the process dies mid-sync, the system does not restart the service to
        // resume it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startNonBlockingSync(String syncMode) {

        if (isSyncOngoing) return;

        isSyncOngoing = true;

        runner = new Thread(() -> {

            Mint.transactionStart(Analytics.DB_TRANSACTION_TIME_MARKER);

            switch (syncMode) {
                case SYNC_MODE_NEW_ONLY:
                    syncNewOnly();
                    // Listeners get the update-finished event as soon as new videos are stored; a
                    // full-only run posts no event at all.
                    EventBus.getDefault().post(new VideoSyncFinishedEvent(VideoSyncFinishedEvent.EVENT_UPDATE_FINISHED));
                    break;
                case SYNC_MODE_FULL:
                    syncFull();
                    break;
                case SYNC_MODE_NEW_THEN_FULL:
                    syncNewOnly();
                    EventBus.getDefault().post(new VideoSyncFinishedEvent(VideoSyncFinishedEvent.EVENT_UPDATE_FINISHED));
                    // Here the full pass runs after the event, so listeners can react to the new
                    // items while the slower page walk continues.
                    syncFull();
                    break;
            }

            // Cleared before stopSelf, so a start that arrives after this point launches a new
            // run.
            isSyncOngoing = false;

            Mint.transactionStop(Analytics.DB_TRANSACTION_TIME_MARKER);

            stopSelf();

        });

        runner.start();
    }

    private void syncNewOnly() {
        VideoDatabase.getInstance().addVideosIfNotExists(VideoApi.getInstance().getNewVideoList());
    }

    /**
     * Walks every page from VideoApi and bulk-inserts each one without checking for existing rows.
     * getNext returning null ends the loop, whether on the last page or on a failed request. The
     * page cursor lives in the shared VideoApi instance, so a second walk on it starts where the
     * last one ended.
     */
    public static void syncAssumingNonePresent() {

        VideoApi videoApi = VideoApi.getInstance();
        List<QuantumVideo> videoList = videoApi.getNext();
        VideoDatabase videoDatabase = VideoDatabase.getInstance();

        while (videoList != null) {
            videoDatabase.addAllAssumingNonePresent(videoList);
            videoList = videoApi.getNext();
        }

        // The time is stored as epoch milliseconds in text form, written however the loop ended.
        CorePref.updateValueByKey(KEY_LAST_SYNC_MILLIS,
                String.valueOf(System.currentTimeMillis()));

    }

    /**
     * Same page walk as syncAssumingNonePresent, but each video goes through updateCloudOnly one
     * at a time, so existing rows are updated rather than assumed absent.
     */
    public static void syncFull() {

        VideoApi videoApi = VideoApi.getInstance();
        List<QuantumVideo> videoList = videoApi.getNext();
        VideoDatabase videoDatabase = VideoDatabase.getInstance();

        while (videoList != null) {
            for (QuantumVideo video : videoList)
                videoDatabase.updateCloudOnly(video);

            videoList = videoApi.getNext();
        }

        CorePref.updateValueByKey(KEY_LAST_SYNC_MILLIS,
                String.valueOf(System.currentTimeMillis()));

    }

}
