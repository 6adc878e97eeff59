package com.ralvalor.android.sdk.aacencoder;

/**
 * Java wrapper of native AacEncoderManager.
 */
@SuppressWarnings("WeakerAccess")
public class AacEncoderManager extends NativeAacEncoderManager {

    /**
     * The native handle is created once per instance here and stays valid until destroy() resets
     * it to 0.
     */
    public AacEncoderManager() {
        aacEncoderPointer = nativeInitEncoder();
    }

    /**
     * Encode an input file into an aac file.
     * @param inputFilepath path to the input file
     * @param outputFilepath path to the AAC output file
     * @return the result code of the native encoder.
     */
    public int encode(final String inputFilepath, final String outputFilepath) {
        Preconditions.checkNotNull(inputFilepath);
        Preconditions.checkNotNull(outputFilepath);
        // Both paths are checked first so a null never reaches the native call; a null throws
        // NullPointerException instead.
        return nativeEncode(aacEncoderPointer, inputFilepath, outputFilepath);
    }

    /**
     * @return the progress of the encoding process
     */
    public float getEncodeProgress() {
        return nativeGetEncodeProgress(aacEncoderPointer);
    }

    /**
     * Destroy the AacEncoder object.
     */
    public void destroy() {
        // After destroy() the pointer is 0, so later calls pass 0 to the native side.
        nativeDestroy(aacEncoderPointer);
        aacEncoderPointer = 0;
    }
}
