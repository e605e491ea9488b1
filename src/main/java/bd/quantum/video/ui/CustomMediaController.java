package bd.quantum.video.ui;

import android.content.Context;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The player's controls, made for the VideoView they control; the player activity hands that view
 * to setMediaPlayer itself.
 */
public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context, VideoView videoView) {
        super(context);
    }
}
