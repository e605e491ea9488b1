/*
 * Runs a search against the video database when the activity is launched with a search intent, and
 * shows the matching video IDs in the list it inherits from AbsSubList. onCreate reads the query
 * and starts a SearchExecutor. The executor calls the database off the main thread and passes the
 * IDs back through onSearchCompleted, which swaps in the new array and refreshes the list.
 * isSearchOnGoing is set before the task starts and is cleared only in onSearchCompleted, so a
 * second query cannot start while one is running.
 */
package bd.quantum.video.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.db.VideoDatabase;

import java.lang.ref.WeakReference;

public class SearchActivity extends AbsSubList
{
    private boolean isSearchOnGoing = false;
    private VideoDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        db = new VideoDatabase(this);
        titleTypeface = Typeface.createFromAsset(this.getAssets(),
                VideoConstants.DEFAULT_TYPEFACE_ASSET_PATH);
        // Empty until onSearchCompleted replaces it with the search result, so the list has an
        // array to read before the query finishes.
        videoIdArray = new String[0];
        // Only an ACTION_SEARCH launch runs a query; any other launch keeps the empty array and
        // the default title.
        if (getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_SEARCH))
        {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            startSearchForQuery(query);
            setTitle(query);
        }

    }

    private void startSearchForQuery(String query)
    {
        // A request made while a search is running is dropped, not queued; the flag is reset only
        // when a result is delivered.
        if (isSearchOnGoing)
        {
            return;
        }
        isSearchOnGoing = true;
        // Each search uses a new task, because an AsyncTask instance can be executed only once.
        SearchExecutor executor = new SearchExecutor(this, query);
        executor.execute();
    }

    private void onSearchCompleted(String query, String[] idArray)
    {
        videoIdArray = idArray;
        notifyDataSetChanged();
        setTitle(query);
        isSearchOnGoing = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, and holding the activity only weakly, so a pending search does not keep a destroyed
     * activity in memory.
     */
    private static class SearchExecutor extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<SearchActivity> activityRef;
        private VideoDatabase db;
        private String query;
        private String[] idArray;

        SearchExecutor(SearchActivity activity, String query)
        {
            activityRef = new WeakReference<>(activity);
            // Takes the activity's database handle up front, so doInBackground never has to go
            // through the weak reference on the worker thread.
            db = activity.db;
            idArray = new String[0];
            this.query = query;
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on the background thread; idArray is read later in onPostExecute on the main
            // thread.
            idArray = db.searchBy(query);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            SearchActivity activity = activityRef.get();
            // The result is thrown away if the activity has been collected or is finishing, so no
            // list is updated for a screen that is going away.
            if (activity == null) return;
            if (!activity.isFinishing())
            {
                activity.onSearchCompleted(query, idArray);
            }

        }

    }
}
