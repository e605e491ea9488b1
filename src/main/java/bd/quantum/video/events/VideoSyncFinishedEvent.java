/*
 * Carries the name of a video sync result (update finished, or no data and no network) as one
 * event object.
 */
package bd.quantum.video.events;

public class VideoSyncFinishedEvent {
    public static final String EVENT_UPDATE_FINISHED = "_event_update_finished";
    public static final String EVENT_NO_DATA_NO_NETWORK = "_event_no_data_no_network";

    public final String EVENT_NAME;

    public VideoSyncFinishedEvent(String eventName) {
        this.EVENT_NAME = eventName;
    }
}
