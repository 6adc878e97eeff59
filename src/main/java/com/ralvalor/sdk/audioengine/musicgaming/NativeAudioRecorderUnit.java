/*
 * JNI bindings for a native audio recorder: the handle from nativeInitAudioRecorder is kept in
 * audioRecorderPointer, exposed in the package through getNativePointer, and passed to each other
 * native method.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public abstract class NativeAudioRecorderUnit {

  /**
   * Holds 0 until a subclass stores the init result here.
   */
  long audioRecorderPointer;

  long getNativePointer() {
    return audioRecorderPointer;
  }

  protected native long nativeInitAudioRecorder(int nbChannels, float frameRate, int maxFramesPerCycle);

  protected native void nativeDestroy(long audioRecorderPointer);

  protected native void nativeStartRecord(long audioRecorderPointer);

  protected native void nativeStopRecord(long audioRecorderPointer);

  protected native void nativeDeleteRecord(long audioRecorderPointer);

  protected native void nativeCreateRecord(long audioRecorderPointer, String pathToSave);

  protected native float nativeGetRecordingProgressSeconds(long audioRecorderPointer);
}
