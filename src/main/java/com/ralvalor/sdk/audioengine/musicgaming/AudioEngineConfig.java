/*
 * Holds the engine-wide settings that AudioEngine and AudioLoop read: the channel count, which
 * also sizes the recorder, the shared-mode value passed to the native loop, and whether a recorder
 * unit is created.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class AudioEngineConfig {
    private int nbChannels;

    @AudioEngine.AudioSharedMode
    private int sharedMode;

    private boolean enableRecorder;

    public AudioEngineConfig(int nbChannels,
                             @AudioEngine.AudioSharedMode int sharedMode,
                             boolean enableRecorder) {
        this.nbChannels = nbChannels;
        this.sharedMode = sharedMode;
        this.enableRecorder = enableRecorder;
    }

    public int getNbChannels() {
        return nbChannels;
    }

    @AudioEngine.AudioSharedMode
    public int getSharedMode() {
        return sharedMode;
    }

    public boolean isEnableRecorder() {
        return enableRecorder;
    }
}
