package alravo.designed.com;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video given in "video_url", either a web address or a local file path (preview).
 */
public class PlayVideoActivity extends BaseActivity {

    VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Must be set before the MediaController below is built from it.
        mContext = this;

        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(mContext));
        // setVideoPath takes both a URL and a plain file path
        mVideoView.setVideoPath(getIntent().getStringExtra("video_url"));
        // Called before the video is prepared, VideoView plays it as soon as it is ready.
        mVideoView.start();
    }
}
