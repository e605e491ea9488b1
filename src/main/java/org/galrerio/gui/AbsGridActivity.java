/*
 * Base activity for a scrollable card grid. Subclasses supply the item count, texts, image URL,
 * click handling and maximum item width through abstract methods, and this class does the layout
 * and binding. Each onResume builds a fresh adapter and a vertical staggered grid whose column
 * count is the screen width divided by that maximum width. The adapter asks the activity for data
 * by position on every bind, so subclasses change their data and call notifyDataSetChanged to
 * refresh. Images load through Glide with a placeholder and center cropping.
 */
package org.galrerio.gui;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public abstract class AbsGridActivity extends AppCompatActivity {

    public static final String TAG = "AbsGridActivity";
    private RecyclerView recyclerView;
    /**
     * Created once in onCreate and reused by the adapter for every item view.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_abs_grid);

        inflater = LayoutInflater.from(this);

        recyclerView = findViewById(R.id.activityGridRecycleView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter and layout manager are made on every resume. The column count therefore
        // follows the current screen width, for example after rotation, and all items are rebound
        // from the subclass's current data.
        GridAdapter gridAdapter = new GridAdapter();

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        int screenWidth;

        display.getSize(outSize);
        // Width in pixels of the default display.
        screenWidth = outSize.x;

        // at least one column, even when the screen is narrower than one item
        int itemWidth = Math.max(1, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, getMaxItemWidth(), getResources().getDisplayMetrics()));
        // Example: a 180 dp maximum at density 2.0 gives 360 px, so a 1080 px wide screen gets 3
        // columns, and on a 300 px screen the quotient 0 is raised to 1. The max(1) on itemWidth
        // also keeps a zero or negative maximum width from dividing by zero.
        int gridColumnCount = Math.max(1, screenWidth / itemWidth);

        StaggeredGridLayoutManager staggeredGridLayoutManager
                = new StaggeredGridLayoutManager(gridColumnCount,
                StaggeredGridLayoutManager.VERTICAL);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();

        // 4 pixels on every side of each item, so neighbouring cards end up 8 px apart.
        GridItemDecoration gridItemDecoration = new GridItemDecoration(4);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setAdapter(gridAdapter);

        // Decorations accumulate on a RecyclerView, so without this flag each resume would add
        // another 4 px inset on every side.
        if(!isItemDecoratorAdded) {
            recyclerView.addItemDecoration(gridItemDecoration);
            isItemDecoratorAdded = true;
        }

    }

    /**
     * Lasts for the life of this activity instance, the same lifetime as recyclerView and its
     * decorations.
     */
    private boolean isItemDecoratorAdded = false;

    /**
     * Does nothing before the first onResume, when no adapter is set yet.
     */
    public void notifyDataSetChanged() {
        if(recyclerView.getAdapter()!=null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

        @NonNull
        @Override
        public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GridViewHolder(inflater.inflate(R.layout.grid_item_view, null));
        }

        @Override
        public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {

            // All binding is delegated to the holder, which pulls every value from the subclass by
            // position.
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            // Read from the subclass on each call, so it must agree with the data that the
            // per-item getters read.
            return getGridItemCount();
        }
    }

    /**
     * Each per-item method receives an adapter position from 0 to getGridItemCount() minus 1.
     */
    public abstract int getGridItemCount();
    public abstract boolean enableViewCount(int gridItemNumber);

    public abstract String getItemTitle(int gridItemNumber);
    public abstract String getItemDetail(int gridItemNumber);
    public abstract String getViewCountString(int gridItemNumber);
    public abstract String getBaseImageUrl(int gridItemNumber);
    public abstract String constructItemImageUrl(int gridItemNumber, int width, int height);
    /**
     * In dp; onResume converts it to pixels before computing columns.
     */
    public abstract int getMaxItemWidth();

    public abstract void onItemClick(int gridItemNumber);

    /**
     * Returning null keeps the title typeface from the item layout.
     */
    public abstract Typeface getTitleTypeface();

    class GridViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewTitle;
        private TextView textViewDetail;
        private TextView textViewTotalView;

        private ImageView imageViewMain;

        private CardView cardViewMain;
        private LinearLayoutCompat linearLayoutCompatTotalView;

        /**
         * Views are looked up once per holder, since RecyclerView reuses the holder for many
         * positions.
         */
        public GridViewHolder(@NonNull final View itemView) {
            super(itemView);

            textViewTitle = itemView.findViewById(R.id.gridItemTextViewTitle);
            textViewDetail = itemView.findViewById(R.id.gridItemTextViewDetail);
            imageViewMain = itemView.findViewById(R.id.gridItemImageView);
            cardViewMain = itemView.findViewById(R.id.gridItemCardView);

            linearLayoutCompatTotalView = itemView.findViewById(R.id.gridItemLinearLayoutTotalView);
            textViewTotalView = itemView.findViewById(R.id.gridItemTextViewTotalView);
        }


        /**
         * Texts, image, view-count visibility and click listener are reset on each bind, so a
         * recycled holder shows only the new position's data.
         */
        public void update(final int position) {

            textViewTitle.setText(getItemTitle(position));
            if (getTitleTypeface() != null)
                textViewTitle.setTypeface(getTitleTypeface());

            textViewDetail.setText(getItemDetail(position));
            textViewTotalView.setText(getViewCountString(position));

            renderImage(imageViewMain, getBaseImageUrl(position));

            // GONE rather than INVISIBLE, so a hidden view count gives its space back to the card.
            linearLayoutCompatTotalView.setVisibility(enableViewCount(position)?View.VISIBLE: View.GONE);

            // A new listener on each bind captures this position and replaces the earlier one on
            // the same card.
            cardViewMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position);
                }
            });

        }
    }

    /**
     * Both listener methods return false, which leaves Glide's default handling in place: the
     * image is set on success and the exception is not consumed. The placeholder shows while
     * loading, and SOURCE caches the original downloaded data on disk.
     */
    public static void renderImage(ImageView imageView, String baseImageUrl) {
        Glide.with(imageView.getContext())
                .load(baseImageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(R.drawable.ic_hourglass_empty_black_24dp)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Gives every item the same inset on all four sides, whatever its column or position.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        GridItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;
            outRect.top = space;
            outRect.right = space;
        }
    }

}
