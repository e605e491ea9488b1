/*
 * Static helpers that set up the video grids. initRecyclerView attaches a VideoAdapter over an
 * array of video ids, together with a default item animator and 4-pixel spacing. refreshColumns
 * installs a vertical staggered grid whose column count fits the display width, and re-notifies
 * any adapter that is already set. The tab fragments in MainActivity call initRecyclerView first
 * and refreshColumns second.
 */
package bd.quantum.video.ui;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import bd.quantum.video.R;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.adapters.VideoAdapter;

public class RecyclerViewHelper {

    /**
     * The id must name a RecyclerView in the activity's current layout, since the result is passed
     * on as one.
     */
    public static void refreshColumns(Activity activity, int viewId) {
        refreshColumns(activity, activity.findViewById(viewId));
    }

    public static void refreshColumns(Activity activity, RecyclerView recyclerView) {
        // The column count is based on the full default display size, not on the width of the
        // RecyclerView itself.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // max_item_width is an integer resource that is read as dp here and converted to pixels
        // for the screen's density.
        int maxItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.max_item_width), activity.getResources().getDisplayMetrics());
        // Integer division of the display width by the max item width in pixels. With a 1080 px
        // display and 300 dp at density 2 (600 px), this gives 1 column; a display narrower than
        // one item still gets 1.
        int columns = Math.max(1, width / maxItemWidth);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        // Redraws any existing items under the new layout manager. If no adapter is set yet, there
        // is nothing to notify.
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds the grid from the home id list in one step. Unlike the fragments, this path doesn't
     * call refreshColumns.
     */
    public static void initHomepageRecyclerView(Activity activity, int viewId) {
        String[] homePageIds = VideoDatabase.getInstance().getIdListForHome();
        RecyclerView recyclerView = activity.findViewById(viewId);
        initRecyclerView(recyclerView, homePageIds);
    }

    public static void initPopularRecyclerView(Activity activity, int viewId) {

    }

    /**
     * Run this once per view. Each call adds another VideoItemDecoration and the offsets add up,
     * so two calls give 8 px on every side.
     */
    public static void initRecyclerView(RecyclerView recyclerView, String[] dataList) {
        VideoAdapter videoAdapter = new VideoAdapter(recyclerView.getContext(), dataList);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        RecyclerView.ItemDecoration decoration = new VideoItemDecoration(4);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addItemDecoration(decoration);
    }
}
