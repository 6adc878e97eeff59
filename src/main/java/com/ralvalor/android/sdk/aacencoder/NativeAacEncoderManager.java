package com.ralvalor.android.sdk.aacencoder;

/**
 * Java wrapper of native C code AacEncoder
 */
@SuppressWarnings("WeakerAccess")
class NativeAacEncoderManager {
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
