/*
 * Fetches video records as JSON over HTTP from one API root and turns each result object into a
 * QuantumVideo. A process-wide singleton keeps a page cursor, so getNext walks the paged catalogue
 * across calls until the server reports no further page or a request fails. getNewVideoList
 * instead makes one request for videos updated after the newest time in VideoDatabase and records
 * how many came back. Failures are printed and become null or empty results instead of exceptions.
 */
package bd.quantum.video.websync;

import android.util.Log;

import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.db.VideoDatabase;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoApi {

    private static final String TAG = VideoApi.class.getSimpleName();
    private final static String API_ROOT_URL
            = "https://video-portal.example/api";

    /**
     * Set only by getNewVideoList to the size of its last result; 0 until then.
     */
    private int lastSyncDiscoveredCount = 0;

    /**
     * Page cursor: "0" means the first page, sent without a query; null or the text "null" means
     * paging is over.
     */
    private String pageNext = "0";

    private static VideoApi instance;
    private VideoDatabase videoDatabase;

    /**
     * Created lazily on first call; every caller shares this instance and its cursor.
     */
    public static VideoApi getInstance() {
        if (instance == null)
            instance = new VideoApi();

        return instance;
    }

    private VideoApi() {
        videoDatabase = VideoDatabase.getInstance();
    }

    public List<QuantumVideo> getNext() {
        try {
            // The text check covers a JSON null in page_next, which getString can return as the
            // string "null".
            if (pageNext == null || pageNext.equalsIgnoreCase("null"))
                return null;

            // Example: cursor "3" gives the root plus "?page_next=3", while cursor "0" gives the
            // bare root.
            String url = API_ROOT_URL + (pageNext.equals("0")?"":"?page_next="+pageNext);

            JSONObject jsonObject = new JSONObject(getResponseFromUrl(url));
            // The cursor advances before results are parsed, so if this page's items fail to
            // parse, the next call moves on to the following page.
            pageNext = jsonObject.getString("page_next");

            return getVideoListFromArray(jsonObject.getJSONArray("results"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getLastSyncDiscoveredCount() {
        return lastSyncDiscoveredCount;
    }

    /**
     * Reads the whole body as UTF-8 text and returns null on any error, which callers then see as
     * a parse failure.
     */
    private String getResponseFromUrl(String urlAddress) {
        try {
            URL url = new URL(urlAddress);
            Log.d(TAG, "Opening : " + urlAddress);

            try (InputStream stream = url.openStream()) {
                return IOUtils.toString(stream, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every field is required: a missing key or a non-numeric view count throws, which fails the
     * whole page.
     */
    private QuantumVideo getFrom(JSONObject jsonObject) throws Exception {

        QuantumVideo video = new QuantumVideo();

        video.setVideoId(jsonObject.getString("nod_node_id"));
        video.setTitle(jsonObject.getString("nod_title"));
        video.description = jsonObject.getString("nod_description");
        video.videoFileList = jsonObject.getString("nod_video");
        video.imageFileList = jsonObject.getString("nod_image");
        video.publishedDate = jsonObject.getString("nod_published_date");
        video.categoryName = jsonObject.getString("nod_category");
        video.tagString = jsonObject.getString("nod_tags");
        video.totalView = jsonObject.getLong("nod_total_view");

        return video;
    }

    private List<QuantumVideo> getVideoListFromArray(JSONArray jsonArray) throws Exception {
        List<QuantumVideo> videoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            QuantumVideo video = getFrom(jsonArray.getJSONObject(i));

            // Items with an empty node id are dropped without failing the page.
            if (!video.getVideoId().equals(""))
                videoList.add(video);
        }
        return videoList;
    }

    /**
     * Unlike getNext, errors here give an empty list, never null.
     */
    public List<QuantumVideo> getVideoListByUrl(String urlAddress) {

        List<QuantumVideo> videoList = new ArrayList<>();
        String json = getResponseFromUrl(urlAddress);

        try {
            videoList = getVideoListFromArray(new JSONObject(json).getJSONArray("results"));
        } catch (Exception e) {e.printStackTrace();}

        // Wrapped because json is null after a failed request, where json.length() would throw.
        try {
            Log.d("VideoApi", "JSON Items returned " + videoList.size() + " Data Size : " + json.length());
        } catch (Exception e) {}

        return videoList;
    }

    public List<QuantumVideo> getNewVideoList() {
        String newestTime = videoDatabase.getNewestTime();
        String urlParameters = "";
        // With a stored newest time, ask only for videos updated after it (for example
        // "?update_gt=" plus that time); with an empty or missing time, send page_size=2000
        // instead.
        if (newestTime != null && !newestTime.equals("")) {
            urlParameters += "?update_gt=" + newestTime;
        } else {
            urlParameters +="?page_size=2000";
        }

        String url = API_ROOT_URL + urlParameters;
        List<QuantumVideo> videoList = getVideoListByUrl(url);

        lastSyncDiscoveredCount = videoList.size();

        return videoList;
    }
}
