package com.ralvalor.android.sdk.aacencoder;

/**
 * Java wrapper of native C code AacEncoder
 */
@SuppressWarnings("WeakerAccess")
class NativeAacEncoderManager {

    static {
        // The encoder's natives are built into the audio engine library.
        System.loadLibrary("music-gaming-audio-engine");
    }

    /**
     * Holds the native encoder handle; 0 means none has been created or it has been destroyed.
     */
    long aacEncoderPointer = 0;

    protected native long nativeInitEncoder();
    protected native int nativeEncode(long pointer, String input, String output);
    protected native float nativeGetEncodeProgress(long pointer);
    protected native void nativeDestroy(long pointer);

    long getNativePointer() {
        return aacEncoderPointer;
    }
}
