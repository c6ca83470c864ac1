package com.brivovia.glitchart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

/**
 * The editor screen, in its plainest form: it plays the video whose file path is in the "uri"
 * extra.
 */
public class EditNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("uri"));
        videoView.start();
    }
}
