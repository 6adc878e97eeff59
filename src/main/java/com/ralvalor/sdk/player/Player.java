/*
 * Wraps one MediaPlayer behind a prepared flag. load resets it, re-applies the stored volume and
 * repeat setting, and starts prepareAsync; only after the prepared callback do play, pause, stop,
 * seek and the position reads act. Speed is kept apart and pushed only at play time, because
 * setting it on a paused MediaPlayer would start playback. Loading and playing changes and the end
 * of the file reach every registered PlayerListener, iterated over a copy of the list so a
 * listener may register or unregister from inside its callback.
 */
package com.ralvalor.sdk.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one audio file with Android's MediaPlayer. Volume, speed and repeat are kept here and
 * applied to each file that is loaded. Positions and durations are in milliseconds.
 */
public class Player {

    /**
     * Events of one player; they come on the thread that created it.
     */
    public interface PlayerListener {
        void onLoadingStateChanged(boolean isLoading);

        void onPlayingStateChanged(boolean isPlaying);

        void onEndOfFileReached();
    }

    private final MediaPlayer mediaPlayer;
    private final List<PlayerListener> listeners = new ArrayList<>();
    /**
     * This flag is false from each load until the prepared callback. While it is false, play,
     * pause, stop and seek do nothing, and position, duration and isPlaying read 0 or false.
     */
    private boolean prepared;
    private float volume = 1f;
    private float speed = 1f;
    private boolean repeating;

    Player() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                notifyLoading(false);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyPlaying(false);
                for (PlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onEndOfFileReached();
                }
            }
        });
    }

    public void load(String path) {
        prepared = false;
        // reset returns the MediaPlayer to its idle state so a new data source can be set; volume
        // and looping are applied again after it so the stored values hold for the new file.
        mediaPlayer.reset();
        notifyLoading(true);
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            notifyLoading(false);
            return;
        }
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setLooping(repeating);
        mediaPlayer.prepareAsync();
    }

    public void play() {
        if (!prepared || mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        // Speed is applied only after start, so a speed set while paused or before loading takes
        // effect here.
        applySpeed();
        notifyPlaying(true);
    }

    public void pause() {
        if (!prepared || !mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        notifyPlaying(false);
    }

    /**
     * Stops playback and goes back to the start of the file.
     */
    public void stop() {
        if (!prepared) {
            return;
        }
        boolean wasPlaying = mediaPlayer.isPlaying();
        if (wasPlaying) {
            // Pausing rather than calling MediaPlayer.stop keeps the player prepared, so play can
            // start again from 0 without another prepare.
            mediaPlayer.pause();
        }
        mediaPlayer.seekTo(0);
        // Listeners hear false only if playback was actually running.
        if (wasPlaying) {
            notifyPlaying(false);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Applied at once while playing, else when play starts, since a new speed resumes a paused
     * MediaPlayer.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    public float getSpeed() {
        return speed;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
        mediaPlayer.setLooping(repeating);
    }

    public boolean isRepeating() {
        return repeating;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seek(long milliseconds) {
        if (prepared) {
            mediaPlayer.seekTo((int) milliseconds);
        }
    }

    public void registerListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    private void applySpeed() {
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    private void notifyLoading(boolean isLoading) {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onLoadingStateChanged(isLoading);
        }
    }

    private void notifyPlaying(boolean isPlaying) {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPlayingStateChanged(isPlaying);
        }
    }
}
