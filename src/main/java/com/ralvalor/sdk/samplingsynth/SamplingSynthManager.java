/*
 * Keeps only the handle returned by nativeInit in the constructor and passes it as the first
 * argument of every later native call, so all methods act on that one native synth. The
 * constructor's sizes go to the native side once. Loading, MIDI messages and track-count changes
 * are forwarded unchanged, with no checks in Java.
 */
package com.ralvalor.sdk.samplingsynth;

import com.ralvalor.sdk.samplingsynth.configparser.model.SynthesizerSpec;

/**
 * Java wrapper of the native sampling synth of the music-gaming-audio-engine library, addressed
 * by its native pointer.
 */
public class SamplingSynthManager {

    private final long nativePointer;

    public SamplingSynthManager(int numberTracks,
                                int numberNotes,
                                int maxNumberSimultaneousNotes,
                                int frameRate,
                                int maxFramesPerCycle) {
        nativePointer = nativeInit(numberTracks, numberNotes, maxNumberSimultaneousNotes, frameRate,
                maxFramesPerCycle);
    }

    public void load(SynthesizerSpec synthesizerSpec) {
        nativeLoad(nativePointer, synthesizerSpec);
    }

    /**
     * messageType, pitch and velocity are passed through as plain ints, and their meaning is
     * decided on the native side.
     */
    public void receiveMidiMessage(int messageType, int trackIndex, int pitch, int velocity) {
        nativeReceiveMidiMessage(nativePointer, messageType, trackIndex, pitch, velocity);
    }

    public void setNumberOfTracks(int numberOfTracks) {
        nativeSetNumberOfTracks(nativePointer, numberOfTracks);
    }

    public long getNativePointer() {
        return nativePointer;
    }

    public void destroy() {
        nativeDestroy(nativePointer);
    }

    private native long nativeInit(int numberTracks, int numberNotes, int maxNumberSimultaneousNotes,
                                   int frameRate, int maxFramesPerCycle);

    private native void nativeLoad(long pointer, SynthesizerSpec synthesizerSpec);

    private native void nativeReceiveMidiMessage(long pointer, int messageType, int trackIndex,
                                                 int pitch, int velocity);

    private native void nativeSetNumberOfTracks(long pointer, int numberOfTracks);

    private native void nativeDestroy(long pointer);
}
