/*
 * Robolectric tests of the options reached from MainActivity's drawer and back button, plus
 * analytics upload and update checks, each starting from Start.newProcess. rows counts events in
 * the Analytics table, sent reads the log of what has been uploaded, and drawer picks a drawer
 * entry and opens the activity it starts. The tests cover settings, the about screen, back-button
 * exit, the launch upload and update checks. OptionsRulesTest reuses rows and sent.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.activities.MainActivity;
import bd.quantum.video.ui.activities.VideoDetailActivity;
import bd.quantum.video.ui.activities.VideoPlayerActivity;
import bd.quantum.video.websync.SyncService;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.galrerio.messaging.avm.AppVersionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Counts rows of _main_table matching the SQL where clause; null counts them all.
     */
    static int rows(String where) {
        return (int) DatabaseUtils.queryNumEntries(
                Analytics.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "_main_table", where);
    }

    /**
     * The whole upload log as one string, or empty when nothing has been written yet, so contains
     * checks work before the first upload.
     */
    static String sent() throws Exception {
        Path log = Paths.get("target/stub-analytics.jsonl");
        return Files.exists(log) ? Files.readString(log) : "";
    }

    private Activity drawer(MainActivity main, int id) throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        // Picks the item through onNavigationItemSelected rather than a click, then opens the
        // activity that was started.
        return Start.open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsChoiceStreamsWithoutChooser() throws Exception {
        SyncService.syncAssumingNonePresent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity settings = drawer(main, R.id.nav_options_settings);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The preference keys come from string resources, so a change to a key in resources is
        // followed here too.
        ListPreference quality = (ListPreference) fragment.findPreference(app.getString(R.string.key_pref_quality_streaming));
        // The stored defaults must already show: 480p streaming and ask-for-download on.
        assertEquals("480p", quality.getValue());
        assertTrue(((SwitchPreference) fragment.findPreference(app.getString(R.string.key_pref_ask_for_download))).isChecked());
        ((SwitchPreference) fragment.findPreference(app.getString(R.string.key_pref_ask_for_streaming))).setChecked(false);
        // Ask-for-streaming is switched off and the streaming quality set to 720p, and the play
        // button on the detail screen is then expected to follow both choices.
        quality.setValue("720p");

        Activity detail = Start.open(new Intent(main, VideoDetailActivity.class).putExtra(VideoDatabase.COLUMN_UNIQUE_ID, "101"));
        detail.findViewById(R.id.item_video_imageButton_play).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The 720p file in the stream address shows the new quality was used; no dialog at all
        // shows that turning off ask-for-streaming skips the chooser.
        assertEquals("http://files.videohub.example/media/video/video/v01_720p.mp4", play.getStringExtra("_key_uri"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutShowsTextAndStoresEvent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity about = drawer(main, R.id.nav_about_quantum);
        // About builds its content in code, so the text is the first child of the content frame.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.about_text), text.getText().toString());
        // Opening About from the drawer stores exactly one NAV_ITEM event.
        assertEquals(1, rows("ACTIVITY = '" + Analytics.NAV_ITEM + "'"));
    }

    @Test
    public void backClosesDrawerThenAsksToExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        Start.idle(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame Robolectric does not draw ends the slide
        Start.idle(Duration.ofMillis(100));
        // The first back press only closes the drawer and shows no dialog.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        // Each later back press shows the exit dialog: No first, which leaves the activity
        // running, then Yes, which finishes it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(main.isFinishing());
            main.onBackPressed();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            Start.idle(Duration.ofMillis(100));
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchSendsStoredEvents() throws Exception {
        // nanoTime makes the marker unique within a log that may hold earlier uploads.
        String data = "launch-" + System.nanoTime() + " \u0996\u09cb\u0981\u099c"; // a search word in Bengali script
        Analytics.store(Analytics.NAV_ITEM, data, app);
        // a sync that the server refuses keeps the events for the next one
        Field url = Analytics.class.getDeclaredField("QUANTUM_ANALYTICS_URL");
        // Reflection swaps the private static address field and calls the private server_sync
        // directly. The finally restores the saved address, so the launch below uploads to the
        // usual one.
        url.setAccessible(true);
        Method sync = Analytics.class.getDeclaredMethod("server_sync");
        sync.setAccessible(true);
        Object address = url.get(null);
        url.set(null, "http://analytics.example/refused");
        try {
            sync.invoke(Analytics.getInstance(app));
        } finally {
            url.set(null, address);
        }
        // The refused sync must leave the single stored event in the table.
        assertEquals(1, rows(null));
        Start.launch();
        // Passes only once the event has been sent and the table emptied.
        Start.await(() -> sent().contains(data) && rows(null) == 0);
    }

    @Test
    public void updateCheckAsksPerRelease() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // org, the dialog's Later button (null: no dialog, "": not shown), onContinue calls once Later is tapped
        String[][] cases = {{"quantum-must", "", "0"}, {"quantum", "Later", "1"},
                {"quantum-older", null, "1"}, {"quantum-none", null, "1"}, {"quantum-empty", null, "1"}};
        for (String[] c : cases) {
            // Clears dialogs left by the previous case, so the wait below cannot end early on an
            // old dialog.
            ShadowAlertDialog.reset();
            // An array, because the anonymous subclass can only capture an effectively final
            // variable but still has to count calls.
            int[] continued = {0};
            new AppVersionManager(activity) {
                @Override
                public String getAppOrganizationName() {
                    return c[0];
                }

                @Override
                public void onContinue() {
                    continued[0]++;
                }
            }.execute();
            // Waits for whichever comes first: onContinue, or a dialog.
            Start.await(() -> continued[0] > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Button later = dialog == null ? null : dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // The organization is the failure message. The Later button reads null without a
            // dialog and "" when hidden, as for a Must release.
            assertEquals(c[0], c[1], later == null ? null : later.getVisibility() == View.VISIBLE ? later.getText().toString() : "");
            // Tapping Later is expected to continue, so onContinue is called once. A Must release
            // offers no Later and never continues.
            if (later != null && later.getVisibility() == View.VISIBLE) later.performClick();
            Start.idle(Duration.ofMillis(100));
            assertEquals(c[0], Integer.parseInt(c[2]), continued[0]);
        }
    }
}
