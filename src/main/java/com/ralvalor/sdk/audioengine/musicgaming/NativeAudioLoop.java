package com.ralvalor.sdk.audioengine.musicgaming;

public abstract class NativeAudioLoop {

  /**
   * Native handle; zero until a subclass initializes it.
   */
  protected long audioLoopPointer;

  protected native long nativeInitAudioLoop(
      int nbChannel,
      int nbMaxSamplePlayer,
      int sampleRate,
      long samplerPointer,
      long audioRecorderUnitPointer,
      long audioSamplingSynthUnitPointer,
      int bufferSize);

  protected native void nativeDestroy(long audioLoopMasterPointer);

  protected native void nativeStartAudioLoop(long audioLoopPointer);

  protected native void nativePauseAudioLoop(long audioLoopPointer);

  protected native void nativeStopAudioLoop(long audioLoopPointer);

  public long getAudioLoopPointer(){
    return this.audioLoopPointer;
  }
}
