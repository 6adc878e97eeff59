/*
 * Thin JNI bridge to the native opus extractor. The constructor creates a native instance bound to
 * a callback and keeps its handle. Every later operation passes that handle back to native code.
 */
package com.ralvalor.android.sdk.opusextractor;

class NativeOpusExtractorManager {

    static {
        // Runs once at class load, so the native library must be present before any instance can
        // be created.
        System.loadLibrary("opus-extractor");
    }

    /**
     * Opaque handle returned by nativeInit and passed as the first argument to every other native
     * call.
     */
    private final long nativePointer;

    NativeOpusExtractorManager(final NativeOpusExtractorCallback callback) {
        nativePointer = nativeInit(callback);
    }

    /**
     * Call this method when you don't need the native OpusExtractorManager anymore.
     */
    public void destroy() {
        nativeDestroy(nativePointer);
    }

    public int extractSync(final String[] inputs, final String[] outputs) {
        return nativeExtractSyncFile(nativePointer, inputs, outputs);
    }

    public int extractAsync(final String[] inputs, final String[] outputs) {
        // Sync and async variants take the same parallel input and output path arrays and return
        // the native int result.
        return nativeExtractAsyncFile(nativePointer, inputs, outputs);
    }

    private native long nativeInit(NativeOpusExtractorCallback callback);
    private native int nativeExtractSyncFile(long ndkOpusExtractorManagerPointer, String[] inputs, String[] outputs);
    private native int nativeExtractAsyncFile(long ndkOpusExtractorManagerPointer, String[] inputs, String[] outputs);
    private native void nativeDestroy(long ndkOpusExtractorManagerPointer);

}
