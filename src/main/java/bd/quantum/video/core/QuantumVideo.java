/*
 * Holds one video's record, filled from a database cursor by loadData, and turns its raw fields
 * into display text. The video and image file lists are kept as JSON array strings and parsed
 * again on each call; getFileInfoList builds on getFileNameList. Whether the local video file
 * exists is checked once and remembered in local_video_exists_ and local_video_check_done, which
 * the offline size and HTML helpers read through isLocalVideoExists. Static helpers give the
 * download directory.
 */
package bd.quantum.video.core;

import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.tools.NetworkTools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class QuantumVideo {

    private static final String TAG = "QuantumVideo";

    private String videoId = "", title = "";
    public String description = "",
            publishedDate = "",
            categoryName = "",
            tagString = "",
            lastWatched = "";
    public long totalView = 0;
    public String videoFileList = "",
            localVideoFilePath = "",
            imageFileList = "",
            localImageFilePath = "";
    public boolean fav = false;
    public long download_enqueue = 0;
    public BroadcastReceiver broadcastReceiver_download_completer = null;
    public boolean broadcast_registered = false;
    private boolean local_video_exists_;
    /**
     * Only meaningful together with local_video_exists_, both set by checkVideoPath; it is public,
     * so a caller can set it back to false to force a fresh disk check on the next
     * isLocalVideoExists call.
     */
    public boolean local_video_check_done = false;

    public void setTitle(String text) {
        title = text;
    }

    public String getTitle() {
        return title;
    }

    public void setVideoId(String mVideoId) {
        videoId = mVideoId;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Returns the first element of the JSON array in imageFileList, so ["a.jpg","b.jpg"] gives
     * "a.jpg". An empty string comes back when the list is "-1", is not valid JSON or is an empty
     * array, or when a NullPointerException is raised along the way.
     */
    public String getImageName() {
        try {
            Log.d(TAG, imageFileList);
        } catch (NullPointerException ignore) { }
        if ("-1".equals(imageFileList)) return "";
        String imageName = "";
        try {
            JSONArray jsonArray = new JSONArray(imageFileList);
            imageName = jsonArray.getString(0);
        } catch (JSONException e) {
            Log.d(TAG, "LOCATION:QuantumVideo.GET_IMAGE_NAME" + e.getMessage());
        } catch (NullPointerException ignore) { }
        return imageName;
    }

    /**
     * Returns every element of the JSON array in videoFileList as a string, in order; when the
     * text cannot be parsed the failure is only printed and the list comes back empty.
     */
    public List<String> getFileNameList() {
        List<String> fileNameList = new ArrayList<>();
        Log.d(TAG, videoFileList);
        try {
            JSONArray jsonArray = new JSONArray(videoFileList);
            for (int count = 0; count < jsonArray.length(); count++) {
                fileNameList.add(jsonArray.getString(count));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileNameList;
    }

    /**
     * Load video information from the cursor.
     * @param cursor The cursor which is set on a valid row
     */
    public void loadData(Cursor cursor) {
        // Any exception stops loading at that point, leaves later fields as they were and is only
        // printed.
        try {
            videoId = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_UNIQUE_ID));
            title = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_TITLE));
            description = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_DES));
            totalView = cursor.getLong(cursor.getColumnIndex(VideoDatabase.COLUMN_TOTAL_VIEW));
            publishedDate = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_DATE));
            categoryName = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_CATEGORY));
            videoFileList = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_VIDEOS));
            localVideoFilePath = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_LOCAL_VIDEO));
            imageFileList = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_IMAGES));
            localImageFilePath = cursor.getString(cursor.getColumnIndex(VideoDatabase.COLUMN_LOCAL_IMAGE));
            // A null favourite column is treated the same as any value other than "1".
            String fav_str = cursor.getString(cursor.getColumnIndex(VideoDatabase.COL_FAV));
            if (fav_str == null) {
                fav_str = "";
            }
            lastWatched = cursor.getString(cursor.getColumnIndex(VideoDatabase.COL_LAST_VIEWED));
            // fav is only ever set to true here, so a reused object keeps true even when this
            // row's value is not "1".
            if (fav_str.equals("1")) {
                fav = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Parses publishedDate as "yyyy-MM-dd HH:mm:ss" and returns the unpadded day of month, a
     * space, and the short month name in the default locale, adding a space and the year when
     * asked. An unparseable date gives an empty string.
     */
    public String getDate(boolean is_year_required) {
        String date = "";
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate;
        try {
            mDate = format2.parse(publishedDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mDate);
            SimpleDateFormat month_date = new SimpleDateFormat("MMM");
            String month_name = month_date.format(cal.getTime());
            date = cal.get(Calendar.DAY_OF_MONTH) + " " + month_name;
            if (is_year_required) {
                date = date + " " + cal.get(Calendar.YEAR);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * File.length gives 0 when nothing exists at localVideoFilePath.
     */
    public long getLocalVideoSize() {
        File videoFile = new File(this.localVideoFilePath);
        return videoFile.length();
    }

    /**
     * Wraps each name from getFileNameList in a VideoFileInfo with an empty size and quality left
     * unset.
     */
    public List<VideoFileInfo> getFileInfoList() {
        List<VideoFileInfo> videoFileInfoList = new ArrayList<>();
        VideoFileInfo fileInfo;
        List<String> fileNameList = this.getFileNameList();
        for (String fileName : fileNameList) {
            fileInfo = new VideoFileInfo();
            fileInfo.name = fileName;
            fileInfo.size = "";
            videoFileInfoList.add(fileInfo);
        }
        return videoFileInfoList;
    }

    private void checkVideoPath() {
        local_video_exists_ = new File(this.localVideoFilePath).exists();
        local_video_check_done = true;
    }

    /**
     * The first call checks the disk, and later calls return the stored answer. A file added or
     * removed afterwards is not seen until local_video_check_done is reset.
     */
    public boolean isLocalVideoExists() {
        if (!local_video_check_done) {
            this.checkVideoPath();
        }
        return local_video_exists_;
    }

    public String getReadableVideoSize() {
        return getReadableVideoSize(false);
    }

    /**
     * Empty when there is no local file; otherwise an HTML fragment with the long form of the
     * size.
     */
    public String getHtmVideoInfo() {
        if (!this.isLocalVideoExists()) {
            return "";
        }
        String data = "<b>Offline Size : </b>";
        data += getReadableVideoSize(true);
        return data;
    }

    public String getHtmPublishDate() {
        String data = "";
        data += "Published on <b>";
        data += getDate(true);
        data += "</b>";
        return data;
    }

    /**
     * Builds HTML from the category label and the description, which brings its own trailing line
     * break when present. It then adds a link to the online detail page built from videoId, and
     * the local path only when that file exists.
     */
    public String getHtmDetails() {
        String data;
        String link = "http://video.videohub.example/detail/" + videoId;
        data = "<b>Category : </b>";
        data += getCategory();
        data += "<br/>";
        data += getDescription();

        data += "<b>Online : </b>";
        data += "<a href=\"" + link + "\">" + link + "</a>";

        if (this.isLocalVideoExists()) {
            data += "<br/>";
            data += "<b>Offline Location : </b> ";
            data += this.localVideoFilePath;
        }
        return data;
    }

    @SuppressWarnings("ConstantConditions")
    public String getDescription() {
        // The null-safe "-1".equals runs first, so a null description is caught by the next test
        // before description.equals is reached.
        if ("-1".equals(description)) {
            return "";
        } else if (description == null) {
            return "";
        } else if (description.equals("null")) {
            return "";
        } else {
            String tag = "<b>Description : </b>";
            return tag + description + "<br/>";
        }
    }

    /**
     * Only these six categories get a label. Any other value, including PROMOTIONALS, shows as
     * "Others".
     */
    public String getCategory() {
        if (categoryName.equals(VideoConstants.DOCUMENTARY)) {
            return "Documentary";
        } else if (categoryName.equals(VideoConstants.SHORT_CLIP)) {
            return "Short Clip";
        } else if (categoryName.equals(VideoConstants.EVENT)) {
            return "Event Coverage";
        } else if (categoryName.equals(VideoConstants.ANIMATIONS)) {
            return "Animations";
        } else if (categoryName.equals(VideoConstants.FEELINGS)) {
            return "Feelings";
        } else if (categoryName.equals(VideoConstants.TUTORIAL)) {
            return "Tutorial";
        } else {
            return "Others";
        }
    }

    /**
     * When the file exists both forms give the same NetworkTools size string; is_complete only
     * chooses a short or a long sentence for the missing case.
     */
    public String getReadableVideoSize(boolean is_complete) {
        if (!is_complete) {
            if (!this.isLocalVideoExists()) {
                return "Not Offline!";
            } else {
                return NetworkTools.humanReadableByteCount(this.getLocalVideoSize(), true);
            }
        } else {
            if (!this.isLocalVideoExists()) {
                return "This video is not available as offline in your device.";
            } else {
                return NetworkTools.humanReadableByteCount(this.getLocalVideoSize(), true);
            }
        }
    }

    /**
     * Steps by thousands: exp is the whole number of thousand-powers in totalView and picks the
     * suffix letter. For 2,500,000, exp is 2, the suffix is "M" and 2500000 / 1000^2 formats as
     * "2.5 M"; values below 1000 come back as plain digits.
     */
    public String humanReadableTotalView() {
        if (totalView < 1000) return "" + totalView;
        int exp = (int) (Math.log(totalView) / Math.log(1000));
        String pre = ("" + ("KMBTPE").charAt(exp - 1));
        return String.format(Locale.US, "%.1f %s", totalView / Math.pow(1000, exp), pre);
    }

    /**
     * On Android 10 (Q) and later this returns the standard Downloads directory type name, not an
     * absolute path. On older versions it returns the absolute path of the custom folder under
     * external storage, creating it first when missing.
     */
    public static String getDownloadPath() {
        String location;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            location = Environment.DIRECTORY_DOWNLOADS;
        } else {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getCustomPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            location = file.getAbsolutePath();
        }
        return location;
    }

    public static String getCustomPath() {
        return "/QM_Videos/";
    }

}
