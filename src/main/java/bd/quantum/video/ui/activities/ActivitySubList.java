/*
 * Grid screen for a list of videos passed in the launching Intent. The ids come from the
 * KEY_DATA_LIST string list and the heading from KEY_TITLE, and the heading is shown with the item
 * count, for example "Meditation (7)".
 */
package bd.quantum.video.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

public class ActivitySubList extends AbsSubList {

    public static final String KEY_DATA_LIST = "_key_data_list";
    public static final String KEY_TITLE = "_key_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching Intent must carry both extras, since neither the bundle nor the list is
        // null-checked before use.
        ArrayList<String> dataList = getIntent().getExtras().getStringArrayList(KEY_DATA_LIST);
        String title = getIntent().getExtras().getString(KEY_TITLE);

        this.videoIdArray = dataList.toArray(new String[dataList.size()]);
        setTitle(title + " (" + videoIdArray.length + ")");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
