/*
 * Full-screen activity that plays the video named by the "url" extra. It closes when playback
 * completes or when the skip image is tapped. A static instance refers to the live activity
 * between onCreate and onDestroy so the skip listener can finish it.
 */
package com.alsalin.games.worldship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.wzjd.bzgame.kw.R;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * Set in onCreate and cleared in that activity's onDestroy, so it is null whenever no video
     * activity exists.
     */
    public static VideoActivity instance;
    private VideoView view = null;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.finish();
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.view = new VideoView(this);
        this.view.setOnCompletionListener(this);
        // onCreate needs an extras bundle carrying a url string; without extras, this line fails
        // on null.
        String url = this.getIntent().getExtras().getString("url");
        this.view.setVideoURI(Uri.parse(url));
        this.view.start();
        // The video view is added first and the skip image second, so the image draws above the
        // video.
        RelativeLayout layout = new RelativeLayout(this.getBaseContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView skipButton = new ImageView(this.getBaseContext());
        skipButton.setImageDrawable(this.getResources().getDrawable(R.raw.skip_btn));
        skipButton.setClickable(true);
        // The listener finishes the activity through the static instance rather than through a
        // captured reference.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.instance.finish();
            }
        });
        skipButton.setScaleX(0.6F);
        skipButton.setScaleY(0.6F);
        skipButton.setX(-10.0F);
        skipButton.setY(-10.0F);
        layout.addView(this.view);
        layout.addView(skipButton, params);
        this.setContentView(layout);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        this.view.stopPlayback();
        this.view.clearFocus();
        this.view = null;
        super.onDestroy();
    }
}
