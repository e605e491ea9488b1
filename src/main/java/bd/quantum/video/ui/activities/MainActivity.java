/*
 * Home screen with a navigation drawer, a search action and three swipeable tabs for grouped home
 * content, newest videos and popular videos. onCreate sets up the toolbar, fills the drawer titles
 * with counts through NavHelper, connects the drawer toggle and prepares the exit and navigation
 * handlers, then calls bindPages to build the tab adapter. While resumed, the activity listens on
 * the default EventBus for VideoSyncFinishedEvent. When an update brings new videos, it offers a
 * Snackbar that clears the VideoGroupBuilder cache and binds the pages again. Drawer selections go
 * to NavigationActionHandler. The back key closes an open drawer first, and otherwise goes to
 * ExitEventHandler.
 */
package bd.quantum.video.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bd.org.qm.commons.ExitEventHandler;
import bd.quantum.video.R;
import bd.quantum.video.core.VideoGroupBuilder;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.events.VideoSyncFinishedEvent;
import bd.quantum.video.lib.QuantumPreferenceManager;
import bd.quantum.video.ui.NavHelper;
import bd.quantum.video.ui.RecyclerViewHelper;
import bd.quantum.video.ui.adapters.VideoGroupListAdapter;
import bd.quantum.video.ui.viewhandler.NavigationActionHandler;
import bd.quantum.video.websync.VideoApi;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    /**
     * Receives this activity in onCreate. onBackPressed passes the back press to it once the
     * drawer is closed.
     */
    private ExitEventHandler exitEventHandler = new ExitEventHandler();
    /**
     * Stays null until onCreate runs, which is why onNavigationItemSelected checks it.
     */
    private NavigationActionHandler navigationActionHandler;

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so sync events posted while the
        // screen is paused are not delivered here. The isRegistered check avoids the error
        // EventBus raises when a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Log.d("MainActivity", "MainActivity is now unregistered from eventBus");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.my4));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer counts are queried on the main thread while the activity is being created.
        new NavHelper(this, navigationView).populateNavItems();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // Calling syncState after the listener is set makes the toolbar icon match the drawer's
        // current open or closed state.
        toggle.syncState();
        exitEventHandler.setActivity(this);
        navigationActionHandler = new NavigationActionHandler(this);
        new QuantumPreferenceManager(this).init();
        // This must come after setContentView, because bindPages looks up the pager and the tab
        // strip by id.
        bindPages();
    }

    /**
     * Installs a new adapter over the same three pages on every call. The Snackbar refresh calls
     * it again after dropping the group cache.
     */
    public void bindPages() {
        FragmentPagerItems pages = FragmentPagerItems.with(this)
                .add(R.string.name_home, HomepageFragment.class)
                .add(R.string.name_newest, NewestVideosFragment.class)
                .add(R.string.name_popular, PopularVideosFragment.class)
                .create();

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), pages);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // The tab strip takes its titles and its page count from the pager's adapter.
        viewPagerTab.setViewPager(viewPager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSyncFinished(VideoSyncFinishedEvent event) {
        // The prompt is shown only for an update-finished event with at least one newly discovered
        // video. A sync that finds 0 new videos shows nothing.
        if (event.EVENT_NAME.equals(VideoSyncFinishedEvent.EVENT_UPDATE_FINISHED) && VideoApi.getInstance().getLastSyncDiscoveredCount() > 0) {
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "New video(s) retrieved", Snackbar.LENGTH_LONG);
            // Drops the cached video groups before binding the pages again, so the home tab
            // doesn't reuse groups built from the old data.
            snackbar.setAction("REFRESH", view -> {
                VideoGroupBuilder.dropCache();
                bindPages();
                snackbar.dismiss();
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_green_dark));
            snackbar.show();
        } else if (event.EVENT_NAME.equals(VideoSyncFinishedEvent.EVENT_NO_DATA_NO_NETWORK)) {
            // nothing is shown when there is no data and no network
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press. The exit handler only sees it when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exitEventHandler.onHandleExit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Any failure while setting up search is logged, and the menu is still shown because true
        // is returned either way.
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

            if (null != searchView) {
                // Links the search view to the searchable configuration declared for this
                // activity's component.
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getComponentName()));
            } else {
                Log.e(TAG, "Search View Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true in every case, so the tapped item is shown as selected even when no handler
        // is set.
        if (null != navigationActionHandler)
            navigationActionHandler.handleAction(id);

        return true;
    }

    /**
     * Home tab: a vertical list of video groups built by VideoGroupBuilder through its cache.
     */
    public static class HomepageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            View view = inflater.inflate(R.layout.fragement_homepage, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            VideoDatabase db = VideoDatabase.getInstance();
            VideoGroupListAdapter videoGroupAdapter = new VideoGroupListAdapter(VideoGroupBuilder.with(db).buildUsingCache());
            recyclerView.setAdapter(videoGroupAdapter);
            return view;
        }
    }

    /**
     * Newest tab: a grid over the same home id list that initHomepageRecyclerView uses, with the
     * column count sized to the display.
     */
    public static class NewestVideosFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragement_newest_videos, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            String[] ids = VideoDatabase.getInstance().getIdListForHome();
            RecyclerViewHelper.initRecyclerView(recyclerView, ids);
            // getActivity() is available here because onCreateView runs while the fragment is
            // attached.
            RecyclerViewHelper.refreshColumns(getActivity(), recyclerView);
            return view;
        }
    }

    /**
     * Popular tab: the same grid setup, filled from the database's sorted list of popular ids.
     */
    public static class PopularVideosFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragement_popular_videos, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            String[] ids = VideoDatabase.getInstance().getSortedPopularIdList();
            RecyclerViewHelper.initRecyclerView(recyclerView, ids);
            RecyclerViewHelper.refreshColumns(getActivity(), recyclerView);
            return view;
        }
    }
}
