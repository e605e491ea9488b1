/*
 * Routes navigation-drawer item ids to screens. Settings and About open their own activities.
 * Favorites, history, offline and each category or tag instead get a list of video ids from
 * VideoDatabase and open ActivitySubList with that list and a title. Category and tag items share
 * one path: startCustomListActivity picks the column to search and turns a string resource into
 * the title, then startListActivity packs the extras. The Context given at construction is used
 * for every intent, resource lookup and the database helper.
 */
package bd.quantum.video.ui.viewhandler;

import android.content.Context;
import android.content.Intent;

import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.video.R;
import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.activities.ActivitySubList;
import bd.quantum.video.ui.activities.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class NavigationActionHandler {

    private Context context;
    /**
     * One database helper is created per handler and reused for every list query.
     */
    private VideoDatabase videoDatabase;

    public NavigationActionHandler(Context context) {
        this.context = context;
        this.videoDatabase = new VideoDatabase(context);
    }

    /**
     * Maps a drawer item id to its destination; an id that matches no case falls through the
     * switch and does nothing. Only the About item records an analytics event, after its activity
     * has been started.
     */
    public void handleAction(int id) {
        Intent intent;
        switch (id) {
            case R.id.nav_options_settings:
                intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
                break;
            case R.id.nav_about_quantum:
                intent = new Intent(context, AboutQuantumActivity.class);
                context.startActivity(intent);
                Analytics.store(Analytics.NAV_ITEM, "About Quantum", context);
                break;
            // Favorites, history and offline lists come straight from dedicated database queries
            // and use fixed English titles rather than string resources.
            case R.id.nav_fav:
                startListActivity("Favorite", videoDatabase.getFavoriteList());
                break;
            case R.id.nav_history:
                startListActivity("History", videoDatabase.getHistoryIdList());
                break;
            case R.id.nav_offline:
                startListActivity("Offline", videoDatabase.getOfflineIdList());
                break;
            // Items under nav_cat_ pass true and search the category column; the nav_tag_ items
            // below pass false and search the tags column.
            case R.id.nav_cat_short_clip:
                startCustomListActivity(true, R.string.title_short_clip, VideoConstants.SHORT_CLIP);
                break;
            case R.id.nav_cat_documentary:
                startCustomListActivity(true, R.string.title_documentary, VideoConstants.DOCUMENTARY);
                break;
            case R.id.nav_cat_animation:
                startCustomListActivity(true, R.string.title_animation, VideoConstants.ANIMATIONS);
                break;
            case R.id.nav_cat_event:
                startCustomListActivity(true, R.string.title_event, VideoConstants.EVENT);
                break;
            case R.id.nav_cat_tutorial:
                startCustomListActivity(true, R.string.title_tutorial ,VideoConstants.TUTORIAL);
                break;
            case R.id.nav_cat_feelings:
                startCustomListActivity(true, R.string.title_feelings ,VideoConstants.FEELINGS);
                break;
            case R.id.nav_tag_quantum_method:
                startCustomListActivity(false, R.string.title_quantum_method ,VideoConstants.QUANTUM_METHOD);
                break;
            case R.id.nav_tag_renowned_personality:
                startCustomListActivity(false, R.string.title_renowned_personality ,VideoConstants.RENOWNED_PERS);
                break;
            case R.id.nav_tag_quantum_heart:
                startCustomListActivity(false, R.string.title_heart ,VideoConstants.HEART);
                break;
            case R.id.nav_tag_blood:
                startCustomListActivity(false, R.string.title_blood ,VideoConstants.BLOOD);
                break;
            case R.id.nav_tag_serving_humanity:
                startCustomListActivity(false, R.string.title_serving_humanity ,VideoConstants.SERVING_HUMANITY);
                break;
            case R.id.nav_tag_success:
                startCustomListActivity(false, R.string.title_success ,VideoConstants.SUCCESS);
                break;
            case R.id.nav_tag_family:
                startCustomListActivity(false, R.string.title_family ,VideoConstants.FAMILY);
                break;
            case R.id.nav_tag_charity:
                startCustomListActivity(false, R.string.title_charity ,VideoConstants.CHARITY);
                break;
            case R.id.nav_tag_quantum_healing:
                startCustomListActivity(false, R.string.title_quantum_healing ,VideoConstants.QUANTUM_HEALING);
                break;
            case R.id.nav_tag_quantamom:
                startCustomListActivity(false, R.string.title_quantamom ,VideoConstants.QUANTAMOM);
                break;
            case R.id.nav_tag_quanta:
                startCustomListActivity(false, R.string.title_quanta ,VideoConstants.QUANTA);
                break;
            case R.id.nav_tag_meditation:
                startCustomListActivity(false, R.string.title_meditation ,VideoConstants.MEDITATION);
                break;
            case R.id.nav_tag_gurujees_speech:
                startCustomListActivity(false, R.string.title_gurujees_speech ,VideoConstants.QUANTUM_GURUJE);
                break;
        }
    }

    /**
     * Resolves a string resource through the held context's resources.
     */
    private String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Builds a WHERE clause that matches dataKey anywhere in the chosen column. For example,
     * isCategory true with key K becomes COLUMN_CATEGORY LIKE '%K%', so any row whose value merely
     * contains K is included. The ids returned open under the resolved title.
     */
    private void startCustomListActivity(boolean isCategory, int title, String dataKey) {
        String stringTitle = getString(title);
        String columnToSearch = isCategory ? VideoDatabase.COLUMN_CATEGORY : VideoDatabase.COLUMN_TAGS;
        startListActivity(stringTitle, videoDatabase.getIdListFromWhereQuery(columnToSearch + " LIKE '%" + dataKey + "%'", null));
    }

    /**
     * Copies the id array into an ArrayList because the intent extra needs one. idList must be
     * non-null, since Arrays.asList throws on a null array; an empty array opens the screen with
     * an empty list.
     */
    private void startListActivity(String title, String[] idList) {
        Intent intent = new Intent(context, ActivitySubList.class);
        intent.putStringArrayListExtra(ActivitySubList.KEY_DATA_LIST, new ArrayList<>(Arrays.asList(idList)));
        intent.putExtra(ActivitySubList.KEY_TITLE, title);
        context.startActivity(intent);
    }
}
