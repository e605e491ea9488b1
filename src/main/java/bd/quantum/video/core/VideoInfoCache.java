/*
 * Keeps QuantumVideo objects in a process-wide LRU cache keyed by video id and loads misses
 * through VideoDatabase.getVideo. The single instance is created lazily by getInstance.
 */
package bd.quantum.video.core;

import android.util.Log;
import android.util.LruCache;

import bd.quantum.video.db.VideoDatabase;

public class VideoInfoCache {

    private static VideoInfoCache instance;

    private Cache cache;
    private VideoDatabase videoDatabase;

    private static final String TAG = "VideoCache";

    public static VideoInfoCache getInstance() {
        if (instance == null)
            instance = new VideoInfoCache();
        return instance;
    }

    private VideoInfoCache() {
        // Cache does not override sizeOf, so LruCache counts entries and the limit is one eighth
        // of the heap size in kilobytes. For example, a 256 MB heap gives 262144 KB and a limit of
        // 32768 videos.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        Log.d(TAG, "Max Memory : " + maxMemory + ", Video Cache Size : " + cacheSize);
        this.cache = new Cache(cacheSize);
        this.videoDatabase = VideoDatabase.getInstance();
    }

    public QuantumVideo getVideo(String videoId) {
        QuantumVideo video = this.cache.get(videoId);
        if (video == null) {
            video = this.videoDatabase.getVideo(videoId, false);
            this.cache.put(videoId, video);
        }
        return video;
    }

    private class Cache extends LruCache<String, QuantumVideo> {

        private Cache(int maxSize) {
            super(maxSize);
        }

    }

}
