/*
 * These Robolectric tests cover MultiPlayerUnit with the media player shadowed, so loading,
 * seeking and reaching the end run on the main looper, which the tests advance with idle and
 * idleFor. A listener records loading, playing and end events as strings. The activity controller
 * moves the app to the background and back to check that a playing player pauses only after two
 * seconds away and resumes on return, while idle players stay stopped.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerTest {

    private static final String MUSIC = "/music/song.m4a";

    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> activity;
    private AudioEngine engine;
    private MultiPlayerUnit players;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer is told that MUSIC lasts 10 000 ms and has a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup();
        // The sampler and synth configs are null, and MultiPlayerConfig(2) provides players 0 and
        // 1.
        engine = new AudioEngine(application, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED, false),
                null, null, new MultiPlayerConfig(2));
        players = engine.getMultiPlayerUnit();
        players.setListener(new MultiPlayerUnit.Listener() {
            public void onLoadingStateChanged(int index, boolean isLoading) { events.add(index + " loading " + isLoading); }
            public void onPlayingStateChanged(int index, boolean isPlaying) { events.add(index + " playing " + isPlaying); }
            public void onEndOfFileReached(int index) { events.add(index + " end"); }
        });
    }

    @After
    public void tearDown() {
        // Every test leaves the engine in place, so it is always destroyed here.
        engine.destroy();
    }

    @Test
    public void aPlayerLoadsPlaysSeeksAndReachesTheEnd() {
        load(1);
        players.playMusic(1);
        players.setRepeat(1, false);
        players.setVolume(1, 0.5f);
        players.setSpeed(1, 1.5f);

        assertTrue(players.isPlaying(1));
        // The duration is in seconds, so the shadow's 10 000 ms reads as 10.0.
        assertEquals(10.0, players.getDuration(1), 1e-9);
        players.seek(1, 2.75f);
        // The seek completes on the main looper, so the position is read only after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.75, players.getPosition(1), 1e-9);
        assertFalse(players.isRepeat(1));
        assertEquals(0.5f, players.getVolume(1), 0f);
        assertEquals(1.5f, players.getSpeed(1), 0f);
        // Ten seconds of virtual time run the shadow player to its end. With repeat off, playing
        // turns false and the end event follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of("1 loading true", "1 loading false", "1 playing true", "1 playing false", "1 end"), events);
        assertFalse(players.isPlaying(1));
    }

    @Test
    public void inTheBackgroundOnlyThePlayingPlayersPauseAndResume() {
        load(0);
        load(1);
        players.setRepeat(0, true);
        players.playMusic(0);

        activity.pause().stop();
        // At 1999 ms in the background the player is still playing, and 1 ms later it is paused,
        // so the pause fires at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(players.isPlaying(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(players.isPlaying(0));

        activity.start().resume();
        // On return only player 0, which was playing, resumes. Player 1 was loaded but never
        // played, so it stays stopped.
        assertTrue(players.isPlaying(0));
        assertFalse(players.isPlaying(1));
    }

    @Test
    public void aStopAndStartWithinTwoSecondsPausesNothing() {
        load(0);
        players.setRepeat(0, true);
        players.playMusic(0);

        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returning after 1 s and idling 2 s more shows that the pending pause is cancelled on
        // return, not just delayed.
        activity.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(players.isPlaying(0));
    }

    /**
     * The main looper is idled so loading finishes before the test goes on.
     */
    private void load(int index) {
        players.loadMusic(index, MUSIC);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
