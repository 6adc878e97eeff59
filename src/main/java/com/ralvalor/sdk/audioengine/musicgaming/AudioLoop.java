/*
 * Wraps the native audio loop. The constructor passes the frame rate, buffer size, channel count,
 * shared mode and the optional units' native pointers to nativeInitAudioLoop and keeps the
 * returned handle, which every other method passes back to the native side.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class AudioLoop extends NativeAudioLoop {
    public AudioLoop(int frameRate,
                     int framesPerBuffer,
                     AudioEngineConfig audioEngineConfig,
                     final SamplerUnit samplerUnit,
                     final SamplingSynthUnit samplingSynthUnit,
                     final AudioRecorderUnit audioRecorderUnit) {
        // A unit that was not configured is passed as pointer 0.
        long audioSamplerPointer = (samplerUnit != null) ? samplerUnit.getNativePointer() : 0;
        long audioSamplingSynthPointer = (samplingSynthUnit != null) ? samplingSynthUnit.getNativePointer() : 0;
        long audioRecorderPointer = (audioRecorderUnit != null) ? audioRecorderUnit.getNativePointer() : 0;

        this.audioLoopPointer = nativeInitAudioLoop(frameRate,
                framesPerBuffer,
                audioEngineConfig.getNbChannels(),
                audioSamplerPointer,
                audioSamplingSynthPointer,
                audioRecorderPointer,
                audioEngineConfig.getSharedMode());
    }

    public void startAudioLoop() {
        nativeStartAudioLoop(audioLoopPointer);
    }

    public void pauseAudioLoop() {
        nativePauseAudioLoop(audioLoopPointer);
    }

    public void stopAudioLoop() {
        nativeStopAudioLoop(audioLoopPointer);
    }

    /**
     * Stops the loop before its native handle is destroyed.
     */
    public void destroy() {
        stopAudioLoop();
        nativeDestroy(audioLoopPointer);
    }
}
