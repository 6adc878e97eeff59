package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

public class DeviceFeature {
    private final static String TAG = "DeviceFeature";

    private static DeviceFeature sInstance = null;

    /**
     * Defaults of 48000 Hz and 480 frames are kept when the device lacks low-latency audio or does
     * not report a value.
     */
    private int mFrameRate = 48000;
    private int mFramesPerBuffer = 480;

    private DeviceFeature(Context context) {
        // Check if we can enable Low Latency
        PackageManager manager = context.getPackageManager();
        // Only devices that declare low-latency audio are asked for their native output sample
        // rate and buffer size.
        if (manager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)) {
            // Next we determine frame rate and frames per buffer
            AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (sampleRate != null) {
                // The property is expected to be a decimal string; anything else makes parseInt
                // throw.
                mFrameRate = Integer.parseInt(sampleRate);
            }

            String framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (framesPerBuffer != null) {
                mFramesPerBuffer = Integer.parseInt(framesPerBuffer);
            }
        }
    }

    /**
     * @return the instance of the DeviceFeature, use init() first.
     */
    public static DeviceFeature getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Singleton has not been initialized. Use init(Context) to initialize it at least the first time.");
        }
        return sInstance;
    }

    /**
     * Initialize the instance if needed. Note that init can be called repeatedly.
     */
    public static DeviceFeature init(Context context) {
        // Not synchronized; only the first call's context is used, and later calls return the
        // cached values until release().
        if (sInstance == null) {
            sInstance = new DeviceFeature(context);
        }

        return sInstance;
    }

    /**
     * Reset the instance.
     */
    public static void release() {
        sInstance = null;
    }

    public int getFramesPerBuffer() {
        return mFramesPerBuffer;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
