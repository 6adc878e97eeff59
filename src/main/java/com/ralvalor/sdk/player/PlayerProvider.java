package com.ralvalor.sdk.player;

import android.content.Context;

/**
 * Creates the players used by the multi-player unit.
 */
public final class PlayerProvider {

    private PlayerProvider() {
    }

    /**
     * Each call returns a new Player with its own MediaPlayer.
     */
    public static Player create(Context context) {
        return new Player();
    }
}
