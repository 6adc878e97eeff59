package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The Sampler unit is a light audio sampler that can plays some sample using the native code. */
public class SamplerUnit extends NativeSamplerUnit {

  /**
   * This class is a wrapper for internal listener API. This allows to handle a nullable listener
   * from the native component that wait an object. Null object pattern: This prevent us from having
   * a NullPointerException.
   */
  private static class InternalListenerWrapper implements Listener {
    /**
     * May be null at any time; each callback reads it once into a local before use.
     */
    private Listener optionalListener;

    private void setListener(Listener optionalListener) {
      this.optionalListener = optionalListener;
    }

    @Override
    public void onSampleStarted(int index) {
      Listener optionalListener = this.optionalListener;
      if (optionalListener == null) {
        return;
      }
      optionalListener.onSampleStarted(index);
    }

    @Override
    public void onSampleStopped(int index) {
      Listener optionalListener = this.optionalListener;
      if (optionalListener == null) {
        return;
      }
      optionalListener.onSampleStopped(index);
    }

    @Override
    public void onSampleLoaded(int index) {
      Listener optionalListener = this.optionalListener;
      if (optionalListener == null) {
        return;
      }
      optionalListener.onSampleLoaded(index);
    }

    @Override
    public void onSampleUnloaded(int index) {
      Listener optionalListener = this.optionalListener;
      if (optionalListener == null) {
        return;
      }
      optionalListener.onSampleUnloaded(index);
    }
  }

  /** Listener used by Sampler objects to notify sampler events. */
  public interface Listener {
    /**
     * callback invoked when a sample has started replaying (controlled by play synth system
     * listener).
     *
     * @param index index of the sample played (in the context of sampler object).
     */
    void onSampleStarted(int index);

    /**
     * callback invoked when a sample has stopped replaying (controlled by play synth system
     * listener).
     *
     * @param index index of the sample played (in the context of sampler object).
     */
    void onSampleStopped(int index);

    /**
     * Callback invoked when a file is loaded
     *
     * @param index the sample index (in the context of sampler object).
     */
    void onSampleLoaded(int index);

    /**
     * Callback invoked when a file is unloaded
     *
     * @param index the sample index (in the context of sampler object).
     */
    void onSampleUnloaded(int index);
  }

  private final Context context;
  private int nbChannelsInput;
  private final ExecutorService loadingUnloadingThread;
  private InternalListenerWrapper listenerWrapper;

  SamplerUnit(
      Context context, int nbSamplePlayer, int maxFramesPerCycle, int nbChannelsInput) {
    // Application context is kept to avoid holding an activity.
    this.context = context.getApplicationContext();
    this.nbChannelsInput = nbChannelsInput;
    listenerWrapper = new InternalListenerWrapper();
    // A single thread keeps loads and unloads in submission order, so an unload queued after a
    // load runs after it.
    this.loadingUnloadingThread = Executors.newSingleThreadExecutor();
    // The native sampler takes no sample rate: the audio loop drives it at the device rate.
    samplerPointer =
        nativeInitSamplerWithListener(
            nbSamplePlayer, nbChannelsInput, maxFramesPerCycle, listenerWrapper);
  }

  /**
   * Loads a file into the selected sample player. fileName is the filename to a compressed audio
   * file. sampleIndex is the index of the sample in [0, nbSamplePlayer[.
   */
  public void loadSample(final String assetPath, final int sampleIndex) {
    try {
      // Resolved on the calling thread; may create an empty target file if not yet extracted.
      final String targetPath =
          FileUtils.convertSourcePathToTargetPath(context, FileGroup.Sampler, assetPath);
      loadingUnloadingThread.submit(
          new Runnable() {
            @Override
            public void run() {
              nativeLoadSample(samplerPointer, targetPath, sampleIndex, nbChannelsInput);
              // Reported as loaded even if the native load failed.
              listenerWrapper.onSampleLoaded(sampleIndex);
            }
          });
    } catch (IOException e) {
      // Reported like a failed native load: loaded callback, and isSampleLoaded stays false.
      listenerWrapper.onSampleLoaded(sampleIndex);
    }
  }

  /**
   * Unloads the sample data at sampleIndex. if a sample was already loaded at sampleIndex it is
   * "unloaded" and new sample data may be reloaded once unloading is complete.
   */
  public void unloadSample(final int sampleIndex) {
    loadingUnloadingThread.submit(
        new Runnable() {
          @Override
          public void run() {
            nativeUnloadSample(samplerPointer, sampleIndex);
            listenerWrapper.onSampleUnloaded(sampleIndex);
          }
        });
  }

  /**
   * Returns true is the sample at sampleIndex is loaded, false if it is not.
   */
  public boolean isSampleLoaded(int sampleIndex) {
    return nativeIsSampleLoaded(samplerPointer, sampleIndex);
  }

  /**
   * Set Listener to manage event on the sampler.
   */
  public void setListener(Listener listener) {
    this.listenerWrapper.setListener(listener);
  }

  /**
   * Triggers the sample at sampleIndex for replay. sampleIndex must be in [0, nbSamplePlayer[.
   */
  public void playSample(int sampleIndex) {
    nativePlaySample(samplerPointer, sampleIndex);
  }

  /**
   * Stops the sample at sampleIndex. sampleIndex must be in [0, nbSamplePlayer[.
   */
  public void stopSample(int sampleIndex) {
    nativeStopSample(samplerPointer, sampleIndex);
  }

  /**
   * Returns the duration in seconds of sample at sampleIndex. sampleIndex must be in [0,
   * nbSamplePlayer[.
   */
  public float getDuration(int sampleIndex) {
    return nativeGetDuration(samplerPointer, sampleIndex);
  }

  /**
   * Set global volume. value must be in [0, 1].
   */
  public void setGlobalVolume(float value) {
    nativeSetGlobalVolume(samplerPointer, value);
  }

  /**
   * Get global volume.
   */
  public float getGlobalVolume() {
    return nativeGetGlobalVolume(samplerPointer);
  }

  /**
   * Sets gain for sample at sampleIndex. sampleIndex must be in [0, nbSamplePlayer[ and value must be
   * in [0.0, 1.0].
   */
  public void setGain(float value, int sampleIndex) {
    nativeSetGain(samplerPointer, value, sampleIndex);
  }

  /**
   * Get Gain for sample at sampleIndex. sampleIndex must be in [0, nbSamplePlayer[.
   */
  public float getGain(int sampleIndex) {
    return nativeGetGain(samplerPointer, sampleIndex);
  }

  void destroy() {
    // Destroyed on the loading thread, after the loads and unloads queued before it; the thread
    // then ends. The pointer is not cleared; no call is valid after this.
    loadingUnloadingThread.submit(
        new Runnable() {
          @Override
          public void run() {
            nativeDestroy(samplerPointer);
          }
        });
    loadingUnloadingThread.shutdown();
  }
}
