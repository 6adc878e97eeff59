/*
 * JNI bindings for a native audio loop: a subclass stores the handle from nativeInitAudioLoop in
 * audioLoopPointer and passes it to the other native methods.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public abstract class NativeAudioLoop {

  protected long audioLoopPointer;

  /**
   * Other units' native handles go in as plain long values.
   */
  protected native long nativeInitAudioLoop(
      int frameRate,
      int framesPerBuffer,
      int nbChannels,
      long samplerPointer,
      long samplingSynthPointer,
      long audioRecorderPointer,
      int sharedMode);

  protected native void nativeDestroy(long audioLoopPointer);

  protected native void nativeStartAudioLoop(long audioLoopPointer);

  protected native void nativePauseAudioLoop(long audioLoopPointer);

  protected native void nativeStopAudioLoop(long audioLoopPointer);

  public long getAudioLoopPointer(){
    return this.audioLoopPointer;
  }
}
