/*
 * Robolectric tests for the launcher, the player activity, its control overlay and
 * ResizeSurfaceView. The launch helper creates empty files and registers them with
 * ShadowMediaPlayer as one-minute media so the player can prepare them. It then taps the second
 * sorted item and returns the resulting intent. play() builds the player from that intent, calls
 * its surface callback by hand and drains the main looper. After that, idle() advances the
 * looper's clock to run postDelayed work such as the hider and the updater, and to move the shadow
 * player's playback.
 */
package com.cybera.playerrr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import video.control.widget.*;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Robolectric's default screen is 320x470. */
@RunWith(RobolectricTestRunner.class)
public class PlayerrrTest {

    Context app = RuntimeEnvironment.getApplication();
    /**
     * The same app-specific folder the launcher reads.
     */
    File movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    Pre_mainActivity launcher;
    ActivityController<VideoPlayerActivity> controller;
    VideoPlayerActivity player;

    /** Starts the launcher on three one-minute videos and taps the second. */
    Intent launch() throws Exception {
        // Created out of order so the launcher's sorting is tested; MediaInfo(60000, 0) means a
        // 60000 ms duration and no preparation delay.
        for (String name : new String[]{"c.mp4", "a.mp4", "b.mp4"}) {
            File file = new File(movies, name);
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        launcher = Robolectric.setupActivity(Pre_mainActivity.class);
        // After sorting, position 1 is b.mp4.
        shadowOf((ListView) launcher.findViewById(R.id.videos)).performItemClick(1);
        return shadowOf(launcher).getNextStartedActivity();
    }

    void play() throws Exception {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, launch()).setup();
        player = controller.get();
        // The surface callback is invoked directly; idle(0) then runs whatever it posted.
        player.surfaceCreated(player.surfaceView.getHolder());
        idle(0);
    }

    void idle(int ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the coordinates
        // matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void click(int id) {
        player.findViewById(id).performClick();
    }

    int icon(int id) {
        // Gives the drawable resource id the button was last set from, which is compared against
        // the Builder's icons.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsTheMoviesAndOpensTheTappedOne() throws Exception {
        Intent intent = launch();
        assertEquals("a.mp4", ((ListView) launcher.findViewById(R.id.videos)).getItemAtPosition(0));
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The default is 0, so a missing extra fails the check.
        assertEquals(1, intent.getIntExtra("index", 0));
        assertEquals("b.mp4", ((List<VideoItem>) intent.getSerializableExtra("list")).get(1).title);
    }

    @Test
    public void storeButtonOpensItsPage() {
        launcher = Robolectric.setupActivity(Pre_mainActivity.class);
        ListView list = launcher.findViewById(R.id.videos);
        // No files were created in this test, so the list is empty.
        assertEquals(0, list.getCount());
        ((ViewGroup) list.getParent()).getChildAt(3).performClick();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.thirdapp&hl=en", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void playerPlaysAndStepsThroughTheList() throws Exception {
        play();
        assertEquals(View.GONE, player.loadingView.getVisibility());
        assertTrue(player.isPlaying());
        // Playback is marked complete first, to check that stepping to the next video clears that
        // state.
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        click(R.id.next);
        assertFalse(player.isCompleted());
        // From index 1, the first next reached c.mp4; this second next finds no later item, so a
        // toast appears and the title stays.
        click(R.id.next);
        assertEquals("this is the last video", ShadowToast.getTextOfLatestToast());
        assertEquals("c.mp4", text(R.id.title));
        for (int i = 0; i < 3; i++) {
            // c to b, b to a, then a third press at the start gives the first-video toast.
            click(R.id.prev);
        }
        assertEquals("this is the first video", ShadowToast.getTextOfLatestToast());
        assertEquals("a.mp4", text(R.id.title));
        assertTrue(player.isPlaying());
    }

