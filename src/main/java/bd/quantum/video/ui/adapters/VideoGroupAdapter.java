/*
 * Binds items exactly as VideoAdapter does, then sets each item's width to a fixed size. That size
 * is the max_item_width integer resource, converted from dp to pixels for the current display.
 */
package bd.quantum.video.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;

import bd.quantum.video.R;
import bd.quantum.video.ui.views.VideoItemView;

public class VideoGroupAdapter extends VideoAdapter
{

    private float itemWidth = 0.f;
    /**
     * Kept here as well because VideoAdapter's array is private; getItemCount reads this copy.
     */
    private final String[] idList;

    public VideoGroupAdapter(Context context, String[] idList)
    {
        super(context, idList);
        this.idList = idList;
    }

    /**
     * Computed on first use and cached; 0 marks a value not yet computed. For example, 160 dp at a
     * density of 2.0 gives 320 px.
     */
    protected float getItemWidth()
    {
        if (itemWidth == 0.f)
        {
            Resources resources = getContext().getResources();
            itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    resources.getInteger(R.integer.max_item_width),
                    resources.getDisplayMetrics());
        }
        return itemWidth;
    }

    @Override
    public VideoItemView onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoItemView holder, int position)
    {
        super.onBindViewHolder(holder, position);
        // The width is set after the base bind, so it applies to every item whatever the base
        // binding did.
        holder.setViewWidth(getItemWidth());
    }

    @Override
    public int getItemCount()
    {
        return idList.length;
    }
}
