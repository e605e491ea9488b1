/*
 * Tests how the app fills and then updates its video store from the web API across starts. Each
 * test gets a fresh database from Start.newProcess. storeOlderVideos seeds the rows published
 * before a cutoff, so the device looks as if it had synced earlier. The last-sync value in
 * CorePref decides which SyncService action a launch queues. UI checks read MainActivity's
 * fragments through tab and cosmoSchoolRowSize, and find locates texts such as the REFRESH prompt.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.db.CorePref;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.activities.MainActivity;
import bd.quantum.video.websync.SyncService;
import bd.quantum.video.websync.VideoApi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the first start loads the catalogue, later starts sync in the background. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * API is used only with page_size=2000, which returns the whole 30-video catalogue in one
     * request.
     */
    private static final String API = "https://video-portal.example/api";
    /**
     * db is read after newProcess so that it is the instance created by the re-run application.
     */
    private VideoDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        db = VideoDatabase.getInstance();
    }

    /** Stores the catalogue's videos published before June 2020 (ids 101 to 124). */
    private List<QuantumVideo> storeOlderVideos() {
        List<QuantumVideo> older = new ArrayList<>();
        // publishedDate is compared as text with the cutoff prefix. For year-month-day text,
        // lexical order matches time order, and a date inside the cutoff month sorts after the
        // prefix because it is longer.
        for (QuantumVideo video : VideoApi.getInstance().getVideoListByUrl(API + "?page_size=2000")) {
            if (video.publishedDate.compareTo("2020-06") < 0) older.add(video);
        }
        // The database is empty after newProcess, so none of these ids is present yet.
        db.addAllAssumingNonePresent(older);
        return older;
    }

    @Test
    public void firstStartLoadsTheWholeCatalogue() throws Exception {
        Activity launcher = Start.launch();
        Activity main = Start.follow(launcher);

        assertEquals("Retrieving Video(s)...",
                ((TextView) launcher.findViewById(R.id.activity_main_splash_screen_textInfo)).getText().toString());
        assertTrue(main instanceof MainActivity);
        String[] ids = db.getIdListForHome();
        // Thirty ids that are also thirty distinct values show the catalogue was stored once, with
        // no duplicate rows.
        assertEquals(30, ids.length);
        assertEquals(30, new HashSet<>(Arrays.asList(ids)).size());
        // The stamp must fall within the last minute, meaning it was written during this launch.
        long lastSync = Long.parseLong(CorePref.getValueByKey(SyncService.KEY_LAST_SYNC_MILLIS));
        assertTrue(System.currentTimeMillis() - lastSync < 60000);
    }

    @Test
    public void laterStartAddsNewVideosAndOffersRefresh() throws Exception {
        List<QuantumVideo> older = storeOlderVideos();
        // Row 101 gets a wrong title, so the await below can tell when the full pass has
        // re-fetched rows that already existed.
        db.getWritableDatabase().execSQL("UPDATE _table SET TITLE = 'stale' WHERE SERVER_ID = '101'");
        // A value of "0" makes the last sync look long ago, which leads to
        // SYNC_MODE_NEW_THEN_FULL. recentSyncStartsTheNewOnlyPass pairs the current time with
        // SYNC_MODE_NEW_ONLY.
        CorePref.updateValueByKey(SyncService.KEY_LAST_SYNC_MILLIS, "0");

        Activity launcher = Start.launch();
        // The service is checked before follow, because follow drains and runs queued services.
        // startedService only peeks, so the intent stays queued for follow.
        assertEquals(SyncService.SYNC_MODE_NEW_THEN_FULL, startedService().getAction());
        MainActivity main = (MainActivity) Start.follow(launcher);
        // While the sync runs, the newest tab lists only the 24 seeded rows.
        assertEquals(older.size(), tab(main, MainActivity.NewestVideosFragment.class).getAdapter().getItemCount());
        // The eighth home row holds 2 seeded videos before the sync.
        assertEquals(2, cosmoSchoolRowSize(main));

        // await waits until both the prompt is shown and row 101 has its server title back. A
        // lookup that throws while views are changing counts as not yet.
        Start.await(() -> find(main.getWindow().getDecorView(), "REFRESH") != null
                && "Morning Meditation for Beginners".equals(db.getVideo("101", false).getTitle()));
        View refresh = find(main.getWindow().getDecorView(), "REFRESH");
        assertNotNull(find(main.getWindow().getDecorView(), "New video(s) retrieved"));
        // The database already has all 30 rows, but the lists keep their old content until REFRESH
        // is clicked.
        assertEquals(30, db.getIdListForHome().length);
        assertEquals("Morning Meditation for Beginners", db.getVideo("101", false).getTitle());

        refresh.performClick();
        Start.idle(Duration.ofMillis(100));
        // After the click, the newest tab shows all 30 videos and the eighth home row grows from 2
        // to 4.
        assertEquals(30, tab(main, MainActivity.NewestVideosFragment.class).getAdapter().getItemCount());
        assertEquals(4, cosmoSchoolRowSize(main));
    }

    @Test
    public void recentSyncStartsTheNewOnlyPass() throws Exception {
        storeOlderVideos();
        CorePref.updateValueByKey(SyncService.KEY_LAST_SYNC_MILLIS, String.valueOf(System.currentTimeMillis()));
        Start.launch();
        assertEquals(SyncService.SYNC_MODE_NEW_ONLY, startedService().getAction());
    }

    @Test
    public void pagingEndsOnNullPageAndOnFailedPage() throws Exception {
        VideoApi api = VideoApi.getInstance();
        int videos = 0;
        List<QuantumVideo> page;
        while ((page = api.getNext()) != null) videos += page.size();
        assertEquals(30, videos);
        // Asking again once paging has ended still gives null rather than restarting.
        assertNull(api.getNext());

        Field pageNext = VideoApi.class.getDeclaredField("pageNext");
        pageNext.setAccessible(true);
        // A page reference the server does not know makes the fetch fail, and getNext returns null
        // rather than throwing.
        pageNext.set(api, "no-such-page");
        assertNull(api.getNext());
    }

    @Test
    public void newVideoListAsksForAllOrForNewerThanTheNewestStored() {
        // With an empty database, the whole catalogue of 30 counts as new.
        assertEquals(30, VideoApi.getInstance().getNewVideoList().size());

        storeOlderVideos();
        List<String> newIds = new ArrayList<>();
        for (QuantumVideo video : VideoApi.getInstance().getNewVideoList()) newIds.add(video.getVideoId());
        // With ids 101 to 124 stored, only the six newer ids come back, newest first, and the
        // discovered count matches them.
        assertEquals(Arrays.asList("130", "129", "128", "127", "126", "125"), newIds);
        assertEquals(6, VideoApi.getInstance().getLastSyncDiscoveredCount());
    }

    @Test
    public void addVideosIfNotExistsSkipsStoredIds() {
        List<QuantumVideo> older = storeOlderVideos();
        // The full list contains the 24 stored videos, so only 6 are added and the total stays at
        // 30 with no repeats.
        db.addVideosIfNotExists(VideoApi.getInstance().getVideoListByUrl(API + "?page_size=2000"));
        String[] ids = db.getIdListForHome();
        assertEquals(30, ids.length);
        assertEquals(30, new HashSet<>(Arrays.asList(ids)).size());
        assertEquals(24, older.size());
    }

    private static Intent startedService() throws Exception {
        // await waits until some service has been queued. peek then returns that intent without
        // taking it off the queue.
        Start.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    private static RecyclerView tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The fragment's root view is cast to RecyclerView. Only fragments currently held by
            // the manager are searched.
            if (type.isInstance(fragment)) return (RecyclerView) fragment.getView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The home row of the quanta tag, the eighth: two stored videos before the sync, four after. */
    private static int cosmoSchoolRowSize(MainActivity main) throws Exception {
        RecyclerView home = tab(main, MainActivity.HomepageFragment.class);
        // Position 7 is the eighth row, counting from zero. Scrolling and then idling lets the row
        // get bound. findViewHolderForAdapterPosition returns null for a row that is not laid out,
        // which would fail here.
        home.scrollToPosition(7);
        Start.idle(Duration.ofMillis(100));
        View row = home.findViewHolderForAdapterPosition(7).itemView;
        // The label is checked before counting, so a change in row order fails here instead of
        // giving a wrong count.
        assertEquals("Quantum Cosmo School", ((TextView) row.findViewById(R.id.label)).getText().toString());
        return ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static View find(View view, String text) {
        // contentEquals compares character content, so styled or spanned text still matches. The
        // search is depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
