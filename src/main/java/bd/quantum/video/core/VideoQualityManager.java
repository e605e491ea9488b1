/*
 * Base for choosing a video file by the user's saved quality; subclasses implement
 * onQualitySelected, and getDefaultIfExist reads the streaming or download preferences.
 */
package bd.quantum.video.core;

import android.content.Context;
import android.util.Log;

import bd.quantum.video.lib.QuantumPreferenceManager;

import java.util.List;

public abstract class VideoQualityManager {

    private static final String TAG = "VideoQualityManager";

    private Context context;

    public VideoQualityManager(Context context) {

        this.context = context;

    }

    public abstract void onQualitySelected(VideoFileInfo fileInfo);

    /**
     * Returns null when the ask preference is set, leaving the choice to the user. Otherwise it
     * returns the first file whose name contains the stored quality followed by ".mp4", so a
     * stored "720" matches "clip_720.mp4", or null when none matches.
     */
    public VideoFileInfo getDefaultIfExist(List<VideoFileInfo> list, boolean for_streaming) {

        QuantumPreferenceManager qpm = new QuantumPreferenceManager(this.context);

        String key_default = for_streaming ? qpm.KEY_ASK_FOR_STREAMING : qpm.KEY_ASK_FOR_DOWNLOAD;

        String key_quality = for_streaming ? qpm.KEY_STREAMING_QUALITY : qpm.KEY_DOWNLOAD_QUALITY;

        boolean default_value = qpm.getBooleanValue(key_default);

        Log.d(TAG, "Default Value " + default_value);

        if (default_value) {
            Log.d(TAG, "Default Settings is false");
            return null;
        }

        String download_quality = qpm.getStringValue(key_quality);

        for (VideoFileInfo info : list) {
            Log.d(TAG, info.name + "<->" + download_quality);
            if (info.name.contains(download_quality + ".mp4")) {
                return info;
            }
        }

        Log.d(TAG, "Settings didn't matched");

        return null;

    }

}
