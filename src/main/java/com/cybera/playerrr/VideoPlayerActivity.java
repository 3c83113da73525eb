/*
 * Plays a list of local video files handed over in the intent extras, using one MediaPlayer that
 * is driven by a VideoControllerView. onCreate reads the list and start index, creates the player
 * with its data source and listeners, and builds the controller with this activity as its
 * listener. surfaceCreated then attaches the display and prepares the player asynchronously, and
 * onPrepared starts playback. mediaPlayer becomes null once close or surfaceDestroyed releases it,
 * which is why the control methods check for null. The completed flag is set by onCompletion and
 * cleared whenever playback starts.
 */
package com.cybera.playerrr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import video.control.widget.VideoControllerView;
import video.control.widget.VideoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    public VideoControllerView videoController;
    public MediaPlayer mediaPlayer;
    public VideoItem currentVideo;
    /**
     * Position of currentVideo in videoList; playNext and playPrevious keep it between 0 and size
     * minus one.
     */
    public int currentIndex;
    public ResizeSurfaceView surfaceView;
    public View loadingView;
    public View videoContainer;
    /**
     * Last reported video dimensions. Both stay zero until onVideoSizeChanged sees a known size,
     * and onConfigurationChanged skips resizing while either is zero.
     */
    public int videoWidth;
    public int videoHeight;
    public List<VideoItem> videoList = new ArrayList<>();
    /**
     * Lets the controller tell a finished video apart from a paused one.
     */
    public boolean completed;

    @Override
    public void close() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    public void playPrevious() {
        // Steps back only when an earlier item exists. At index 0 it shows a toast and leaves the
        // current video playing.
        if (currentIndex - 1 >= 0) {
            currentIndex--;
            currentVideo = videoList.get(currentIndex);
            try {
                // reset returns the player to the idle state, which it must be in before a new
                // data source is set. prepare blocks until the new file is ready, and start then
                // plays it.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, Uri.fromFile(new File(currentVideo.path)));
                videoController.setmVideoTitle(currentVideo.title);
                mediaPlayer.prepare();
                start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "this is the first video", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void playNext() {
        // With 3 videos at index 2, 2 + 1 is not below 3, so only the toast appears and nothing
        // changes.
        if (currentIndex + 1 < videoList.size()) {
            currentIndex++;
            currentVideo = videoList.get(currentIndex);
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, Uri.fromFile(new File(currentVideo.path)));
                videoController.setmVideoTitle(currentVideo.title);
                mediaPlayer.prepare();
                start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "this is the last video", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void pausePlayback() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isLandscape() {
        // Checks only the requested orientation, not the device's actual rotation, so it reads
        // portrait until toggleOrientation has requested landscape.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void toggleOrientation() {
        setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is not reported; the controller always receives 0.
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
    }

    @Override
    public void onPause() {
        // The activity finishes whenever it is paused, so leaving the screen ends playback instead
        // of resuming later.
        super.onPause();
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the prepareAsync started in surfaceCreated completes. It swaps the loading
        // view for the surface and begins playback.
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        mediaPlayer.start();
        completed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Reads the size from the player instead of the callback arguments. A zero size is
        // skipped, so adjustSize never receives a zero dimension.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.adjustSize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes only once a video size is known. The surface is fitted to the new screen width
        // and height in pixels, with its current size passed as the content size.
        if (videoWidth > 0 && videoHeight > 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            surfaceView.adjustSize(metrics.widthPixels,
                    metrics.heightPixels,
                    surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.e("Pre_mainActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
        // 获得SurfaceHolder引用
        surfaceView.getHolder().addCallback(this);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry a serializable list under "list" and an int under "index". Missing
        // extras or an index outside the list throws here.
        videoList = (List<VideoItem>) bundle.getSerializable("list");
        currentIndex = bundle.getInt("index");
        currentVideo = videoList.get(currentIndex);
        Log.d("videssize", "size is " + videoList.size());

        // Any touch on the surface shows the controls. Returning false leaves the event
        // unconsumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                videoController.show();
                return false;
            }
        });

        // The player is created here but prepared only in surfaceCreated, because video output
        // needs a display set before preparation.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // The activity is passed both as context and as the control listener, so the controller's
        // buttons call back into the methods above.
        final VideoControllerView.Builder config = new VideoControllerView.Builder(this, this);
        config.videoTitle = currentVideo.title;
        config.surfaceView = surfaceView;
        config.canSeekVideo = true;
        config.canControlVolume = true;
        config.canControlBrightness = true;
        config.backIcon = R.drawable.video_top_back;
        config.pauseIcon = R.drawable.ic_media_pause;
        config.playIcon = R.drawable.ic_media_play;
        config.shrinkIcon = R.drawable.ic_media_fullscreen_shrink;
        config.stretchIcon = R.drawable.ic_media_fullscreen_stretch;
        config.container = findViewById(R.id.videoSurfaceContainer);
        videoController = new VideoControllerView(config);


        // Only the data source and listeners are set now; preparation waits for the surface.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, Uri.fromFile(new File(currentVideo.path)));
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Attaches the new surface and starts asynchronous preparation; onPrepared then starts
     * playback.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface goes away the player is released, and every null-checked control method
        // above becomes a no-op.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
