/*
 * Base grid screen for a list of videos given by id. Subclasses fill videoIdArray. Each grid
 * callback from AbsGridActivity maps a position to an id, loads that video from the shared
 * VideoInfoCache and returns its title, date, view count or thumbnail URL, or opens the video on
 * click. onCreate loads the title typeface and the cache and enables the up button, but leaves
 * videoIdArray null. A subclass must therefore assign it before the grid asks for its items.
 */
package bd.quantum.video.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;

import bd.quantum.video.R;
import bd.quantum.video.VideoApplication;
import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.core.VideoInfoCache;

import org.galrerio.gui.AbsGridActivity;

public abstract class AbsSubList extends AbsGridActivity {

    /**
     * Grid positions index straight into this array, and getGridItemCount reports its length.
     * Subclasses set it after calling super.onCreate.
     */
    protected String[] videoIdArray;
    protected VideoInfoCache videoInfoCache;
    protected Typeface titleTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.titleTypeface = Typeface.createFromAsset(getAssets(), VideoConstants.DEFAULT_TYPEFACE_ASSET_PATH);
        this.videoInfoCache = VideoInfoCache.getInstance();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean enableViewCount(int position) {
        // The view count is shown only above 60 total views. A video with exactly 60 views stays
        // without one.
        return videoInfoCache.getVideo(videoIdArray[position]).totalView > 60;
    }

    @Override
    public String getViewCountString(int position) {
        return videoInfoCache.getVideo(videoIdArray[position]).humanReadableTotalView();
    }

    @Override
    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    @Override
    public String getItemTitle(int position) {
        return videoInfoCache.getVideo(videoIdArray[position]).getTitle();
    }

    @Override
    public String getItemDetail(int position) {
        return videoInfoCache.getVideo(videoIdArray[position]).getDate(true);
    }

    @Override
    public String constructItemImageUrl(int position, int imageWidth, int imageHeight) {
        // imageWidth and imageHeight are not used. The URL is the fixed prefix plus the video's
        // image name, the same as getBaseImageUrl.
        QuantumVideo video = videoInfoCache.getVideo(videoIdArray[position]);
        return VideoConstants.IMAGE_URL_PREFIX + video.getImageName();
    }

    @Override
    public String getBaseImageUrl(int position) {
        QuantumVideo video = videoInfoCache.getVideo(videoIdArray[position]);
        return VideoConstants.IMAGE_URL_PREFIX + video.getImageName();
    }

    @Override
    public int getGridItemCount() {
        return videoIdArray.length;
    }

    @Override
    public int getMaxItemWidth() {
        // Returns the raw integer resource; RecyclerViewHelper reads the same resource as a dp
        // value.
        return getResources().getInteger(R.integer.max_item_width);
    }

    @Override
    public void onItemClick(int position) {
        // Opens the video by the cached video's own id rather than by the array entry itself.
        VideoApplication.openVideo(this, videoInfoCache.getVideo(videoIdArray[position]).getVideoId());
    }
}
