/*
 * JNI bindings for a native sampler: nativeInitSamplerWithListener returns a handle kept in
 * samplerPointer, and every other native method takes that handle first, with most also taking a
 * sample slot index.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public abstract class NativeSamplerUnit {

  protected long samplerPointer;

  public long getNativePointer() {
    return samplerPointer;
  }

  /**
   * SamplerUnit passes its own non-null wrapper listener here, so this argument is never the
   * caller's possibly null listener.
   */
  protected native long nativeInitSamplerWithListener(
      int nbSamplePlayerMax, int nbChannels, int maxFramesPerCycle, SamplerUnit.Listener callback);

  protected native void nativeDestroy(long samplerPointer);

  protected native void nativeLoadSample(
      long samplerPointer, String fileName, int index, int numberOfChannels);

  protected native void nativeUnloadSample(long samplerPointer, int index);

  protected native boolean nativeIsSampleLoaded(long samplerPointer, int index);

  protected native void nativePlaySample(long samplerPointer, int index);

  protected native void nativeStopSample(long samplerPointer, int index);

  protected native float nativeGetDuration(long samplerPointer, int index);

  protected native void nativeSetGlobalVolume(long samplerPointer, float value);

  protected native float nativeGetGlobalVolume(long samplerPointer);

  /**
   * The argument order is value, then index.
   */
  protected native void nativeSetGain(long samplerPointer, float value, int index);

  protected native float nativeGetGain(long samplerPointer, int index);
}
