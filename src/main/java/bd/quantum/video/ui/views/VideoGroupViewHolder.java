/*
 * Binds one VideoGroup to a row that shows its label above a horizontally scrolling list of its
 * videos. The title area is clickable only when the group supplies a click listener. The
 * constructor sets up the inner list's layout and spacing once per holder, and update rebinds the
 * data each time the row is reused.
 */
package bd.quantum.video.ui.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.R;
import bd.quantum.video.core.VideoGroup;
import bd.quantum.video.ui.VideoItemDecoration;
import bd.quantum.video.ui.adapters.VideoGroupAdapter;

public class VideoGroupViewHolder extends RecyclerView.ViewHolder {

    private final RecyclerView recyclerView;
    private final TextView textViewLabel;
    private final AppCompatImageView imageView;
    private final LinearLayout titleHolder;

    public VideoGroupViewHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recyclerView);
        textViewLabel = itemView.findViewById(R.id.label);
        imageView = itemView.findViewById(R.id.image);
        titleHolder = itemView.findViewById(R.id.titleHolder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        VideoItemDecoration itemDecorator = new VideoItemDecoration(4);

        // The guard keeps the inner list from getting a second decoration, which would stack its
        // spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecorator);
        }
    }

    /**
     * A fresh VideoGroupAdapter is created on every bind, so the inner list always shows exactly
     * this group's idList.
     */
    public void update(VideoGroup videoGroup) {
        VideoGroupAdapter adapter = new VideoGroupAdapter(itemView.getContext(), videoGroup.idList);
        recyclerView.setAdapter(adapter);

        textViewLabel.setText(videoGroup.label);
        // The image is shown only for clickable groups.
        imageView.setVisibility(videoGroup.onClickListener == null? View.GONE :View.VISIBLE);

        if(videoGroup.onClickListener != null) {
            titleHolder.setOnClickListener(videoGroup.onClickListener);
        }else {
            // Clearing the listener matters because holders are recycled; otherwise a
            // non-clickable group would keep the previous group's click action.
            titleHolder.setOnClickListener(null);
        }
    }
}
