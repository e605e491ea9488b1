/*
 * Network helpers: checks for an active connection, gets a file's size with a HEAD request, and
 * formats byte counts.
 */
package bd.quantum.video.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class NetworkTools {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Get Filesize before downloading
    public static int getFileSize(String downloadUrl) {
        int length;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(downloadUrl).openConnection();
            con.setRequestMethod("HEAD");
            // Opening the input stream sends the request, so the response headers are available.
            con.getInputStream();
            length = con.getContentLength();
        } catch (IOException e) {
            length = -1;
        } finally {
            if (con != null)
                con.disconnect();
        }
        return length;
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp picks the unit power: 1536 bytes with si false gives exp 1, prefix "Ki" and "1.5
        // KiB"; 1500 with si true gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
