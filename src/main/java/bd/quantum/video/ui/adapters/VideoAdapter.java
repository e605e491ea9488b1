/*
 * Binds a fixed array of video IDs to item_video rows. Each ID is looked up in the shared
 * VideoInfoCache at bind time, and the video is passed to its view holder together with a typeface
 * loaded once in the constructor. The array is used as given: its length is the item count, and an
 * adapter position indexes straight into it.
 */
package bd.quantum.video.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.R;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.core.VideoInfoCache;
import bd.quantum.video.ui.views.VideoItemView;

public class VideoAdapter extends RecyclerView.Adapter<VideoItemView>
{
    private Context context;
    private VideoInfoCache cache;
    private String[] idList;
    private LayoutInflater inflater;
    private Typeface typefaceBangla;

    public VideoAdapter(Context context, String[] idList)
    {
        this.context = context;
        this.cache = VideoInfoCache.getInstance();
        this.idList = idList;
        typefaceBangla = Typeface.createFromAsset(context.getAssets(),
                VideoConstants.DEFAULT_TYPEFACE_ASSET_PATH);
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * The inflater is created from the first context passed in and is then reused for every later
     * row.
     */
    protected LayoutInflater getInflater(Context context)
    {
        if (this.inflater == null)
        {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return this.inflater;
    }

    @Override
    public VideoItemView onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent means the XML root's layout parameters are not resolved
        // against the RecyclerView.
        View view = getInflater(parent.getContext()).inflate(
                R.layout.item_video, null);
        return new VideoItemView(view);
    }

    @Override
    public void onBindViewHolder(VideoItemView holder, int position)
    {
        holder.update(this.cache.getVideo(idList[position]), this.typefaceBangla);
    }

    @Override
    public int getItemCount()
    {
        return idList.length;
    }
}
