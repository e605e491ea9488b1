/*
 * Checks, without opening any screen, the rules QuantumVideo, VideoQualityManager and
 * VideoFileAdapter apply to video text and quality choice. setUp resets singletons and calls
 * QuantumPreferenceManager.init before its KEY_ fields are read. It also takes the default
 * SharedPreferences. Each test writes quality settings there with commit, so they are stored
 * before the code under test reads them.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.core.VideoFileInfo;
import bd.quantum.video.core.VideoQualityManager;
import bd.quantum.video.lib.QuantumPreferenceManager;
import bd.quantum.video.ui.adapters.VideoFileAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailRulesTest {
    private Application app;
    private SharedPreferences prefs;
    private QuantumPreferenceManager keys;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        app = RuntimeEnvironment.getApplication();
        keys = new QuantumPreferenceManager(app);
        keys.init();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Only id, description and category are set. Every other field keeps the value a new
     * QuantumVideo starts with.
     */
    private static QuantumVideo video(String description, String category) {
        QuantumVideo video = new QuantumVideo();
        video.setVideoId("124");
        video.description = description;
        video.categoryName = category;
        return video;
    }

    private static List<VideoFileInfo> files(String... names) {
        List<VideoFileInfo> files = new ArrayList<>();
        for (String name : names) {
            VideoFileInfo file = new VideoFileInfo();
            file.name = name;
            // All files have the same size, so size plays no part in which files are kept or
            // chosen.
            file.size = "1000";
            files.add(file);
        }
        return files;
    }

    @Test
    public void videoTexts() {
        // A description of "-1" leaves the description out of the details HTML, just as a null
        // description does in the check below.
        QuantumVideo video = video("-1", "tutorial");
        assertEquals("<b>Category : </b>Tutorial<br/><b>Online : </b><a href=\"http://video.videohub.example/detail/124\">"
                + "http://video.videohub.example/detail/124</a>", video.getHtmDetails());
        assertEquals("", video.getHtmVideoInfo());
        // a row loaded with a null description or image list
        assertEquals(video.getHtmDetails(), video(null, "tutorial").getHtmDetails());
        // A null image list gives an empty name instead of throwing.
        video.imageFileList = null;
        assertEquals("", video.getImageName());
        video.publishedDate = "2019-01-05";
        assertEquals("", video.getDate(true));
        // Counts below 1000 are shown as they are. 1500 becomes "1.5 K" and 2500000 becomes "2.5
        // M", each with one decimal.
        video.totalView = 999;
        assertEquals("999", video.humanReadableTotalView());
        video.totalView = 1500;
        assertEquals("1.5 K", video.humanReadableTotalView());
        video.totalView = 2500000;
        assertEquals("2.5 M", video.humanReadableTotalView());
        // Each pair holds a category key and the label getCategory returns for it; "promotionals"
        // is shown as "Others".
        String[][] labels = {{"documentary", "Documentary"}, {"short_clip", "Short Clip"}, {"event", "Event Coverage"},
                {"animation", "Animations"}, {"feelings", "Feelings"}, {"tutorial", "Tutorial"}, {"promotionals", "Others"}};
        for (String[] label : labels) assertEquals(label[1], video("", label[0]).getCategory());
    }

    @Test
    public void savedQualityIsTakenOnlyWhenNotAsked() {
        List<VideoFileInfo> files = files("v01_720p.mp4", "v01_480p.mp4", "v01_180p.mp4");
        VideoQualityManager manager = new VideoQualityManager(app) {
            @Override
            public void onQualitySelected(VideoFileInfo fileInfo) {
            }
        };
        // With the ask flag at its default, no saved quality is used and the result is null.
        assertNull(manager.getDefaultIfExist(files, false));
        prefs.edit().putBoolean(keys.KEY_ASK_FOR_DOWNLOAD, false).putString(keys.KEY_DOWNLOAD_QUALITY, "180p")
                .putString(keys.KEY_STREAMING_QUALITY, "720p").commit();
        // Once asking is off, false picks the saved download quality (180p) and true picks the
        // saved streaming quality (720p).
        assertEquals("v01_180p.mp4", manager.getDefaultIfExist(files, false).name);
        assertEquals("v01_720p.mp4", manager.getDefaultIfExist(files, true).name);
        prefs.edit().putString(keys.KEY_STREAMING_QUALITY, "360p").commit();
        // A saved quality that no file carries gives null rather than another file.
        assertNull(manager.getDefaultIfExist(files, true));
    }

    @Test
    public void chooserKeepsKnownQualitiesAndPreselectsSavedOne() {
        prefs.edit().putString(keys.KEY_DOWNLOAD_QUALITY, "720p").commit();
        // Of these five names, only the 720p and 480p mp4 files are kept: two rows each time.
        List<VideoFileInfo> files = files("a_720p.mp4", "a_360p.mp4", "a_480p.mp4", "a.mp4", "a_180p.webm");
        for (boolean download : new boolean[]{true, false}) {
            VideoFileAdapter adapter = new VideoFileAdapter(app, new Dialog(app), download, null);
            adapter.setData(files);
            assertEquals(2, adapter.getCount());
            // Each kept row is bound through getView, as a list would do, before the selection is
            // read.
            for (int i = 0; i < 2; i++) adapter.getView(i, null, null);
            // In download mode the saved 720p is preselected. In streaming mode, with no streaming
            // quality saved here, 480p is preselected.
            assertEquals(download ? "a_720p.mp4" : "a_480p.mp4", adapter.getSelectedItem().name);
        }
    }
}
