package com.moloco.sdk.internal.error.crash.data.network;

import kotlin.coroutines.Continuation;

/**
 * Uploader for crash reports.
 */
public interface CrashUploadService {
    /**
     * Sends the provided [body] payload to [url]. Suspends until the call completes.
     */
    Object upload(String url, byte[] body, Continuation<? super UploadResult> $completion);
}
