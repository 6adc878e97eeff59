/*
 * Builds and owns a native-backed audio engine. The constructor reads the device frame rate and
 * buffer size, creates each unit whose config is given, passes the native pointers of the sampler,
 * sampling synth and recorder units to an AudioLoop, and starts it. An ActivityLifecycleManager
 * listener then stops the loop and pauses playing multi-players once no activity stays visible,
 * and restarts them when one returns. Getters throw for units that were not configured, and
 * destroy tears down the lifecycle hook, then the loop, then each created unit.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AudioEngine {

    // The max amount of frames driven at the beginning of each processing cycle of the different audio units
    private static final int MAX_FRAMES_PER_CYCLE = 4096;

    // Shared mode values passed to the native audio loop
    public static final int AUDIO_MODE_EXCLUSIVE = 0;
    public static final int AUDIO_MODE_SHARED = 1;

    /**
     * Restricts shared-mode ints to the two constants above; with SOURCE retention the check
     * exists only at build time.
     */
    @IntDef(flag = false, value = {
            AUDIO_MODE_EXCLUSIVE,
            AUDIO_MODE_SHARED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioSharedMode {
    }

    private final AudioLoop audioLoop;
    private final ActivityLifecycleManager activityLifecycleManager;
    /**
     * Each unit field is null when its config was null, or, for the recorder, when recording is
     * disabled; the getters turn that null into an IllegalStateException.
     */
    private final SamplerUnit samplerUnit;
    private final MultiPlayerUnit multiPlayerUnit;
    private final SamplingSynthUnit samplingSynthUnit;
    private final AudioRecorderUnit audioRecorderUnit;

    public AudioEngine(Context context, AudioEngineConfig audioEngineConfig,
                       SamplerConfig samplerConfig,
                       SamplingSynthConfig samplingSynthConfig,
                       MultiPlayerConfig multiPlayerConfig) {
        context = context.getApplicationContext();
        // init builds the DeviceFeature singleton only on its first call, so every engine reuses
        // the values measured then: 48000 frames per second and 480 frames per buffer, unless the
        // low-latency feature reports others.
        final DeviceFeature deviceFeature = DeviceFeature.init(context);
        final int frameRate = deviceFeature.getFrameRate();
        final int framesPerBuffer = deviceFeature.getFramesPerBuffer();
        final ActivityLifecycleManager.ActivityLifecycleCallbacksListener activityLifecycleCallbacksListener = createActivityLifecycleCallbacksListener();
        activityLifecycleManager = new ActivityLifecycleManager(context, activityLifecycleCallbacksListener);

        if (samplerConfig != null) {
            samplerUnit = createSamplerUnit(samplerConfig, context, MAX_FRAMES_PER_CYCLE);
        } else {
            samplerUnit = null;
        }

        if (samplingSynthConfig != null) {
            samplingSynthUnit = createSamplingSynthUnit(samplingSynthConfig, context, frameRate, MAX_FRAMES_PER_CYCLE);
        } else {
            samplingSynthUnit = null;
        }

        if (multiPlayerConfig != null) {
            multiPlayerUnit = createMultiPlayerUnit(multiPlayerConfig, context);
        } else {
            multiPlayerUnit = null;
        }

        if (audioEngineConfig.isEnableRecorder()) {
            audioRecorderUnit = createAudioRecorderUnit(context, audioEngineConfig.getNbChannels(), frameRate, MAX_FRAMES_PER_CYCLE);
        } else {
            audioRecorderUnit = null;
        }

        // The loop is built after the units because it reads their native pointers; the
        // multi-player unit is not passed to it, and within the engine only the lifecycle listener
        // handles it.
        audioLoop = new AudioLoop(frameRate, framesPerBuffer, audioEngineConfig, samplerUnit, samplingSynthUnit, audioRecorderUnit);
        audioLoop.startAudioLoop();
        // Registered last, after audio has started. The manager's count starts at 1 for the
        // caller's visible activity, so when that activity stops the count falls from 1 to 0, and
        // two seconds later the listener stops the loop.
        activityLifecycleManager.register();
    }

    public SamplerUnit getSamplerUnit() {
        if (samplerUnit == null) {
            throw new IllegalStateException("No sampler units were configured for this AudioEngine");
        }
        return samplerUnit;
    }

    public MultiPlayerUnit getMultiPlayerUnit() {
        if (multiPlayerUnit == null) {
            throw new IllegalStateException("No multi-player units were configured for this AudioEngine");
        }
        return multiPlayerUnit;
    }

    public SamplingSynthUnit getSamplingSynthUnit() {
        if (samplingSynthUnit == null) {
            throw new IllegalStateException("No sampling synth units were configured for this AudioEngine");
        }
        return samplingSynthUnit;
    }

    public AudioRecorderUnit getAudioRecorderUnit() {
        if (audioRecorderUnit == null) {
            throw new IllegalStateException("No audio recorder units were configured for this AudioEngine");
        }
        return audioRecorderUnit;
    }

    /**
     * Unregistering first also drops any pending delayed pause, so no lifecycle callback touches
     * the loop during teardown. The loop, which was given the units' native pointers, is destroyed
     * before any unit.
     */
    public void destroy() {
        activityLifecycleManager.unregister();
        audioLoop.destroy();

        if (samplerUnit != null) {
            samplerUnit.destroy();
        }
        if (multiPlayerUnit != null) {
            multiPlayerUnit.destroy();
        }
        if (samplingSynthUnit != null) {
            samplingSynthUnit.destroy();
        }
        if (audioRecorderUnit != null) {
            audioRecorderUnit.destroy();
        }
    }

    private ActivityLifecycleManager.ActivityLifecycleCallbacksListener createActivityLifecycleCallbacksListener() {
        return new ActivityLifecycleManager.ActivityLifecycleCallbacksListener() {

            // Indices of multi-players paused by onNoActivityVisible; onActivityVisible replays
            // and then clears them, so a player the user had paused stays paused.
            List<Integer> playerThatWerePlaying = new ArrayList<>();


            @Override
            public void onActivityVisible() {
                audioLoop.startAudioLoop();
                if (multiPlayerUnit != null) {
                    for (int i = 0; i < playerThatWerePlaying.size(); i++) {
                        // Example: players 0 and 2 were playing at suspension, so the list is [0,
                        // 2] and both get playMusic here.
                        multiPlayerUnit.playMusic(playerThatWerePlaying.get(i));
                    }
                    playerThatWerePlaying.clear();
                }
            }

            @Override
            public void onNoActivityVisible() {
                audioLoop.stopAudioLoop();
                if (multiPlayerUnit != null) {
                    int numberOfMusics = multiPlayerUnit.getNumberOfPlayers();
                    for (int i = 0; i < numberOfMusics; ++i) {
                        // Only players playing at this moment are paused and recorded for later
                        // resumption.
                        if (multiPlayerUnit.isPlaying(i)) {
                            multiPlayerUnit.pauseMusic(i);
                            playerThatWerePlaying.add(i);
                        }
                    }
                }
            }
        };
    }

    private SamplerUnit createSamplerUnit(SamplerConfig samplerConfig,
                                          Context context,
                                          int maxFramesPerCycle) {
        return new SamplerUnit(context,
                samplerConfig.getNbSamplePlayer(),
                maxFramesPerCycle,
                samplerConfig.getNbChannelsInput());
    }

    private SamplingSynthUnit createSamplingSynthUnit(SamplingSynthConfig samplingSynthConfig,
                                                      Context context,
                                                      int frameRate,
                                                      int maxFramesPerCycle) {
        return new SamplingSynthUnit(context,
                samplingSynthConfig.getNumberTracks(),
                88,
                samplingSynthConfig.getMaxNumberSimultaneousNotes(),
                frameRate,
                maxFramesPerCycle);
    }

    private MultiPlayerUnit createMultiPlayerUnit(MultiPlayerConfig multiPlayerConfig,
                                                  Context context) {
        return new MultiPlayerUnit(context,
                multiPlayerConfig.getNumberPlayers());
    }

    private AudioRecorderUnit createAudioRecorderUnit(Context context,
                                                      int numberChannels,
                                                      float frameRate,
                                                      int maxFramesPerCycle) {
        return new AudioRecorderUnit(
                context,
                numberChannels,
                frameRate,
                maxFramesPerCycle
        );
    }

    static {
        // Loads the native library once when the class is initialized, before any constructor here
        // can run.
        System.loadLibrary("music-gaming-audio-engine");
    }
}
