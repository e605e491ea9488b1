/*
 * Gives every item in a RecyclerView the same pixel margin on all four sides. The margins of
 * neighbouring items add up, so a space of 4 leaves 8 px between two items.
 */
package bd.quantum.video.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public VideoItemDecoration(int gridSpace) {
        this.mSpace = gridSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.bottom = mSpace;
        outRect.top = mSpace;
        outRect.right = mSpace;
    }
}
