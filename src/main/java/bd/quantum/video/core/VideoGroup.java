/*
 * Pairs a row label with an array of video ids and an optional click listener; the two-argument
 * constructor leaves the listener null.
 */
package bd.quantum.video.core;

import android.view.View;

public class VideoGroup {

    public final String[] idList;
    public final String label;
    public final View.OnClickListener onClickListener;

    public VideoGroup(String label, String[] idList) {
        this.label = label;
        this.idList = idList;
        this.onClickListener = null;
    }

    public VideoGroup(String label, String[] idList, View.OnClickListener clickListener) {
        this.label = label;
        this.idList = idList;
        this.onClickListener = clickListener;
    }

}
