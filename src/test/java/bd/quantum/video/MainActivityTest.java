/*
 * A Robolectric check that MainActivity opens after Start.newProcess with no sync, leaving the
 * database empty. It requires a pager of three pages with tabs named Home, Newest and Popular, a
 * drawer that has the About entry, and a Favourites entry.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import bd.quantum.video.ui.activities.MainActivity;

import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTabsAndDrawerOnEmptyDatabase() throws Exception {
        Start.newProcess();
        // setup takes the activity through create, start and resume, so the tabs and drawer are in
        // place before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmartTabLayout tabs = activity.findViewById(R.id.viewpagertab);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Home", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("Newest", ((TextView) tabs.getTabAt(1)).getText().toString());
        assertEquals("Popular", ((TextView) tabs.getTabAt(2)).getText().toString());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(drawer.findItem(R.id.nav_about_quantum));
        // With nothing favourited the entry's title is bare, whereas BrowsingTest expects
        // "Favourites (1)" once a video is a favourite.
        assertEquals("Favourites", drawer.findItem(R.id.nav_fav).getTitle().toString());
    }
}
