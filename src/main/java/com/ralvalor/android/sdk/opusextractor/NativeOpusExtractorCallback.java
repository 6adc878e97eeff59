/*
 * Receives extraction progress from native code: per-file failure or completion with remaining and
 * total counts, and a final all-done signal.
 */
package com.ralvalor.android.sdk.opusextractor;

interface NativeOpusExtractorCallback {
    void onExtractionFailed(final int id, final int errorCode);
    void onExtractionCompleted(final int id, final int nbFilesLeftToExtract, final int nbFilesTotal);
    void onAllExtractionFinished();
}
