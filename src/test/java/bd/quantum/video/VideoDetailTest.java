/*
 * Exercises VideoDetailActivity and VideoPlayerActivity for video 101. setUp resets singletons,
 * loads the catalogue into the new database and places public directories under external storage.
 * Tests open the detail screen with Start.open, click its buttons and read results through
 * Robolectric shadows. Playback and sharing show up as the next started activity, and the quality
 * chooser as the latest dialog. Download requests are read from the shadow DownloadManager, while
 * local paths, history and favourites come from the database. offline() seeds a downloaded copy
 * before the screen opens when a test needs one.
 */
package bd.quantum.video;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.lib.QuantumPreferenceManager;
import bd.quantum.video.ui.activities.VideoDetailActivity;
import bd.quantum.video.ui.activities.VideoPlayerActivity;
import bd.quantum.video.websync.SyncService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    /**
     * URLs that played() returns for remote playback are this prefix followed by the chosen file
     * name.
     */
    private static final String STREAM = "http://files.videohub.example/media/video/video/";
    private Application app;
    private VideoDatabase db;
    private SharedPreferences prefs;
    private QuantumPreferenceManager keys;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        // The catalogue is stored before any screen opens, so row 101 and its related videos
        // exist.
        SyncService.syncAssumingNonePresent();
        app = RuntimeEnvironment.getApplication();
        keys = new QuantumPreferenceManager(app);
        keys.init();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        db = VideoDatabase.getInstance();
        // As on a device, public directories lie under external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private VideoDetailActivity open() throws Exception {
        // The extra keyed by COLUMN_UNIQUE_ID picks the video the detail screen shows.
        return (VideoDetailActivity) Start.open(new Intent(app, VideoDetailActivity.class)
                .putExtra(VideoDatabase.COLUMN_UNIQUE_ID, "101"));
    }

    /** A local copy of 101 where a download puts it, known to the database. */
    private File offline() throws Exception {
        // The name is that of 101's 480p file. Its 1500 bytes are what the screen shows as "1.5
        // kB".
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v01_480p.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1500]);
        QuantumVideo video = db.getVideo("101", false);
        video.localVideoFilePath = file.getPath();
        // Saving the path makes the detail screen treat 101 as available offline.
        db.updateLocalVideoLocation(video);
        return file;
    }

    private static Dialog chooser() throws Exception {
        // Until the chooser is built, the latest dialog may be null or another dialog. The
        // exception this raises counts as not yet.
        Start.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dlg_file_chooser_list_view) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String played() {
        // The started intent is taken off the queue, so each play click has to be matched by
        // exactly one call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("_key_uri");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared as R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsVideoAndMarksItSeen() throws Exception {
        // Opening the screen adds 101 to history exactly once.
        assertEquals(0, db.getHistoryIdList().length);
        File file = offline();
        Activity a = open();
        assertEquals("Morning Meditation for Beginners", text(a, R.id.content_item_video_title));
        assertEquals("Published on 5 Jan 2019", text(a, R.id.content_item_video_date));
        assertEquals("Category : Tutorial\nDescription : A calm start to the day in ten minutes.\n"
                + "Online : http://video.videohub.example/detail/101\nOffline Location : " + file.getPath(),
                text(a, R.id.content_item_video_details));
        assertEquals("Offline Size : 1.5 kB", text(a, R.id.content_item_video_size));
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.content_item_recyclerView)).getAdapter().getItemCount());
        assertArrayEquals(new String[]{"101"}, db.getHistoryIdList());
    }

    @Test
    public void favouriteTogglesDatabaseIconAndList() throws Exception {
        Activity a = open();
        // The first click marks 101 as favourite with the filled icon, and the second click undoes
        // both.
        a.findViewById(R.id.content_item_fav_image_button).performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(a, R.id.content_item_fav_image_button));
        assertArrayEquals(new String[]{"101"}, db.getFavoriteList());
        a.findViewById(R.id.content_item_fav_image_button).performClick();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(a, R.id.content_item_fav_image_button));
        assertEquals(0, db.getFavoriteList().length);
    }

    @Test
    public void playStreamsSavedQualityOrAsks() throws Exception {
        Activity a = open();
        View play = a.findViewById(R.id.item_video_imageButton_play);
        // With no preferences set, a click plays the 480p stream straight away, with no chooser.
        play.performClick();
        assertEquals(STREAM + "v01_480p.mp4", played());

        // Once asking is on, the click opens the chooser instead of playing.
        prefs.edit().putBoolean(keys.KEY_ASK_FOR_STREAMING, true).commit();
        play.performClick();
        Dialog dialog = chooser();
        ListView list = dialog.findViewById(R.id.dlg_file_chooser_list_view);
        assertEquals(asList("High Quality 720p", "Medium Quality 480p", "Low Quality 180p"),
                Start.texts(list, R.id.item_available_files_file_name));
        assertEquals(asList("72.0 kB", "48.0 kB", "18.0 kB"), Start.texts(list, R.id.item_available_files_file_size));
        // Row 1, the 480p entry, is preselected.
        assertTrue(((Checkable) list.getChildAt(1).findViewById(R.id.item_available_files_radio_button)).isChecked());
        TextView action = dialog.findViewById(R.id.action);
        assertEquals("Stream", action.getText().toString());
        // Picking the 720p row and unticking ask-next-time, then idling so the clicks are handled,
        // makes Stream play 720p, save it and turn asking off.
        list.getChildAt(0).performClick();
        dialog.findViewById(R.id.dlg_file_chooser_checkBox_ask_nextTime).performClick();
        Start.idle(Duration.ofMillis(100));
        action.performClick();
        assertEquals(STREAM + "v01_720p.mp4", played());
        assertEquals("720p", prefs.getString(keys.KEY_STREAMING_QUALITY, null));
        assertFalse(prefs.getBoolean(keys.KEY_ASK_FOR_STREAMING, true));

        // With no active network, the click shows a toast instead of starting playback.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        play.performClick();
        assertEquals("No Network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAfterGrantStoresFileThatPlaysAndRemoves() throws Exception {
        VideoDetailActivity a = open();
        var manager = shadowOf(app.getSystemService(DownloadManager.class));
        // As on a device, download ids start above 0: another app's request takes id 0.
        app.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse("http://files.videohub.example/")));
        View download = a.findViewById(R.id.content_item_download_image_button);
        download.performClick();
        // Request code 124 asks for storage access. Robolectric does not answer the request, so
        // the grant is set and the result delivered by hand.
        assertEquals(124, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(124, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // a failed download can be tapped again
        chooser().findViewById(R.id.action).performClick();
        // This is id 1 because the request made above took id 0.
        Intent failed = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
        // The broadcast is sent only once the completion receiver is registered, or it would be
        // lost.
        Start.await(() -> shadowOf(app).hasReceiverForIntent(failed));
        // The request is marked failed before the broadcast. The click below must then open the
        // chooser again.
        shadowOf(manager.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        a.sendBroadcast(failed);
        Start.idle(Duration.ofMillis(100));
        download.performClick();
        File file = null;
        // download, remove, download again in the same screen: each download is a new request
        for (long id = 2; id <= 4; id++) {
            // Each pass is one new request: write a byte at its destination, mark it successful
            // and broadcast. The path, icon and toast then reflect the download.
            chooser().findViewById(R.id.action).performClick();
            Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            Start.await(() -> shadowOf(app).hasReceiverForIntent(done));
            var request = shadowOf(manager.getRequest(id));
            // The request URL depends only on the chosen 480p file, so it is the same in every
            // pass.
            assertEquals("http://files.videohub.example/download?filename=/video/video/v01_480p.mp4", request.getUri().toString());
            file = new File(request.getDestination().getPath());
            Files.write(file.toPath(), new byte[1]);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            a.sendBroadcast(done);
            Start.idle(Duration.ofMillis(100));
            assertEquals(file.getPath(), db.getVideo("101", false).localVideoFilePath);
            assertEquals(R.drawable.ic_cloud_done_black_24dp, icon(a, R.id.content_item_download_image_button));
            assertEquals("Video Download Completed!", ShadowToast.getTextOfLatestToast());

            // Once downloaded, play uses the local path instead of the stream URL.
            a.findViewById(R.id.item_video_imageButton_play).performClick();
            assertEquals(file.getPath(), played());

            // Clicking download on a downloaded video asks for confirmation. The positive button
            // deletes the file, clears the path to "" and restores the download icon.
            download.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Duration.ZERO runs tasks already posted to the main thread without moving the clock.
            Start.idle(Duration.ZERO);
            assertFalse(file.exists());
            assertEquals("", db.getVideo("101", false).localVideoFilePath);
            assertEquals(R.drawable.ic_cloud_download_black_24dp, icon(a, R.id.content_item_download_image_button));
            // This click opens the chooser for the next pass.
            download.performClick();
        }

        // The loop deleted the file, so it is written again here.
        Files.write(file.toPath(), new byte[1]); // a copy already in Downloads is taken, not fetched again
        chooser().findViewById(R.id.action).performClick();
        // The path is polled until it is no longer empty.
        Start.await(() -> !db.getVideo("101", false).localVideoFilePath.isEmpty());
        assertEquals(file.getPath(), db.getVideo("101", false).localVideoFilePath);
        // Five requests means id 0 plus ids 1 to 4, so taking the existing copy made no new
        // request.
        assertEquals(5, manager.getRequestCount());
    }

    @Test
    public void shareSendsLinkOrFile() throws Exception {
        // Without a local copy, share wraps a plain-text send of the title and link inside a
        // chooser.
        open().findViewById(R.id.content_item_share_image_button).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Morning Meditation for Beginners\nhttp://video.example/detail/101", send.getStringExtra(Intent.EXTRA_TEXT));
        offline();
        // With a local copy, the send carries a content URI built from the external_files provider
        // path.
        open().findViewById(R.id.content_item_share_image_button).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://bd.quantum.video.provider/external_files/Download/v01_480p.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    private static MediaPlayer prepared(VideoView view, String url) throws Exception {
        // Media info with a 10000 ms duration is registered for the URL, so prepare succeeds. The
        // view's prepared listener is then called directly with the prepared player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    @Test
    public void playerPlaysShowsBufferingAndKeepsPosition() throws Exception {
        String url = STREAM + "v01_480p.mp4";
        var c = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("_key_uri", url)).setup();
        VideoView view = c.get().findViewById(R.id.activity_video_player_videoView);
        assertEquals(url, shadowOf(view).getVideoURIString());
        MediaPlayer player = prepared(view, url);
        // The prepared listener starts playback.
        assertTrue(player.isPlaying());
        View buffer = c.get().findViewById(R.id.layout_buffer);
        assertEquals(View.GONE, buffer.getVisibility());
        // Buffering start shows the overlay, and buffering end hides it again.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, buffer.getVisibility());
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, buffer.getVisibility());

        view.start();
        // After recreation, the new player's pending seek of 4000 shows the position was kept. The
        // paused case below keeps 6000 in the same way.
        view.seekTo(4000);
        c.recreate();
        view = c.get().findViewById(R.id.activity_video_player_videoView);
        player = prepared(view, url);
        assertEquals(4000, shadowOf(player).getPendingSeek());
        view.seekTo(6000);
        view.pause();
        c.recreate();
        view = c.get().findViewById(R.id.activity_video_player_videoView);
        assertEquals(6000, shadowOf(prepared(view, url)).getPendingSeek());

        // a stream that fails hides the buffering overlay and leaves VideoView to show its error
        c.recreate();
        view = c.get().findViewById(R.id.activity_video_player_videoView);
        // onError returns false, which leaves VideoView to show its own error.
        assertFalse(shadowOf(view).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(View.GONE, c.get().findViewById(R.id.layout_buffer).getVisibility());
    }
}
