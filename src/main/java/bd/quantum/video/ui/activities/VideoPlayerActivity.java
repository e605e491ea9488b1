/*
 * Plays one video full screen from the URI string passed under KEY_URI, using a custom media
 * controller and a buffering overlay. The playback position is read in onPause, written to the
 * saved state and read back in onCreate. Once the player is prepared, playback seeks to it, so it
 * resumes where it stopped after the activity is recreated. Buffering-start and buffering-end info
 * events show and hide the overlay, and an error hides it.
 */
package bd.quantum.video.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import bd.quantum.video.R;
import bd.quantum.video.ui.CustomMediaController;

public class VideoPlayerActivity extends AppCompatActivity
{
    public static final String KEY_URI = "_key_uri";
    private Uri uri;
    /**
     * -1 means no position has been saved; onPrepared seeks only when the value differs from it.
     */
    private int videoView_pos = -1;
    private VideoView videoView;
    private CustomMediaController mediaController;
    private LinearLayout layoutBuffering;

    @Override
    protected void onPause()
    {
        super.onPause();
        // Read here, playing or paused, because the video view releases its player once the
        // activity stops, before the state is saved.
        videoView_pos = videoView.getCurrentPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The "pos" key must match the one read in onCreate.
        outState.putInt("pos", videoView_pos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);

        // Expects the starting intent to carry the URI string under KEY_URI.
        String bundleURI = getIntent().getExtras().getString(KEY_URI);
        uri = Uri.parse(bundleURI);
        videoView = findViewById(R.id.activity_video_player_videoView);
        layoutBuffering = findViewById(R.id.layout_buffer);
        // On a fresh launch there is no saved state, so the position stays -1 and playback starts
        // from the beginning.
        if (savedInstanceState != null)
        {
            videoView_pos = savedInstanceState.getInt("pos");
        }
        initVideo();
    }


    private void initVideo()
    {
        videoView.setVideoURI(this.uri);
        mediaController = new CustomMediaController(this, videoView);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Playback starts first and then jumps to the saved position. For example, a saved
                // 42000 ms resumes at 42 s.
                mp.start();
                if (videoView_pos != -1)
                {
                    mp.seekTo(videoView_pos);
                }
                videoView.setBackgroundDrawable(null);
                // The controller is shown for 5000 ms when playback begins and hides itself
                // afterwards.
                mediaController.show(5000);
                if (getSupportActionBar() != null)
                {
                    getSupportActionBar().hide();
                }
                // The overlay starts out visible and is hidden once the player is ready, before
                // any buffering event can show it again.
                layoutBuffering.setVisibility(View.GONE);
                // Registered on the prepared player, so buffering events only drive the overlay
                // after preparation.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
                {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra)
                    {

                        switch (what)
                        {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                onBufferStart();
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                onBufferEnd();
                                break;
                        }
                        return false;
                    }
                });

            }
        });


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Returning false leaves the error to VideoView, which shows its error dialog.
                onBufferEnd();
                return false;
            }
        });

    }

    private void onBufferStart()
    {
        layoutBuffering.setVisibility(View.VISIBLE);
    }

    private void onBufferEnd()
    {
        layoutBuffering.setVisibility(View.GONE);
    }


}
