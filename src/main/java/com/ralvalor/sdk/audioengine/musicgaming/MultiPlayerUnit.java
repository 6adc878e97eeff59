package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import com.ralvalor.sdk.player.Player;
import com.ralvalor.sdk.player.PlayerProvider;

import java.util.ArrayList;
import java.util.List;

public class MultiPlayerUnit {

    private final List<Player> players;
    private final List<Player.PlayerListener> playerListeners;
    private MultiPlayerUnit.Listener listener;


    /**
     * Each player gets its own listener bound to its index, kept in parallel lists so destroy can
     * unregister it.
     */
    MultiPlayerUnit(Context context, int nbPlayers) {
        this.players = new ArrayList<>(nbPlayers);
        this.playerListeners = new ArrayList<>(nbPlayers);
        for (int i = 0; i < nbPlayers; i++) {
            Player.PlayerListener playerListener = createPlayerListener(i);
            Player player = PlayerProvider.create(context);
            player.registerListener(playerListener);
            playerListeners.add(playerListener);
            players.add(player);
        }
    }

    /**
     * load track for the player on the given audio file.
     *
     * @param index         the player index in the multi player unit.
     * @param audioFilePath A String path to the audio file.
     */
    public void loadMusic(int index, String audioFilePath) {
        // Index must be in [0, getNumberOfPlayers()[, otherwise List.get throws; this holds for
        // every per-index method.
        players.get(index).load(audioFilePath);
    }

    /**
     * start the player at the given index.
     *
     * @param index the player index in the multi player unit.
     */
    public void playMusic(int index) {
        players.get(index).play();
    }

    /**
     * pause the player at the given index.
     *
     * @param index the player index in the multi player unit.
     */
    public void pauseMusic(int index) {
        players.get(index).pause();
    }

    /**
     * stop the player at the given index.
     *
     * @param index the player index in the multi player unit.
     */
    public void stopMusic(int index) {
        players.get(index).stop();
    }

    /**
     * @param index the player index in the multi player unit.
     * @return true if the player at the given index is playing, false otherwise
     */
    public boolean isPlaying(int index) {
        return players.get(index).isPlaying();
    }

    /**
     * @return the number of player possessed by the unit.
     */
    public int getNumberOfPlayers() {
        return players.size();
    }

    /**
     * set the volume of the player at the given index.
     *
     * @param index  the player index in the multi player unit.
     * @param volume the new value of the volume
     */
    public void setVolume(int index, float volume) {
        players.get(index).setVolume(volume);
    }

    /**
     * @param index the player index in the multi player unit.
     * @return the current volume for the given player.
     */
    public float getVolume(int index) {
        return players.get(index).getVolume();
    }

    /**
     * set speed for the player at the given index.
     *
     * @param index   the player index in the multi player unit.
     * @param newRate the new rate.
     */
    public void setSpeed(int index, float newRate) {
        players.get(index).setSpeed(newRate);
    }

    /**
     * @param index the player index in the multi player unit.
     * @return the actual speed of the player at the given index.
     */
    public float getSpeed(int index) {
        return players.get(index).getSpeed();
    }

    /**
     * @param index the player index in the multi player unit.
     * @return true if the player should repeat automatically the music when the end is reached,
     * false otherwise.
     */
    public boolean isRepeat(int index) {
        return players.get(index).isRepeating();
    }

    /**
     * set the repeat mode for the player at the given index.
     *
     * @param index    the player index in the multi player unit.
     * @param isRepeat must be true to loop playback, false otherwise.
     */
    public void setRepeat(int index, boolean isRepeat) {
        players.get(index).setRepeating(isRepeat);
    }

    /**
     * @param index the player index in the multi player unit.
     * @return the current position in the music (in seconds).
     */
    public double getPosition(int index) {
        // Player position is in milliseconds; example 1500 ms gives 1.5 s.
        return players.get(index).getCurrentPosition() / 1000.0;
    }


    /**
     * @param index the player index in the multi player unit.
     * @return return the audio total length in seconds.
     */
    public double getDuration(int index) {
        // Milliseconds to seconds using float division before widening to double.
        return players.get(index).getDuration() / 1000.0F;
    }

    /**
     * set playing cursor for the player at the given index to a certain position.
     *
     * @param index   the player index in the multi player unit.
     * @param seconds the position to move to (in seconds).
     */
    public void seek(int index, float seconds) {
        // Seconds to milliseconds, truncated; example 2.75 s gives 2750.
        players.get(index).seek((long) (seconds * 1000.0));
    }

    /**
     * set a listener to be notified of <b>global</b> multi player unit state changes (ie. regardless
     * of specific instances).
     *
     * @param listener the listener to receive those events.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Listener that gives information concerning the multi player unit state.
     */
    public interface Listener {
        /**
         * Loading state of the media.
         *
         * @param isLoading <b>true</b> if the master track is loading <b>false</b> otherwise.
         */
        void onLoadingStateChanged(int index, boolean isLoading);

        /**
         * Play state of the media.
         *
         * @param isPlaying <b>true</b> if the unit is playing <b>false</b> otherwise.
         */
        void onPlayingStateChanged(int index, boolean isPlaying);

        /**
         * Method called when <b>END_OF_FILE</b> event occurs.
         *
         */
        void onEndOfFileReached(int index);
    }

    /**
     * Listeners are unregistered before stopping so no callback fires during teardown; the unit
     * holds no players afterwards.
     */
    void destroy() {
        for (int i = 0; i < players.size(); i++) {
            Player.PlayerListener playerListener = this.playerListeners.get(i);
            Player player = this.players.get(i);
            player.unregisterListener(playerListener);
            player.stop();
        }
        this.playerListeners.clear();
        this.players.clear();

        this.listener = null;
    }

    private Player.PlayerListener createPlayerListener(final int index) {
        return new Player.PlayerListener() {
            @Override
            public void onLoadingStateChanged(boolean isLoading) {
                // The listener may be null or cleared by destroy, so every forward is guarded.
                if (MultiPlayerUnit.this.listener != null) {
                    MultiPlayerUnit.this.listener.onLoadingStateChanged(index, isLoading);
                }
            }

            @Override
            public void onPlayingStateChanged(boolean isPlaying) {
                if (MultiPlayerUnit.this.listener != null) {
                    MultiPlayerUnit.this.listener.onPlayingStateChanged(index, isPlaying);
                }
            }

            @Override
            public void onEndOfFileReached() {
                if (MultiPlayerUnit.this.listener != null) {
                    MultiPlayerUnit.this.listener.onEndOfFileReached(index);
                }
            }
        };
    }
}
