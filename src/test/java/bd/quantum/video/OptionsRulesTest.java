/*
 * Robolectric tests of rules behind the options, each starting from Start.newProcess.
 * UpdateInformer must read release type, version code and name for an organization and phrase its
 * dialog to fit the type. QuantumPreferenceManager.init must keep values already set and fill the
 * missing ones. Analytics.sync must leave rows with an empty activity out of what it sends, yet
 * still delete them. The analytics checks reuse OptionsTest.sent and OptionsTest.rows.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.lib.QuantumPreferenceManager;

import org.galrerio.messaging.avm.UpdateInformer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsRulesTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void updateInformerReadsFirstReleaseAndWordsItsType() {
        // A bare activity is enough to host the update dialog that informUser shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // org, release type, code, name, message; an org without a file falls back to DEFAULT_STREAM
        Object[][] cases = {
                {"quantum-must", "Must", "36", "1.36", R.string.avm_update_message_must},
                {"quantum", "Recommended", "36", "1.36", R.string.avm_update_message_recommended},
                {"quantum-optional", "Optional", "40", "1.40", R.string.avm_update_message_optional},
                {"quantum-none", "Recommended", "11", "1.4.20161009.rev-190", R.string.avm_update_message_recommended}};
        for (Object[] c : cases) {
            // The anonymous subclass fixes the package and swaps in each case's organization. The
            // dismiss callback does nothing, since only the dialog text is checked.
            UpdateInformer informer = new UpdateInformer(activity) {
                public String getPackageName() { return "bd.quantum.video"; }
                public String getOrganizationName() { return (String) c[0]; }
                public void onUpdateDialogDismiss() { }
            };
            informer.checkUpdate();
            assertEquals(c[1], informer.getReleaseType());
            assertEquals(c[2], informer.getVersionCode());
            assertEquals(c[3], informer.getVersionName());
            // The latest dialog's message must be the string resource chosen for that case's
            // release type.
            informer.informUser();
            assertEquals(app.getString((Integer) c[4]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void preferenceInitKeepsSetValuesAndFillsMissing() {
        QuantumPreferenceManager qpm = new QuantumPreferenceManager(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Presets two of the four keys and inverts the ask-for-download value, so the asserts can
        // tell kept values from filled ones.
        prefs.edit().putBoolean(qpm.KEY_ASK_FOR_DOWNLOAD, false).putBoolean(qpm.KEY_ASK_FOR_STREAMING, true)
                .putString(qpm.KEY_STREAMING_QUALITY, "180p").apply();
        qpm.init();
        assertFalse(qpm.getBooleanValue(qpm.KEY_ASK_FOR_DOWNLOAD));
        assertTrue(qpm.getBooleanValue(qpm.KEY_ASK_FOR_STREAMING));
        assertEquals("180p", qpm.getStringValue(qpm.KEY_STREAMING_QUALITY));
        // The download quality was never set, so init must have written 480p for it.
        assertEquals("480p", prefs.getString(qpm.KEY_DOWNLOAD_QUALITY, null));

        // After a clear nothing is set, and init must write every default.
        prefs.edit().clear().apply();
        qpm.init();
        // The fallbacks passed to getBoolean are the opposite of the expected values, so a pass
        // proves init stored the value rather than the key being absent.
        assertTrue(prefs.getBoolean(qpm.KEY_ASK_FOR_DOWNLOAD, false));
        assertFalse(prefs.getBoolean(qpm.KEY_ASK_FOR_STREAMING, true));
        assertEquals("480p", prefs.getString(qpm.KEY_STREAMING_QUALITY, null));
    }

    @Test
    public void syncLeavesEmptyActivityOutButDeletesIt() throws Exception {
        // nanoTime makes both markers unique, so the sent log, which may still hold lines from
        // earlier tests, only matches this run's events.
        String kept = "kept-" + System.nanoTime(), empty = "empty-" + System.nanoTime();
        Analytics.store(Analytics.VIEW_ITEM, kept, app);
        Analytics.store("", empty, app);
        Analytics.sync(app);
        // The wait ends once the kept event has been sent and the table is empty, which means the
        // empty-activity row was deleted as well.
        Start.await(() -> OptionsTest.sent().contains(kept) && OptionsTest.rows(null) == 0);
        assertFalse(OptionsTest.sent().contains(empty));
    }
}
