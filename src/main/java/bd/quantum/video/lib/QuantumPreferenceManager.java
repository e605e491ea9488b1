/*
 * Reads and writes the download and streaming preferences in the default SharedPreferences. The
 * constructor resolves the key names from string resources; init writes defaults for missing keys
 * only, so user choices persist. Getters fall back to the same defaults for booleans-as-false and
 * quality-as-second-entry.
 */
package bd.quantum.video.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bd.quantum.video.R;

public class QuantumPreferenceManager {

    private Context context;
    public String KEY_ASK_FOR_DOWNLOAD;
    public String KEY_ASK_FOR_STREAMING;
    public String KEY_DOWNLOAD_QUALITY;
    public String KEY_STREAMING_QUALITY;

    public QuantumPreferenceManager(Context context) {
        this.context = context;
        KEY_ASK_FOR_DOWNLOAD = context.getString(R.string.key_pref_ask_for_download);
        KEY_ASK_FOR_STREAMING = context.getString(R.string.key_pref_ask_for_streaming);
        KEY_DOWNLOAD_QUALITY = context.getString(R.string.key_pref_quality_download);
        KEY_STREAMING_QUALITY = context.getString(R.string.key_pref_quality_streaming);
    }

    /**
     * Defaults: ask before download on, ask before streaming off, both qualities set to the second
     * entry of the quality array.
     */
    public void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(KEY_ASK_FOR_DOWNLOAD))
            updateBooleanValue(prefs, KEY_ASK_FOR_DOWNLOAD, true);
        if (!prefs.contains(KEY_ASK_FOR_STREAMING))
            updateBooleanValue(prefs, KEY_ASK_FOR_STREAMING, false);

        // The quality array needs at least two entries, since index 1 is taken as the default.
        CharSequence[] qualities = context.getResources().getTextArray(R.array.quality);
        // Default Quality
        if (!prefs.contains(KEY_DOWNLOAD_QUALITY))
            updateStringValue(prefs, KEY_DOWNLOAD_QUALITY, qualities[1].toString());
        if (!prefs.contains(KEY_STREAMING_QUALITY))
            updateStringValue(prefs, KEY_STREAMING_QUALITY, qualities[1].toString());
    }

    public boolean getBooleanValue(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, even for the download prompt whose init default is true.
        return prefs.getBoolean(key, false);
    }

    public String getStringValue(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the same index-1 quality that init writes.
        return prefs.getString(key, context.getResources().getTextArray(R.array.quality)[1].toString());
    }

    public void updateStringValue(SharedPreferences prefs, String key, String value) {
        // apply writes asynchronously; the in-memory value is visible to later reads at once.
        prefs.edit().putString(key, value).apply();
    }

    public void updateBooleanValue(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
