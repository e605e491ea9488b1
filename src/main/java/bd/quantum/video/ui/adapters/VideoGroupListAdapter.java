/*
 * Shows one layout_video_group row per VideoGroup in the list given to the constructor; each row's
 * content is filled in by its view holder's update. The list is held by reference, so changes made
 * to it appear only after the caller notifies the adapter.
 */
package bd.quantum.video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.R;
import bd.quantum.video.core.VideoGroup;
import bd.quantum.video.ui.views.VideoGroupViewHolder;

import java.util.List;

public class VideoGroupListAdapter extends RecyclerView.Adapter<VideoGroupViewHolder>
{

    private LayoutInflater inflater;
    private final List<VideoGroup> videoGroups;

    public VideoGroupListAdapter(List<VideoGroup> videoGroups)
    {
        this.videoGroups = videoGroups;
    }

    /**
     * The inflater is built from the first parent context seen and reused for every later row.
     */
    protected LayoutInflater getInflater(Context context)
    {
        if (this.inflater == null)
        {
            this.inflater = LayoutInflater.from(context);
        }
        return this.inflater;
    }

    @Override
    public VideoGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with a null parent, so the layout root's parameters are not resolved against
        // the RecyclerView.
        return new VideoGroupViewHolder(
                getInflater(parent.getContext())
                        .inflate(R.layout.layout_video_group, null)
        );
    }

    @Override
    public void onBindViewHolder(VideoGroupViewHolder holder, int position)
    {
        // Positions map one-to-one onto the list, so a position beyond its size would fail in get.
        holder.update(videoGroups.get(position));
    }

    @Override
    public int getItemCount()
    {
        return videoGroups.size();
    }
}
