/*
 * Holds one RecyclerView row for a QuantumVideo: the title in the given typeface, the view count,
 * the date and a banner loaded from the image URL prefix plus the image name. update must run on
 * each bind. It replaces the stored video, which getImageUrl reads, and reattaches the card's
 * click listener, which opens the detail activity by video id and records an analytics view.
 */
package bd.quantum.video.ui.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.R;
import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.lib.ImageRenderer;
import bd.quantum.video.ui.activities.VideoDetailActivity;

public class VideoItemView extends RecyclerView.ViewHolder {
    private TextView textView_title;
    private ImageView imageView_main;
    private TextView textView_date;
    private TextView textView_totalView;
    private CardView cardView_main;
    private LinearLayout layoutHolder;
    private LinearLayoutCompat totalVideoViewsHolder;
    private QuantumVideo video = null;


    public VideoItemView(View itemView) {
        super(itemView);

        this.textView_title = itemView.findViewById(R.id.item_video_title);
        this.textView_date = itemView.findViewById(R.id.item_video_date);
        this.textView_totalView = itemView.findViewById(R.id.item_video_totalView);
        this.imageView_main = itemView.findViewById(R.id.item_video_imageView);
        this.cardView_main = itemView.findViewById(R.id.item_video_card_view);
        this.totalVideoViewsHolder = itemView.findViewById(R.id.layoutTotalViewHolder);
        this.layoutHolder = itemView.findViewById(R.id.layoutHolder);
    }

    /**
     * The width is cast to int, so fractions are dropped (for example, 320.7 becomes 320), and the
     * height wraps its content. The params are LinearLayout params with the width set in both the
     * wrapped and the outer object.
     */
    public void setViewWidth(float width) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.width = (int) width;
        layoutHolder.setLayoutParams(params);
    }

    public void update(final QuantumVideo video, Typeface typeface) {
        this.video = video;

        this.textView_title.setText(video.getTitle());
        this.textView_title.setTypeface(typeface);
        this.textView_totalView.setText(video.humanReadableTotalView());
        this.textView_date.setText(video.getDate(true));
        // The view-count row appears only above 60 views: a count of 60 hides it and 61 shows it.
        this.totalVideoViewsHolder.setVisibility(video.totalView > 60 ? View.VISIBLE : View.GONE);
        updateImageView(this.imageView_main);

        // The listener captures the video passed to this call, so a recycled holder always opens
        // the video it was last bound to; analytics are stored after the activity starts.
        cardView_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(), VideoDetailActivity.class);
                intent.putExtra(VideoDatabase.COLUMN_UNIQUE_ID, video.getVideoId());
                itemView.getContext().startActivity(intent);
                Analytics.store(Analytics.VIEW_ITEM, video.getVideoId(), itemView.getContext());
            }
        });
    }

    /**
     * Returns an empty string before update has stored a video.
     */
    private String getImageUrl() {
        if (video != null) {
            return VideoConstants.IMAGE_URL_PREFIX + video.getImageName();
        }
        return "";
    }

    private void updateImageView(ImageView imageView) {
        ImageRenderer.renderImage(imageView, getImageUrl());
    }
}