    @Test
    public void controlsDriveThePlayerAndBackClosesIt() throws Exception {
        play();
        // A touch on the surface shows the controls; 60000 ms appears as 1:00.
        touch(player.surfaceView, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, player.videoController.getVisibility());
        assertEquals("1:00", text(R.id.time));
        click(R.id.pause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_media_play, icon(R.id.pause));
        click(R.id.pause);
        assertEquals(R.drawable.ic_media_pause, icon(R.id.pause));
        SeekBar bar = player.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a user drag to 30 s would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idle(0);
        assertEquals(30000, player.getCurrentPosition());
        // 31 s more runs past the 60 s end, and the three-second hider has long since fired.
        idle(31000);
        assertTrue(player.isCompleted());
        assertEquals(View.GONE, player.videoController.getVisibility());
        // Playback has completed, so this press rewinds to 0 and starts again.
        click(R.id.pause);
        assertTrue(player.isPlaying() && player.getCurrentPosition() < 1000);
        click(R.id.back);
        assertNull(player.mediaPlayer);
        assertTrue(player.isFinishing());
    }

    @Test
    public void fullScreenTogglesAndRefitsTheSurface() throws Exception {
        play();
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", 1080);
        // Assuming a 320-wide fit area, the scale is 320 / 1920 = 1/6, so the height is 1080 / 6 =
        // 180.
        player.onVideoSizeChanged(player.mediaPlayer, 1920, 1080);
        idle(0);
        assertEquals(180, player.surfaceView.getHeight());
        click(R.id.fullscreen);
        assertTrue(player.isLandscape());
        assertEquals(R.drawable.ic_media_fullscreen_shrink, icon(R.id.fullscreen));
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(0);
        // In landscape the screen is 470x320, and min(470 / 1920, 320 / 1080) picks the width, so
        // the width is 470.
        assertEquals(470, player.surfaceView.getWidth());
    }

    @Test
    public void adjustSizeFitsWideAndTallVideos() {
        ResizeSurfaceView view = new ResizeSurfaceView(app, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // Scale min(1000 / 1920, 1000 / 1080) = 0.5208; 1080 * 0.5208 = 562.5 rounds to 563, and
        // the tall case mirrors it on the width.
        view.adjustSize(1000, 1000, 1920, 1080);
        assertEquals(563, view.getLayoutParams().height);
        view.adjustSize(1000, 1000, 1080, 1920);
        assertEquals(563, view.getLayoutParams().width);
    }

    @Test
    public void dragsSetVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        play();
        VideoControllerView controls = player.videoController;
        controls.show();
        AudioManager audio = player.getSystemService(AudioManager.class);
        int music = AudioManager.STREAM_MUSIC;
        audio.setStreamVolume(music, 0, 0);
        float height = player.surfaceView.getHeight();
        // x = 300 is in the right half of the 320-wide surface (volume), x = 20 in the left
        // (brightness); each drag goes from 3/4 to 1/4 of the height, so up = 0.5.
        for (int x : new int[]{300, 20}) {
            touch(controls, MotionEvent.ACTION_DOWN, x, height * 3 / 4);
            touch(controls, MotionEvent.ACTION_MOVE, x, height / 4);
            touch(controls, MotionEvent.ACTION_UP, x, height / 4);
        }
        // Volume rises from 0 by half the maximum, with 0.5 allowed for rounding.
        assertEquals(audio.getStreamMaxVolume(music) / 2f, audio.getStreamVolume(music), 0.5f);
        // The window starts with a negative brightness, so the baseline is 0.5, plus 0.5, giving
        // 1.0.
        assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0f);
        // Down and up at the same Y post the hider with no delay, and idle(0) runs it.
        touch(controls, MotionEvent.ACTION_DOWN, 10, 10);
        touch(controls, MotionEvent.ACTION_UP, 10, 10);
        idle(0);
        assertEquals(View.GONE, player.videoController.getVisibility());
    }
}
