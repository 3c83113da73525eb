/*
 * Overlays playback controls on a container the caller supplies. Button taps, seek-bar drags and
 * swipes go to a MediaPlayerControlListener, and the overlay mirrors the player by polling that
 * same listener once a second. Settings arrive through Builder, whose fields the constructor reads
 * once. show() makes the overlay visible, restarts polling and schedules the hider, which hides
 * the overlay and stops polling, so the poll only runs while the overlay is up. Touches and seek
 * drags cancel or push back that hider, and both runnables queue on this view's own handler.
 */
package video.control.widget;

import android.app.Activity;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybera.playerrr.R;

/**
 * Controls laid over the player's container, hidden until show().
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Times are in milliseconds: setText formats them as m:ss, and the seek bar's range is set to
     * the duration, so its progress equals a position.
     */
    public interface MediaPlayerControlListener {
        void start();
        void pausePlayback();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        boolean isCompleted();
        int getBufferPercentage();
        boolean isLandscape();
        void toggleOrientation();
        void close();
        void playPrevious();
        void playNext();
    }

    /**
     * A plain holder; only activity and listener are set here. The view's constructor adds itself
     * to container and loads the icon ids as drawable resources, and touches read surfaceView, so
     * those must be filled in first.
     */
    public static class Builder {
        public Activity activity;
        public MediaPlayerControlListener listener;
        public String videoTitle;
        public SurfaceView surfaceView;
        public boolean canSeekVideo;
        public boolean canControlVolume;
        public boolean canControlBrightness;
        public int backIcon;
        public int pauseIcon;
        public int playIcon;
        public int shrinkIcon;
        public int stretchIcon;
        public ViewGroup container;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }

    public Builder config;
    public MediaPlayerControlListener listener;
    public SeekBar seekBar;
    /**
     * Values taken at ACTION_DOWN; every later MOVE of that gesture is measured from them.
     */
    public float downX;
    public float downY;
    public int downVolume;
    public float downBrightness;

    /**
     * Removes the updater as well, so polling stops whenever the controls are hidden.
     */
    public final Runnable hider = () -> {
        setVisibility(GONE);
        removeCallbacks(this.updater);
    };

    /** Refreshes icons, times and bar every second while shown. */
    public final Runnable updater = new Runnable() {
        @Override
        public void run() {
            int duration = listener.getDuration();
            int position = listener.getCurrentPosition();
            ((ImageButton) findViewById(R.id.pause)).setImageResource(listener.isPlaying() ? config.pauseIcon : config.playIcon);
            ((ImageButton) findViewById(R.id.fullscreen)).setImageResource(listener.isLandscape() ? config.shrinkIcon : config.stretchIcon);
            // For example, a 60000 ms video at 30000 ms puts the thumb halfway.
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // Multiplies before dividing: 60000 * 50 / 100 gives 30000 for a half-buffered minute.
            seekBar.setSecondaryProgress(duration * listener.getBufferPercentage() / 100);
            setText(R.id.time_current, position);
            setText(R.id.time, duration);
            // Reposts itself, so it keeps running until show() or the hider removes it.
            postDelayed(this, 1000);
        }
    };

    public VideoControllerView(Builder config) {
        super(config.activity);
        this.config = config;
        listener = config.listener;
        // Inflates the layout into this view, which is why the findViewById calls below find its
        // children.
        inflate(config.activity, R.layout.media_controller, this);
        seekBar = findViewById(R.id.seekbar);
        ((ImageButton) findViewById(R.id.back)).setImageResource(config.backIcon);
        for (int id : new int[]{R.id.back, R.id.pause, R.id.prev, R.id.next, R.id.fullscreen}) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setEnabled(config.canSeekVideo);
        seekBar.setOnSeekBarChangeListener(this);
        setmVideoTitle(config.videoTitle);
        // Starts hidden and is attached to the container last, once fully wired.
        setVisibility(GONE);
        config.container.addView(this);
    }

    /**
     * Formats ms as m:ss, for example 90500 gives 1:30 (90500 / 60000 = 1, 90 % 60 = 30); minutes
     * never wrap, so an hour shows 60:00.
     */
    public void setText(int id, int ms) {
        ((TextView) findViewById(id)).setText(String.format("%d:%02d", ms / 60000, ms / 1000 % 60));
    }

    public void setmVideoTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /** Shows the controls up to date, and hides them after three seconds without a touch. */
    public void show() {
        setVisibility(VISIBLE);
        // Removing first keeps a single updater chain; running twice without this would leave two
        // chains, each reposting itself.
        removeCallbacks(updater);
        updater.run();
        // Each call moves the hide deadline to three seconds from now.
        removeCallbacks(hider);
        postDelayed(hider, 3000);
    }

    @Override
    public void onClick(View v) {
        // The pause button is the only one left for the last branches. If playback has completed,
        // it rewinds to 0 before starting, so it replays from the beginning.
        int id = v.getId();
        if (id == R.id.back) {
            listener.close();
        } else if (id == R.id.prev) {
            listener.playPrevious();
        } else if (id == R.id.next) {
            listener.playNext();
        } else if (id == R.id.fullscreen) {
            listener.toggleOrientation();
        } else if (listener.isPlaying()) {
            listener.pausePlayback();
        } else {
            if (listener.isCompleted()) {
                listener.seekTo(0);
            }
            listener.start();
        }
        // Updates the icons at once and restarts the hide timer after any button.
        show();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Skips the updater's own setProgress calls, which would otherwise seek to the current
        // position every second.
        if (fromUser) {
            listener.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Keeps the controls up during the drag; onStopTrackingTouch brings back the timer through
        // show().
        removeCallbacks(hider);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        show();
    }

    /**
     * A drag up the whole surface takes the volume (on its right half) or the brightness (on its
     * left half) from none to full; a touch that ends where it began hides the controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SurfaceView surface = config.surfaceView;
        AudioManager audioManager = getContext().getSystemService(AudioManager.class);
        // The fraction of the surface height moved up since the down point; dragging from 3/4 to
        // 1/4 of the height gives 0.5, and dragging down gives a negative value.
        float up = (downY - event.getY()) / surface.getHeight();
        WindowManager.LayoutParams attributes = config.activity.getWindow().getAttributes();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hider);
            downX = event.getX();
            downY = event.getY();
            downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Below zero the window follows the system's brightness; start from the middle.
            downBrightness = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The side is chosen by the down X, not the current X, so a drag that crosses the
            // middle keeps controlling the same thing.
            if (downX < surface.getX() + surface.getWidth() / 2f) {
                if (config.canControlBrightness) {
                    // Clamped to 0.01 to 1: from the 0.5 baseline, up = 0.5 gives 1.0.
                    attributes.screenBrightness = Math.max(0.01f, Math.min(1f, downBrightness + up));
                    config.activity.getWindow().setAttributes(attributes);
                }
            } else if (config.canControlVolume) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With max 15, a start of 0 and up = 0.5, round(7.5) gives 8; the result is
                // clamped to 0..max, and flags 0 ask for no volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, downVolume + Math.round(up * max))), 0);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Only Y is compared. An unchanged Y hides at once; any vertical move keeps the
            // controls for three more seconds.
            postDelayed(hider, event.getY() == downY ? 0 : 3000);
        }
        // Claims every event so the MOVE and UP events of the gesture keep arriving.
        return true;
    }
}
