/*
 * Labels the navigation drawer's category, tag and summary entries with the number of matching
 * videos, using the shared VideoDatabase instance. populateNavItems goes through a fixed set of
 * menu items and pairs each one with its localized base title and a filter. Categories and tags
 * use a column and value pair, and all videos, favourites and history use a raw WHERE clause. Each
 * count is queried on the calling thread, while the title change is posted through the activity to
 * the UI thread, so the menu is only touched there whichever thread runs populateNavItems. Items
 * whose count is zero keep the title they already have.
 */
package bd.quantum.video.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import bd.quantum.video.R;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.db.VideoDatabase;

import com.google.android.material.navigation.NavigationView;

public class NavHelper {

    private final Activity activity;
    private final NavigationView navigationView;
    /**
     * Taken once from the singleton in the constructor; every count in this class is queried
     * through it.
     */
    private final VideoDatabase videoDatabase;

    public NavHelper(Activity activity, NavigationView navigationView) {
        this.activity = activity;
        this.navigationView = navigationView;
        videoDatabase = VideoDatabase.getInstance();
    }

    /**
     * Each item is handled independently, so the order of calls only affects the order of the
     * queries. Every id must exist in the drawer's inflated menu, because the item findItem
     * returns is used inside the posted lambda without a null check.
     */
    public void populateNavItems() {
        // The category and tag entries below all go through updateNavigationItem with a column and
        // value pair. The last three entries pass a WHERE clause instead.
        Menu menu = this.navigationView.getMenu();
        // categories
        updateNavigationItem(menu.findItem(R.id.nav_cat_documentary),
                activity.getString(R.string.title_documentary),
                VideoDatabase.COLUMN_CATEGORY,
                VideoConstants.DOCUMENTARY);

        updateNavigationItem(menu.findItem(R.id.nav_cat_short_clip),
                activity.getString(R.string.title_short_clip),
                VideoDatabase.COLUMN_CATEGORY,
                VideoConstants.SHORT_CLIP);

        updateNavigationItem(menu.findItem(R.id.nav_cat_event),
                activity.getString(R.string.title_event),
                VideoDatabase.COLUMN_CATEGORY,
                VideoConstants.EVENT);

        updateNavigationItem(menu.findItem(R.id.nav_cat_animation),
                activity.getString(R.string.title_animation),
                VideoDatabase.COLUMN_CATEGORY,
                VideoConstants.ANIMATIONS);

        updateNavigationItem(menu.findItem(R.id.nav_cat_feelings),
                activity.getString(R.string.title_feelings),
                VideoDatabase.COLUMN_CATEGORY,
                VideoConstants.FEELINGS);

        updateNavigationItem(menu.findItem(R.id.nav_cat_tutorial),
                activity.getString(R.string.title_tutorial),
                VideoDatabase.COLUMN_CATEGORY,
                VideoConstants.TUTORIAL);

        // tags
        updateNavigationItem(menu.findItem(R.id.nav_tag_gurujees_speech),
                activity.getString(R.string.title_gurujees_speech),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.QUANTUM_GURUJE);

        updateNavigationItem(menu.findItem(R.id.nav_tag_quantum_method),
                activity.getString(R.string.title_quantum_method),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.QUANTUM_METHOD);

        updateNavigationItem(menu.findItem(R.id.nav_tag_meditation),
                activity.getString(R.string.title_meditation),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.MEDITATION);

        updateNavigationItem(menu.findItem(R.id.nav_tag_renowned_personality),
                activity.getString(R.string.title_renowned_personality),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.RENOWNED_PERS);

        updateNavigationItem(menu.findItem(R.id.nav_tag_quantum_healing),
                activity.getString(R.string.title_quantum_healing),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.QUANTUM_HEALING);

        updateNavigationItem(menu.findItem(R.id.nav_tag_quantum_heart),
                activity.getString(R.string.title_heart),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.HEART);

        updateNavigationItem(menu.findItem(R.id.nav_tag_success),
                activity.getString(R.string.title_success),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.SUCCESS);

        updateNavigationItem(menu.findItem(R.id.nav_tag_family),
                activity.getString(R.string.title_family),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.FAMILY);

        updateNavigationItem(menu.findItem(R.id.nav_tag_charity),
                activity.getString(R.string.title_charity),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.CHARITY);

        updateNavigationItem(menu.findItem(R.id.nav_tag_serving_humanity),
                activity.getString(R.string.title_serving_humanity),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.SERVING_HUMANITY);

        updateNavigationItem(menu.findItem(R.id.nav_tag_blood),
                activity.getString(R.string.title_blood),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.BLOOD);

        updateNavigationItem(menu.findItem(R.id.nav_tag_quanta),
                activity.getString(R.string.title_quanta),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.QUANTA);

        updateNavigationItem(menu.findItem(R.id.nav_tag_quantamom),
                activity.getString(R.string.title_quantamom),
                VideoDatabase.COLUMN_TAGS,
                VideoConstants.QUANTAMOM);

        // lastly
        updateNavigationItemByWhereQuery(
                menu.findItem(R.id.nav_all_videos),
                activity.getString(R.string.title_all_articles),
                "");

        // Favourites are the rows whose favourite column holds the string '1'.
        updateNavigationItemByWhereQuery(
                menu.findItem(R.id.nav_fav),
                activity.getString(R.string.title_favourites),
                "WHERE " + VideoDatabase.COL_FAV + " = '1'");

        // With SQL's three-valued logic, a NULL last-viewed value makes NOT (col = '') evaluate to
        // NULL, so the row is left out along with rows holding the empty string.
        updateNavigationItemByWhereQuery(
                menu.findItem(R.id.nav_history),
                activity.getString(R.string.title_history),
                "WHERE NOT " + VideoDatabase.COL_LAST_VIEWED + " = ''");
    }

    /**
     * Like updateNavigationItem, but the filter is a SQL fragment handed unchanged to
     * getCountByWhereQuery. The callers pass either a complete WHERE clause or an empty string.
     */
    private void updateNavigationItemByWhereQuery(MenuItem menuItem, String baseItemTitle, String whereClause) {
        int count = this.videoDatabase.getCountByWhereQuery(whereClause);
        // A zero count returns early, so the item keeps its menu-defined title instead of showing
        // "(0)".
        if (count == 0) {
            return;
        }
        // With a base title of "History" and a count of 12, the posted title becomes "History
        // (12)".
        String countString = String.valueOf(count);
        activity.runOnUiThread(() -> menuItem.setTitle(baseItemTitle + " (" + countString + ")"));
    }

    /**
     * Passes the column name and the value to getCount. The count and the title are then handled
     * the same way as in updateNavigationItemByWhereQuery.
     */
    private void updateNavigationItem(MenuItem menuItem, String baseItemTitle, String column, String columnValue) {
        int count = videoDatabase.getCount(column, columnValue);
        // A zero count leaves the title untouched, so an empty category or tag shows no number.
        if (count == 0) {
            return;
        }
        String countString = String.valueOf(count);
        activity.runOnUiThread(() -> menuItem.setTitle(baseItemTitle + " (" + countString + ")"));
    }
}
