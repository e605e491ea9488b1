/*
 * Robolectric UI tests of browsing on a fixed 411x731 dp screen, each starting from
 * Start.newProcess and a SyncService sync, which give the 30 videos the grids count. Tests open
 * screens through Start.open and read on-screen text with Start.texts. Clicks are checked through
 * the next activity Robolectric records as started, which describe turns into "Title ids...". page
 * and at scroll or switch first and then idle, because a RecyclerView only binds view holders near
 * the visible area and a pager only builds the views of pages it has reached. Screens covered are
 * the home rows, the Newest and Popular tabs, the drawer, the list screen, the detail screen and
 * search.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.activities.ActivitySubList;
import bd.quantum.video.ui.activities.MainActivity;
import bd.quantum.video.ui.activities.SearchActivity;
import bd.quantum.video.ui.activities.VideoDetailActivity;
import bd.quantum.video.websync.SyncService;

import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class BrowsingTest {

    /**
     * The test application, used to start intents and to read the activities Robolectric records
     * as started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        SyncService.syncAssumingNonePresent();
    }

    /**
     * Stores the activity in main, which page and the drawer tests read, and idles before any view
     * is inspected.
     */
    private void openMain() throws Exception {
        main = (MainActivity) Start.open(new Intent(app, MainActivity.class));
        Start.idle(Duration.ofMillis(100));
    }

    @Test
    public void homeRowsShowCardsAndTitledRowsOpenTheirFullList() throws Exception {
        openMain();
        // Each entry is a row label, " -> ", then the title and sorted ids of the list screen that
        // the row header opens. The Trending row opens nothing, so its right side is empty.
        String[] rows = {"Trending around -> ", "Our Spirit -> Our Spirits 104 105 111 112 114 119 126 127",
                "Quantum Blood Bank -> Blood 103 121", "Be Benefited and Enlightened -> Feelings 107 116 120 129",
                "Discover Heaven in your family -> Family 107 108 120 126 128",
                "Success Stories -> Success 102 110 114 123 129", "Get Healthy and Wealthy -> Heart 107 109 111 120 130",
                "Quantum Cosmo School -> Quanta 105 115 127 130"};
        RecyclerView home = page(0);
        assertEquals(rows.length, home.getAdapter().getItemCount());
        Intent list = null;
        for (int i = 0; i < rows.length; i++) {
            View row = at(home, i);
            RecyclerView cards = row.findViewById(R.id.recyclerView);
            assertFalse(Start.texts(row, R.id.item_video_title).get(0).isEmpty());
            // Clicking the header either starts a list screen or nothing at all, which is the case
            // where getNextStartedActivity returns null.
            row.findViewById(R.id.titleHolder).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                list = next;
                // The opened list must hold exactly as many ids as the row shows cards, so the row
                // displays everything its full list contains.
                assertEquals(list.getStringArrayListExtra(ActivitySubList.KEY_DATA_LIST).size(), cards.getAdapter().getItemCount());
            }
            assertEquals(rows[i], Start.texts(row, R.id.label).get(0) + " -> " + describe(next));
        }
        // list ends up holding the last row's intent, the Quanta one, and the list screen titles
        // itself with the count of its ids: "Quanta (4)".
        assertEquals("Quanta (4)", Start.open(list).getTitle().toString());
    }

    @Test
    public void newestAndPopularTabsListAllVideosInOrder() throws Exception {
        openMain();
        // Page 1 is Newest and page 2 is Popular. Each is checked by its total of 30 and the
        // titles at positions 0, 1 and 29.
        assertEquals("Year End Celebration 2020|Gratitude Every Day|Morning Meditation for Beginners", firstTwoAndLast(page(1)));
        assertEquals("Quantum Healing Explained|Helping Hands Flood Relief|Family Evening Together", firstTwoAndLast(page(2)));
    }

    @Test
    @Config(qualifiers = "w150dp-h480dp")
    public void newestTabFitsADisplayNarrowerThanOneItem() throws Exception {
        openMain();
        assertEquals("Year End Celebration 2020|Gratitude Every Day|Morning Meditation for Beginners", firstTwoAndLast(page(1)));
    }

    @Test
    public void drawerShowsCountsAndEachEntryOpensItsList() throws Exception {
        VideoDatabase db = VideoDatabase.getInstance();
        // 116 is made a favourite and given a local file before main opens, so the drawer shows
        // "Favourites (1)" and the Offline list holds 116.
        QuantumVideo video = db.getVideo("116", false);
        video.fav = true;
        db.updateFavoriteStatus(video);
        video.localVideoFilePath = "/sdcard/Download/v16_480p.mp4";
        db.updateLocalVideoLocation(video);
        openMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder shown = new StringBuilder();
        for (MenuItem item : Start.items(menu)) {
            // Submenu headers, Settings and About are skipped: describe asserts that every started
            // activity is a list screen, and those entries open other screens.
            if (item.hasSubMenu() || item.getItemId() == R.id.nav_options_settings || item.getItemId() == R.id.nav_about_quantum) continue;
            menu.performIdentifierAction(item.getItemId(), 0);
            shown.append(item.getTitle()).append(" -> ").append(describe(shadowOf(app).getNextStartedActivity())).append('\n');
        }
        // Entries with a count show it in brackets, matching their id list, e.g. "Serving Humanity
        // (6)" opens six ids. All Videos opens nothing here, and History lists no ids because no
        // video has been viewed.
        assertEquals("All Videos (30) -> \nFavourites (1) -> Favorite 116\nHistory -> History\nOffline -> Offline 116\n"
                + "Documentary (5) -> Documentary 102 106 113 123 124\nShort Clip (4) -> Short Clip 104 112 114 127\n"
                + "Event Coverage (5) -> Event Coverage 103 108 115 121 130\nAnimation (4) -> Animation 105 111 119 126\n"
                + "Feelings (4) -> Feelings 107 116 120 129\nTutorial (5) -> Tutorial 101 109 117 122 128\n"
                + "Gurujee's Speech (3) -> Gurujee's Speech 106 119 125\nQuantum Method (4) -> Quantum Method 101 110 118 122\n"
                + "Meditation (4) -> Meditation 101 111 117 122\nRenowned Personality (3) -> Renowned Personality 106 113 123\n"
                + "Quantum Healing (3) -> Quantum Healing 105 109 119\nHeart (5) -> Heart 107 109 111 120 130\n"
                + "Success (5) -> Success 102 110 114 123 129\nFamily (5) -> Family 107 108 120 126 128\n"
                + "Charity (5) -> Charity 103 112 115 121 127\nServing Humanity (6) -> Serving Humanity 103 104 113 115 124 127\n"
                + "Blood (2) -> Blood 103 121\nQuanta (4) -> Quanta 105 115 127 130\nQuantamom (4) -> Quantamom 108 117 128 130\n",
                shown.toString());
    }

    @Test
    public void listScreenShowsCardsAndOpensTheTappedVideo() throws Exception {
        Intent intent = new Intent(app, ActivitySubList.class)
                .putStringArrayListExtra(ActivitySubList.KEY_DATA_LIST, new ArrayList<>(Arrays.asList("104", "103", "105")))
                .putExtra(ActivitySubList.KEY_TITLE, "Picks");
        ActivitySubList list = (ActivitySubList) Start.open(intent);
        // The title is the KEY_TITLE extra followed by the number of ids in KEY_DATA_LIST.
        assertEquals("Picks (3)", list.getTitle().toString());
        RecyclerView grid = list.findViewById(R.id.activityGridRecycleView);
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View card = at(grid, i);
            assertNotNull(((ImageView) card.findViewById(R.id.gridItemImageView)).getDrawable());
            // the view count shows only above 60: 104 has 60, 103 has 61
            boolean count = card.findViewById(R.id.gridItemLinearLayoutTotalView).getVisibility() == View.VISIBLE;
            cards.append(Start.texts(card, R.id.gridItemTextViewTitle).get(0)).append('|')
                    .append(Start.texts(card, R.id.gridItemTextViewDetail).get(0)).append('|')
                    .append(count ? Start.texts(card, R.id.gridItemTextViewTotalView).get(0) : "-").append('\n');
        }
        // Cards follow the order of the extra (104, 103, 105), not sorted order. Large counts are
        // shortened, as 105's count shows "2.5 M".
        assertEquals("A Small Act of Kindness|3 Mar 2019|-\nBlood Donation Camp 2019|14 Feb 2019|61\n"
                + "Quantum Healing Explained|28 Mar 2019|2.5 M\n", cards.toString());
        // Position 1 is 103, so the detail intent must carry "103" under the COLUMN_UNIQUE_ID key.
        at(grid, 1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra(VideoDatabase.COLUMN_UNIQUE_ID));
        // The detail screen opened from that intent must not finish straight away.
        assertFalse(Start.open(detail).isFinishing());
        // The tap and the detail screen together must have stored exactly one VIEW_ITEM row,
        // naming 103. try-with-resources closes the cursor.
        try (Cursor rows = Analytics.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT visited_node_id FROM _main_table WHERE ACTIVITY = ?", new String[]{Analytics.VIEW_ITEM})) {
            assertTrue(rows.moveToFirst());
            assertEquals("103", rows.getString(0));
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void searchListsTitleMatchesAndAnEmptyGridOnMiss() throws Exception {
        // AsyncTask runs searches one after another, so once the second shows, the first is done too
        SearchActivity miss = search("zzz");
        SearchActivity hit = search("Meditation");
        RecyclerView grid = hit.findViewById(R.id.activityGridRecycleView);
        // The search result is waited for rather than assumed, because it fills the grid later
        // than Start.open returns.
        Start.await(() -> grid.getAdapter().getItemCount() > 0);
        // A TreeSet sorts the titles, so the match order does not matter. The title of the search
        // screen is the query itself.
        assertEquals("Meditation 3 [Guided Meditation at Sunset, Meditation and the Heart, Morning Meditation for Beginners]",
                hit.getTitle() + " " + grid.getAdapter().getItemCount() + " " + new TreeSet<>(Start.texts(grid, R.id.gridItemTextViewTitle)));
        // A query that matches nothing still opens the screen, with the query as its title and an
        // empty grid.
        assertEquals("zzz 0", miss.getTitle() + " " + ((RecyclerView) miss.findViewById(R.id.activityGridRecycleView)).getAdapter().getItemCount());

        openMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Checks the wiring that sends searches here: the toolbar's search item is a SearchView,
        // and an ACTION_SEARCH intent limited to this package resolves to SearchActivity.
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);
        assertEquals(SearchActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0).activityInfo.name);
    }

    private SearchActivity search(String query) throws Exception {
        return (SearchActivity) Start.open(new Intent(app, SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private RecyclerView page(int index) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The pager is switched to the page and idled first, so the page fragment exists and has a
        // view before getPage is read.
        pager.setCurrentItem(index);
        Start.idle(Duration.ofMillis(100));
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView().findViewById(R.id.recyclerView);
    }

    private static View at(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        Start.idle(Duration.ofMillis(50));
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // is why at scrolls and idles first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String firstTwoAndLast(RecyclerView grid) throws Exception {
        assertEquals(30, grid.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        // 29 is the last index of the 30 items that firstTwoAndLast asserts.
        for (int position : new int[]{0, 1, 29}) titles.add(Start.texts(at(grid, position), R.id.item_video_title).get(0));
        return String.join("|", titles);
    }

    /** "Title ids..." of an ActivitySubList intent, "" for none. */
    private static String describe(Intent intent) {
        if (intent == null) return "";
        // Fails the test if the click opened anything but a list screen.
        assertEquals(ActivitySubList.class.getName(), intent.getComponent().getClassName());
        List<String> ids = new ArrayList<>(intent.getStringArrayListExtra(ActivitySubList.KEY_DATA_LIST));
        Collections.sort(ids);
        // Ids are sorted and then the title is put in front, giving e.g. "Blood 103 121".
        ids.add(0, intent.getStringExtra(ActivitySubList.KEY_TITLE));
        return String.join(" ", ids);
    }
}
