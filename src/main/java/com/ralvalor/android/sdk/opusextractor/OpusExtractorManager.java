package com.ralvalor.android.sdk.opusextractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Java wrapper of native C code OpusExtractorManager.
 */
@SuppressWarnings("WeakerAccess")
public class OpusExtractorManager {

    /**
     * Must run before extraction when the inputs are APK assets, since the returned paths are
     * files on the device.
     */
    public static List<String> copyAssetsOnInternalStorage(final Context context, final List<String> assetsFilepaths) {
        return AssetExtractor.copyAssetsOnInternalStorage(context, assetsFilepaths);
    }

    private final NativeOpusExtractorManager nativeOpusExtractorManager;
    private final Handler mainHandler;

    /**
     * Create an OpusExtractorManager with the given {@code mainLooper} Looper to use when to handle the {@code
     * callback} methods.
     * @param mainLooper The {@link Looper} that will be used to trigger the {@code callback}'s methods.
     * @param callback The callback to trigger after each operation of the extraction job.
     */
    public OpusExtractorManager(final Looper mainLooper, final OpusExtractorCallback callback) {
        // The handler is created before the native manager, so callbacks raised during setup can
        // already be posted.
        mainHandler = new Handler(mainLooper);

        nativeOpusExtractorManager = new NativeOpusExtractorManager(createNativeOpusExtractorCallback(callback));
    }

    public int extractFileAsync(final String[] inputFilepaths, final String[] outputFilepaths) {
        return nativeOpusExtractorManager.extractAsync(inputFilepaths, outputFilepaths);
    }

    public int extractFileSync(final String[] inputFilepaths, final String[] outputFilepaths) {
        return nativeOpusExtractorManager.extractSync(inputFilepaths, outputFilepaths);
    }

    /**
     * Call this method when you don't need the OpusExtractorManager anymore.
     */
    public void destroy() {
        nativeOpusExtractorManager.destroy();
    }

    /**
     * Every native callback is reposted through mainHandler, so the caller's callback never runs
     * on the native thread.
     */
    private NativeOpusExtractorCallback createNativeOpusExtractorCallback(final OpusExtractorCallback extractorCallback) {
        return new NativeOpusExtractorCallback() {
            @Override
            public void onExtractionFailed(final int id, final int errorCode) {
                // Arguments are captured as finals because the runnable runs later, on the Looper
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractorCallback.onExtractionFailed(id, errorCode);
                    }
                });
            }

            @Override
            public void onExtractionCompleted(final int id,
                                              final int nbFilesLeftToExtract,
                                              final int nbFilesTotal) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractorCallback.onExtractionCompleted(id, nbFilesLeftToExtract, nbFilesTotal);
                    }
                });
            }

            @Override
            public void onAllExtractionFinished() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractorCallback.onAllExtractionFinished();
                    }
                });
            }
        };
    }

}
