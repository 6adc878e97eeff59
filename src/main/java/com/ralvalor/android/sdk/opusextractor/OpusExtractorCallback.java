package com.ralvalor.android.sdk.opusextractor;

/**
 * Methods run on the Looper passed to OpusExtractorManager.
 */
public interface OpusExtractorCallback {
    /**
     * Triggered when an error occured during a file extraction.
     * @param id Identifier of the extraction.
     * @param errorCode Error code of the failure.
     */
    void onExtractionFailed(final int id, final int errorCode);

    /**
     * Triggered when a file extraction is finished successfully.
     * @param id Identifier of the extraction.
     * @param nbFilesLeftToExtract Number of files that has not yet been extracted.
     * @param nbFilesTotal Total number of files of the extraction job.
     */
    void onExtractionCompleted(final int id,
                               final int nbFilesLeftToExtract,
                               final int nbFilesTotal);

    /**
     * Called once the whole extraction job has ended.
     */
    void onAllExtractionFinished();
}
