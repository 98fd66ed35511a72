/*
 * Plays one video full screen from the URL in the VIDEO_PATH extra, with the standard playback
 * controls, and starts as soon as the screen is created.
 */
package com.zaldavan.sdk.cservice.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a chat message's video from its URL.
 */
public class CssVideoPlayActivity extends BaseActivity {
    /**
     * Intent extra key whose string value is parsed as the video URI.
     */
    public static final String VIDEO_PATH = "video_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        setContentView(video);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_PATH)));
        video.start();
    }
}
